/*
 * Hosts the four-tab home screen, a mini bar for the live room currently joined, and a
 * privacy-policy gate in front of a recommendation popup. initViews builds the tabs and registers
 * this object for chat results and room events. initData sets privacyPending, which onResume
 * checks before calling showPopup. onRoomEvent and onStatusChanged show or hide the mini bar on
 * the UI thread, and onResult refreshes tab badges. tabHost is static so the static updateTabBadge
 * can reach it, and tabPages and keyHandlers are indexed by tab position, with null entries
 * skipped.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.PopupRecommendInfo;
import com.qk.butterfly.main.LauncherActivity;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.view.MainTabHost;

/**
 * 主页面
 */
public class HomeActivity extends BaseFragment implements LiveCallback, ResultCallback {

	/**
	 * Each title is also its tab's tag, so this order must match tabIcons, the fragments added in
	 * initViews and the badge positions in updateTabBadge (1 for messages, 2 for rank).
	 */
	private static final String[] tabTitles = {"首页", "消息", "排行", "我的"};

	private static final int[] tabIcons = {
		R.drawable.ic_tab_home,
		R.drawable.ic_tab_message,
		R.drawable.ic_tab_rank,
		R.drawable.ic_tab_me
	};

	/**
	 * Entries start null, and createTabView calls onTabReselected only on non-null ones.
	 */
	public TabPage[] tabPages = new TabPage[tabTitles.length];
	/**
	 * When the current tab's entry is non-null, onBackKey hands the back key to it instead of
	 * using the double-press exit.
	 */
	public KeyHandler[] keyHandlers = new KeyHandler[tabTitles.length];

	/** 第一次发出退出指令时间 */
	private static long lastBackPressTime = 0;
	/**
	 * It is null until initViews runs, and in that case the catch in updateTabBadge absorbs the
	 * failure.
	 */
	@SuppressLint("StaticFieldLeak")
	private static MainTabHost tabHost;
	private View miniView;
	private Animation rotateAnimation;
	private SimpleDraweeView miniCover;
	private TextView liveTitleView;
	private TextView liveIdView;

	/**
	 * Starts at 0, so the first refreshIfStale call always runs the update check.
	 */
	private long lastRefreshTime;
	/**
	 * True while the privacy dialog may still need acceptance; onResume shows the popup only when
	 * this is false.
	 */
	private boolean privacyPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attachLayout(R.layout.activity_main, false);
	}

	@Override
	protected void initViews() {
		MessageManager.getInstance().privateChat = this;
		MainActivity.setHomeActivity(this);

		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		tabHost = (MainTabHost) rootView.findViewById(android.R.id.tabhost);
		// setup must come before addTab so the tab host knows its fragment manager and content
		// container.
		tabHost.setup(activity, getFragmentManagerCompat(), R.id.framelayout);
		tabHost.getTabWidget().setBackgroundColor(Color.WHITE);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[0]).setIndicator(createTabView(layoutInflater, 0, tabIcons[0])),
				HomeFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[1]).setIndicator(createTabView(layoutInflater, 1, tabIcons[1])),
				MessagePageFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[2]).setIndicator(createTabView(layoutInflater, 2, tabIcons[2])),
				RankListActivity.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[3]).setIndicator(createTabView(layoutInflater, 3, tabIcons[3])),
				MeFragment.class, null);

		// 默认选择首页
		selectTab(0);

		miniView = rootView.findViewById(R.id.v_mini);
		// Stays hidden until the first onRoomEvent.
		miniView.setVisibility(View.GONE);
		miniCover = (SimpleDraweeView) rootView.findViewById(R.id.iv_mini_cover);
		liveTitleView = (TextView) rootView.findViewById(R.id.tv_home_live_title);
		liveIdView = (TextView) rootView.findViewById(R.id.tv_home_live_id);
		rootView.findViewById(R.id.v_live_home_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 关闭之前的直播
				LiveRoomManager.getInstance().leaveRoomActivities();
			}
		});
		rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.anmin_box_bg_rotate);

		// Registered last because room callbacks use the views and animation set up above.
		LiveRoomManager.getInstance().setRoomListener(this);
	}

	@Override
	protected void initData() {
		// Set before the fetch starts, so an onResume that runs while the notice is loading does
		// not show the popup.
		privacyPending = true;
		if (!LiveSettings.isGuidePrivacyPolicy()) {
			new AsyncLoadTask(activity, false) {
				@Override
				protected Object doInBackground() {
					return ActiveManager.getInstance().fetchNotice();
				}

				@Override
				protected void onResult(View view, Object result) {
					// Cleared here only if the content is empty, otherwise on acceptance. If the
					// content is empty, no dialog is shown
					// and the guide is not marked, so the fetch repeats on the next initData.
					String content = (String) result;
					privacyPending = !TextUtils.isEmpty(content);
					if (!TextUtils.isEmpty(content)) {
						final BaseDialog dialog = new BaseDialog(activity, false, R.layout.dialog_privacy_policy);
						TextView view1 = (TextView) dialog.findViewById(R.id.tv_content);
						view1.setText(content);
						view1.setMovementMethod(ScrollingMovementMethod.getInstance());
						dialog.findViewById(R.id.v_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
								// Declining the policy logs the user out.
								AppRouter.logout(activity, "");
							}
						});
						dialog.findViewById(R.id.v_ok).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new AsyncLoadTask(activity, "请稍后...") {
									@Override
									protected Object doInBackground() {
										return ActiveManager.getInstance().queryStatus();
									}

									@Override
									protected void onResult(View view, Object result) {
										// Only a true status clears the gate, shows the popup,
										// closes the dialog and marks the guide; on false the
										// dialog stays open so the user can press OK again.
										if ((boolean) result) {
											privacyPending = false;
											showPopup();
											dialog.cancel();
											LiveSettings.markGuidePrivacyPolicy();
										}
									}
								};
							}
						});
						dialog.show();
					}
				}
			};
		} else {
			privacyPending = false;
		}
	}

	/**
	 * 创建Tab的View
	 */
	private View createTabView(LayoutInflater inflater, final int position, final int icon) {
		View view = inflater.inflate(R.layout.item_main_tab, null);
		final ImageView tabImg = (ImageView) view.findViewById(R.id.iv_tab);
		TextView tabTxt = (TextView) view.findViewById(R.id.tv_tab);
		tabImg.setImageResource(icon);
		tabTxt.setText(tabTitles[position]);

		// 设置监听是为了处理tab重复点击
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// On ACTION_DOWN over the tab that is already current, the page's reselect hook
				// runs. Returning false for DOWN and UP leaves the tab's own handling in place so
				// the switch still happens, while other actions are consumed.
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 点击的是当前栏目
					if (tabTitles[position].equals(tabHost.getCurrentTabTag())) {
						if (tabPages[position] != null) {
							tabPages[position].onTabReselected();
						}
					}
					return false;
				case MotionEvent.ACTION_UP:
					return false;
				default:
					return true;
				}
			}
		});
		return view;
	}

	/**
	 * 选择要显示的index
	 */
	private void selectTab(int index) {
		// Any failure while switching is printed and ignored.
		try {
			if (tabHost != null) {
				tabHost.setCurrentTab(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRoomEvent(final long liveId, final String coverUrl, final String title) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null tag reads as "null", so after onStatusChanged(0) clears the tag, a cover
				// "a" differs and is reloaded. A repeated "a" with tag "a" skips reloading and
				// restarting the animation.
				if (coverUrl == null || !String.valueOf(miniCover .getTag()).equals(coverUrl)) {
					miniCover.setTag(coverUrl);
					ImageUtils.loadDefaultAvatar(miniCover, coverUrl);
					if (rotateAnimation != null) {
						miniCover.startAnimation(rotateAnimation);
					}
				}

				liveTitleView.setText(title);
				liveIdView.setText("ID: " + liveId);

				// Rebuilt on every event so a click enters the latest liveId, passed with type 1.
				miniView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppRouter.enterLiveRoom(activity, liveId, 1);
					}
				});
				miniView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onStatusChanged(final int liveState) {
		// Checked before posting to the UI thread, so a hidden bar ignores status changes.
		if (miniView.getVisibility() == View.GONE) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (liveState) {
					case 1:
						if (isResumed) {
						}
						break;
					case 0:
						// Clearing the tag makes the next onRoomEvent reload the cover even if the
						// URL is unchanged.
						miniCover.setController(null);
						miniCover.setTag(null);
						miniView.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Returns true when the back key was handled and false for other keys or on an exception.
	 * lastBackPressTime starts at 0, so the first press shows the toast. A press 1500 ms later
	 * sends the app to the home screen, while one 2500 ms later shows the toast again and resets
	 * the time.
	 */
	public boolean onBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// 点击两次返回键切换到桌面，而不是finish掉
				if (keyHandlers[tabHost.getCurrentTab()] != null) {
					keyHandlers[tabHost.getCurrentTab()].onKey(keyCode, event);
				} else {
					if (System.currentTimeMillis() - lastBackPressTime > 2000) {
						ToastUtils2.show2("再按一次返回键切换到桌面");
						lastBackPressTime = System.currentTimeMillis();
					} else {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						activity.startActivity(intent);
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void onResult(final int type, String result) {
		// Posted to the UI thread because the badge update touches views; type is the tab
		// position.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				updateTabBadge(type);
			}
		});
	}

	/**
	 * Only positions 1 and 2 have badges. Failures such as a null tabHost or a bad position are
	 * printed and ignored.
	 */
	public static void updateTabBadge(int position) {
		try {
			final View parentView = tabHost.getTabWidget().getChildTabViewAt(position);
			switch (position) {
			case 1:

				// 消息标签的提示小图标
				parentView.findViewById(R.id.iv_point).setVisibility(LocalDbHelper.getTotalRecordNum() > 0 ? View.VISIBLE : View.GONE);
				break;
			case 2:

				// 排行标签的提示小图标
				parentView.findViewById(R.id.iv_point).setVisibility(UserDataManager.meInfo.alipay_status == 2 ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 多久刷新一次更新接口 */
	private void refreshIfStale() {
		long current = System.currentTimeMillis();
		// 1800000 ms is 30 minutes, so update checks run at most once per half hour across
		// resumes.
		if ((current - lastRefreshTime) > 1800000L) {
			lastRefreshTime = current;
			AppUpdater.checkUpdate(activity);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first location permission in the results decides; the loop stops there whether
		// or not it was granted.
		if (requestCode == 1) {
			for (int i = 0; i < permissions.length; ++i) {
				if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
						|| permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							LocationHelper.getInstance(activity).startLocating();
					}
					break;
				}
			}
		}
	}

	/**
	 * The dialog appears only when the first activity entry has a non-empty picture. Tapping the
	 * image jumps without closing the dialog, and closing it through v_close cancels it so the
	 * cancel listener recycles the image.
	 */
	public void showPopup() {
		new AsyncLoadTask(activity, false) {
			@Override
			protected Object doInBackground() {
				return AppRouter.getPopupRecommendInfo();
			}

			@Override
			protected void onResult(View view, Object result) {
				final PopupRecommendInfo info = (PopupRecommendInfo) result;
				if (info.activity != null && info.activity.size() > 0
						&& !TextUtils.isEmpty(info.activity.get(0).pic)) {
					final BaseDialog dialog = new BaseDialog(activity, false, R.layout.dialog_popup);
					final SimpleDraweeView picView = (SimpleDraweeView) dialog.findViewById(R.id.iv_pic);
					ImageUtils.loadAvatarWithPlaceholder(picView,
							info.activity.get(0).pic, ScreenUtil.dpToPx(5));
					picView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JumpManager.getInstance().handleJump(activity, info.activity.get(0).jump);
						}
					});
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							ImageUtils.recycleImage(picView);
						}
					});
					dialog.findViewById(R.id.v_close).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.show();
				}
			}
		};
	}

	/**
	 * Static and set by onResume and onPause, so it reflects this screen's most recent lifecycle
	 * state.
	 */
	public static boolean isResumed = false;

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		int roomState = LiveRoomManager.getInstance().roomState;
		// The message badge is refreshed on every resume, and the popup is shown on every resume
		// once the privacy gate is clear.
		updateTabBadge(1);
		refreshIfStale();
		if (!privacyPending) {
			showPopup();
		}
		if (LauncherActivity.jumpInfo != null) {
			JumpManager.getInstance().handleJump(activity, LauncherActivity.jumpInfo);
			// Cleared after handling so later resumes do not repeat the launcher's jump.
			LauncherActivity.jumpInfo = null;
		}
	}

	@Override
	public void onPause() {
		isResumed = false;
		int roomState = LiveRoomManager.getInstance().roomState;
		super.onPause();
	}

	@Override
	protected void releaseResources() {
		// Also shuts down the live SDK and clears managed state, which this screen owns for the
		// app's lifetime.
		super.releaseResources();
		LiveSdk.destroy();
		ManagedBase.cleanAll();
	}

	@Override
	public void onEvent(BaseFragment backFromFargmetn) {
		System.out.println("---当前返回后界面--" + backFromFargmetn);
		// The message badge is refreshed only when the fragment returned to is this screen.
		if (backFromFargmetn instanceof HomeActivity) {

			// 消息
			updateTabBadge(1);
		}
	}

}
