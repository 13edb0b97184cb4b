/*
 * Singleton of remote user operations for the session user: each method sends a RemoteApi request,
 * checks the reply with ApiClient and turns its data into a model, text, status number or URL.
 * updateUser merges a profile reply into a UserInfo4 from the caller or the local database and
 * saves it when the reply carries a profile object. The long-press handler runs buildDeviceInfo
 * through TaskRunner and shows the text in a dialog on the UI thread.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.GoldCovertInfo;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager extends ManagedBase {
	private static UserInfoManager instance;

	public static synchronized UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	public UserInfo4 getUser(long uid) {
		return LocalDbHelper.getProfile(uid);
	}

	public boolean updateUser(long uid, UserInfo4 userInfo) {
		// The known timestamp goes with the request; it stays 0 when neither the caller nor the
		// database has a record, and a fresh UserInfo4 then takes the reply.
		long timestamp = 0;
		if (userInfo == null) {
			userInfo = LocalDbHelper.getProfile(uid);
			if (userInfo == null) {
				userInfo = new UserInfo4();
			} else {
				timestamp = userInfo.timestamp;
			}
		} else {
			timestamp = userInfo.timestamp;
		}
		String text = RemoteApi.getProfile(UserSession.getUid(), uid, timestamp);
		if (ApiClient.checkResult(text, true)) {
			JSONObject dataObj = ApiClient.parseData(text);
			try {
				// These relation fields are filled only for users other than the session user.
				if (uid != UserSession.getUid()) {
					userInfo.pendingState = dataObj.optInt("flw_state");
					userInfo.pendingCount = dataObj.optInt("like_state");
					userInfo.rankScore = dataObj.optInt("online_state");
					userInfo.rankLevel = dataObj.optInt("black_state");
					userInfo.vipFlag = dataObj.optBoolean("can_chat");
					userInfo.verifyFlag = dataObj.optBoolean("can_chat");
				}
				if (dataObj.has("chat_gift")) {
					userInfo.wallet = new ShopItem(dataObj.getJSONObject("chat_gift"));
				}
				userInfo.lastActive = dataObj.optInt("live_uid");
				userInfo.hasBackground = dataObj.optBoolean("is_in_room");
				userInfo.visitCount = dataObj.optInt("auth_state");
				userInfo.region = dataObj.optString("auth_info");
				userInfo.blocked = dataObj.optBoolean("is_sole");
				userInfo.mode = dataObj.optInt("anchor_type");
				userInfo.nickname = dataObj.optString("fans_name");
				userInfo.gender2 = dataObj.optInt("fans_num");
				userInfo.online = dataObj.optBoolean("open_dhfan");
				userInfo.verified = dataObj.optBoolean("is_dhfan");
				userInfo.followState = dataObj.optInt("room_id");
				userInfo.fansState = dataObj.optInt("in_room_uid");
				// Static field, so this value is shared by every UserInfo4.
				UserInfo4.enabled = dataObj.optBoolean("update_sex");
				userInfo.rank = dataObj.optInt("role");
				// giftList is replaced only when gift_list is present and non-empty; an empty
				// array leaves the previous list.
				if (dataObj.has("gift_list")) {
					JSONArray jsonList = dataObj.getJSONArray("gift_list");
					int listLength = jsonList.length();
					if (listLength > 0) {
						userInfo.giftList = new ArrayList<>();
						for (int i = 0; i < listLength; i++) {
							JSONObject giftObj = jsonList.getJSONObject(i);
							UrlCountInfo countInfo = new UrlCountInfo();
							countInfo.parseJson(giftObj);
							userInfo.giftList.add(countInfo);
						}
					}
				}
				// The object is saved only when a profile object is present, but the method
				// returns true either way. Missing keys read as 0, false or an empty string.
				if (dataObj.has("profile")) {
					userInfo.fillFromJson(false, dataObj.getJSONObject("profile"));
					userInfo.saveProfile();
				}
				return true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A failed check or a JSON error gives false; fields set before the error remain on the
		// object.
		return false;
	}

	@Override
	public void clean() {

	}

	public boolean updateSex;

	/**
	 * Returns the server's tms on success, and 0 on failure or when tms is absent; success also
	 * stores update_sex in updateSex.
	 */
	public long fetchTimestamp(JSONObject userObj, boolean necessaryUpdate) {
		String jsonText = RemoteApi.updateProfile(UserSession.getUid(), userObj, necessaryUpdate);
		// For optional updates only, the three listed codes are returned as negative numbers
		// before the success check, so callers can tell them from a timestamp: code -80205 returns
		// -80205L.
		if (!necessaryUpdate) {
			int status = ApiClient.parseResultCode(jsonText);
			switch (status) {
			case -1001:
				return -1001L;
			case -80205:
				return -80205L;
			case -80202:
				return -80202L;
			}
		}
		if (ApiClient.checkResult(jsonText, true)) {
			JSONObject dataObj = ApiClient.parseData(jsonText);
			updateSex = dataObj.optBoolean("update_sex");
			return dataObj.optLong("tms");
		}
		return 0;
	}

	/**
	 * 获取用户资料
	 */
	public KickedUser getProfileDetail(long roomId, long userId) {
		// Returns a KickedUser read from the data object, or null when the check fails or reading
		// throws.
		String jsonText = RemoteApi.getLiveProfile(userId, UserSession.getUid(), roomId);
		if (ApiClient.checkResult(jsonText, true)) {
			JSONObject jsonObj = ApiClient.parseData(jsonText);
			try {
				KickedUser user = new KickedUser();
				user.readJson(jsonObj);
				return user;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 构建设备信息
	 */
	public String buildDeviceInfo(long userId) {
		// One labeled line per field, no newline after the last; null when the check fails.
		String jsonString = RemoteApi.getMobileInfo(UserSession.getUid(), userId);
		if (ApiClient.checkResult(jsonString, true)) {
			JSONObject dataObj = ApiClient.parseData(jsonString);
			StringBuffer buffer = new StringBuffer();
			buffer.append("用户类型：").append(dataObj.optString("user")).append("\n");
			buffer.append("操作系统：");
			// ct values 2 and 3 are written as names and values outside 1 to 3 as the number,
			// followed by the os value.
			int ct = dataObj.optInt("ct");
			switch (ct) {
			case 1:
				break;
			case 2:
				buffer.append("Android");
				break;
			case 3:
				buffer.append("WinPhone");
				break;
			default:
				buffer.append(ct);
				break;
			}
			buffer.append(" ").append(dataObj.opt("os")).append("\n");
			buffer.append("应用版本：").append(dataObj.optString("version")).append("\n");
			buffer.append("来源渠道：").append(dataObj.optString("channel")).append("\n");
			buffer.append("当前渠道：").append(dataObj.optString("cur_channel")).append("\n");
			// live_ct 1 reports a PC with the pccv value; anything else reports a phone.
			if (dataObj.optInt("live_ct") == 1) {
				buffer.append("直播设备：PC ").append(dataObj.optString("pccv")).append("\n");
			} else {
				buffer.append("直播设备：手机").append("\n");
			}
			buffer.append("手机型号：").append(dataObj.optString("device")).append("\n");
			buffer.append("屏幕宽高：").append(dataObj.optString("screen")).append("\n");
			buffer.append("运营商名：").append(dataObj.optString("operator")).append("\n");
			buffer.append("网络模式：").append(dataObj.optString("net"));
			return buffer.toString();
		}
		return null;
	}

	/**
	 * 设置用户长按事件
	 */
	public void setOnUserLongClick(final MyActivity activity, View userView, final long userId, final String nickname) {
		// The listener is attached only when push is enabled at call time; otherwise the view is
		// left as it was.
		if (UserSession.isPushEnabled()) {
			userView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					UserViewUtils.sendChatMessage(activity, null, "正在查询...");
					// The lookup runs through TaskRunner and the dialog is built on the UI thread;
					// exceptions in either step are printed and no dialog appears.
					TaskRunner.executeTimed(new Runnable() {
						@Override
						public void run() {
							try {
								final String deviceInfo = buildDeviceInfo(userId);
								UserViewUtils.resumeActivity(activity);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											if (deviceInfo != null) {
												String title = TextUtils.isEmpty(nickname) ? "用户详情" : nickname;
												// On ProfileActivity the button only closes the
												// dialog; elsewhere it opens this user's profile.
												PromptDialog dialog = activity instanceof ProfileActivity ?
														new PromptDialog(activity, true, title, deviceInfo, "知道了", null, true):
														new PromptDialog(activity, true, title, deviceInfo, "查看资料", new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														AppRouter.openProfile(activity, userId);
													}
												}, true);
												if (!TextUtils.isEmpty(nickname)) {
													dialog.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															ClipboardHelper.copyText(activity, nickname, true);
														}
													});
												}
												dialog.setContentGravity(3);
												dialog.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					return false;
				}
			});
		}
	}

	/**
	 * 获取金币兑换信息
	 */
	public GoldCovertInfo getGoldConvertInfo(long anchorId) {
		// Null when parsing fails or the reply is not OK.
		GoldCovertInfo covertInfo = ApiClient.parseResult(GoldCovertInfo.class, RemoteApi.getRoom(anchorId), false);
		return (covertInfo == null || !covertInfo.isOK()) ? null : covertInfo;
	}

	/**
	 * 上传相册图片
	 */
	public String uploadAlbumImage(File file) {
		String resultText = RemoteApi.uploadFile(3, file, "album.jpg");
		if (ApiClient.checkResult(resultText, false)) {
			JSONObject dataObj = ApiClient.parseData(resultText);
			String fileUrl = dataObj.optString("url");
			if (!TextUtils.isEmpty(fileUrl)) {
				return fileUrl;
			}
		}
		// Any failure, including an empty url, shows a toast and returns an empty string rather
		// than null.
		ToastUtils2.show2("图片上传失败，请重新提交");
		return "";
	}
}
