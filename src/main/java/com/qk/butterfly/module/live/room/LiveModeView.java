/*
 * Base view for one live room. It binds to the room activity, loads the room's details and runs
 * the chat list, the chat input with its emoticon panel, the treasure box, user cards, admin
 * action dialogs and the microphone. Subclasses supply seat layout, handler messages and the
 * receive queue through abstract hooks. attachActivity must run first: it installs the activity's
 * Handler, copies the room id and key, and starts background fetches. initLiveInfo then loads
 * RoomInfo and, only if that succeeds, calls bindViews, which wires the views the other methods
 * use. Background work goes through TaskRunner and comes back to the UI via runOnUi or uiHandler,
 * and exitRoom stops message intake, clears the message manager's room state, releases the effect
 * manager and returns control to the activity.
 */
package com.qk.butterfly.module.live.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BoxClassInfo;
import com.qk.butterfly.gson.LiveBlindJoidInfo;
import com.qk.butterfly.gson.LiveBoxsInfo;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.view.LiveVolumView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.UserViewUtils;
import unnamed.AsyncLoadTask;
import unnamed.BannerView;
import unnamed.BoxGiftPanel;
import unnamed.AppRouter;
import unnamed.Constants;
import unnamed.DialogFactory;
import unnamed.EffectCallback;
import unnamed.EmoticonPanel2;
import unnamed.ChatMessage2;
import unnamed.LiveRoomManager;
import unnamed.GiftEffectManager;
import unnamed.GiftItem;
import unnamed.LiveRoomManager;
import unnamed.GiftSendRequest;
import unnamed.GiftUser;
import unnamed.MessageManager;
import unnamed.ImageUtils;
import unnamed.KickedUser;
import unnamed.BaseDialog;
import unnamed.ListResult;
import unnamed.LiveFunMsgAdapter;
import unnamed.LiveMessageDialog;
import unnamed.LiveSdk;
import unnamed.Logger;
import unnamed.LocalDbHelper;
import unnamed.MusicState;
import unnamed.ResultCallback;
import unnamed.ChatActionCallback;
import unnamed.PromptDialog;
import unnamed.RewardInfo;
import unnamed.RewardTask;
import unnamed.RoomInfo;
import unnamed.ScreenUtil;
import unnamed.MusicPlayer;
import unnamed.ApiManager;
import unnamed.AppSettings;
import unnamed.UserSession;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.UserInfoManager;
import unnamed.LiveAudioManager;
import unnamed.ClipboardHelper;

/**
 * Abstract: subclasses fill in the seat, handler, queue and refresh hooks. The room-event
 * callbacks from unnamed.LiveRoomListener (onKickResult, onMuteResult, onBanResult) do their work
 * through runOnUi. onSpeakResult, onTitleResult and onStatusChanged act on whatever thread calls
 * them.
 */
public abstract class LiveModeView extends RelativeLayout implements unnamed.LiveRoomListener {

	/** 座位初始化的标识数 */
	public static int defaultSeatIndex = -100;

	/** 日志TAG */
	protected final String tag = this.getClass().getSimpleName();

	/** 网络请求对象 */
	protected LiveRoomManager liveService = LiveRoomManager.getInstance();

	/** 礼物特效处理 */
	protected GiftEffectManager msgProcessor;

	/**
	 * Copied from activity.roomUid in attachActivity and passed to every room request; exitRoom
	 * copies it into a local before its background call.
	 */
	public long roomId;
	public View seatLine2;
	public View liveCpView;
	public View platoonView;
	/**
	 * Filled by a background fetch started in attachActivity, or by initLiveInfo if that fetch has
	 * not finished; null means not fetched yet.
	 */
	public String announcement = null;
	public View waiPlatoonView;
	public View platoonMessageView;
	protected String roomKey;
	/**
	 * Null until initLiveInfo's fetch succeeds. isRoomOwner, findSeat, sendMessage, addMessage,
	 * bindViews and onMicButtonClick read it without a null check, so they may only run after the
	 * room has loaded.
	 */
	public RoomInfo roomInfo;
	public boolean isCreatingRoom;
	/**
	 * Resolves to the nested LiveRoomListener below and is set by setCallback. initLiveInfo checks
	 * it for null; showLeadTip in onMicButtonClick does not.
	 */
	public LiveRoomListener listener = null;
	public LiveRoomActivity activity;
	/**
	 * The same Handler object as activity.handler, so exitRoom's removeCallbacksAndMessages also
	 * clears anything the activity posted to it.
	 */
	public Handler uiHandler;
	/**
	 * Set by a background fetch in attachActivity; it stays null if that fetch throws or has not
	 * finished.
	 */
	protected List<ChatMessage2> userList;
	/** 特效列表 */
	protected List<ChatMessage2> effectMessages;

	/**
	 * Records that onPauseView, and not exitRoom, switched acceptingMessages off. onResumeView
	 * restores intake only in that case, so a room that was exited stays closed after resume.
	 */
	protected boolean wasPaused;

	protected boolean initialized;

	protected boolean infoLoaded;

	/** 当前是否为麦上模式 */
	protected boolean isMicMode;

	/**
	 * Mirrors the SDK microphone state and changes only after LiveSdk.openMic or closeMic returns
	 * true.
	 */
	protected boolean micOn;

	/** 是否接受消息 */
	public boolean acceptingMessages = true;

	public boolean hasPendingRecover;
	/**
	 * Busy flag for the subclass receive queue; resetRecvQueue(true) clears it before
	 * pumpRecvQueue runs.
	 */
	protected AtomicBoolean queueBusy = new AtomicBoolean(false);
	/**
	 * Guard for the entry-effect queue in drainPendingQueue; compareAndSet lets only one effect
	 * play at a time.
	 */
	private AtomicBoolean queueRunning = new AtomicBoolean(false);
	/**
	 * True while one all-room gift effect plays; queueAllRoomGift starts nothing new until the
	 * effect's callback clears it.
	 */
	protected boolean isProcessing;
	/**
	 * When true, addMessage rewrites role 3 to role 4 on incoming messages. roomInfo.role is left
	 * unchanged.
	 */
	public boolean isSilentMode;
	/**
	 * Set false in attachActivity. syncMicState sends nothing while it is false, and a reconnect
	 * calls callIn only if it or isMicMode is true.
	 */
	protected boolean isActive;
	/**
	 * Flipped by toggleMute. syncMicState sends action 3 while it is true and action 4 while it is
	 * false.
	 */
	protected boolean isSelfMuted;
	/**
	 * True while a mic-state request is in flight, so syncMicState never runs two requests at
	 * once.
	 */
	protected boolean syncing;
	/** 上次切换静音的时间 */
	protected long lastToggleTime;
	protected long lastAction;
	protected boolean pendingRestore;
	/**
	 * Copied from roomInfo.banChat on load; while true the send button only shows a toast.
	 */
	protected boolean platformMuted;
	/** 上次滑动时间，滑动后一段时间内不自动滑动到最下方 */
	protected long lastScrollTime;
	/** 是否自动滑动聊天信息列表 */
	protected boolean autoScroll = true;
	/**
	 * Updated in onScroll. The touch listener stops auto-scroll only when the list is not already
	 * at its end.
	 */
	protected boolean isAtBottom;
	protected View chatBody;
	protected ListView messageList;
	protected View newMsgView;
	/** 聊天框 */
	protected EditText chatInput;
	/** 聊天表情切换 */
	protected View emoticonSwitch;
	protected EmoticonPanel2 emoticonKeyboard;
	protected View emoticonPanel;
	/** 聊天框是否显示 */
	protected boolean chatPanelShown;
	/** 聊天表情面板是否显示 */
	protected boolean emoticonShown;
	/**
	 * Assigned outside this class; refreshBalance skips the update while it is null.
	 */
	protected TextView balanceText;
	protected BannerView bannerManager;
	/**
	 * Shown only while LocalDbHelper reports at least one stored record (see refreshMessageEntry).
	 */
	protected View messageEntry;
	protected LiveFunMsgAdapter messageAdapter;
	/**
	 * If non-null, it is cancelled before the user card's @ and gift actions run.
	 */
	protected Dialog announcementDialog = null;
	/** 用户资料卡 */
	protected BaseDialog userCardDialog;
	/**
	 * The chat rows shown by messageAdapter; addMessage needs it non-null, appends to it and trims
	 * it back to 220 rows once it passes 300.
	 */
	protected List<ChatMessage2> messages;
	/**
	 * Entry effects that carry an SVGA url wait here and play one by one through
	 * drainPendingQueue.
	 */
	protected List<ChatMessage2> pendingGifts;
	/**
	 * Created lazily by queueAllRoomGift and holds all-room gift effects waiting their turn.
	 */
	protected List<ChatMessage2> enqueuedMessages;
	/** 音量缓存 */
	protected Map<Long, Integer> volumeCache;
	/**
	 * The page and position passed to onGiftSelected; reloadGiftPage replays them.
	 */
	protected GiftSendRequest giftPage;
	protected int giftPageIndex;

	/**
	 * Set while the box list loads, so repeated taps on the box button start only one request.
	 */
	protected boolean boxLoading;

	/**
	 * Set while a box reward request runs; claimBoxReward returns at once while it is set.
	 */
	protected boolean boxRewardShowing;

	/**
	 * The box picker dialog. It is created before the box list loads, and claimBoxReward cancels
	 * it if it is still showing.
	 */
	private BaseDialog boxDialog;
	/** 封禁时长选项 */
	private int superEditLevel;
	/** 填写全平台禁言的类型 */
	private String banType = "";
	/** 最少等级，低于这个不显示特效 */
	public int minLevel = 16;
	protected ListResult<GiftItem> cacheLoader = null;
	protected RewardTask rewardTask = null;

	public LiveModeView(Context context) {
		super(context);
	}

	public LiveModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The argument must be a LiveRoomActivity, or the cast throws. Because the Handler is built
	 * without a Looper argument, this must run on a thread that has one, normally the UI thread.
	 */
	public void attachActivity(MyActivity activity) {
		this.isActive = false;
		this.activity = (LiveRoomActivity) activity;
		// Any exception from a subclass's onHandlerMessage is printed and dropped, so one bad
		// message cannot end the handler.
		this.activity.handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try {
					onHandlerMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		this.uiHandler = this.activity.handler;
		this.roomId = this.activity.roomUid;
		this.roomKey = LiveRoomActivity.currentRoomTag;
		this.isCreatingRoom = this.activity.isOwnRoom;
		this.volumeCache = new HashMap<Long, Integer>();
		// These fetches are not awaited: userList stays null until it finishes, and stays null if
		// it fails; initLiveInfo fetches the announcement again if it has not come yet.
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				try {
					userList = liveService.fetchMessageHistory(roomId);
				} catch (Exception e) {
				}
			}
		});
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				try {
					announcement = liveService.requestRankMessage();
				} catch (Exception e) {
				}
			}
		});
		this.initialized = true;
		// Static, so this reset applies to every LiveModeView instance, not just this one.
		defaultSeatIndex = -100;
		this.cacheLoader = null;
		this.rewardTask = null;
	}

	protected abstract void onLiveStateChanged(boolean active);

	protected abstract void onSeatStateChanged(int message);

	protected abstract void onSeatUpdate(GiftUser user, ChatMessage2 msg);

	protected abstract void onHandlerMessage(Message msg);

	protected abstract void onGiftSelected(GiftSendRequest page, int position);

	protected abstract void onSpeakerChanged(boolean micOn);

	protected abstract void onChatUserClick(long uid, String name, long speakTime);

	protected abstract void onRoomInfoLoaded(RoomInfo roomInfo);

	/**
	 * Default accepts everything; subclasses may override it to filter messages.
	 */
	public boolean acceptMessage(ChatMessage2 msg) {
		return true;
	}

	/**
	 * Hook that bindViews calls after the platoon views are set up and before the chat list is
	 * built.
	 */
	protected void initExtraViews() {
	}

	// 用户进入房间初始化房间信息
	protected void initLiveInfo(final String message) {
		// The network work runs in the background. The UI step then either exits or binds the
		// views: a null or failed RoomInfo, or one with no channelKey, exits with the given
		// message, or with a default text if that message is empty.
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				// The chat list is built once the room is loaded; the notice must be there by then.
				if (announcement == null) {
					announcement = liveService.requestRankMessage();
				}
				roomInfo = liveService.fetchRoomDetail(roomId, roomKey, true, true);
				// On success the message passed in is not used as an exit reason; it is shown in a
				// prompt once loading is done.
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (roomInfo == null || !roomInfo.isOK() || TextUtils.isEmpty(roomInfo.channelKey)) {
							exitRoom(TextUtils.isEmpty(message) ? "进入房间失败" : message);
						} else {
							bindViews();
							refreshRoomView();
							if (listener != null) {
								listener.onInfoReady(roomInfo);
							}
							// The owner uid is only filled in when LiveRoomManager has none yet. An
							// existing value is kept.
							if (liveService.ownerUid == 0L) {
								liveService.ownerUid = roomInfo.ownerUid;
							}
							if (listener != null) {
								// roomType 0 reports (mode, 0) to the listener; any other roomType
								// reports (mode, 100).
								if (roomInfo.roomType == 0) {
									listener.onProgress(roomInfo.mode, 0);
								} else {
									listener.onProgress(roomInfo.mode, 100);
								}
							}
							platformMuted = roomInfo.banChat;
							infoLoaded = true;
							System.out.println("=========initLiveInfo后加载回调");
							if (!TextUtils.isEmpty(message)) {
								new PromptDialog(activity, true, null, message, "知道了").show();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Requires roomInfo. hostMode sets the global Constants.platoonOffset to 40 and shows the
	 * platoon views; otherwise the offset is 0 and they are hidden. The order matters: seatLine2,
	 * the chat list and the chat input must exist before refreshMessageEntry and the listeners
	 * below can use them.
	 */
	protected void bindViews() {
		this.platoonMessageView = findViewById(R.id.v_platoon_message);
		this.liveCpView = findViewById(R.id.v_live_cp);
		this.platoonView = findViewById(R.id.v_platoon);
		this.waiPlatoonView = findViewById(R.id.v_wai_platoon);
		if (roomInfo.hostMode) {
			Constants.platoonOffset = 40;
			waiPlatoonView.setVisibility(VISIBLE);
			liveCpView.setVisibility(VISIBLE);
			platoonView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showBlindJoinList();
				}
			});
		} else {
			liveCpView.setVisibility(GONE);
			waiPlatoonView.setVisibility(GONE);
			Constants.platoonOffset = 0;
		}
		initExtraViews();
		// 座位的第二行
		this.seatLine2 = findViewById(R.id.v_seat_line_2);
		// 初始化聊天消息列表
		initMessageList();
		// 初始化聊天输入框
		initChatInput();
		findViewById(R.id.v_box).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTreasureBox();
			}
		});
		messageEntry = findViewById(R.id.v_live_message);
		findViewById(R.id.v_message).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveMessageDialog liveMessageDialog = new LiveMessageDialog();
				liveMessageDialog.showDialog(activity.getSupportFragmentManager(), "123");
				liveMessageDialog.setDismissListener(new LiveMessageDialog.OnDismissListener() {
					@Override
					public void onDismiss() {
						refreshMessageEntry();
					}
				});
			}
		});
		this.bannerManager = new BannerView(this.activity, (RelativeLayout) findViewById(R.id.v_banner));
		refreshMessageEntry();
		// Replaces any earlier groupChat callback, so only the most recently bound room view
		// refreshes its message entry.
		MessageManager.getInstance().groupChat = new ResultCallback() {
			@Override
			public void onResult(int resultCode, String message) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessageEntry();
					}
				});
			}
		};
		// Also replaces any earlier listener. onText puts "@content " before the current input
		// text and opens the panel, unless the user is official staff.
		liveService.setMessageListener(new LiveRoomManager.MessageListener() {
			@Override
			public void onMessage(long uid, String userNick) {
				onChatUserClick(uid, userNick, uid);
			}

			@Override
			public void onText(String content) {
				if (isOfficialStaff()) {
					ToastUtils2.show2("官方人员禁止发送文字聊天");
				} else {
					chatInput.setText("@" + content + " " + chatInput.getText().toString());
					chatInput.setSelection(chatInput.length());
					showChatPanel();
				}
			}
		});
	}

	/**
	 * AsyncLoadTask runs doInBackground off the UI thread and passes its result to onResult. A
	 * null result does nothing. Otherwise the platoon badge is hidden and the dialog opens, told
	 * whether the current user is the host.
	 */
	public void showBlindJoinList() {
		new AsyncLoadTask(this.activity, false) {
			@Override
			public Object doInBackground() {
				return liveService.fetchBlindJoinInfo(0);
			}

			@Override
			public void onResult(View v, Object pendingInfo) {
				LiveBlindJoidInfo joinInfo = (LiveBlindJoidInfo) pendingInfo;
				if (joinInfo != null) {
					platoonMessageView.setVisibility(GONE);
					DialogFactory.showMyPlatoonDialog(activity, roomInfo.hostUid == UserSession.getUid(), joinInfo.join_order, joinInfo.join_list).show();
				}
			}
		};
	}

	// 初始化聊天列表
	protected void initMessageList() {
		messageList = (ListView) findViewById(R.id.lv_list);
		messageAdapter = new LiveFunMsgAdapter(this.activity, this);
		messageList.setAdapter(messageAdapter);
		messageList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventAction = event.getAction();
				if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_MOVE) {
					if (!isAtBottom) {
						lastScrollTime = System.currentTimeMillis();
						autoScroll = false;
					}
				}
				// Returning false leaves the event to the ListView, so it still scrolls.
				return false;
			}
		});
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isAtBottom = true;
					autoScroll = true;
					setNewMsgVisible(false);
				} else {
					isAtBottom = false;
				}
			}
		});
		newMsgView = findViewById(R.id.v_new_msg);
		newMsgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToBottom(0);
			}
		});
		newMsgView.setVisibility(View.GONE);
	}

	// 初始化聊天输入框
	protected void initChatInput() {
		View chatClick = findViewById(R.id.v_chat_click);
		chatClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat();
			}
		});
		this.chatBody = findViewById(R.id.v_chat_body);
		findViewById(R.id.v_chat_hide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClipboardHelper.isKeyboardShown(activity, chatInput)) {
					ClipboardHelper.hideKeyboard(chatInput);
				} else {
					hideChatPanel();
				}
			}
		});
		findViewById(R.id.v_chat_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.chatBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int lastKeyboardHeight;

			@Override
			public void onGlobalLayout() {
				// It keeps running while lastKeyboardHeight is above zero, so the layout pass
				// where the keyboard closes is still seen after the panel hides. Example: root
				// 2000 and r.bottom 1200 give 800; a chatBody at y 1700 with height 200 gets
				// offset 1900 - 1200 = 700.
				if (chatPanelShown || lastKeyboardHeight > 0) {
					Rect r = new Rect();
					activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					final int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
					int keyboardHeight = activity.getWindow().getDecorView().getRootView().getHeight() - r.bottom;
					if (keyboardHeight < 0) {
						keyboardHeight = 0;
					}
					if (keyboardHeight < lastKeyboardHeight && !emoticonShown) {
						hideChatPanel();
					} else {
						int[] locOnScreen = new int[2];
						chatBody.getLocationInWindow(locOnScreen);
						int moveOffset = locOnScreen[1] + chatBody.getHeight() - r.bottom;
						chatBody.scrollTo(0, moveOffset);
					}
					lastKeyboardHeight = keyboardHeight;
				}
			}
		});
		this.chatInput = (EditText) this.chatBody.findViewById(R.id.et_chat);
		// An Enter key event is consumed, so it neither adds a line nor fires an action; other
		// editor actions pass through.
		this.chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		// Tapping the input while the emoticon panel is open hides the panel first, so the
		// keyboard and the panel never show together.
		this.chatInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emoticonShown) {
					emoticonShown = false;
					emoticonPanel.setVisibility(View.GONE);
				}
				ClipboardHelper.showKeyboard(chatInput);
			}
		});
		this.emoticonSwitch = this.chatBody.findViewById(R.id.v_emoticon_switch);
		this.emoticonPanel = this.chatBody.findViewById(R.id.v_emoticon);
		this.emoticonPanel.setVisibility(View.GONE);
		// The emoticon toggle is wired only on API 19 and above; on older versions the switch is
		// hidden, and the panel stays hidden.
		if (Build.VERSION.SDK_INT >= 19) {
			this.emoticonSwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					emoticonShown = !emoticonShown;
					if (emoticonShown) {
						emoticonSwitch.setBackgroundResource(R.drawable.btn_live_chat_edit);
						ClipboardHelper.hideKeyboard(chatInput);
						// The panel appears 100 ms after the keyboard is asked to hide, so the two
						// do not overlap on screen.
						emoticonPanel.postDelayed(new Runnable() {
							@Override
							public void run() {
								emoticonPanel.setVisibility(View.VISIBLE);
							}
						}, 100L);
					} else {
						emoticonSwitch.setBackgroundResource(R.drawable.btn_live_chat_emoticon);
						emoticonPanel.setVisibility(View.GONE);
						ClipboardHelper.showKeyboard(chatInput);
					}
				}
			});
		} else {
			this.emoticonSwitch.setVisibility(View.GONE);
		}
		// Checks run in order: login, platform mute, then non-empty input. The text is trimmed and
		// newlines are removed. Text that becomes empty only brings a toast, but the input is
		// still cleared and the keyboard or panel closed.
		this.chatBody.findViewById(R.id.v_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClipboardHelper.checkLogin(activity, true)) {
					return;
				}
				if (platformMuted) {
					ToastUtils2.show2("你已被全平台禁言");
				} else {
					if (chatInput.length() > 0) {
						String chat = chatInput.getText().toString().trim().replace("\n", "");
						if (chat.length() == 0) {
							ToastUtils2.show2("不能发送空白消息");
						} else {
							// 开始发消息
							sendMessage(chat);
						}
						chatInput.setText("");
						if (ClipboardHelper.isKeyboardShown(activity, chatInput)) {
							ClipboardHelper.hideKeyboard(chatInput);
						} else {
							hideChatPanel();
						}
					}
				}
			}
		});
		// "删除" acts as backspace at the cursor. It removes two chars when at least two precede the
		// cursor and emoticonKeyboard.isValidChar accepts the char just before it, and one char
		// otherwise; with the cursor at 5 that is 3..5 or 4..5. Any other text is inserted at the
		// cursor.
		this.emoticonKeyboard = new EmoticonPanel2(this.activity, new EmoticonPanel2.OnEmojiSelectedListener() {
			@Override
			public void onEmojiSelected(String text) {
				if (TextUtils.isEmpty(text)) {
					return;
				}
				int selectedPos = chatInput.getSelectionStart();
				if (text.equals("删除")) {
					if (selectedPos > 0) {
						if (selectedPos > 1 && emoticonKeyboard.isValidChar(chatInput.getText().charAt(selectedPos - 1))) {
							chatInput.getText().delete(selectedPos - 2, selectedPos);
						} else {
							chatInput.getText().delete(selectedPos - 1, selectedPos);
						}
					}
				} else {
					chatInput.getText().insert(selectedPos, text);
				}
			}
		}, this);
		this.emoticonKeyboard.setupPager();
	}

	/**
	 * Posted to uiHandler, so it can be called from any thread. The 300 ms scroll delay gives the
	 * keyboard time to open first.
	 */
	protected void showChatPanel() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (chatBody != null) {
					chatPanelShown = true;
					chatBody.setVisibility(View.VISIBLE);
					ClipboardHelper.showKeyboard(chatInput);
					scrollToBottom(300);
				}
			}
		});
	}

	/**
	 * Does nothing unless the panel is shown. It also resets the emoticon state and icon so the
	 * next open starts with the keyboard.
	 */
	protected void hideChatPanel() {
		if (chatPanelShown) {
			chatBody.setVisibility(View.GONE);
			emoticonPanel.setVisibility(View.GONE);
			emoticonSwitch.setBackgroundResource(R.drawable.btn_live_chat_emoticon);
			emoticonShown = false;
			chatPanelShown = false;
			scrollToBottom(0);
		}
	}

	/**
	 * Needs messageEntry, which bindViews sets; calling it earlier throws.
	 */
	public void refreshMessageEntry() {
		this.messageEntry.setVisibility(LocalDbHelper.getTotalRecordNum() > 0 ? View.VISIBLE : View.GONE);
	}

	// 刷新余额
	protected void refreshBalance() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The balance shown is UserSession.loginMode, the same value claimBoxReward
				// checks against box prices.
				if (balanceText != null) {
					try {
						balanceText.setText(Integer.toString(UserSession.loginMode));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 更新音量
	protected void updateVolume(LiveVolumView iconView, long uid) {
		int cache = 0;
		if (uid > 0L) {
			cache = LiveSdk.getUserVolume(uid);
			if (cache > 0) {
				volumeCache.put(uid, cache);
			} else if (volumeCache.containsKey(uid)) {
				try {
					cache = volumeCache.get(uid);
					if (cache > 0) {
						volumeCache.put(uid, -2);
					} else {
						volumeCache.put(uid, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (cache > 0) {
			iconView.startAnim();
		} else {
			iconView.stopAnim();
		}
	}

	/**
	 * A blocked mic takes priority over self-mute; with neither set, the background is cleared.
	 */
	protected void setMicBackground(View iconView, boolean blocked, boolean selfMuted) {
		if (blocked) {
			iconView.setBackgroundResource(R.drawable.ic_live_mic_busy);
		} else if (selfMuted) {
			iconView.setBackgroundResource(R.drawable.ic_live_mic_mute);
		} else {
			iconView.setBackground(null);
		}
	}

	protected void openProfile(long uid, String who) {
		Intent profileActivity = new Intent(this.activity, ProfileActivity.class);
		profileActivity.putExtra("uid", uid);
		profileActivity.putExtra("name", who);
		this.activity.startActivity(profileActivity);
	}

	/**
	 * Sends through MessageManager, then adds a local echo of type 3 built from the session
	 * profile and roomInfo's levels and role. If either step throws, the exception is printed and
	 * the echo is skipped.
	 */
	protected void sendMessage(String content) {
		try {
			MessageManager.getInstance().sendLiveChat(roomId, content);
			// 直接添加信息列表展示出来
			ChatMessage2 msg = new ChatMessage2();
			msg.type = 3;
			msg.uid = UserSession.getUid();
			msg.vipLevel = roomInfo.vipLevel;
			msg.nickname = UserSession.getProfile().name;
			msg.avatar = UserSession.getProfile().avatarUrl;
			msg.wealthLevel = roomInfo.wealthLevel;
			msg.role = roomInfo.role;
			msg.content = content;
			addMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the adapter has more than one row. A positive timeOut delays the jump;
	 * any exception is swallowed.
	 */
	protected void scrollToBottom(final int timeOut) {
		try {
			setNewMsgVisible(false);
			if (messageList != null && messageAdapter != null && messageAdapter.getCount() > 1) {
				autoScroll = true;
				if (timeOut > 0) {
					messageList.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								messageList.setSelection(messageAdapter.getCount() - 1);
							} catch (Exception e) {
							}
						}
					}, timeOut);
				} else {
					messageList.setSelection(messageAdapter.getCount() - 1);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized so appends and trims from different callers do not interleave. Type 5 updates
	 * the online count and may queue an entry effect. Type 4 is dropped when it is subtype 2 with
	 * empty content, or when effects are hidden. Type 1 may go to the small-gift queue, and when
	 * room animation is off it also feeds the receive queue.
	 */
	protected synchronized void addMessage(ChatMessage2 message) {
		// 更新房间人数
		if (message.type == 5 && message.onlineCount > 0) {
			roomInfo.onlineCount = message.onlineCount;
		}
		if (message.type == 5) {
			handleSpecialMessage(message);
		}
		if (message.type == 4 && message.subType == 2 && TextUtils.isEmpty(message.content)) {
			return;
		}
		if (message.type == 4 && Constants.hideEffects) {
			return;
		}
		boolean inSmallQueue = false;
		if (message.type == 1 && acceptingMessages) {
			if (inSmallQueue = msgProcessor.tryQueueSmallGift(message)) {
				if (!AppSettings.isRoomAnim()) {
					effectMessages.add(message);
					resetRecvQueue(false);
				}
			}
		}
		message.prepare();
		if (isSilentMode && message.role == 3) {
			message.role = 4;
		}
		messages.add(message);
		// 用户刚滑动过列表时不自动滚动，只提示有新消息
		if (!autoScroll && message.uid != UserSession.getUid() && lastScrollTime + 10000L > System.currentTimeMillis() && messages.size() <= 500) {
			if (!autoScroll) {
				setNewMsgVisible(true);
			}
			messageAdapter.notifyDataSetChanged();
			return;
		}
		// Once over 300 rows the oldest are removed down to 220; at 301 that removes 81.
		if (messages.size() > 300) {
			while (messages.size() > 220) {
				messages.remove(0);
			}
		}
		this.messageAdapter.notifyDataSetChanged();
		// Small-gift rows jump straight to the end; other rows scroll there smoothly. When
		// auto-scroll was off (your own message, or a scroll more than 10 s old) it is turned back
		// on and the list jumps.
		if (this.autoScroll) {
			if (inSmallQueue) {
				this.messageList.setSelection(this.messageAdapter.getCount() - 1);
			} else {
				this.messageList.smoothScrollToPosition(this.messageAdapter.getCount() - 1);
			}
		} else {
			this.autoScroll = true;
			setNewMsgVisible(false);
			this.messageList.setSelection(this.messageAdapter.getCount() - 1);
		}
	}

	// 提示用户可以开麦，只提示一次
	protected void showMicGuide() {
		if (AppSettings.isGuideLiveMic()) {
			return;
		}
		AppSettings.markGuideLiveMic();
		String message = this.isMicMode ? "点击自己头像，可开/关麦克风。" : "点击屏幕左下方麦克风按钮可开/关麦克风";
		PromptDialog prompt = new PromptDialog(this.activity, false, null, message, "好的");
		prompt.show();
	}

	// 设置是否打开麦克风
	public void setCallMic(boolean v, boolean force) {
		Logger.log(tag, "setCallMic : " + this.micOn + " to " + v + (force ? " must" : ""));
		if (this.micOn != v || force) {
			if (v) {
				if (LiveSdk.openMic()) {
					this.micOn = true;
					ToastUtils2.show2("已打开麦克风");
				} else {
					ToastUtils2.show2("打开麦克风失败，请重新进入房间");
				}
			} else {
				if (LiveSdk.closeMic()) {
					if (MusicState.currentMusic != null && MusicState.isPlaying) {
						MusicState.isPlaying = !MusicState.isPlaying;
						LiveAudioManager.pauseMixing();
					}
					this.micOn = false;
					ToastUtils2.show2("已关闭麦克风");
				} else {
					ToastUtils2.show2("关闭麦克风失败，请重新进入房间");
				}
			}
		}
	}

	/**
	 * Returns the first seat whose uid matches, or null. An exception while iterating is printed
	 * and also gives null.
	 */
	protected GiftUser findSeat(long uid) {
		if (this.roomInfo.seats != null) {
			try {
				for (GiftUser seat : this.roomInfo.seats) {
					if (seat.uid == uid) {
						return seat;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Sends the isSelfMuted value read at call time. After the request returns, a changed flag
	 * triggers one more sync, so only the latest value is sent. Example: mute, then unmute while
	 * action 3 is in flight: 3 is sent, then 4.
	 */
	protected synchronized void syncMicState() {
		if (!isConnected() || !this.isActive || syncing) {
			return;
		}
		this.syncing = true;
		final boolean target = isSelfMuted;
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				liveService.requestSeatAction(0L, target ? 3 : 4, 0, 0);
				syncing = false;
				if (isSelfMuted != target) {
					syncMicState();
				}
			}
		});
	}

	/**
	 * Passes a fixed ARGB color int to UserViewUtils for the text between head and tail.
	 */
	protected SpannableString buildColoredText(String text, String head, String tail) {
		return UserViewUtils.buildColoredText(text, head, -13265153, tail);
	}

	/**
	 * True only once roomInfo has loaded and its role is 3.
	 */
	protected boolean isRoomManager() {
		return this.roomInfo != null && this.roomInfo.role == 3;
	}

	/**
	 * True only once roomInfo has loaded and its role is 1; such users are refused the chat panel.
	 */
	protected boolean isOfficialStaff() {
		return this.roomInfo != null && this.roomInfo.role == 1;
	}

	/**
	 * Reads roomInfo without a null check, so it may only be called after the room has loaded.
	 */
	public boolean isRoomOwner(long uid) {
		return uid == this.roomInfo.ownerUid;
	}

	/**
	 * Like findSeat but returns a boolean; exceptions are printed and give false.
	 */
	protected boolean isOnSeat(long uid) {
		try {
			if (this.roomInfo.seats != null) {
				for (GiftUser seat : this.roomInfo.seats) {
					if (seat.uid == uid) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void setNewMsgVisible(boolean on) {
		if (newMsgView != null) {
			newMsgView.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Rejects uid 0 or below. Fetches the profile in the background and drops a null result or one
	 * for another uid. It then fills the card on the UI thread.
	 */
	public void showUserCard(final long uid) {
		if (uid <= 0L) {
			ToastUtils2.show2("蝶声号错误");
			return;
		}
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				final KickedUser user = UserInfoManager.getInstance().getProfileDetail(roomId, uid);
				if (user == null || user.uid != uid) {
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is built once and reused. The listeners below are set again
						// each time, so they capture the latest user.
						if (userCardDialog == null) {
							userCardDialog = new BaseDialog(activity, true, R.layout.dialog_live_user);
							userCardDialog.findViewById(R.id.v_out).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									userCardDialog.cancel();
								}
							});
						}
						synchronized (userCardDialog) {
							SimpleDraweeView ivHead = (SimpleDraweeView) userCardDialog.findViewById(R.id.iv_head);
							TextView nameText = (TextView) userCardDialog.findViewById(R.id.tv_name);
							final TextView followText = (TextView) userCardDialog.findViewById(R.id.tv_follow);
							TextView atText = (TextView) userCardDialog.findViewById(R.id.tv_at);
							TextView profileText = (TextView) userCardDialog.findViewById(R.id.tv_profile);
							TextView giveText = (TextView) userCardDialog.findViewById(R.id.tv_give);
							View giftLine = userCardDialog.findViewById(R.id.v_line_give);
							TextView userIdText = (TextView) userCardDialog.findViewById(R.id.tv_user_id);
							SimpleDraweeView userInvite = (SimpleDraweeView) userCardDialog.findViewById(R.id.iv_user_invite);
							// 设置ID号
							if (user.displayId != 0L) {
								userIdText.setText("ID: " + user.displayId);
							} else {
								userIdText.setText("ID: " + uid);
							}
							if (!TextUtils.isEmpty(user.inviteIcon)) {
								ImageUtils.loadImage(userInvite, user.inviteIcon);
								userInvite.setVisibility(View.VISIBLE);
							} else {
								userInvite.setVisibility(View.GONE);
							}
							// 展示头像
							ImageUtils.loadDefaultAvatar(ivHead, user.head);
							ivHead.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									openProfile(uid, user.name);
								}
							});
							UserInfoManager.getInstance().setOnUserLongClick(activity, ivHead, uid, user.name);
							// 展示昵称
							nameText.setText(user.name);
							// 展示性别
							View sexView = userCardDialog.findViewById(R.id.v_sex);
							UserViewUtils.setOnlineBackground(user.gender, sexView);
							View sexBgView = userCardDialog.findViewById(R.id.v_bg_sex);
							// Gender 1 gets the blue background; every other value gets the red
							// one.
							if (user.gender == 1) {
								sexBgView.setBackgroundResource(R.drawable.shape_blue_round5);
							} else {
								sexBgView.setBackgroundResource(R.drawable.shape_red_round5);
							}
							// 展示年龄
							TextView ageText = (TextView) userCardDialog.findViewById(R.id.tv_age);
							ageText.setText(AppRouter.getAgeFromBirthday(user.birthday) + "");
							// 展示等级
							UserViewUtils.setWealthLevelIcon(user.wealthLevel, userCardDialog.findViewById(R.id.v_wealth_level));
							UserViewUtils.setCharmLevelIcon(user.charmLevel, userCardDialog.findViewById(R.id.v_charm_level));
							UserViewUtils.setLevelTitle(user.wealthLevel, user.gender, userCardDialog.findViewById(R.id.v_level_title));
							// 设置关注状态
							if (user.relation <= 1) {
								followText.setText("关注TA");
								followText.setEnabled(true);
								followText.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										final int pinkColor = Color.parseColor("#9064e5");
										AppRouter.toggleFollow(activity, uid, true, new Runnable() {
											@Override
											public void run() {
												try {
													user.relation = ApiManager.getInstance().both ? 3 : 2;
													followText.setText("已关注");
													followText.setTextColor(pinkColor);
													followText.setEnabled(false);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null, true);
									}
								});
							} else {
								followText.setText("已关注");
								followText.setEnabled(false);
							}
							// Cancels the notice dialog and the card, then puts "@name " before
							// the current input and opens chat, unless the user is official staff.
							atText.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (announcementDialog != null) {
										announcementDialog.cancel();
									}
									userCardDialog.cancel();
									if (isOfficialStaff()) {
										ToastUtils2.show2("官方人员禁止发送文字聊天");
										return;
									}
									chatInput.setText("@" + user.name + " " + chatInput.getText().toString());
									chatInput.setSelection(chatInput.length());
									showChatPanel();
								}
							});
							profileText.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									openProfile(uid, user.name);
								}
							});
							userCardDialog.findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (userCardDialog != null) {
										userCardDialog.cancel();
									}
									DialogFactory.showSubmitChooser(activity, uid);
								}
							});
							if (isRoomOwner(uid) || isOnSeat(uid)) {
								// 房间房主和在麦上的用户，可送礼物
								if (uid == UserSession.getUid()) {
									// 自己，隐藏送礼按钮
									giftLine.setVisibility(View.GONE);
									giveText.setVisibility(View.GONE);
								} else {
									giftLine.setVisibility(View.VISIBLE);
									giveText.setVisibility(View.VISIBLE);
									// Tapping the gift button closes both dialogs and passes the
									// target to the subclass's onChatUserClick.
									giveText.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (announcementDialog != null) {
												announcementDialog.cancel();
											}
											userCardDialog.cancel();
											onChatUserClick(uid, user.name, uid);
										}
									});
								}
							} else {
								// 隐藏分割线和送礼
								giftLine.setVisibility(View.GONE);
								giveText.setVisibility(View.GONE);
							}
							userCardDialog.show();
						}
					}
				});
			}
		});
	}

	/**
	 * The effect callback calls this with true to release the guard before starting the next item.
	 */
	protected void resetPendingQueue(boolean isFinished) {
		if (isFinished) {
			queueRunning.set(false);
		}
		drainPendingQueue();
	}

	/**
	 * Plays the head of pendingGifts only when it wins the compareAndSet. When intake is off the
	 * queue is cleared instead. Because exitRoom turns intake off before releasing msgProcessor,
	 * this branch runs before the released processor is touched. The queue moves on only when
	 * showEnterEffect calls back.
	 */
	protected void drainPendingQueue() {
		if (!queueRunning.compareAndSet(false, true)) {
			return;
		}
		if (!acceptingMessages) {
			pendingGifts.clear();
			queueRunning.set(false);
			return;
		}
		if (pendingGifts.size() == 0) {
			queueRunning.set(false);
			return;
		}
		ChatMessage2 pendingMessage = pendingGifts.remove(0);
		this.msgProcessor.showEnterEffect(pendingMessage, new EffectCallback() {
			@Override
			public void onComplete(boolean succeed) {
				// 依次一个接着一个的显示
				resetPendingQueue(true);
			}
		});
	}

	/**
	 * An effect with an SVGA url goes to the serial pending queue. Any other effect plays only
	 * when wealthLevel reaches minLevel; with the default 16, a level 15 user gets none.
	 */
	protected void handleSpecialMessage(ChatMessage2 message) {
		if (!TextUtils.isEmpty(message.svgaUrl)) {
			pendingGifts.add(message);
			drainPendingQueue();
		} else if (message.wealthLevel >= minLevel) {
			msgProcessor.enqueueEnterEffect(message);
		}
	}

	/**
	 * On success LiveSdk.enterRoom is called with 2; on failure the room is exited with the given
	 * cause or a default text.
	 */
	@Override
	public void onKickResult(boolean succeed, final String cause) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (succeed) {
					LiveSdk.enterRoom(2);
				} else {
					exitRoom(TextUtils.isEmpty(cause) ? "连接房间失败，请稍后重试" : cause);
				}
			}
		});
	}

	/**
	 * On success initLiveInfo starts loading in the background and activity.enterRoom runs right
	 * away, before room info arrives. On failure an empty message becomes a create or enter
	 * failure text, chosen by isCreatingRoom.
	 */
	@Override
	public void onMuteResult(boolean recovered, final String message) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (recovered) {
					initLiveInfo(message);
					activity.enterRoom();
				} else {
					if (TextUtils.isEmpty(message)) {
						exitRoom(isCreatingRoom ? "创建房间失败，请稍后重试" : "进入房间失败，请稍后重试");
					} else {
						exitRoom(message);
					}
				}
			}
		});
	}

	/**
	 * After a successful reconnect the online state is reported. A viewer in mic mode or active
	 * reopens the mic if micOn was set and calls in again. Failure offers a retry or an exit.
	 */
	@Override
	public void onBanResult(boolean recovered, final String message) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (recovered) {
					// 在线状态
					liveService.updateState(1);
					if (!isCreatingRoom) {
						if (isMicMode || isActive) {
							if (micOn) {
								LiveSdk.openMic();
							}
							LiveSdk.callIn(UserSession.getUid());
						}
					}
					ToastUtils2.show2(TextUtils.isEmpty(message) ? "断线重连成功" : message);
					finishLoading();
				} else {
					finishLoading();
					// 重连失败，提示用户重连或退出房间
					PromptDialog prompt = new PromptDialog(LiveModeView.this.activity, false, null, "断线重连失败，是否退出房间？", "尝试重连", new OnClickListener() {
						@Override
						public void onClick(View v) {
							LiveSdk.reconnect();
						}
					}, "退出房间", new OnClickListener() {
						@Override
						public void onClick(View v) {
							exitRoom("房间已退出");
						}
					}, true);
					prompt.show();
				}
			}
		});
	}

	/**
	 * Tries a second fetch only when the first returns null. A non-OK result with code -1001 or
	 * -1002 exits with its message. onRoomInfoLoaded runs on the TaskRunner thread, and
	 * finishLoading is called here only on success.
	 */
	@Override
	public void onRefresh() {
		Logger.log(tag, "onRecoverLive start");
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				boolean loadSuccess;
				RoomInfo loadResult = liveService.fetchRoomDetail(roomId, roomKey, false, false);
				if (loadResult == null) {
					// 第一次拉取失败，再尝试一次
					loadResult = liveService.fetchRoomDetail(roomId, roomKey, false, false);
					if (loadResult == null) {
						loadSuccess = false;
					} else {
						if (!loadResult.isOK()) {
							if (loadResult.getRC() == -1001) {
								exitRoom("房间已被封禁");
								Logger.log(tag, "exit : onRecoverLive 房间已被封禁");
							} else if (loadResult.getRC() == -1002) {
								exitRoom("你已被踢出房间");
								Logger.log(tag, "exit : onRecoverLive 已被踢出房间");
							}
							loadSuccess = false;
						} else {
							loadSuccess = true;
						}
					}
				} else {
					if (!loadResult.isOK()) {
						if (loadResult.getRC() == -1001) {
							exitRoom("房间已被封禁");
							Logger.log(tag, "exit : onRecoverLive 房间已被封禁");
						} else if (loadResult.getRC() == -1002) {
							exitRoom("你已被踢出房间");
							Logger.log(tag, "exit : onRecoverLive 已被踢出房间");
						}
						loadSuccess = false;
					} else {
						loadSuccess = true;
					}
				}
				if (loadSuccess) {
					try {
						onRoomInfoLoaded(loadResult);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finishLoading();
				}
			}
		});
	}

	/**
	 * A successful take-mic reapplies micOn with force, so the SDK state matches the flag; the
	 * toast is skipped in mic mode.
	 */
	@Override
	public void onSpeakResult(boolean isSuccess, String errMsg) {
		if (isSuccess) {
			if (!isMicMode) {
				ToastUtils2.show2("上麦成功");
			}
			// 刷新状态
			setCallMic(this.micOn, true);
		} else {
			ToastUtils2.show2("上麦失败 " + errMsg);
		}
	}

	@Override
	public void onTitleResult(boolean isSuccess, String errMsg) {
		if (isSuccess) {
			ToastUtils2.show2("已下麦");
		} else {
			ToastUtils2.show2("下麦失败 " + errMsg);
		}
	}

	/**
	 * Only status -1001 is handled, by exiting; other values are ignored.
	 */
	@Override
	public void onStatusChanged(int newStatus) {
		if (newStatus == -1001) {
			exitRoom("你已离开房间");
		}
	}

	/**
	 * Forwards with a null user, so the subclass treats it as a seat vacated by msg.
	 */
	@Override
	public void onRoomLeft(ChatMessage2 msg) {
		onSeatUpdate(null, msg);
	}

	/**
	 * Synchronized. Intake goes off first, so every effect queue empties instead of starting new
	 * work. The room flag is cleared in the background with the captured id. The UI step then
	 * clears pending handler work, leaves the SDK room, stops music, releases the effect manager,
	 * dismisses progress and asks the activity to reset.
	 */
	public synchronized void exitRoom(final String showMsg) {
		acceptingMessages = false;
		// 通知后台离开房间（exitLive），后台把用户移出房间。
		final long exitId = roomId;
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				liveService.setRoomFlag(exitId, false);
			}
		});
		MessageManager.getInstance().roomUid = 0L;
		MessageManager.getInstance().roomListener = null;
		runOnUi(new Runnable() {
			@Override
			public void run() {
				uiHandler.removeCallbacksAndMessages(null);
				LiveSdk.exitRoom();
				MusicPlayer.destroyMusic(true);
				MusicPlayer.destroyYearMusic();
				if (msgProcessor != null) {
					msgProcessor.release();
					msgProcessor = null;
				}
				finishLoading();
				if (!TextUtils.isEmpty(showMsg)) {
					ToastUtils2.showLong(showMsg);
				}
				activity.resetRoom(showMsg);
				Logger.log(tag, "exit : 正常退出房间1");
			}
		});
	}

	// 显示宝箱购买界面
	protected synchronized void showTreasureBox() {
		if (boxLoading) {
			return;
		}
		boxLoading = true;
		boxDialog = DialogFactory.showChangePublicDialog(activity);
		new AsyncLoadTask(activity, false) {
			@Override
			public Object doInBackground() {
				return liveService.fetchBoxInfo();
			}

			@Override
			public void onResult(View v, Object userData) {
				boxLoading = false;
				LiveBoxsInfo boxsInfo = (LiveBoxsInfo) userData;
				refreshBalance();
				if (boxsInfo.list == null || boxsInfo.list.size() <= 0) {
					ToastUtils2.show2("网络异常，获取宝箱数据失败");
				} else {
					// Each box tap claims one draw, then closes the picker.
					new BoxGiftPanel(activity, boxDialog, boxsInfo.list, 1, new BoxGiftPanel.OnBoxClickListener() {
						@Override
						public void onBoxClick(BoxClassInfo clickInfo) {
							claimBoxReward(clickInfo, 1);
							boxDialog.cancel();
						}
					});
					boxDialog.show();
				}
			}
		};
	}

	// 依次播放全房间礼物特效
	protected synchronized void queueAllRoomGift(final ChatMessage2 nextMessage) {
		if (enqueuedMessages == null) {
			enqueuedMessages = new ArrayList<>();
		}
		if (nextMessage != null) {
			enqueuedMessages.add(nextMessage);
		}
		boolean isEmpty = enqueuedMessages.size() == 0;
		if (isEmpty) {
			return;
		}
		if (isProcessing) {
			return;
		}
		if (!acceptingMessages) {
			enqueuedMessages.clear();
			return;
		}
		isProcessing = true;
		ChatMessage2 topMessage = enqueuedMessages.remove(0);
		try {
			msgProcessor.showAllRoomGift(topMessage, new EffectCallback() {
				@Override
				public void onComplete(boolean succeed) {
					isProcessing = false;
					queueAllRoomGift(null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			isProcessing = false;
		}
	}

	/**
	 * Any non-OK result is ignored; nothing else is handled here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
	}

	/**
	 * Same pattern as resetPendingQueue, for queueBusy and the subclass's pumpRecvQueue.
	 */
	protected void resetRecvQueue(boolean isFinished) {
		if (isFinished) {
			queueBusy.set(false);
		}
		pumpRecvQueue();
	}

	/**
	 * This wrapper and the ones down to openIntentForResult forward to the activity and swallow
	 * every exception. They quietly do nothing when activity is still null, before attachActivity.
	 */
	public void showLoading(String title, String content, boolean pause) {
		try {
			this.activity.showProgress(title, content, pause);
		} catch (Exception e) {
		}
	}

	public void refreshActivity() {
		try {
			this.activity.dismissProgressWithMinDelay();
		} catch (Exception e) {
		}
	}

	public void finishLoading() {
		try {
			this.activity.dismissProgress();
		} catch (Exception e) {
		}
	}

	/**
	 * Activity.runOnUiThread runs the task at once if already on the UI thread, otherwise posts
	 * it.
	 */
	public void runOnUi(Runnable runnable) {
		try {
			this.activity.runOnUiThread(runnable);
		} catch (Exception e) {
		}
	}

	public void openActivity(Class<?> tClass) {
		try {
			this.activity.startActivity(new Intent(this.activity, tClass));
		} catch (Exception e) {
		}
	}

	public void openIntent(Intent openIntent) {
		try {
			this.activity.startActivity(openIntent);
		} catch (Exception e) {
		}
	}

	public void openIntentForResult(Intent openIntent, int requestCode) {
		try {
			this.activity.startActivityForResult(openIntent, requestCode);
		} catch (Exception e) {
		}
	}

	/**
	 * May be null; every listener call in this class except showLeadTip checks for that.
	 */
	public void setCallback(LiveRoomListener listener) {
		this.listener = listener;
	}

	/**
	 * banType and superEditLevel are fields, so they are reset here and shared by every open
	 * dialog. operation picks the suggestion list; title picks the heading, and the title code is
	 * also what the request sends. superEditLevel becomes 1 as the default once the dialog is
	 * built.
	 */
	protected void showAdminActionDialog(int operation, final long targetId, final String hint, final boolean showSetLevel, final String okText, int title, final boolean showBuFeng) {
		showLoading(null, null, false);
		this.superEditLevel = 0;
		this.banType = "";
		final int finalTitile = title;
		final int[] levelIds = {R.id.cb_all_room1, R.id.cb_all_room2, R.id.cb_all_room3};
		final int[] budongIds = {R.id.iv_feng1, R.id.iv_feng7, R.id.iv_feng_all, R.id.iv_feng3};
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				final List<String> recommend = liveService.fetchTagList(operation);
				finishLoading();
				runOnUi(new Runnable() {
					@Override
					public void run() {
						superEditLevel = 1;
						final Dialog dialog = new BaseDialog(activity, true, R.layout.dialog_live_super_edit);
						final CheckBox[] cbBudong = new CheckBox[budongIds.length];
						final CheckBox[] cbLevel = new CheckBox[levelIds.length];
						View allRoomLine = dialog.findViewById(R.id.v_all_room);
						TextView superTitle = (TextView) dialog.findViewById(R.id.tv_super_title);
						LinearLayout superPrompt = (LinearLayout) dialog.findViewById(R.id.v_prompt);
						switch (finalTitile) {
							case 1:
								superTitle.setText("警告");
								break;
							case 2:
								superTitle.setText("封号");
								break;
							case 3:
								superTitle.setText("封房间");
								break;
							case 4:
								superTitle.setText("您对此用户全平台禁言的原因");
								allRoomLine.setVisibility(View.VISIBLE);
								superPrompt.setVisibility(View.GONE);
								break;
						}
						// The reason checkboxes act as a radio group that can be cleared. Checking
						// one stores its label in banType and unchecks the rest; tapping the
						// checked one again clears banType.
						for (int i = 0; i < cbLevel.length; i++) {
							cbLevel[i] = (CheckBox) dialog.findViewById(levelIds[i]);
							final int finalI = i;
							cbLevel[finalI].setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									for (int j = 0; j < cbLevel.length; j++) {
										if (v.getId() == levelIds[j]) {
											if (cbLevel[j].isChecked()) {
												cbLevel[j].setChecked(true);
												switch (j) {
													case 0:
														banType = "广告";
														break;
													case 1:
														banType = "色情";
														break;
													case 2:
														banType = "政治敏感";
														break;
												}
											} else {
												cbLevel[j].setChecked(false);
												banType = "";
											}
										} else {
											cbLevel[j].setChecked(false);
										}
									}
								}
							});
						}
						// The duration checkboxes always leave exactly the tapped one checked and
						// store 1, 7, -1 or 3 in superEditLevel, by position.
						for (int i = 0; i < cbBudong.length; i++) {
							cbBudong[i] = (CheckBox) dialog.findViewById(budongIds[i]);
							final int finalI = i;
							cbBudong[finalI].setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									for (int j = 0; j < cbBudong.length; j++) {
										cbBudong[j].setChecked(false);
										if (v.getId() == budongIds[j]) {
											cbBudong[j].setChecked(true);
											switch (j) {
												case 0:
													superEditLevel = 1;
													break;
												case 1:
													superEditLevel = 7;
													break;
												case 2:
													superEditLevel = -1;
													break;
												case 3:
													superEditLevel = 3;
													break;
											}
										}
									}
								}
							});
						}
						dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						final TextView[] levels = new TextView[3];
						levels[0] = (TextView) dialog.findViewById(R.id.tv_level_0);
						levels[1] = (TextView) dialog.findViewById(R.id.tv_level_1);
						levels[2] = (TextView) dialog.findViewById(R.id.tv_level_2);
						// Only one of the three level labels is selected and black at a time; the
						// others turn grey.
						for (int i = 0; i < 3; i++) {
							final int finalI = i;
							levels[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									for (int j = 0; j < 3; j++) {
										levels[j].setSelected(j == finalI);
										levels[j].setTextColor(j == finalI ? 0xff000000 : 0xff999999);
									}
								}
							});
						}
						// 内容输入框
						final EditText input = ((EditText) dialog.findViewById(R.id.et_content));
						input.setText("");
						input.setHint(hint);
						// 显示/隐藏封号等级
						dialog.findViewById(R.id.v_level).setVisibility(showSetLevel ? View.VISIBLE : View.GONE);
						dialog.findViewById(R.id.v_is_feng).setVisibility(showBuFeng ? View.VISIBLE : View.GONE);
						// 显示推荐列表
						superPrompt.removeAllViews();
						if (recommend != null) {
							final int recommendSize = recommend.size();
							if (recommendSize > 0) {
								for (int i = 0; i < recommendSize; i++) {
									TextView textView = new TextView(activity);
									textView.setTextColor(0xff000000);
									textView.setTextSize(16f);
									textView.setText(recommend.get(i));
									textView.setMaxLines(2);
									textView.setPadding(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10));
									superPrompt.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									if (i != recommendSize - 1) {
										TextView view = new TextView(activity);
										view.setBackgroundColor(Color.parseColor("#e5e5e5"));
										superPrompt.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(1)));
									}
									final String desc = recommend.get(i);
									textView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											input.setText(desc);
										}
									});
								}
							}
						}
						// The keyboard opens when the dialog shows and closes when it is
						// cancelled.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								ClipboardHelper.hideKeyboard(input);
							}
						});
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
								ClipboardHelper.showKeyboard(input);
							}
						});
						TextView okView = (TextView) dialog.findViewById(R.id.tv_ok);
						okView.setText(okText);
						// The dialog closes before the request. The body is the chosen label
						// joined directly to the typed text, so 广告 plus "spam" gives "广告spam". A
						// toast appears only on success, and loading is dismissed either way.
						okView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String inputText = input.getText().toString();
								int lv = 0;
								if (showSetLevel) {
									for (int i = 0; i < levels.length; i++) {
										if (levels[i].isSelected()) {
											lv = i;
											break;
										}
									}
								}
								dialog.cancel();
								showLoading(null, "正在" + okText + "...", false);
								TaskRunner.executeTimed(new Runnable() {
									@Override
									public void run() {
										boolean success = liveService.sendGift(targetId, finalTitile, banType + inputText, superEditLevel);
										if (success) {
											ToastUtils2.show2(okText + "成功");
										}
										finishLoading();
									}
								});
							}
						});
						dialog.show();
					}
				});
			}
		});
	}

	/**
	 * uid 0 is refused. The chosen option's index, plus one, is sent with action 5, so the second
	 * reason (政治敏感) sends 2.
	 */
	protected void onClickReport(final long targetUid) {
		if (targetUid == 0L) {
			ToastUtils2.show2("无举报对象");
			return;
		}
		DialogFactory.showSelectDialogAndShow(this.activity, Arrays.asList("色情内容", "政治敏感", "节目质量差", "广告"), new ChatActionCallback() {
			@Override
			public void onSelect(int position, final int title) {
				showLoading(null, "正在举报...", false);
				TaskRunner.executeTimed(new Runnable() {
					@Override
					public void run() {
						if (liveService.requestSeatAction(targetUid, 5, title + 1, 0)) {
							ToastUtils2.show2("举报成功");
						}
						refreshActivity();
					}
				});
			}
		});
	}

	protected abstract void onRoomReady();

	protected abstract void refreshRoomView();

	protected abstract void updateAnchorInfo();

	protected abstract void updateVolumes();

	protected void onEnterRoom() {
	}

	protected void onExitRoom() {
	}

	/**
	 * Restores intake only if onPauseView turned it off, then refreshes the balance, the scroll
	 * position and the message entry.
	 */
	protected void onResumeView() {
		if (wasPaused) {
			wasPaused = false;
			acceptingMessages = true;
		}
		refreshBalance();
		scrollToBottom(0);
		refreshMessageEntry();
	}

	/**
	 * Marks wasPaused only when intake was on, and closes the chat panel.
	 */
	protected void onPauseView() {
		if (acceptingMessages) {
			wasPaused = true;
			acceptingMessages = false;
		}
		hideChatPanel();
	}

	protected abstract void updateMuteIcon();

	protected abstract void onRoleChanged();

	protected abstract void pumpRecvQueue();

	/**
	 * Returns false if the room manager throws.
	 */
	public boolean isConnected() {
		try {
			return LiveRoomManager.getInstance().isInRoom();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * In host mode: the current host may step down (select 0); when no host is set, a manager or
	 * the owner may step up (select 1) and, on success, the listener shows its lead tip. Anyone
	 * else sees the host's or the owner's card. Outside host mode, mic mode toggles the speaker
	 * and pauses music when turning it off.
	 */
	protected void onMicButtonClick() {
		if (roomInfo.hostMode) {
			// 排麦房
			if (roomInfo.hostUid != 0L) {
				if (roomInfo.hostUid == UserSession.getUid()) {
					// 自己在麦上，弹出下麦选择
					DialogFactory.showSelectDialogAndShow(this.activity, Arrays.asList("下麦"), new ChatActionCallback() {
						@Override
						public void onSelect(int position, int option) {
							new AsyncLoadTask(activity, "正在下麦...") {

								@Override
								public Object doInBackground() {
									return liveService.requestBlindSelect(0);
								}

								@Override
								public void onResult(View v, Object userData) {
									if ((Boolean) userData) {
										ToastUtils2.show2("操作成功");
									}
								}
							};
						}
					});
				} else {
					// 弹出个人资料
					showUserCard(roomInfo.hostUid);
				}
			} else {
				if (isRoomManager() || isRoomOwner(UserSession.getUid())) {
					DialogFactory.showSelectDialogAndShow(this.activity, Arrays.asList("上麦"), new ChatActionCallback() {
						@Override
						public void onSelect(int position, int option) {
							new AsyncLoadTask(activity, "正在上麦...") {

								@Override
								public Object doInBackground() {
									return liveService.requestBlindSelect(1);
								}

								@Override
								public void onResult(View v, Object userData) {
									if ((Boolean) userData) {
										listener.showLeadTip();
										ToastUtils2.show2("操作成功");
									}
								}
							};
						}
					});
				} else {
					showUserCard(roomInfo.ownerUid);
				}
			}
		} else {
			if (this.isMicMode) {
				if (this.micOn) {
					onSpeakerChanged(false);
					if (MusicState.currentMusic != null && MusicState.isPlaying) {
						MusicState.isPlaying = !MusicState.isPlaying;
						LiveAudioManager.pauseMixing();
					}
				} else {
					onSpeakerChanged(true);
				}
			} else {
				// Official staff get a six-entry menu whose option index picks the admin dialog
				// setup. The last entry sends action 5 with value -2 straight away.
				if (isOfficialStaff()) {
					// 提供按钮，资料，警告，封房间，封号，全平台禁言，解除全平台禁言
					final String[] options = new String[]{"资料", "警告", "封房间", "封号", "全平台禁言", "解除全平台禁言"};
					DialogFactory.showSelectDialogAndShow(this.activity, Arrays.asList(options), new ChatActionCallback() {
						@Override
						public void onSelect(int position, int option) {
							switch (option) {
								case 0:
									// 资料
									showUserCard(roomInfo.ownerUid);
									break;
								case 1:
									// 警告
									showAdminActionDialog(0, roomInfo.ownerUid, "请输入弹窗警告的内容", false, "发送", 1, false);
									break;
								case 2:
									// 封房间
									showAdminActionDialog(2, 0L, "请输入封房间的原因", false, "封房间", 3, true);
									break;
								case 3:
									// 封号
									showAdminActionDialog(1, roomInfo.ownerUid, "请输入封账号的原因", false, "封号", 2, true);
									break;
								case 4:
									// 全平台禁言
									showAdminActionDialog(5, roomInfo.ownerUid, "如有其它原因请填写", false, "确认", 4, false);
									break;
								case 5:
									// 解除全平台禁言
									TaskRunner.executeTimed(new Runnable() {
										@Override
										public void run() {
											boolean send = liveService.sendGift(roomInfo.ownerUid, 5, "", -2);
											if (send) {
												ToastUtils2.show2("解除成功");
											}
											finishLoading();
										}
									});
									break;
							}
						}
					});
				} else {
					// 显示资料卡
					showUserCard(roomInfo.ownerUid);
				}
			}
		}
	}

	/**
	 * Synchronized. Taps less than 100 ms apart are refused (1000 then 1050 gives a toast). The
	 * mute flag is flipped onto the seat and the icons. The mic closes while self-muted or
	 * forbidden and opens otherwise, then the server is synced.
	 */
	protected synchronized void toggleMute(GiftUser getSeat, View v, ImageView muteIcon) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - this.lastToggleTime < 100L) {
			ToastUtils2.show2("操作过快，请稍后重试");
			return;
		}
		this.lastToggleTime = currentTime;
		isSelfMuted = !isSelfMuted;
		getSeat.busy = isSelfMuted;
		updateMuteIcon();
		setMicBackground(v, isSelfMuted, getSeat.micForbidden);
		if (isSelfMuted || getSeat.micForbidden) {
			setCallMic(false, false);
		} else {
			setCallMic(true, false);
		}
		syncMicState();
	}

	/**
	 * Official staff are refused the chat panel; everyone else gets it opened.
	 */
	protected void openChat() {
		if (isOfficialStaff()) {
			ToastUtils2.show2("官方人员禁止发送文字聊天");
			return;
		}
		showChatPanel();
	}

	protected void reloadGiftPage() {
		this.onGiftSelected(this.giftPage, this.giftPageIndex);
	}

	// 宝箱抽奖
	public synchronized void claimBoxReward(final BoxClassInfo boxClassInfo, final int number) {
		if (boxRewardShowing) {
			return;
		}
		if (boxClassInfo == null || number <= 0) {
			return;
		}
		if (UserSession.loginMode < boxClassInfo.price * number) {
			// 余额不足，充值
			openActivity(ChargeActivity.class);
			return;
		}
		if (boxDialog != null && boxDialog.isShowing()) {
			boxDialog.cancel();
		}
		this.boxRewardShowing = true;
		TaskRunner.executeTimed(new Runnable() {
			@Override
			public void run() {
				final List<RewardInfo> rewardInfos = liveService.fetchStoreItems(boxClassInfo.id, number);
				if (rewardInfos != null) {
					// An empty result only brings a toast. One reward uses the single layout; more
					// fill the first waitSize of ten slots. The dialog's buttons draw again with
					// 10 or 1, or reopen the box list.
					final int waitSize = rewardInfos.size();
					if (waitSize == 0) {
						ToastUtils2.show2("未获得奖品");
					} else {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								final BaseDialog listDialog = new BaseDialog(activity, false, R.layout.dialog_live_box_reward_10);
								listDialog.setFullWidth();
								final View v10 = listDialog.findViewById(R.id.v_live_box10);
								final View v1 = listDialog.findViewById(R.id.v_live_box1);
								// 10连抽
								listDialog.findViewById(R.id.v_prompt_10).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										listDialog.cancel();
										claimBoxReward(boxClassInfo, 10);
									}
								});
								// 单抽
								listDialog.findViewById(R.id.v_prompt_1).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										listDialog.cancel();
										claimBoxReward(boxClassInfo, 1);
									}
								});
								// 打开其它宝箱
								listDialog.findViewById(R.id.v_box_other).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										listDialog.cancel();
										showTreasureBox();
									}
								});
								if (waitSize == 1) {
									v1.setVisibility(View.VISIBLE);
									v10.setVisibility(View.GONE);
									ImageUtils.loadImage((SimpleDraweeView) listDialog.findViewById(R.id.iv_reward), rewardInfos.get(0).rewardUrl);
									((TextView) listDialog.findViewById(R.id.tv_reward)).setText(rewardInfos.get(0).rewardName);
								} else {
									v1.setVisibility(View.GONE);
									v10.setVisibility(View.VISIBLE);
									int[] rewardIconIds = {R.id.iv_reward_1, R.id.iv_reward_2, R.id.iv_reward_3, R.id.iv_reward_4, R.id.iv_reward_5, R.id.iv_reward_6,
										R.id.iv_reward_7, R.id.iv_reward_8, R.id.iv_reward_9, R.id.iv_reward_10};
									int[] rewardNameIds = {R.id.tv_reward_1, R.id.tv_reward_2, R.id.tv_reward_3, R.id.tv_reward_4, R.id.tv_reward_5, R.id.tv_reward_6,
										R.id.tv_reward_7, R.id.tv_reward_8, R.id.tv_reward_9, R.id.tv_reward_10};
									for (int i = 0; i < waitSize; i++) {
										final RewardInfo currentGiftDetail = rewardInfos.get(i);
										ImageUtils.loadImage((SimpleDraweeView) listDialog.findViewById(rewardIconIds[i]), currentGiftDetail.rewardUrl);
										((TextView) listDialog.findViewById(rewardNameIds[i])).setText(currentGiftDetail.rewardName);
									}
								}
								listDialog.show();
								scrollToBottom(0);
							}
						});
					}
				}
				boxRewardShowing = false;
			}
		});
	}

	/**
	 * What the room view reports to the room page (LiveRoomActivity).
	 */
	public interface LiveRoomListener {
		/** Shows the page with this index: 0 rank, 1 room, 2 online users. */
		void onStatusChanged(int status);

		/**
		 * initLiveInfo calls this with the room mode and then 0 or 100, depending on roomType.
		 */
		void onProgress(int progress, int max);

		void onNotice(int tag, String notice);

		/**
		 * Called after bindViews and refreshRoomView, before the owner uid and progress are
		 * reported.
		 */
		void onInfoReady(RoomInfo roomInfo);

		void onMessageReceived(ChatMessage2 message);

		void onTextReceived(String text);

		void onModeChanged(int count);

		void onFinished();

		/**
		 * Called after a successful step-up in host mode.
		 */
		void showLeadTip();
	}
}
