/*
 * Runs a live room screen: a three-page ViewPager with the room fragment in the middle, a header
 * filled from RoomInfo, and dialogs for settings, reporting and sharing. checkIntent takes the
 * room owner's uid from the intent and copies it into the shared LiveRoomManager, and initData
 * builds the pager and registers the manager's reset and user-added listeners. Once enterRoom
 * runs, the static liveModeView calls back through the LiveRoomListener methods, which update the
 * header, the background, the companion banner, the gift panel and the snow animation. currentPage
 * is kept equal to the pager index by hand, and roomUid is kept equal to roomManager.roomId.
 */
package com.qk.butterfly.module.live.room;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.live.LiveRoomSettingActivity;
import com.qk.butterfly.service.TcpService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Base64;
import unnamed.BaseFragment;
import unnamed.AppRouter;
import unnamed.ChatMessage2;
import unnamed.Constants;
import unnamed.DialogFactory;
import unnamed.ImageUtils;
import unnamed.BaseDialog;
import unnamed.LiveBuffManager;
import unnamed.LiveRoomFragment;
import unnamed.LiveRoomManager;
import unnamed.ChatActionCallback;
import unnamed.OnlineUserFragment;
import unnamed.HomePagerAdapter;
import unnamed.PermissionUtils;
import unnamed.AppSettings;
import unnamed.QqShareHelper;
import unnamed.RankFragment;
import unnamed.RoomInfo;
import unnamed.ScreenUtil;
import unnamed.SnowView;
import unnamed.UserSession;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.RemoteApi;
import unnamed.UserViewUtils;
import unnamed.WechatShare;
import unnamed.WeiboShareHelper;

/**
 * Receives room events as LiveModeView.LiveRoomListener; enterRoom registers this instance on the
 * static liveModeView.
 */
public class LiveRoomActivity extends MyActivity implements LiveModeView.LiveRoomListener {

	private TextView titleView;
	private TextView tgView;
	private TextView uidView;
	private TextView userNumView;
	private View allPersonsView;
	private View moreView;
	private View shareView;

	private ViewPager pager;
	private ViewStub leadStub;
	private ViewStub snowflakeStub;
	private LinearLayout contentLayout;
	private HomePagerAdapter pagerAdapter;
	private List<BaseFragment> pageFragments;

	public View leadTipView;
	public View companionView;

	private int currentPage;
	private View bgView;
	/**
	 * Uid of the room owner, read from the "uid" extra and replaced when the manager reports a new
	 * user; every assignment is mirrored into roomManager.roomId.
	 */
	public long roomUid;
	/**
	 * Only read by animateExitRight, where a positive value picks the right-to-left exit
	 * transition.
	 */
	public long sourceId;
	private View snowflakeRoot;
	private SnowView snowflakeView;
	/**
	 * True when the room is in the mode set by onInfoReady (roomType 0, mode 1) or by onProgress;
	 * while true, a role 3 user is sent to reporting instead of settings.
	 */
	private boolean isGuestMode;
	public boolean isOwnRoom;
	/**
	 * Static, so it is shared by every instance; onCreate, resetRoom and onDestroy reset it to an
	 * empty string.
	 */
	public static String currentRoomTag;

	/**
	 * Static and set outside this class; every use here checks it for null first.
	 */
	public static LiveModeView liveModeView;
	protected LiveBuffManager giftPanel;
	private LiveRoomManager roomManager = LiveRoomManager.getInstance();
	/**
	 * Message code for the snow refresh loop in uiHandler.
	 */
	private final int refreshWhat = 7;
	/**
	 * Null until onInfoReady runs; the settings, report and share handlers do nothing until it is
	 * set.
	 */
	private RoomInfo roomInfo = null;
	protected BaseDialog shareDialog;
	private ImageView loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersive(false);
		UserViewUtils.setTransparentStatusBar((Activity) this);
		UserViewUtils.keepScreenOn(this);
		// Stops the TcpService before the page layout is built.
		TcpService.stopTcp(this);
		initPage(R.layout.activity_live_room);
		currentRoomTag = "";
	}

	@Override
	public boolean checkIntent(Intent intent) {
		System.out.println("========来了123456");
		// A missing extra gives 0, which is rejected with a room-exit message and a false result.
		roomUid = intent.getLongExtra("uid", 0);
		if (roomUid == 0) {
			showRoomMessage("主播id错误");
			return false;
		}
		roomManager.roomId = roomUid;
		// Compares against the logged-in uid; onUserAdded recomputes this when the room changes.
		isOwnRoom = roomUid == UserSession.getUid();
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void initData() {
		// Clears the shared Constants.liveFlag each time the page data is set up.
		Constants.liveFlag = false;
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		bgView = findViewById(R.id.v_room_bg);
		pager = (ViewPager) findViewById(R.id.vp_live_room);
		leadStub = (ViewStub) findViewById(R.id.v_live_lead);
		companionView = findViewById(R.id.v_peiban);
		snowflakeStub = (ViewStub) findViewById(R.id.vs_snowflake);
		bindViews();

		// Page order is fixed: 0 rank, 1 room, 2 online users; handleClose, onBackClick and the
		// reset listener treat index 1 as the room page.
		pageFragments = new ArrayList<>();
		pageFragments.add(new RankFragment());
		pageFragments.add(LiveRoomFragment.newInstance(roomUid));
		pageFragments.add(new OnlineUserFragment());
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), pageFragments);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(1);
		currentPage = 1;

		// A reset returns to the room page, except for role 1 users, who only get a toast and stay
		// on the current page.
		roomManager.setResetListener(new LiveRoomManager.ResetListener() {

			@Override
			public void onReset() {
				if (roomInfo != null && roomInfo.role == 1) {
					ToastUtils2.show2("官方人员禁止发送文字聊天");
					return;
				}
				pager.setCurrentItem(1);
				currentPage = 1;
			}
		});
		// Swipes change the page without the code that sets currentPage, so this listener keeps it
		// in step.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		System.out.println("=====activity初始化11111");
		// Switches rooms in place: the loading view comes back, the companion banner hides, and
		// the uid, manager id and ownership flag follow the new uid.
		LiveRoomManager.getInstance().setUserAddedListener(new LiveRoomManager.UserAddedListener() {
			@Override
			public void onUserAdded(long newUid) {
				loadingView.setVisibility(View.VISIBLE);
				companionView.setVisibility(View.GONE);
				LiveRoomActivity.this.roomUid = newUid;
				// The share dialog's handlers captured a URL built from the old uid, so dropping
				// it makes the next share call rebuild it for the new room.
				shareDialog = null;
				roomManager.roomId = roomUid;
				isOwnRoom = roomUid == UserSession.getUid();
			}
		});
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		moreView = findViewById(R.id.v_st_more);
		tgView = (TextView) findViewById(R.id.tv_live_tg);
		uidView = (TextView) findViewById(R.id.tv_room_uid);
		allPersonsView = findViewById(R.id.v_all_persons);
		userNumView = (TextView) findViewById(R.id.tv_user_num);
		shareView = findViewById(R.id.iv_live_share);

		// The owner, or a role 3 user not in guest mode, opens LiveRoomSettingActivity with type
		// "1" for host mode and "2" otherwise; anyone else reports the owner.
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (roomInfo != null) {
					if (UserSession.getUid() == roomUid || (roomInfo.role == 3 && !isGuestMode)) {
						activity.startActivity(new Intent(activity, LiveRoomSettingActivity.class)
								.putExtra("type", roomInfo.hostMode ? "1" : "2").putExtra("tagId", roomInfo.tagId).putExtra("mode", roomInfo.mode));
					} else {
						onClickReport(roomInfo.ownerUid);
					}
				}
			}
		});
		allPersonsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting currentPage here as well keeps handleClose correct even before the
				// page-change callback runs.
				pager.setCurrentItem(2);
				currentPage = 2;
			}
		});
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the share dialog, building it on first use.
				cleanupOnce();
			}
		});
		findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleClose();
			}
		});
	}

	/**
	 * A uid of 0 only shows a toast; otherwise a four-item reason list is shown and the chosen
	 * item is sent as a seat action.
	 */
	protected void onClickReport(final long uid) {
		if (uid == 0) {
			ToastUtils2.show2("无举报对象");
			return;
		}
		List<String> tags = Arrays.asList("色情内容", "政治敏感", "节目质量差", "广告");
		DialogFactory.showSelectDialogAndShow(activity, tags, new ChatActionCallback() {

			@Override
			public void onSelect(int action, final int value) {
				showProgress(null, "正在举报...", false);
				TaskRunner.executeTimed(new Runnable() {

					@Override
					public void run() {
						// The selected index is shifted by one, so choosing the second reason
						// (index 1) sends 2 as the third argument; the success toast shows only on
						// a true result, and the progress dialog is dismissed either way.
						if (roomManager.requestSeatAction(0, 5, value + 1, 0)) {
							ToastUtils2.show2("举报成功");
						}
						dismissProgressWithMinDelay();
					}
				});
			}
		});
	}

	/**
	 * Relies on initListeners having inflated the snow stub and created snowflakeView; the first
	 * refresh message starts the flake loop and the delayed task stops the view and hides it after
	 * 10 seconds.
	 */
	private void startSnowAnimation() {
		contentLayout.setVisibility(View.VISIBLE);
		snowflakeView.start();
		uiHandler.sendEmptyMessage(refreshWhat);
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				snowflakeView.stop();
				contentLayout.setVisibility(View.GONE);
			}
		}, 10000);
	}

	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == refreshWhat) {
					snowflakeView.addSnowflakes(20);
					if (snowflakeView.isRunning()) {
						uiHandler.sendEmptyMessageDelayed(refreshWhat, 200);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * On the room page, closing is blocked with a toast while LiveModeView.defaultSeatIndex is 1;
	 * on any other page the close button just returns to the room page.
	 */
	private void handleClose() {
		if (currentPage == 1) {
			if (LiveModeView.defaultSeatIndex == 1) {
				ToastUtils2.show2("请先开球哦~");
				return;
			}
			exitToMain();
		} else {
			pager.setCurrentItem(1);
			currentPage = 1;
		}
	}

	/**
	 * Finishes the other activities, slides this window off to the right over 200 ms, then brings
	 * MainActivity forward without a transition.
	 */
	protected void exitToMain() {
		MyApplication.finishAllExceptMain();
		final View decorView = activity.getWindow().getDecorView();
		ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, "X", 0, ScreenUtil.screenWidth).setDuration(200);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				Intent i = new Intent(activity, MainActivity.class);
				// Reuses an existing MainActivity in the task instead of creating a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
				// Moves the decor view back to x = 0 after 200 ms so the window is not left off
				// screen if this activity is shown again.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						decorView.setX(0);
					}
				}, 200);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator.start();
	}

	@Override
	public void initListeners() {
		loadingView.setVisibility(View.VISIBLE);
		// A ViewStub can be inflated only once, so the null check keeps repeated calls from
		// inflating it again; the SnowView is created in code and added to the stub's content
		// layout.
		if (snowflakeRoot == null) {
			snowflakeRoot = snowflakeStub.inflate();
			contentLayout = (LinearLayout) snowflakeRoot.findViewById(R.id.v_content);
			snowflakeView = new SnowView(activity);
			contentLayout.addView(snowflakeView);
		}
	}

	/**
	 * Hides and clears the loading image on the handler, then registers this activity for room
	 * callbacks.
	 */
	public void enterRoom() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				LiveRoomActivity.this.dismissProgress();
				System.out.println("=========进入直播间动画结束1");
				ImageUtils.clearImage(loadingView);
			}
		});
		if (liveModeView != null) {
			liveModeView.setCallback((LiveModeView.LiveRoomListener) this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When granted, the manager's connect listener continues the connection; when denied, the
		// loading view is cleared and the room is exited with a message.
		if (PermissionUtils.isGranted(grantResults)) {
			if (roomManager.connectListener != null) {
				roomManager.connectListener.onConnect();
			}
		} else {
			enterRoom();
			showRoomMessage("获取权限失败");
		}
	}

	// 退出房间
	synchronized public void showRoomMessage(String msg) {
		if (liveModeView != null) {
			liveModeView.exitRoom(msg);
		}
	}

	@Override
	public void onBackClick(boolean isDoubleClick) {
		// On the room page, back only leaves once liveModeView has loaded its info, otherwise it
		// is ignored; on other pages it returns to the room page.
		if (currentPage == 1) {
			if (liveModeView != null && liveModeView.infoLoaded) {
				exitToMain();
			}
		} else {
			pager.setCurrentItem(1);
			currentPage = 1;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only after the room info has loaded.
		if (liveModeView != null && liveModeView.infoLoaded) {
			liveModeView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this task id for AppRouter; onPause clears it to 0 only when the activity is
		// finishing.
		AppRouter.taskId = getTaskId();
		if (liveModeView != null && liveModeView.infoLoaded) {
			liveModeView.onResumeView();
		}
	}

	@Override
	public void onPause() {
		if (isFinishing()) {
			AppRouter.taskId = 0;
		}
		if (liveModeView != null && liveModeView.infoLoaded) {
			liveModeView.onPauseView();
		}
		super.onPause();
	}

	/**
	 * Clears the room tag, sets the manager state to 0 and its room id to 0; MainActivity is
	 * brought forward only when msg is non-empty, so null or "" only resets state.
	 */
	public void resetRoom(String msg) {
		currentRoomTag = "";
		roomManager.updateState(0);
		roomManager.roomId = 0;
		if (!TextUtils.isEmpty(msg)) {
			Intent i = new Intent(activity, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		}

	}

	@Override
	public void animateExitRight() {
		// A positive sourceId slides in from the right; otherwise there is no enter animation and
		// the page slides out to the right.
		if (sourceId > 0) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			overridePendingTransition(0, R.anim.out_to_right);
		}
	}

	@Override
	public void onDestroy() {
		// Passes null so liveModeView.exitRoom runs with no message before the activity is torn
		// down.
		showRoomMessage(null);
		currentRoomTag = "";
		super.onDestroy();
	}

	@Override
	public void onInfoReady(RoomInfo info) {
		// The field is assigned before the null check, so a null info also clears roomInfo and
		// turns the click handlers back into no-ops.
		roomInfo = info;
		if (roomInfo == null)
			return;
		if (roomInfo.roomType == 0 && roomInfo.mode == 1) {
			this.isGuestMode = true;
		} else {
			this.isGuestMode = false;
		}
		// The display uid wins when positive; for example displayUid 0 and ownerUid 12345 show
		// "12345  |   ".
		uidView.setText(String.valueOf((roomInfo.displayUid > 0 ? roomInfo.displayUid : roomInfo.ownerUid) + "  |   "));
		userNumView.setText(String.valueOf(this.roomInfo.onlineCount));
		// Sets a tag-based background, then loads bgUrl into the same view, which must be a
		// SimpleDraweeView in the layout for the cast to hold.
		setRoomBackground(info.tagId);
		ImageUtils.loadPlainImage((SimpleDraweeView) bgView, roomInfo.bgUrl);
		try {
			if (TextUtils.isEmpty(this.roomInfo.notice)) {
				tgView.setVisibility(View.GONE);
				titleView.setText(this.roomInfo.title);
			} else {
				tgView.setVisibility(View.VISIBLE);
				tgView.setText(this.roomInfo.notice);
				titleView.setText(this.roomInfo.title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStatusChanged(int status) {
		// The status value is used directly as the pager index, so it must be 0, 1 or 2.
		pager.setCurrentItem(status);
		currentPage = status;
	}

	@Override
	public void onModeChanged(int mode) {
		// Shows the received value in the user count view.
		userNumView.setText(String.valueOf(mode));
	}

	@Override
	public void onTextReceived(String text) {
		titleView.setText(text);
	}

	@Override
	public void onNotice(int tag, String notice) {
		tgView.setText(notice);
		// Unlike setRoomBackground, an unmatched tag leaves the current background in place.
		setRoomBackgroundByType(tag);

	}

	@Override
	public void onMessageReceived(ChatMessage2 msg) {
		// The gift panel is created on the first chat message and reused for later ones.
		if (giftPanel == null) {
			giftPanel = new LiveBuffManager(this);
		}
		giftPanel.updateInfo(msg);
	}

	@Override
	public void showLeadTip() {
		// Shows the guide once per setting: the flag is marked before the stub is inflated, so
		// later calls skip it.
		if (!AppSettings.isLiveLead()) {
			AppSettings.markLiveLead();
			leadTipView = leadStub.inflate();
			leadTipView.setVisibility(View.VISIBLE);
			leadTipView.findViewById(R.id.v_live_know).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					leadTipView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onProgress(int mode, int progress) {
		System.out.println(mode + "========陪伴" + progress);
		if (progress == 100) {
			if (roomInfo != null) {
				roomInfo.mode = mode;
			}
			companionView.setVisibility(View.GONE);
		} else {
			if (mode == 1) {
				if (roomInfo != null) {
					roomInfo.mode = 1;
					isGuestMode = true;
				}
				companionView.setVisibility(View.VISIBLE);
			} else {
				if (roomInfo != null) {
					roomInfo.mode = 0;
					isGuestMode = false;
				}
				companionView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onFinished() {
		// Runs the 10-second snow animation.
		startSnowAnimation();
	}

	/**
	 * The range check picks a default, then exact tags override it; for example 101 first gets the
	 * plain background and the switch replaces it, 250 keeps the range background, and 50 ends
	 * with the plain one.
	 */
	public void setRoomBackground(int tag) {
		if (tag >= 200 && tag < 300) {
			bgView.setBackgroundResource(R.drawable.bg_live_yule_bian);
		} else if (tag >= 300 && tag < 400) {
			bgView.setBackgroundResource(R.drawable.bg_live_dianchang_bian);
		} else if (tag >= 400 && tag < 500) {
			bgView.setBackgroundResource(R.drawable.bg_live_jiaoyou_bian);
		} else if (tag >= 500 && tag < 600) {
			bgView.setBackgroundResource(R.drawable.bg_live_diantai_bian);
		} else {
			bgView.setBackgroundResource(R.drawable.bg_live_putong_live);
		}

		switch (tag) {
		case 1:
			bgView.setBackgroundResource(R.drawable.bg_live_gile_god_bian);
			break;
		case 2:
			bgView.setBackgroundResource(R.drawable.bg_live_yule_bian);
			break;
		case 3:
			bgView.setBackgroundResource(R.drawable.bg_live_dianchang_bian);
			break;
		case 4:
			bgView.setBackgroundResource(R.drawable.bg_live_jiaoyou_bian);
			break;
		case 5:
			bgView.setBackgroundResource(R.drawable.bg_live_diantai_bian);
			break;
		case 100:
			bgView.setBackgroundResource(R.drawable.bg_live_boy_god_bian);
			break;
		case 101:
			bgView.setBackgroundResource(R.drawable.bg_live_gile_god_bian);
			break;
		case 102:
			bgView.setBackgroundResource(R.drawable.bg_live_mingle_bian);
			break;
		default:
			break;
		}
	}

	/**
	 * Same mapping without the plain fallback, so a tag such as 50 matches nothing and keeps the
	 * previous background.
	 */
	public void setRoomBackgroundByType(int tag) {
		if (tag >= 200 && tag < 300) {
			bgView.setBackgroundResource(R.drawable.bg_live_yule_bian);
		} else if (tag >= 300 && tag < 400) {
			bgView.setBackgroundResource(R.drawable.bg_live_dianchang_bian);
		} else if (tag >= 400 && tag < 500) {
			bgView.setBackgroundResource(R.drawable.bg_live_jiaoyou_bian);
		} else if (tag >= 500 && tag < 600) {
			bgView.setBackgroundResource(R.drawable.bg_live_diantai_bian);
		}

		switch (tag) {
		case 1:
			bgView.setBackgroundResource(R.drawable.bg_live_gile_god_bian);
			break;
		case 2:
			bgView.setBackgroundResource(R.drawable.bg_live_yule_bian);
			break;
		case 3:
			bgView.setBackgroundResource(R.drawable.bg_live_dianchang_bian);
			break;
		case 4:
			bgView.setBackgroundResource(R.drawable.bg_live_jiaoyou_bian);
			break;
		case 5:
			bgView.setBackgroundResource(R.drawable.bg_live_diantai_bian);
			break;
		case 100:
			bgView.setBackgroundResource(R.drawable.bg_live_boy_god_bian);
			break;
		case 101:
			bgView.setBackgroundResource(R.drawable.bg_live_gile_god_bian);
			break;
		case 102:
			bgView.setBackgroundResource(R.drawable.bg_live_mingle_bian);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the share dialog for the current room on first use and shows it on every call.
	 */
	protected void cleanupOnce() {
		// The dialog and its share texts are built on the first call for each room. Later calls
		// reuse the captured roomUid and roomInfo values. Nothing is shown before roomInfo loads.
		if (roomInfo == null) {
			return;
		}
		if (shareDialog == null) {
			shareDialog = new BaseDialog(activity, true, R.layout.dialog_share_translucent);
			shareDialog.setWindowStyle(true, true);
			shareDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.cancel();
				}
			});
			// The share link carries the room uid as id and, as srcid, the Base64 of the logged-in
			// uid's decimal digits as bytes.
			final String shareUrl = RemoteApi.resourceUrl("app/butterfly_share/fun_live.html") + "?id=" + roomUid + "&srcid="
					+ Base64.encode(Long.toString(UserSession.getUid()).getBytes());

			final String shareText = "语音聊天交友，我正在" + roomInfo.ownerName + "的房间，大家都已到位，就缺个你啦";
			// When a sponsor name is present it is added in brackets before the room title; the
			// description reuses the same string.
			final String shareTitle = !TextUtils.isEmpty(roomInfo.sponsorName) ? "【冠名: " + roomInfo.sponsorName + "】" + roomInfo.title : roomInfo.title;
			final String shareDesc = shareTitle;
			System.out.println(shareUrl + "分享地址");
			shareDialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.cancel();
					showProgress(null, "请稍候...", false);
					// The cover bitmap is fetched on a TaskRunner thread, and the share call runs
					// back on the UI thread via runOnUiThread.
					TaskRunner.executeTimed(new Runnable() {

						@Override
						public void run() {
							final Bitmap bmp = ImageUtils.fetchBitmap(roomInfo.coverUrl);
							LiveRoomActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgress();
									WechatShare.shareWebpage(activity, 3, roomUid, null, shareUrl, bmp, shareText, shareDesc, false);
								}
							});
						}
					});
				}
			});
			shareDialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.cancel();
					showProgress(null, "请稍候...", false);
					TaskRunner.executeTimed(new Runnable() {

						@Override
						public void run() {
							final Bitmap bmp = ImageUtils.fetchBitmap(roomInfo.coverUrl);
							LiveRoomActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgress();
									// This variant joins text and description into one string,
									// passes an empty description and sets the last flag to true.
									WechatShare.shareWebpage(activity, 3, roomUid, null, shareUrl, bmp, shareText + "，" + shareDesc, "", true);
								}
							});
						}
					});
				}
			});
			shareDialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.cancel();
					// Passes the cover URL rather than a bitmap, so no background fetch or
					// progress dialog is needed.
					QqShareHelper.shareToQq(3, roomUid, null, activity, shareUrl, shareText, shareDesc, roomInfo.coverUrl, null);
				}
			});
			shareDialog.findViewById(R.id.v_share_wb).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.cancel();
					showProgress(null, "请稍候...", false);
					TaskRunner.executeTimed(new Runnable() {

						@Override
						public void run() {
							final Bitmap bmp = ImageUtils.fetchBitmap(roomInfo.coverUrl);
							LiveRoomActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgress();
									// Sends text and description as one string with a fixed
									// hashtag appended.
									WeiboShareHelper.shareToSina(activity, 3, null, shareUrl, bmp, shareText + "，" + shareDesc + "#蝶声交友#");
								}
							});
						}
					});
				}
			});
		}
		// Reached on every call with loaded room info, so a dialog that was already built is shown
		// again with its first texts.
		shareDialog.show();
	}
}
