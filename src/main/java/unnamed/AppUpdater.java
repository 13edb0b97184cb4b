/*
 * Resolves the build's distribution channel and drives in-app updates. loadChannel reads the
 * channel once from manifest meta-data and derives three static flags that other classes read.
 * checkUpdate queries the server on a TaskRunner thread. It then shows an upgrade dialog on the UI
 * thread, whose button either installs a cached package or downloads a new one. showVersionInfo
 * offers two test-package downloads whose URLs are fetched from fixed pages.
 * DownloadProgressDialog receives download state callbacks, and together with the click handler it
 * keeps the shared static updating flag, which blocks new checks while an update is pending.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.view.activity.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
	public static boolean isInternalBuild = false;
	public static boolean isQkXxChannel = false;
	public static boolean isAbcChannel = false;
	private static String channel;
	private static final String TAG = AppUpdater.class.getSimpleName();
	public static Dialog updateDialog;
	/**
	 * True from the moment the upgrade dialog is shown until a cached install succeeds, or until
	 * DownloadProgressDialog reports failure or success. While it is true, checkUpdate returns
	 * without querying the server.
	 */
	public static boolean updating = false;

	public static void loadChannel(Context context) {
		// Loads only while no channel is cached. An empty meta-data value falls back to guanfang,
		// so the flags below are always derived from a non-empty name.
		if (TextUtils.isEmpty(AppUpdater.channel)) {
			AppUpdater.channel = ClipboardHelper.readMetaData(context, "UMENG_CHANNEL");
			Logger.info(AppUpdater.TAG, "友盟渠道号:" + AppUpdater.channel);
			if (TextUtils.isEmpty(AppUpdater.channel)) {
				AppUpdater.channel = "guanfang";
			}
			// Suffix tests: a channel ending in ABC sets isInternalBuild and isAbcChannel and
			// leaves isQkXxChannel false.
			AppUpdater.isInternalBuild = AppUpdater.channel.endsWith("qk_xx") || AppUpdater.channel.endsWith("ABC");
			AppUpdater.isQkXxChannel = AppUpdater.channel.endsWith("qk_xx");
			AppUpdater.isAbcChannel = AppUpdater.channel.endsWith("ABC");
		}
	}

	public static String getChannel() {
		if (AppUpdater.channel == null) {
			AppUpdater.loadChannel(MyApplication.appContext);
		}
		return AppUpdater.channel == null ? "" : AppUpdater.channel;
	}

	public static void checkUpdate(final MyActivity activity) {
		Logger.info(AppUpdater.TAG, "checkUpdate start");
		// While an update dialog or its download is pending, a second call only logs and returns.
		if (AppUpdater.updating) {
			Logger.info(AppUpdater.TAG, "checkUpdate showing");
			return;
		}
		TaskRunner.executeTimed(new Runnable() {
			public void run() {
				String checkUpdate = RemoteApi.checkUpdate();
				if (ApiClient.checkResult(checkUpdate, false)) {
					try {
						JSONObject parseData = ApiClient.parseData(checkUpdate);
						// A missing update_url or version_title throws JSONException, which is
						// caught below, so no dialog appears.
						if (parseData.getInt("update") == 1) {
							JSONObject jSONObject = parseData.getJSONObject("version");
							final String string = jSONObject.getString("update_url");
							final boolean z = jSONObject.optInt("is_force") == 1;
							final String string2 = jSONObject.getString("version_title");
							final String optString = jSONObject.optString("description");
							jSONObject.optInt("des_align");
							Logger.info(AppUpdater.TAG, "checkUpdate version " + jSONObject + " " + string2 + " " + optString);
							// The dialog is built only while a main activity exists; otherwise
							// this check shows nothing.
							if (AppRouter.hasMainActivity()) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										AppUpdater.updateDialog = DialogFactory.showUpgradeDialog(activity, z, string2, optString,
												new View.OnClickListener() {
													public void onClick(View arg0) {
														// Takes the text between the last slash and the last
														// dot as the cached-package key. For a URL ending in
														// /app-2.1.apk the key is /app-2.1, leading slash
														// included.
														final String substring = string.substring(string.lastIndexOf("/"),
																string.lastIndexOf("."));
														// Installs from a previously downloaded package when
														// possible. The download path is taken when the file
														// is absent or installApk returns false.
														if (!ApkDownloader.isApkDownloaded(substring)
																|| !ApkDownloader.installApk(activity, substring)) {
															final DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(activity);
															downloadProgressDialog.setCancelable(false);
															downloadProgressDialog.setTitle("正在下载最新安装包");
															// Style 1 is the horizontal bar, reset to 0 of 100
															// until the first callback replaces both values.
															downloadProgressDialog.setProgressStyle(1);
															downloadProgressDialog.setMax(100);
															downloadProgressDialog.setProgress(0);
															// Only a non-forced update gets button -1, the
															// positive button, which just cancels the dialog. A
															// forced update has no button and no cancel, so the
															// dialog stays until onStateChanged closes it.
															if (!z) {
																downloadProgressDialog.setButton(-1, "后台下载",
																		new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog,
																								int arg1) {
																				dialog.cancel();
																			}
																		});
															}
															TaskRunner.executeTimed(new Runnable() {
																public void run() {
																	ApkDownloader.downloadApk(activity, downloadProgressDialog, string,
																			substring, true, 2);
																}
															});
															// Returning here keeps updating true; only
															// DownloadProgressDialog clears it, on failure or
															// success.
															return;
														}
														AppUpdater.updating = false;
														AppUpdater.updateDialog.cancel();
													}
												});
										// Set before show so that checks started meanwhile return
										// early.
										AppUpdater.updating = true;
										AppUpdater.updateDialog.show();
									}
								});
							}
						} else {
							Logger.info(AppUpdater.TAG, "checkUpdate version no");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void showVersionInfo(final MyActivity activity, final boolean z) {
		PromptDialog promptDialog = new PromptDialog(
				activity,
				true,
				"当前版本信息",
				"发布时间: "
						+ TimeUtils.formatDateTime(Long.parseLong("1556441025094"))
						+ " \n安装时间: "
						+ TimeUtils.formatDateTime(DeviceInfo.lastUpdateTime)
						+ (ApiClient.debugMode ? " \n测试地址: " + ApiClient.getBaseUrl() : "")
						+ " \n\n请选择要更新的版本",
				"qk_xx线下最新",
				new View.OnClickListener() {
					public void onClick(View arg0) {
						if (z && !ClipboardHelper.isWifi(activity)) {
							ToastUtils2.show2("请使用WiFi更新");
						}
						// The progress dialog is not shown here; it shows itself when the download
						// reports state 0.
						final DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(activity);
						downloadProgressDialog.setCancelable(false);
						downloadProgressDialog.setTitle("正在下载线下最新测试包");
						downloadProgressDialog.setProgressStyle(1);
						downloadProgressDialog.setMax(100);
						downloadProgressDialog.setProgress(0);
						TaskRunner.executeTimed(new Runnable() {
							public void run() {
								// z picks one of two fixed pages, and the response body itself is
								// used as the download URL, saved under the name Butterfly_qk_xx.
								// An empty body starts no download and, when off Wi-Fi, shows the
								// Wi-Fi toast.
								String httpGet = HttpUtil.httpGet(z ? "http://203.0.113.10/plug/butterfly/down.html"
										: "https://downloads.example/wdata/butterfly/netdown.html", null, 0);
								Logger.info(AppUpdater.TAG, "download url:" + httpGet);

								if (!TextUtils.isEmpty(httpGet)) {
									ApkDownloader.downloadApk(activity, downloadProgressDialog, httpGet, "Butterfly_qk_xx", true, 0);
								} else if (!ClipboardHelper.isWifi(activity)) {
									ToastUtils2.show2("请使用WiFi更新");
								}
							}
						});
					}
				},
				"ABC线上最新",
				new View.OnClickListener() {
					public void onClick(View arg0) {
						if (z && !ClipboardHelper.isWifi(activity)) {
							ToastUtils2.show2("请使用WiFi更新");
						}
						final DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(activity);
						downloadProgressDialog.setCancelable(false);
						downloadProgressDialog.setTitle("正在下载线上最新测试包");
						downloadProgressDialog.setProgressStyle(1);
						downloadProgressDialog.setMax(100);
						downloadProgressDialog.setProgress(0);
						TaskRunner.executeTimed(new Runnable() {
							public void run() {
								// Same flow as the first button, with its own page pair and the
								// package name Butterfly_ABC.
								String httpGet = HttpUtil.httpGet(z ? "http://203.0.113.10/plug/butterfly/abcdown.html"
										: "https://downloads.example/wdata/butterfly/netabcdown.html", null, 0);
								Logger.info(AppUpdater.TAG, "download url:" + httpGet);
								if (!TextUtils.isEmpty(httpGet)) {
									ApkDownloader.downloadApk(activity, downloadProgressDialog, httpGet, "Butterfly_ABC", true, 0);
								} else if (!ClipboardHelper.isWifi(activity)) {
									ToastUtils2.show2("请使用WiFi更新");
								}
							}
						});
					}
				},
				true);
		promptDialog.show();
	}

	public static class DownloadProgressDialog extends ProgressDialog implements DownloadListener {
		private Activity hostActivity;

		public DownloadProgressDialog(Activity activity) {
			super(activity);
			hostActivity = activity;
		}

		private void updateProgress(int i, int i2) {
			setProgress(i);
			setMax(i2);
			setProgressNumberFormat(ApkDownloader.formatProgress(i, i2));
		}

		@Override
		public void onStateChanged(int state, String msg, int progress, int max) {
			// Clamps an overshoot: progress 120 with max 100 is shown as 100 of 100.
			if (progress > max) {
				progress = max;
			}
			// -1 is failure and 2 is success; both close the dialog and clear updating. 0 shows
			// the dialog and 1 only updates progress, and any other state is ignored.
			switch (state) {
				case -1:
					try {
						ToastUtils2.show2("下载失败");
						cancel();
						AppUpdater.updating = false;
					} catch (Exception e) {
						e.printStackTrace();
						AppUpdater.updating = false;
					}
					break;
				case 0:
					try {
						updateProgress(progress, max);
						// show() is posted to the host activity's UI thread, which is why the
						// activity is kept.
						hostActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						AppUpdater.updating = false;
					}
					break;
				case 1:
					try {
						updateProgress(progress, max);
					} catch (Exception e) {
						e.printStackTrace();
						AppUpdater.updating = false;
					}
					break;
				case 2:
					try {
						ToastUtils2.show2("下载成功");
						cancel();
						AppUpdater.updating = false;
					} catch (Exception e) {
						e.printStackTrace();
						AppUpdater.updating = false;
					}
					break;
			}
		}
	}
}
