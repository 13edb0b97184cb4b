/*
 * Drives the seat-based voice room screen: it binds the anchor slot and four or eight seat slots,
 * keeps roomInfo and the seatUsers list in step with room messages, and turns taps into seat,
 * gift, game and quiz requests through liveService. Room messages arrive in onRoomEntered off the
 * main thread, change roomInfo there or inside posted runnables, and then call refreshSeat,
 * checkMicState or the header callbacks. Timed work runs as self-reposting uiHandler messages
 * (small-gift queue, mic-state poll, volume meters, gift-hit countdown, lemon and love timers),
 * and each loop ends when it stops reposting or the room is no longer connected. bindViews reads
 * roomInfo, so it needs the room loaded, and refreshRoomView starts the loops after it. The bear
 * layout swaps the anchor and first-seat view fields, so later calls draw into whichever layout is
 * showing.
 */
package com.qk.butterfly.module.live.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BoxClassInfo;
import com.qk.butterfly.module.live.LiveEditRoomNoticeActivity;
import com.qk.butterfly.module.live.LiveRoomTopicActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.view.CircleProgressBar;
import com.qk.butterfly.view.LiveGiftHitView;
import com.qk.butterfly.view.LiveVolumView;
import com.qk.butterfly.view.MarqueTextView;
import com.qk.butterfly.view.activity.MyActivity;
import com.scwang.wave.MultiWaveHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TaskRunner;
import unnamed.ScreenUtil;
import unnamed.ListResult;
import unnamed.UserSession;
import unnamed.ChatActionCallback;
import unnamed.DebouncedClickListener;
import unnamed.AsyncLoadTask;
import unnamed.GiftItem;
import unnamed.RoomConfig;
import unnamed.OrderResult;
import unnamed.GiftSendRequest;
import unnamed.EmptyRoomModel;
import unnamed.RoomInfo;
import unnamed.ChatMessage2;
import unnamed.UserInfo3;
import unnamed.GiftUser;
import unnamed.EffectCallback;
import unnamed.GiftEffectManager;
import unnamed.LiveSdk;
import unnamed.LiveAudioManager;
import unnamed.UserInfoManager;
import unnamed.MessageManager;
import unnamed.MusicState;
import unnamed.PreferenceHelper;
import unnamed.Logger;
import unnamed.TimeUtils;
import unnamed.ToastUtils2;
import unnamed.Constants;
import unnamed.ImageUtils;
import unnamed.QuizDialog;
import unnamed.BoxGiftPanel;
import unnamed.GiftPanel2;
import unnamed.DialogFactory;
import unnamed.BaseDialog;
import unnamed.PromptDialog;

public class LiveModeViewFun extends LiveModeView {
    /**
     * Every per-seat array is sized from this value, and bindViews fills slots 4 to 7 only when it
     * is 8, so the loops that run up to seatCount rely on it being 4 or 8. With 4, gameDigitImages
     * gets exactly the 12 slots that are always filled.
     */
    public static int seatCount = 8;
    public ImageView animBit8Image;
    public View chairForeView;
    public View chairOneView;
    public View chairTwoView;
    public View chairThreeView;
    public View seatStartView;
    public View seatBottomView;
    public View beginView;
    public View centerView;
    public View lastView;
    public SimpleDraweeView loveCenterImage1;
    public SimpleDraweeView loveCenterImage2;
    public SimpleDraweeView loveCenterImage3;
    public SimpleDraweeView loveCenterImage4;
    public SimpleDraweeView[] askImages;
    private TextView userPointText;
    private View wheatBitView;
    private SimpleDraweeView anchorHeadImage;
    private SimpleDraweeView anchorInviteImage;
    private View atvAnchorBusy;
    private LiveVolumView anchorVolumView;
    private TextView anchorNameText;
    private ImageView anchorGameImage;
    public View switchVolumeView;
    public View switchTakeView;
    public ImageView switchVolumeImage;
    public ImageView switchTakeImage;
    public TextView cpBeginText;
    public TextView cpCenterText;
    public TextView cpLastText;
    public ImageView cpTwoImage;
    public ImageView cpOneImage;
    /**
     * Set by the gift panel's select-all callback and reset to false each time onChatUserClick
     * opens the panel; onSend reads it to build a GiftSendRequest for every seat or for one user.
     */
    private boolean sendToAllSeats;
    private View giftHitBodyView;
    private LiveGiftHitView giftHitProgress;
    private TextView giftHitText;
    private View musicListView;
    /**
     * Denominator of the small love wave: handler case 9 draws (smallLoveTotal - smallLoveRemain)
     * / smallLoveTotal. It is set together with smallLoveRemain whenever a countdown starts, from
     * roomInfo.loveRemain, from message 1015's time, or to 180 by message 1019.
     */
    private int smallLoveTotal;
    /**
     * Guards playGame against a second request while one is in flight; it is set before the
     * request and cleared in the task's onAfterShow, whatever the result.
     */
    private boolean gameBusy;
    /**
     * Wall-clock milliseconds of the last game the server accepted; playGame refuses a new one
     * within 5000 ms of it.
     */
    private long lastGameTime;
    /**
     * Holds at most one pending rich-user message: enqueueAnimation drops the older entry as soon
     * as a second one is added, so only the newest waits while an effect plays.
     */
    private List<ChatMessage2> richQueue;
    /**
     * True while a rich effect is on screen; processRichQueue returns at once when set and clears
     * it in the effect's completion callback.
     */
    private boolean richAnimating;
    /**
     * Seconds left on the gift-hit countdown; startCountdown sets it on a fresh start and lowers
     * it by one on each handler tick of code 5.
     */
    private int countdownSeconds;
    /**
     * Mirrors whether remote audio has been muted with the silent button; the debounced click
     * handler flips it after each LiveAudioManager call.
     */
    private boolean silentEnabled;
    private ImageView silentImage;
    private View anchorOnlineView;
    private View myDiceView;
    private TextView anchorOnlineText;
    private ImageView anchorGameImage1;
    private ImageView anchorGameImage2;
    private ImageView anchorGameImage3;
    private ImageView smallBigImage;
    private View richBodyView;
    private SimpleDraweeView richImage;
    /**
     * Built once by showNoticeDialog and reused; noticeText is null until then, which is how
     * refreshNoticeText knows there is nothing to update.
     */
    private BaseDialog noticeDialog;
    private TextView noticeText;
    private View noticeEditView;
    /**
     * Per-seat view arrays, all indexed by the 0-based seat index (seat number minus one).
     * showBearView swaps slot 0 of each between the main layout and the bear layout.
     */
    private View[] seatViews;
    private SimpleDraweeView[] seatHeadImages;
    private TextView[] seatNameTexts;
    private LiveVolumView[] seatVolumViews;
    private View[] seatStateViews;
    private ImageView[] seatGameImages;
    private TextView[] seatPointTexts;
    private TextView[] seatMaiTexts;
    private SimpleDraweeView[] seatInviteImages;
    private View[] diceViews;
    private View[] goldViews;
    /**
     * Three digit images per seat, stored back to back: seat index i uses i*3, i*3+1 and i*3+2, so
     * seat index 2 uses slots 6, 7 and 8.
     */
    private ImageView[] gameDigitImages;
    private View bigSmallView;
    private Animation shakeAnimation;
    private BaseDialog gameDialog;
    /**
     * Gift targets: slot 0 is the anchor entry (owner or host) and slot i+1 mirrors
     * roomInfo.seats[i]. onLiveStateChanged rebuilds it, message 1007 replaces a seat slot and
     * message 2009 replaces slot 0, so the offset of one must be kept.
     */
    private List<GiftUser> seatUsers;
    private ImageView boxBgImage;
    private ImageView medalImage;
    private boolean takeEnabled;
    private SimpleDraweeView beginImage;
    private SimpleDraweeView centerImage;
    private SimpleDraweeView lastImage;
    private ViewStub bearStub;
    private CircleProgressBar lemonProgress;
    private MarqueTextView bearTitleText;
    private TextView bearTagText;
    private TextView lemonNumberText;
    private TextView smallLoveTimeText;
    private ImageView bearIconImage;
    private ImageView lemonImage;
    private ImageView loveAnimImage;
    private View bearMusicView;
    private View bearBackView;
    private MultiWaveHeader waveHeader;
    private MultiWaveHeader smallLoveWave;
    /**
     * True once the lemon countdown reaches zero; a lemon tap then calls collectLemon instead of
     * showing the seconds left.
     */
    private boolean lemonReady;
    private AnimationDrawable loveAnimDrawable;
    private ImageView twoClickImage;
    /**
     * Always the first chat line that refreshRoomView adds, ahead of the activity notice and the
     * entry line.
     */
    private String systemNoticeText = "系统消息：乐聊依法对语音房间进行24小时巡查，禁止传播违法违规、封建迷信、暴力血腥、低俗色情、招嫖诈骗、违禁品等不良信息。请勿轻信各类招聘征婚、刷金币、购买礼包码、电商贩卖等广告信息，以免上当受骗。";
    /**
     * Label joined into the grant and remove manager menu options and their confirm prompts;
     * bindViews replaces it with the host label in host mode.
     */
    private String managerTitle = "管理员";
    /**
     * Handler message codes. onHandlerMessage switches on the literals 1, 3, 4, 5, 6, 8 and 9,
     * which match these values, so a change here must be made there too.
     */
    private final int msgSmallGift = 1;
    private final int msgMicState = 3;
    private final int msgVolume = 4;
    private final int msgGiftHit = 5;
    private final int msgLemon = 6;
    private final int msgLoveTimer = 8;
    private final int msgLoveCountdown = 9;
    /**
     * Count-up seconds shown by handler case 8. Setting it to -2 makes the next tick reach -1,
     * which shows zero and stops the loop.
     */
    private int smallLoveElapsed = 0;
    /**
     * Seconds left on the small love countdown, lowered after each case 9 tick. Once it is below
     * zero the loop stops reposting; -1 is the value used to stop it.
     */
    private int smallLoveRemain = 0;
    /**
     * True while the bear layout is showing. refreshSeat, the seat menus and the seat update
     * message read it to change labels, hide the seat-1 name and limit the options.
     */
    private boolean bearMode = false;
    /** In bear mode, whether seat 1 is restricted (bearSeatType 1 to 3). */
    private boolean bearSeatLimited;
    /**
     * Seconds until the lemon is ripe, counted down by handler case 6 from 180; collectLemon puts
     * it back to 180.
     */
    private int lemonCountdown = 180;
    private final int stateOpen = 1;
    private final int stateClose = 2;
    /**
     * 1-based number of the user's own seat while isActive, or -100 when not seated. Callers index
     * arrays with mySeatNo - 1, so they check for -100 or for at least 1 first.
     */
    private int mySeatNo = -100;
    /**
     * Quiz progress: slot 0 is always 1, slot 1 becomes 2 once step two is reached and slot 2
     * becomes 3 once step three is reached, 0 meaning not reached. The step buttons and message
     * 1007 read these values to refuse skipping a step.
     */
    public Integer[] questionSteps = new Integer[3];
    /**
     * Null until the first showBearView call inflates bearStub; later calls reuse the inflated
     * view and only switch it between shown and gone.
     */
    private View bearView = null;
    /**
     * Each entry is one comma-separated wave setting; showBearView joins the entries with spaces
     * and hands the single string to the large wave header.
     */
    private String[] waveConfigs = new String[]{
            "90,25,1.4,1.4,-26",
            "100,5,1.4,1.2,15",
            "110,0,1,1,-15"
    };
    private String[] smallWaveConfigs = new String[]{"10,10,1.4,1.4,-26"};
    /**
     * Created once, on the first successful gift-list load in refreshRoomView or onChatUserClick,
     * and reused after that; loadGiftList and the send callbacks expect it to exist.
     */
    private GiftPanel2 giftDialog = null;
    /**
     * Round passed with each quiz answer request: 1 normally and 2 once the quiz has finished, as
     * set by the room data, message 2006 or the begin button.
     */
    public int quizRound = 1;

    public LiveModeViewFun(Context context) {
        super(context);
    }

    public LiveModeViewFun(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onRoomReady runs after the base attach, so LiveSdk.init receives the activity, this view and
     * roomId as they stand once the base call has returned.
     */
    @Override
    public void attachActivity(MyActivity activity) {
        super.attachActivity(activity);
        onRoomReady();
    }

    /**
     * One handler drives every timed loop. Each case posts its own code again, so a loop stops
     * only when a case chooses not to repost. When isConnected is false the message is dropped,
     * which also ends every loop whose next message arrives then.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        if (!isConnected()) {
            return;
        }
        switch (msg.what) {
            // The small-gift queue is polled every 150 ms for the whole life of the room. While
            // acceptingMessages is false the queue is cleared instead of played, but the loop
            // keeps running.
            case 1:
                if (acceptingMessages) {
                    msgProcessor.playSmallGiftQueue();
                } else {
                    msgProcessor.clearSmallGiftQueue();
                }
                uiHandler.sendEmptyMessageDelayed(1, 150);
                break;
            // Mic-state poll: runs only while the user is seated. It asks the server for the seat
            // state off the main thread and corrects local state when the two differ.
            case 3:
                if (isActive) {
                    Logger.log(tag, "我的连麦状态更新");
                    // The fetch is a network call, so it runs on TaskRunner; every UI change
                    // inside is posted back through runOnUi.
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RoomConfig config = liveService.fetchMuteState(isSelfMuted);
                                // State may change during the call, so it is checked again.
                                // Returning here skips the repost below, which is what ends the
                                // poll after leaving the seat or disconnecting.
                                if (!isConnected() || !isActive) {
                                    Logger.log(tag, "我的连麦状态更新 : 停止");
                                    return;
                                }
                                if (config != null) {
                                    // The server's total, in seconds, sets the next poll delay:
                                    // total 15 gives 15000 ms. activateMic falls back to 10000 ms
                                    // when this is still 0 or less.
                                    lastAction = config.total * 1000;
                                    // A pageIndex of 0 is treated as no longer seated (the log
                                    // says corrected to off mic), so the user is taken off the mic
                                    // locally.
                                    if (config.pageIndex == 0) {
                                        Logger.log(tag, "我的连麦状态更新 : 纠正为已下麦");
                                        runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // false skips the server request: the server already
                                                    // reports the user off the seat, so only local audio
                                                    // and seat views are reset.
                                                    deactivateMic(false, UserSession.getUid());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        final GiftUser mySeat = getMySeat();
                                        // Only a difference between the server's enabled flag and
                                        // the local micForbidden is corrected; checkMicState then
                                        // closes or reopens the mic and refreshSeat redraws the
                                        // seat.
                                        if (mySeat != null && mySeat.micForbidden != config.enabled) {
                                            mySeat.micForbidden = config.enabled;
                                            Logger.log(tag, "我的连麦状态更新 : 纠正为" + (config.enabled ? "被禁音" : "未禁音"));
                                            runOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        checkMicState(mySeat);
                                                        refreshSeat(mySeat);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            Logger.log(tag, "我的连麦状态更新 : 无需纠正");
                                        }
                                    }
                                } else {
                                    Logger.log(tag, "我的连麦状态更新 : 失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reposted even after a failed fetch or an exception, so a single
                            // error does not end the poll; only the early return above stops it.
                            uiHandler.sendEmptyMessageDelayed(3, lastAction);
                        }
                    });
                } else {
                    Logger.log(tag, "我的连麦状态更新 : 停止");
                }
                break;
            // Volume meters refresh every 500 ms for as long as the room stays connected.
            case 4:
                updateVolumes();
                uiHandler.sendEmptyMessageDelayed(4, 500);
                break;
            // Gift-hit countdown tick: -1 tells startCountdown to lower the current count by one
            // rather than restart it.
            case 5:
                startCountdown(-1);
                break;
            // Lemon ripening loop: one tick per second from 180 down to 0.
            case 6:
                lemonCountdown--;
                if (lemonCountdown > 0) {
                    // The image changes every 36 s, at 144, 108, 72 and 36 seconds left, through
                    // four stages after the first image that collectLemon sets.
                    switch (lemonCountdown) {
                        case 36:
                            lemonImage.setImageResource(R.drawable.ic_ning5);
                            break;
                        case 72:
                            lemonImage.setImageResource(R.drawable.ic_ning4);
                            break;
                        case 108:
                            lemonImage.setImageResource(R.drawable.ic_ning3);
                            break;
                        case 144:
                            lemonImage.setImageResource(R.drawable.ic_ning2);
                            break;
                    }
                    // Progress is computed from elapsed seconds out of 180: with 90 left, 90 of
                    // 180.0 is passed in.
                    lemonProgress.setProgress(MusicState.calculatePercent(180 - lemonCountdown, 180.0));
                    uiHandler.sendEmptyMessageDelayed(6, 1000);
                } else {
                    // At zero the loop does not repost; the lemon shakes until it is tapped, and
                    // collectLemon restarts the loop.
                    lemonImage.startAnimation(shakeAnimation);
                    lemonReady = true;
                }
                break;
            // Count-up display: each tick adds one second and reposts. A value of -2 set elsewhere
            // becomes -1 here, which shows zero and ends the loop.
            case 8:
                smallLoveElapsed++;
                if (smallLoveElapsed > 0) {
                    smallLoveTimeText.setText(TimeUtils.formatDuration(smallLoveElapsed));
                    uiHandler.sendEmptyMessageDelayed(8, 1000);
                } else {
                    smallLoveTimeText.setText("00:00:00");
                }
                break;
            // Love countdown tick. While remain is 0 or more the time and wave are drawn and the
            // tick reposts; remain is lowered after every tick, so after 0 the chain runs one more
            // tick (remain -1) and then stops.
            case 9:
                if (smallLoveRemain >= 0) {
                    smallLoveTimeText.setText(TimeUtils.formatDuration(smallLoveRemain));
                    // Wave fill is the elapsed share of the countdown: total 180 with 45 left
                    // gives 135 / 180 = 0.75.
                    smallLoveWave.setProgress(((float) smallLoveTotal - smallLoveRemain) / smallLoveTotal);
                    uiHandler.sendEmptyMessageDelayed(9, 1000);
                    // At zero the big/small choice appears, but only for the owner or a seated
                    // user, and the time text is cleared.
                    if (smallLoveRemain == 0) {
                        if (isRoomOwner(UserSession.getUid()) || isActive) {
                            bigSmallView.setVisibility(View.VISIBLE);
                        }
                        smallLoveTimeText.setText("");
                    }
                }
                smallLoveRemain--;
                break;
            default:
                break;
        }
    }

    /**
     * Starts the audio SDK for this room with the activity and this view; attachActivity calls it
     * right after attaching.
     */
    @Override
    protected void onRoomReady() {
        LiveSdk.init(activity, this, roomId);
    }

    /**
     * Binds every view and listener. It reads roomInfo throughout (popularity, medal, host mode,
     * quiz stage, room type), so roomInfo must be loaded before it runs, and the base bindViews
     * runs first.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        // Shared static counter in Constants, reset each time a room view is bound.
        Constants.clickCount = 0;
        silentEnabled = false;
        seatUsers = new ArrayList<>();
        // The effect manager gets uiHandler so its animations are posted on the same handler that
        // runs the room loops.
        msgProcessor = new GiftEffectManager(activity, this, uiHandler);
        wheatBitView = findViewById(R.id.v_wheat_bit);
        bearStub = (ViewStub) findViewById(R.id.v_live_bear);
        anchorHeadImage = (SimpleDraweeView) findViewById(R.id.iv_anchor_head);
        anchorHeadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMicButtonClick();
            }
        });
        atvAnchorBusy = findViewById(R.id.v_anchor_busy);
        // Busy overlay on the anchor avatar, hidden at start; the speaker and take-mic toggles
        // show it while the mic is closed.
        atvAnchorBusy.setVisibility(View.GONE);
        anchorVolumView = (LiveVolumView) findViewById(R.id.v_anchor_volum);
        // Meter range for the anchor avatar in the main layout; showBearView sets 48 to 78 for the
        // bear copy and back to 68 to 88 here.
        anchorVolumView.setRange(68, 88);
        anchorNameText = (TextView) findViewById(R.id.tv_anchor_name);
        anchorGameImage = (ImageView) findViewById(R.id.iv_anchor_game);
        anchorOnlineView = findViewById(R.id.v_anchor_online);
        anchorOnlineText = (TextView) findViewById(R.id.tv_anchor_online);
        myDiceView = findViewById(R.id.v_my_dice);
        anchorGameImage1 = (ImageView) findViewById(R.id.iv_anchor_game_1);
        anchorGameImage2 = (ImageView) findViewById(R.id.iv_anchor_game_2);
        anchorGameImage3 = (ImageView) findViewById(R.id.iv_anchor_game_3);
        anchorInviteImage = (SimpleDraweeView) findViewById(R.id.iv_anchor_invite);

        // Only the room owner can show their dice result: the click does nothing unless the user's
        // uid equals roomId. The request is a seat setting with arguments 6 and 2, and gameBusy is
        // cleared once the task ends.
        myDiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.getUid() == roomId) {
                    new AsyncLoadTask(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            return liveService.requestSeatSetting(6, 2);
                        }

                        @Override
                        public void onAfterShow(View indicator) {
                            gameBusy = false;
                        }

                        @Override
                        public void onResult(View indicator, Object data) {
                        }
                    };
                }
            }
        });
        // Rank area tap goes to the page listener as status 0; without a listener it does nothing.
        findViewById(R.id.v_rank).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatusChanged(0);
                }
            }
        });
        findViewById(R.id.v_notice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoticeDialog();
            }
        });
        richBodyView = findViewById(R.id.v_rich_body);
        richImage = (SimpleDraweeView) findViewById(R.id.iv_rich);
        richBodyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showRichDialog();
            }
        });
        // Slots 0 to 3 are always bound; slots 4 to 7 only for the eight-seat layout, matching the
        // array size.
        seatViews = new View[seatCount];
        seatViews[0] = findViewById(R.id.v_seat_1);
        seatViews[1] = findViewById(R.id.v_seat_2);
        seatViews[2] = findViewById(R.id.v_seat_3);
        seatViews[3] = findViewById(R.id.v_seat_4);
        if (seatCount == 8) {
            seatViews[4] = findViewById(R.id.v_seat_5);
            seatViews[5] = findViewById(R.id.v_seat_6);
            seatViews[6] = findViewById(R.id.v_seat_7);
            seatViews[7] = findViewById(R.id.v_seat_8);
        }
        seatHeadImages = new SimpleDraweeView[seatCount];
        seatHeadImages[0] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_1);
        seatHeadImages[1] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_2);
        seatHeadImages[2] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_3);
        seatHeadImages[3] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_4);
        if (seatCount == 8) {
            seatHeadImages[4] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_5);
            seatHeadImages[5] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_6);
            seatHeadImages[6] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_7);
            seatHeadImages[7] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_8);
        }
        // The loop index is copied into a final local so each listener keeps its own seat index.
        for (int i = 0; i < seatCount; i++) {
            final int seatIndex = i;
            seatHeadImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSeatClick(seatIndex);
                }
            });
        }
        seatInviteImages = new SimpleDraweeView[seatCount];
        seatInviteImages[0] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite1);
        seatInviteImages[1] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite2);
        seatInviteImages[2] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite3);
        seatInviteImages[3] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite4);
        if (seatCount == 8) {
            seatInviteImages[4] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite5);
            seatInviteImages[5] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite6);
            seatInviteImages[6] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite7);
            seatInviteImages[7] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite8);
        }
        diceViews = new View[seatCount];
        diceViews[0] = findViewById(R.id.v_dice_1);
        diceViews[1] = findViewById(R.id.v_dice_2);
        diceViews[2] = findViewById(R.id.v_dice_3);
        diceViews[3] = findViewById(R.id.v_dice_4);
        if (seatCount == 8) {
            diceViews[4] = findViewById(R.id.v_dice_5);
            diceViews[5] = findViewById(R.id.v_dice_6);
            diceViews[6] = findViewById(R.id.v_dice_7);
            diceViews[7] = findViewById(R.id.v_dice_8);
        }
        // A seat's dice view works only for the user sitting on that seat: getMySeat must be that
        // index before the dice request is sent.
        for (int i = 0; i < seatCount; i++) {
            final int seatIndex = i;
            diceViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getMySeat() != null && getMySeat().index == seatIndex) {
                        new AsyncLoadTask(activity, false, "开球中...") {
                            @Override
                            public Object doInBackground() {
                                return liveService.requestSeatSetting(6, 2);
                            }

                            @Override
                            public void onAfterShow(View indicator) {
                                gameBusy = false;
                            }

                            @Override
                            public void onResult(View indicator, Object data) {
                            }
                        };
                    }
                }
            });
        }
        // Digits are laid out seat by seat, three per seat, matching the index*3 arithmetic in
        // refreshSeat and onRoomEntered.
        gameDigitImages = new ImageView[seatCount * 3];
        gameDigitImages[0] = (ImageView) findViewById(R.id.iv_game_1_1);
        gameDigitImages[1] = (ImageView) findViewById(R.id.iv_game_1_2);
        gameDigitImages[2] = (ImageView) findViewById(R.id.iv_game_1_3);
        gameDigitImages[3] = (ImageView) findViewById(R.id.iv_game_2_1);
        gameDigitImages[4] = (ImageView) findViewById(R.id.iv_game_2_2);
        gameDigitImages[5] = (ImageView) findViewById(R.id.iv_game_2_3);
        gameDigitImages[6] = (ImageView) findViewById(R.id.iv_game_3_1);
        gameDigitImages[7] = (ImageView) findViewById(R.id.iv_game_3_2);
        gameDigitImages[8] = (ImageView) findViewById(R.id.iv_game_3_3);
        gameDigitImages[9] = (ImageView) findViewById(R.id.iv_game_4_1);
        gameDigitImages[10] = (ImageView) findViewById(R.id.iv_game_4_2);
        gameDigitImages[11] = (ImageView) findViewById(R.id.iv_game_4_3);
        if (seatCount == 8) {
            gameDigitImages[12] = (ImageView) findViewById(R.id.iv_game_5_1);
            gameDigitImages[13] = (ImageView) findViewById(R.id.iv_game_5_2);
            gameDigitImages[14] = (ImageView) findViewById(R.id.iv_game_5_3);
            gameDigitImages[15] = (ImageView) findViewById(R.id.iv_game_6_1);
            gameDigitImages[16] = (ImageView) findViewById(R.id.iv_game_6_2);
            gameDigitImages[17] = (ImageView) findViewById(R.id.iv_game_6_3);
            gameDigitImages[18] = (ImageView) findViewById(R.id.iv_game_7_1);
            gameDigitImages[19] = (ImageView) findViewById(R.id.iv_game_7_2);
            gameDigitImages[20] = (ImageView) findViewById(R.id.iv_game_7_3);
            gameDigitImages[21] = (ImageView) findViewById(R.id.iv_game_8_1);
            gameDigitImages[22] = (ImageView) findViewById(R.id.iv_game_8_2);
            gameDigitImages[23] = (ImageView) findViewById(R.id.iv_game_8_3);
        }
        seatNameTexts = new TextView[seatCount];
        seatNameTexts[0] = (TextView) findViewById(R.id.tv_seat_name_1);
        seatNameTexts[1] = (TextView) findViewById(R.id.tv_seat_name_2);
        seatNameTexts[2] = (TextView) findViewById(R.id.tv_seat_name_3);
        seatNameTexts[3] = (TextView) findViewById(R.id.tv_seat_name_4);
        if (seatCount == 8) {
            seatNameTexts[4] = (TextView) findViewById(R.id.tv_seat_name_5);
            seatNameTexts[5] = (TextView) findViewById(R.id.tv_seat_name_6);
            seatNameTexts[6] = (TextView) findViewById(R.id.tv_seat_name_7);
            seatNameTexts[7] = (TextView) findViewById(R.id.tv_seat_name_8);
        }
        seatVolumViews = new LiveVolumView[seatCount];
        seatVolumViews[0] = (LiveVolumView) findViewById(R.id.v_mic_volum_1);
        seatVolumViews[1] = (LiveVolumView) findViewById(R.id.v_mic_volum_2);
        seatVolumViews[2] = (LiveVolumView) findViewById(R.id.v_mic_volum_3);
        seatVolumViews[3] = (LiveVolumView) findViewById(R.id.v_mic_volum_4);
        if (seatCount == 8) {
            seatVolumViews[4] = (LiveVolumView) findViewById(R.id.v_mic_volum_5);
            seatVolumViews[5] = (LiveVolumView) findViewById(R.id.v_mic_volum_6);
            seatVolumViews[6] = (LiveVolumView) findViewById(R.id.v_mic_volum_7);
            seatVolumViews[7] = (LiveVolumView) findViewById(R.id.v_mic_volum_8);
        }
        // Meter range for seat avatars; seat 1 gets 40 to 78 when showBearView rebinds it.
        for (int i = 0; i < seatCount; i++) {
            seatVolumViews[i].setRange(40, 80);
        }
        seatStateViews = new View[seatCount];
        seatStateViews[0] = findViewById(R.id.v_mic_state_1);
        seatStateViews[1] = findViewById(R.id.v_mic_state_2);
        seatStateViews[2] = findViewById(R.id.v_mic_state_3);
        seatStateViews[3] = findViewById(R.id.v_mic_state_4);
        if (seatCount == 8) {
            seatStateViews[4] = findViewById(R.id.v_mic_state_5);
            seatStateViews[5] = findViewById(R.id.v_mic_state_6);
            seatStateViews[6] = findViewById(R.id.v_mic_state_7);
            seatStateViews[7] = findViewById(R.id.v_mic_state_8);
        }
        seatGameImages = new ImageView[seatCount];
        seatGameImages[0] = (ImageView) findViewById(R.id.iv_game_1);
        seatGameImages[1] = (ImageView) findViewById(R.id.iv_game_2);
        seatGameImages[2] = (ImageView) findViewById(R.id.iv_game_3);
        seatGameImages[3] = (ImageView) findViewById(R.id.iv_game_4);
        if (seatCount == 8) {
            seatGameImages[4] = (ImageView) findViewById(R.id.iv_game_5);
            seatGameImages[5] = (ImageView) findViewById(R.id.iv_game_6);
            seatGameImages[6] = (ImageView) findViewById(R.id.iv_game_7);
            seatGameImages[7] = (ImageView) findViewById(R.id.iv_game_8);
        }
        seatPointTexts = new TextView[seatCount];
        seatPointTexts[0] = (TextView) findViewById(R.id.tv_seat_points_1);
        seatPointTexts[1] = (TextView) findViewById(R.id.tv_seat_points_2);
        seatPointTexts[2] = (TextView) findViewById(R.id.tv_seat_points_3);
        seatPointTexts[3] = (TextView) findViewById(R.id.tv_seat_points_4);
        if (seatCount == 8) {
            seatPointTexts[4] = (TextView) findViewById(R.id.tv_seat_points_5);
            seatPointTexts[5] = (TextView) findViewById(R.id.tv_seat_points_6);
            seatPointTexts[6] = (TextView) findViewById(R.id.tv_seat_points_7);
            seatPointTexts[7] = (TextView) findViewById(R.id.tv_seat_points_8);
        }
        seatMaiTexts = new TextView[seatCount];
        seatMaiTexts[0] = (TextView) findViewById(R.id.tv_mai_number1);
        seatMaiTexts[1] = (TextView) findViewById(R.id.tv_mai_number2);
        seatMaiTexts[2] = (TextView) findViewById(R.id.tv_mai_number3);
        seatMaiTexts[3] = (TextView) findViewById(R.id.tv_mai_number4);
        if (seatCount == 8) {
            seatMaiTexts[4] = (TextView) findViewById(R.id.tv_mai_number5);
            seatMaiTexts[5] = (TextView) findViewById(R.id.tv_mai_number6);
            seatMaiTexts[6] = (TextView) findViewById(R.id.tv_mai_number7);
            seatMaiTexts[7] = (TextView) findViewById(R.id.tv_mai_number8);
        }
        goldViews = new View[seatCount];
        goldViews[0] = findViewById(R.id.v_gold1);
        goldViews[1] = findViewById(R.id.v_gold2);
        goldViews[2] = findViewById(R.id.v_gold3);
        goldViews[3] = findViewById(R.id.v_gold4);
        if (seatCount == 8) {
            goldViews[4] = findViewById(R.id.v_gold5);
            goldViews[5] = findViewById(R.id.v_gold6);
            goldViews[6] = findViewById(R.id.v_gold7);
            goldViews[7] = findViewById(R.id.v_gold8);
        }

        animBit8Image = (ImageView) findViewById(R.id.iv_anim_bit8);
        giftHitBodyView = findViewById(R.id.v_gift_hit_body);
        // Tapping the gift-hit body calls startCountdown(0), which sets the count to 0 and so
        // stops the progress and hides the body at once.
        giftHitBodyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown(0);
            }
        });
        giftHitBodyView.setVisibility(View.GONE);
        // The separate hit button reloads the gift page rather than touching the countdown.
        findViewById(R.id.v_gift_hit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadGiftPage();
            }
        });
        giftHitProgress = (LiveGiftHitView) findViewById(R.id.v_gift_hit_progress);
        giftHitProgress.setup(Color.WHITE, 0xFFFFB3B3, ScreenUtil.dpToPx(80), ScreenUtil.dpToPx(1), ScreenUtil.dpToPx(6), 5, 360, 5000);
        giftHitText = (TextView) findViewById(R.id.tv_gift_hit);
        silentImage = (ImageView) findViewById(R.id.iv_is_silent);
        silentImage.setImageResource(R.drawable.ic_silent_n);
        // Debounced toggle of remote audio. Turning it on also closes the user's own mic: the
        // owner's through onSpeakerChanged, a seated user's through toggleMute. Turning it off
        // does not reopen the mic.
        silentImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (silentEnabled) {
                    LiveAudioManager.setRemoteMute(false, silentImage);
                    silentEnabled = false;
                } else {
                    LiveAudioManager.setRemoteMute(true, silentImage);
                    silentEnabled = true;
                    // The owner's mic is closed through onSpeakerChanged and only if it is on; a
                    // seated user's mic is closed through toggleMute on their own seat.
                    if (isMicMode) {
                        if (micOn) {
                            onSpeakerChanged(false);
                        }
                    } else if (isActive && micOn) {
                        // Returns before indexing when the user is not on a seat, since mySeatNo -
                        // 1 would then be -101.
                        if (mySeatNo == -100) {
                            return;
                        }
                        toggleMute(roomInfo.seats[mySeatNo - 1], seatStateViews[mySeatNo - 1], switchVolumeImage);
                    }
                }
            }
        });
        // The gift shortcut opens the gift panel aimed at the room owner, with roomId as the
        // target location.
        findViewById(R.id.v_give).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onChatUserClick(roomInfo.ownerUid, roomInfo.ownerName, roomId);
            }
        });
        findViewById(R.id.v_game).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameList();
            }
        });
        musicListView = findViewById(R.id.v_music_list);
        // Background music needs the mic: in host mode the host or a seated user may open the
        // music dialog, otherwise the owner (uid equal to roomId) or a seated user; everyone else
        // gets a toast.
        musicListView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomInfo.hostMode) {
                    if (!isActive && roomInfo.hostUid != UserSession.getUid()) {
                        ToastUtils2.show2("请先上麦再设置背景音乐");
                    } else {
                        DialogFactory.showMusicDialog(activity).show();
                    }
                } else {
                    if (!isActive && roomId != UserSession.getUid()) {
                        ToastUtils2.show2("请先上麦再设置背景音乐");
                    } else {
                        DialogFactory.showMusicDialog(activity).show();
                    }
                }
            }
        });

        boxBgImage = (ImageView) findViewById(R.id.iv_box_bg);
        // loadAnimation can return null here, so the rotation starts only when one was loaded.
        Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.anmin_box_bg_rotate);
        if (rotate != null) {
            boxBgImage.startAnimation(rotate);
        }

        switchVolumeView = findViewById(R.id.v_switch_volume);
        switchVolumeImage = (ImageView) findViewById(R.id.iv_switch_volume);
        switchVolumeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the user's own seat mic only while seated with a valid seat number,
                // using the same 1-based to 0-based conversion as the silent button.
                if (isActive && mySeatNo >= 1) {
                    toggleMute(roomInfo.seats[mySeatNo - 1], seatStateViews[mySeatNo - 1], switchVolumeImage);
                }
            }
        });
        // The mute switch is shown only to a seated user who is not the owner; activateMic and
        // deactivateMic change it later.
        if (roomId != UserSession.getUid() && isActive) {
            switchVolumeView.setVisibility(View.VISIBLE);
        } else {
            switchVolumeView.setVisibility(View.GONE);
        }
        userPointText = (TextView) findViewById(R.id.tv_live_user_point);
        // Popularity above 10000 is shown in units of 10,000 with a w suffix: 25000 becomes 2.50w.
        // Above 1,000,000 one decimal is kept, so 1234567 becomes 123.5w. Exactly 10000 is shown
        // as 10000.
        if (roomInfo.popularity > 10000) {
            userPointText.setText("人气: " + String.format("%.2f", (double) roomInfo.popularity / 10000.0) + "w");
            if (roomInfo.popularity > 1000000) {
                userPointText.setText("人气: " + String.format("%.1f", (double) roomInfo.popularity / 10000.0) + "w");
            }
        } else {
            userPointText.setText("人气: " + roomInfo.popularity);
        }

        medalImage = (ImageView) findViewById(R.id.iv_medal);
        // The medal shows only when a medal is set and the owner has no frame; with a frame, or
        // with no medal, it is hidden.
        if (TextUtils.isEmpty(roomInfo.medal)) {
            medalImage.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(roomInfo.ownerFrame)) {
            medalImage.setVisibility(View.VISIBLE);
        } else {
            medalImage.setVisibility(View.GONE);
        }
        // Host mode binds the quiz board and host controls; these fields stay null in other modes,
        // so quiz code paths must only run in host mode.
        if (roomInfo.hostMode) {
            animBit8Image.setVisibility(View.GONE);
            managerTitle = "主持人";
            cpBeginText = (TextView) findViewById(R.id.tv_cp_begin);
            cpCenterText = (TextView) findViewById(R.id.tv_cp_center);
            cpLastText = (TextView) findViewById(R.id.tv_cp_last);
            cpOneImage = (ImageView) findViewById(R.id.iv_cp_one);
            cpTwoImage = (ImageView) findViewById(R.id.iv_cp_two);

            chairOneView = findViewById(R.id.v_chair_one);
            chairTwoView = findViewById(R.id.v_chair_two);
            chairThreeView = findViewById(R.id.v_chair_three);
            chairForeView = findViewById(R.id.v_chair_fore);

            seatStartView = findViewById(R.id.v_seat_start);
            seatBottomView = findViewById(R.id.v_seat_bottom);

            loveCenterImage1 = (SimpleDraweeView) findViewById(R.id.iv_love_center_1);
            loveCenterImage2 = (SimpleDraweeView) findViewById(R.id.iv_love_center_2);
            loveCenterImage3 = (SimpleDraweeView) findViewById(R.id.iv_love_center_3);
            loveCenterImage4 = (SimpleDraweeView) findViewById(R.id.iv_love_center_4);

            beginView = findViewById(R.id.v_begin);
            centerView = findViewById(R.id.v_center);
            lastView = findViewById(R.id.v_last);

            beginImage = (SimpleDraweeView) findViewById(R.id.iv_begin);
            centerImage = (SimpleDraweeView) findViewById(R.id.iv_center);
            lastImage = (SimpleDraweeView) findViewById(R.id.iv_last);

            switchTakeView = findViewById(R.id.v_switch_take);
            switchTakeImage = (ImageView) findViewById(R.id.iv_switch_take);
            // The take-mic toggle starts enabled and flips only when LiveSdk reports success, so a
            // failed open or close leaves the icon and overlay as they were.
            takeEnabled = true;
            switchTakeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takeEnabled) {
                        if (LiveSdk.closeMic()) {
                            takeEnabled = !takeEnabled;
                            switchTakeImage.setImageResource(R.drawable.ic_live_mai_no);
                            atvAnchorBusy.setVisibility(View.VISIBLE);
                        }
                    } else if (LiveSdk.openMic()) {
                        takeEnabled = !takeEnabled;
                        switchTakeImage.setImageResource(R.drawable.ic_live_mai_yes);
                        atvAnchorBusy.setVisibility(View.GONE);
                    }
                }
            });
            // Only the current host sees the take-mic switch; message 2009 shows or hides it when
            // the host changes.
            if (roomInfo.hostUid == UserSession.getUid()) {
                switchTakeView.setVisibility(View.VISIBLE);
            } else {
                switchTakeView.setVisibility(View.GONE);
            }
            // Eight answer images, one per seat, shown by message 2007 and hidden again after 5 s
            // or by resetQuestion.
            askImages = new SimpleDraweeView[8];
            askImages[0] = (SimpleDraweeView) findViewById(R.id.iv_ask1);
            askImages[1] = (SimpleDraweeView) findViewById(R.id.iv_ask2);
            askImages[2] = (SimpleDraweeView) findViewById(R.id.iv_ask3);
            askImages[3] = (SimpleDraweeView) findViewById(R.id.iv_ask4);
            askImages[4] = (SimpleDraweeView) findViewById(R.id.iv_ask5);
            askImages[5] = (SimpleDraweeView) findViewById(R.id.iv_ask6);
            askImages[6] = (SimpleDraweeView) findViewById(R.id.iv_ask7);
            askImages[7] = (SimpleDraweeView) findViewById(R.id.iv_ask8);
            // Defaults to step one; the switch below moves the board to the step stored in
            // roomInfo.quizStage so a user joining mid-quiz sees the current step.
            questionSteps[0] = 1;
            questionSteps[1] = 0;
            questionSteps[2] = 0;
            switch (roomInfo.quizStage) {
                case 1:
                    questionSteps[0] = 1;
                    setQuestionStage(1);
                    break;
                case 2:
                    questionSteps[0] = 1;
                    questionSteps[1] = 2;
                    cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                    cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
                    cpOneImage.setImageResource(R.drawable.ic_live_start_y);
                    cpTwoImage.setImageResource(R.drawable.ic_live_start_n);
                    seatStartView.setVisibility(View.VISIBLE);
                    seatBottomView.setVisibility(View.VISIBLE);
                    chairOneView.setVisibility(View.VISIBLE);
                    chairTwoView.setVisibility(View.VISIBLE);
                    chairThreeView.setVisibility(View.VISIBLE);
                    chairForeView.setVisibility(View.VISIBLE);
                    setQuestionStage(2);
                    break;
                case 3:
                    questionSteps[0] = 1;
                    questionSteps[1] = 2;
                    questionSteps[2] = 3;
                    cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                    cpOneImage.setImageResource(R.drawable.ic_live_start_y);
                    cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                    cpTwoImage.setImageResource(R.drawable.ic_live_start_y);
                    seatStartView.setVisibility(View.VISIBLE);
                    seatBottomView.setVisibility(View.VISIBLE);
                    chairOneView.setVisibility(View.VISIBLE);
                    chairTwoView.setVisibility(View.VISIBLE);
                    chairThreeView.setVisibility(View.VISIBLE);
                    chairForeView.setVisibility(View.VISIBLE);
                    // subjectId is the question's number, from 1.
                    cpLastText.setText("第" + roomInfo.subjectId + "题");
                    if (roomInfo.quizFinished) {
                        cpLastText.setText("结束");
                        quizRound = 2;
                    }
                    setQuestionStage(3);
                    break;
                default:
                    seatStartView.setVisibility(View.GONE);
                    seatBottomView.setVisibility(View.GONE);
                    chairOneView.setVisibility(View.GONE);
                    chairTwoView.setVisibility(View.GONE);
                    chairThreeView.setVisibility(View.GONE);
                    chairForeView.setVisibility(View.GONE);
                    break;
            }
            // Only the host can press a step. Step one always starts round 1 and sends answer 1.
            beginView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (roomInfo.hostUid == UserSession.getUid()) {
                        quizRound = 1;
                        submitAnswer(1);
                    }
                }
            });
            centerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (roomInfo.hostUid == UserSession.getUid()) {
                        // Step two cannot be pressed once step three has been reached (the toast
                        // says no skipping the middle step), and pressing it again after it is
                        // reached does nothing.
                        if (questionSteps[2].intValue() != 0) {
                            ToastUtils2.show2("不可越过中间步骤");
                            return;
                        }
                        if (questionSteps[1].intValue() != 0) {
                            return;
                        }
                        submitAnswer(2);
                    }
                }
            });
            // Step three needs step two first. Pressing it the first time sends 3 and shows the
            // start text; once step three is reached each press sends 4.
            lastView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (roomInfo.hostUid == UserSession.getUid()) {
                        if (questionSteps[1].intValue() == 0) {
                            ToastUtils2.show2("不可越过中间步骤");
                            return;
                        }
                        if (questionSteps[2].intValue() != 0) {
                            submitAnswer(4);
                        } else {
                            submitAnswer(3);
                            cpLastText.setText("开始答题");
                        }
                    }
                }
            });
        } else {
            // The seat-8 animation is used only outside host mode, matching the hostMode checks in
            // refreshSeat.
            animBit8Image.setVisibility(View.VISIBLE);
        }

        // The mode tip is hidden only when roomType is 1 and mode is 1.
        if (roomInfo.roomType == 1 && roomInfo.mode == 1) {
            anchorOnlineView.setVisibility(View.GONE);
        } else {
            anchorOnlineView.setVisibility(View.VISIBLE);
        }
        // The bear layout is used when roomType is 0 and mode is 1. showBearView
        // must run before setBearTitle and lemonNumberText, because those views exist only after
        // the stub is inflated.
        if (roomInfo.roomType == 0 && roomInfo.mode == 1) {
            wheatBitView.setVisibility(View.INVISIBLE);
            showBearView(1);
            bearMode = true;
            setBearTitle(roomInfo.topic, roomInfo.label, roomInfo.custom);
            lemonNumberText.setText("" + roomInfo.lemonCount);
            if (roomInfo.voiceClosed == 1) {
                Constants.bearVoiceClosed = true;
            }
            // Seat-1 restriction types 1 to 3 show the matching boy, girl or friend image; any
            // other type leaves seat 1 unrestricted.
            switch (roomInfo.bearSeatType) {
                case 1:
                    ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_bear_boy);
                    bearSeatLimited = true;
                    break;
                case 2:
                    bearSeatLimited = true;
                    ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_bear_girl);
                    break;
                case 3:
                    bearSeatLimited = true;
                    ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_bear_friend);
                    break;
                default:
                    break;
            }
            // Resumes a running countdown at the time left that the room sends; the small wave fills
            // over what is left. loveProgress is a 0–100 value scaled to the wave's 0–1 range, so
            // 40 becomes 0.4.
            if (roomInfo.loveStarted == 1) {
                smallLoveElapsed = 0;
                smallLoveRemain = roomInfo.loveRemain;
                smallLoveTotal = roomInfo.loveRemain;
                uiHandler.sendEmptyMessage(9);
                waveHeader.setProgress(roomInfo.loveProgress / 100.0F);
            }
        } else {
            // bearView is null when the bear layout was never inflated, so it is hidden only if it
            // exists.
            if (bearView != null) {
                bearView.setVisibility(View.GONE);
            }
            wheatBitView.setVisibility(View.VISIBLE);
            bearMode = false;
        }
    }

    /**
     * Builds the first chat list and starts the room loops. The system notice always comes first,
     * then the activity notice when one is set, then the user's own entry line when role is not 1.
     * The entry line is added to the list only below minLevel, but its effect is always
     * shown.
     */
    @Override
    protected void refreshRoomView() {
        // Fresh pending-gift list; message 2010 adds couples here and drainPendingQueue consumes
        // them.
        pendingGifts = new ArrayList<>();
        // messages is the same list object as userList when one exists, so the lines added below
        // also land in userList.
        messages = userList;
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // The system notice is always added first, with toUid -100 and type 3.
        ChatMessage2 info1 = new ChatMessage2();
        info1.type = 3;
        info1.toUid = -100L;
        info1.content = systemNoticeText;
        messages.add(info1);
        if (!TextUtils.isEmpty(announcement)) {
            ChatMessage2 info2 = new ChatMessage2();
            info2.type = 3;
            info2.toUid = -100L;
            info2.content = "活动通知：" + announcement;
            messages.add(info2);
        }
        // Role 1 gets no entry line or entry effect.
        if (roomInfo.role != 1) {
            ChatMessage2 enterInfo = new ChatMessage2();
            enterInfo.type = 5;
            enterInfo.uid = UserSession.getUid();
            enterInfo.fromStyle = roomInfo.enterStyle;
            enterInfo.nickname = UserSession.getProfile().name;
            enterInfo.fromExtra = UserSession.getProfile().note;
            enterInfo.avatar = UserSession.getProfile().avatarUrl;
            enterInfo.wealthLevel = roomInfo.wealthLevel;
            enterInfo.role = roomInfo.role;
            enterInfo.svgaUrl = roomInfo.svgaUrl;
            enterInfo.svgaScaleMode = roomInfo.fillType;
            enterInfo.content = TextUtils.isEmpty(roomInfo.coming) ? "进入了房间" : roomInfo.coming;
            // The entry line goes into the chat only when the user's wealth level is below
            // minLevel; higher levels rely on the effect alone.
            if (roomInfo.wealthLevel < minLevel) {
                messages.add(enterInfo);
            }
            // Runs for every role except 1, whether or not the line was added above.
            handleSpecialMessage(enterInfo);
        }
        messageAdapter.setItems(messages);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom(0);

        // Queue read by pumpRecvQueue; message 1005 puts sponsor entries at its front.
        effectMessages = new ArrayList<>();
        onLiveStateChanged(false);
        MessageManager.getInstance().roomUid = roomId;
        MessageManager.getInstance().roomListener = this;
        // Starts the small-gift loop (code 1) and the volume loop (code 4) at once.
        uiHandler.sendEmptyMessage(1);
        uiHandler.sendEmptyMessage(4);
        // The first heartbeat fires after 10 s; later delays come from the server, never below 10
        // s.
        onSeatStateChanged(10);
        // The long-click on the anchor avatar is set only when push is enabled and the user is not
        // in owner mic mode.
        if (UserSession.isPushEnabled() && !isMicMode) {
            UserInfoManager.getInstance().setOnUserLongClick(activity, anchorHeadImage, roomInfo.ownerUid, roomInfo.ownerName);
        }
        // The panel is created on the first successful load. Later loads only swap in the list
        // when isUpdate is set.
        new AsyncLoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return liveService.fetchGiftList(0);
            }

            @Override
            public void onResult(View indicator, Object data) {
                // The result is kept in cacheLoader so onChatUserClick can preselect the first
                // gift without another fetch.
                cacheLoader = (ListResult) data;
                if (cacheLoader == null) {
                    ToastUtils2.show2("未获取礼物列表");
                    return;
                }
                // Null on the first load: the panel is built with a listener that sends to the
                // room owner.
                if (giftDialog == null) {
                    giftDialog = new GiftPanel2(activity, true, R.layout.dialog_live_giftlist, cacheLoader, new GiftPanel2.GiftListener() {
                        @Override
                        public void onSend(GiftItem gift, int position, String groupName, int quantity) {
                            giftDialog.cancel();
                            // The select-all flag decides whether the request targets every seat
                            // or only the owner.
                            if (sendToAllSeats) {
                                onGiftSelected(new GiftSendRequest(roomInfo.ownerUid, gift, quantity, true, groupName), position);
                            } else {
                                onGiftSelected(new GiftSendRequest(roomInfo.ownerUid, gift, quantity, false, groupName), position);
                            }
                        }

                        @Override
                        public void onSelectAllChanged(boolean selected) {
                            sendToAllSeats = selected;
                        }

                        @Override
                        public void onMoreClick() {
                            giftDialog.cancel();
                            showTreasureBox();
                        }
                    });
                    // The bottom-sheet style is set once, right after the panel is created.
                    giftDialog.setBottomStyle();
                } else if (cacheLoader != null && cacheLoader.size() > 0 && liveService.isUpdate) {
                    giftDialog.setGifts(cacheLoader);
                }
            }
        };

        System.out.println("=========进入直播间控件初始化完成时间");
    }

    @Override
    protected void onRoomInfoLoaded(RoomInfo info) {
        // getMySeat still reads the old roomInfo here, so the user's seat uid is copied into the
        // new info before the swap. A seat index outside the new seats array is caught and
        // skipped.
        try {
            if (getMySeat() != null) {
                info.seats[getMySeat().index].uid = UserSession.getUid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.roomInfo = info;
        // The rebuild touches views, so it is posted to the main thread; true marks it as a
        // recovery, which skips rereading isSelfMuted.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                onLiveStateChanged(true);
                Logger.log(tag, "onRecoverLive sucess");
            }
        });
    }

    /**
     * Hands roomInfo's title to the room page's header. Room messages call this off the main
     * thread, so it is posted.
     */
    private void updateRoomTitle() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (listener != null && roomInfo != null) {
                    listener.onTextReceived(roomInfo.title);
                }
            }
        });
    }

    /**
     * Hands roomInfo to the room page again after its status changed; the page derives its guest
     * mode from status and mode. Posted for the same reason as updateRoomTitle.
     */
    private void updateRoomStatus() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (listener != null && roomInfo != null) {
                    listener.onInfoReady(roomInfo);
                }
            }
        });
    }

    @Override
    protected void onLiveStateChanged(boolean isPreload) {
        // Anchor data, title and status go first, then the rich image is reloaded from roomInfo (a
        // null message only reloads it).
        updateAnchorInfo();
        updateRoomTitle();
        updateRoomStatus();
        enqueueAnimation(null);
        // On the first build the local mute flag is taken from the user's seat so the mic matches
        // the server.
        if (!isPreload) {
            GiftUser mySeat = getMySeat();
            if (mySeat != null) {
                isSelfMuted = mySeat.busy;
            }
        }
        // seatUsers is rebuilt from scratch: slot 0 is the anchor entry, then one entry per seat
        // in seat order.
        seatUsers.clear();
        // In host mode with a host present slot 0 is the host, marked isHost; with hostUid 0 it
        // falls back to the owner. Outside host mode it is always the owner.
        if (roomInfo.hostMode) {
            if (roomInfo.hostUid != 0L) {
                GiftUser seat = new GiftUser(-1);
                seat.head = roomInfo.hostHead;
                seat.name = roomInfo.hostName;
                seat.gender = roomInfo.hostGender;
                seat.uid = roomInfo.hostUid;
                seat.onSeat = false;
                seat.isHost = true;
                seatUsers.add(seat);
            } else {
                GiftUser seat = new GiftUser(-1);
                seat.head = roomInfo.ownerHead;
                seat.name = roomInfo.ownerName;
                seat.gender = roomInfo.ownerGender;
                seat.uid = roomInfo.ownerUid;
                seat.onSeat = false;
                seat.isHost = false;
                seatUsers.add(seat);
            }
        } else {
            GiftUser seat = new GiftUser(-1);
            seat.head = roomInfo.ownerHead;
            seat.name = roomInfo.ownerName;
            seat.gender = roomInfo.ownerGender;
            seat.uid = roomInfo.ownerUid;
            seat.onSeat = false;
            seatUsers.add(seat);
        }

        // Each seat is also checked against the user's own mic state, redrawn and added to audio
        // transcoding.
        for (GiftUser seat : roomInfo.seats) {
            seatUsers.add(seat);
            checkMicState(seat);
            refreshSeat(seat);
            LiveAudioManager.addTranscodingUser(seat);
        }
        updateMuteIcon();
        onRoleChanged();
        // Banners are drawn only when the room has at least one.
        if (roomInfo.banners != null && roomInfo.banners.size() > 0) {
            updateBanner(null);
        }
        // The owner restarts the stream when the SDK reports it muted.
        if (liveService.ownerUid == UserSession.getUid() && LiveSdk.isMuted) {
            LiveSdk.startPush();
        }
    }

    @Override
    protected void updateAnchorInfo() {
        // Passes room id, owner head and title to liveService before any view is drawn.
        liveService.onRoomEvent(roomId, roomInfo.ownerHead, roomInfo.title);
        // In host mode the anchor slot shows the host, or the owner when the host head is empty;
        // the host alone opens the speaker and takes the anchor role.
        if (roomInfo.hostMode) {
            if (TextUtils.isEmpty(roomInfo.hostHead)) {
                ImageUtils.loadDefaultAvatar(anchorHeadImage, roomInfo.ownerHead);
                ImageUtils.loadImage(anchorInviteImage, roomInfo.ownerFrame);
                if (!TextUtils.isEmpty(roomInfo.ownerName))
                    anchorNameText.setText(roomInfo.ownerName);
            } else {
                ImageUtils.loadDefaultAvatar(anchorHeadImage, roomInfo.hostHead);
                ImageUtils.loadImage(anchorInviteImage, roomInfo.hostFrame);
                if (!TextUtils.isEmpty(roomInfo.hostName))
                    anchorNameText.setText(roomInfo.hostName);
                if (UserSession.getUid() == roomInfo.hostUid) {
                    onSpeakerChanged(true);
                    LiveSdk.doAnchor(true);
                }
            }
            // isMicMode follows whether the user is the room owner: it is cleared when they are
            // not and set when they are, and becoming owner also clears the seated and muted
            // flags.
            if (isMicMode && !isRoomOwner(UserSession.getUid())) {
                isMicMode = false;
            } else if (!isMicMode && isRoomOwner(UserSession.getUid())) {
                isMicMode = true;
                isActive = false;
                isSelfMuted = false;
            }
        } else {
            ImageUtils.loadDefaultAvatar(anchorHeadImage, roomInfo.ownerHead);
            if (TextUtils.isEmpty(roomInfo.ownerFrame)) {
                anchorInviteImage.setVisibility(View.GONE);
            } else {
                anchorInviteImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(anchorInviteImage, roomInfo.ownerFrame);
            }

            if (!TextUtils.isEmpty(roomInfo.ownerName))
                anchorNameText.setText(roomInfo.ownerName);

            postEmptyTask();
            // Outside host mode the same switch also closes or opens the speaker and hands over
            // the anchor role, and a new owner sees the mic guide.
            if (isMicMode && !isRoomOwner(UserSession.getUid())) {
                isMicMode = false;
                onSpeakerChanged(false);
                LiveSdk.doAnchor(false);
            } else if (!isMicMode && isRoomOwner(UserSession.getUid())) {
                isMicMode = true;
                showMicGuide();
                isActive = false;
                isSelfMuted = false;
                onSpeakerChanged(true);
                LiveSdk.doAnchor(true);
            }
        }
        // Game 6 values of at least 100 hold three digits. 472 splits into 4, 7 and 2 by /100,
        // (%100)/10 and %10. Only the owner sees the real digits; everyone else sees 0 in each
        // slot.
        if (roomInfo.gameId == 6L && roomInfo.gameValue >= 100) {
            myDiceView.setVisibility(View.VISIBLE);
            if (roomInfo.ownerUid == UserSession.getUid()) {
                liveService.setGameImage(roomInfo.gameValue / 100, anchorGameImage1);
                liveService.setGameImage((roomInfo.gameValue % 100) / 10, anchorGameImage2);
                liveService.setGameImage(roomInfo.gameValue % 10, anchorGameImage3);
            } else {
                liveService.setGameImage(0, anchorGameImage1);
                liveService.setGameImage(0, anchorGameImage2);
                liveService.setGameImage(0, anchorGameImage3);
            }
        }
    }

    /**
     * Shows exactly one of the three step images with the same animated image and hides the other
     * two; values other than 1 to 3 change nothing.
     */
    private void setQuestionStage(int stage) {
        switch (stage) {
            case 1:
                beginImage.setVisibility(View.VISIBLE);
                centerImage.setVisibility(View.GONE);
                lastImage.setVisibility(View.GONE);
                ImageUtils.loadImage(beginImage, "https://cdn.media.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                break;
            case 2:
                beginImage.setVisibility(View.GONE);
                centerImage.setVisibility(View.VISIBLE);
                lastImage.setVisibility(View.GONE);
                ImageUtils.loadImage(centerImage, "https://cdn.media.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                break;
            case 3:
                beginImage.setVisibility(View.GONE);
                centerImage.setVisibility(View.GONE);
                lastImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(lastImage, "https://cdn.media.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                break;
            default:
                break;
        }
    }

    /**
     * status 1 shows the bear layout and anything else shows the main one. The first call builds
     * the bear views and their listeners once; every call rebinds the anchor and seat-1 view
     * fields to the layout being shown and reattaches their click listeners.
     */
    public void showBearView(int status) {
        if (bearView == null) {
            // Horizontal shake of 2 dp each way, 100 ms per pass, reversing forever; handler case
            // 6 starts it on the ripe lemon and collectLemon clears it.
            shakeAnimation = new TranslateAnimation(-ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2), 0.0F, 0.0F);
            shakeAnimation.setDuration(100);
            shakeAnimation.setRepeatCount(Animation.INFINITE);
            shakeAnimation.setFillAfter(false);
            shakeAnimation.setRepeatMode(Animation.REVERSE);

            // inflate can run only once per stub, which is why this whole block sits behind the
            // null check on bearView.
            bearView = bearStub.inflate();
            waveHeader = (MultiWaveHeader) bearView.findViewById(R.id.waveHeader);
            bearTitleText = (MarqueTextView) bearView.findViewById(R.id.tv_bear_title);
            bearTitleText.setSelected(true);
            bearTagText = (TextView) bearView.findViewById(R.id.tv_bear_tag);
            bearIconImage = (ImageView) bearView.findViewById(R.id.iv_bear_ic);
            bearMusicView = bearView.findViewById(R.id.v_bear_music);
            bearBackView = bearView.findViewById(R.id.v_bear_back);
            lemonProgress = (CircleProgressBar) bearView.findViewById(R.id.pb_live_xin);
            lemonImage = (ImageView) bearView.findViewById(R.id.iv_lemon);
            lemonNumberText = (TextView) bearView.findViewById(R.id.tv_lemon_number);
            smallLoveTimeText = (TextView) bearView.findViewById(R.id.tv_small_love_time);
            loveAnimImage = (ImageView) bearView.findViewById(R.id.iv_love_anim);
            twoClickImage = (ImageView) bearView.findViewById(R.id.v_two_click);
            // The love image's drawable must be an AnimationDrawable, which message 1015 starts
            // when the bar is full.
            loveAnimDrawable = (AnimationDrawable) loveAnimImage.getDrawable();
            // The entries become one space-separated string, in the form the wave header takes
            // here.
            waveHeader.setWaves(TextUtils.join(" ", Arrays.asList(waveConfigs)));
            smallLoveWave = (MultiWaveHeader) bearView.findViewById(R.id.wh_small_love);
            lemonReady = false;
            lemonProgress.setColors(new int[]{Color.GREEN, Color.YELLOW});
            bigSmallView = bearView.findViewById(R.id.v_live_big_small);
            smallBigImage = (ImageView) bearView.findViewById(R.id.iv_small_big);
            Animation scale = AnimationUtils.loadAnimation(activity, R.anim.anim_love_big_small);
            if (scale != null) {
                smallBigImage.startAnimation(scale);
            }
            // Only the owner can open the topic editor, which receives the current tag and title.
            bearBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isRoomOwner(UserSession.getUid())) {
                        openIntent(new Intent(activity, LiveRoomTopicActivity.class).putExtra("nameTag", bearTagText.getText().toString()).putExtra("title", bearTitleText.getText().toString()));
                    }
                }
            });
            bearTitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isRoomOwner(UserSession.getUid())) {
                        openIntent(new Intent(activity, LiveRoomTopicActivity.class).putExtra("nameTag", bearTagText.getText().toString()).putExtra("title", bearTitleText.getText().toString()));
                    }
                }
            });
            bearMusicView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isActive && roomId != UserSession.getUid()) {
                        ToastUtils2.show2("请先上麦再设置背景音乐");
                    } else {
                        DialogFactory.showMusicDialog(activity).show();
                    }
                }
            });
            // Before the lemon is ripe, a tap shows a toast with the seconds left.
            lemonImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lemonReady) {
                        collectLemon();
                    } else {
                        ToastUtils2.show2("柠檬将在在" + lemonCountdown + "秒后成熟");
                    }
                }
            });
            // Only the owner or a seated user may use the love timer. While a countdown is running
            // a hint shows for 1 s; once it has ended, the tap sends the request.
            smallLoveTimeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRoomOwner(UserSession.getUid()) && !isActive) {
                        return;
                    }
                    if (smallLoveRemain > 0) {
                        twoClickImage.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                twoClickImage.setVisibility(View.GONE);
                            }
                        }, 1000);
                        return;
                    }
                    new AsyncLoadTask(activity, false) {
                        @Override
                        public Object doInBackground() {
                            return liveService.fetchCpClickState();
                        }

                        @Override
                        public void onResult(View indicator, Object data) {
                            // The waiting text appears only when the server accepts and
                            // liveService.cpClicked is false.
                            if ((Boolean) data && !liveService.cpClicked) {
                                bigSmallView.setVisibility(View.GONE);
                                smallLoveTimeText.setText("等待回应");
                            }
                        }
                    };
                }
            });
        }
        // Status 1 resets small-gift positions for the bear layout and starts the lemon loop; both
        // waves start empty.
        if (status == 1) {
            msgProcessor.resetSmallGiftPositions(1);
            uiHandler.sendEmptyMessage(6);
            bearMode = true;
            bearView.setVisibility(View.VISIBLE);
            waveHeader.setProgress(0.0F);
            smallLoveWave.setProgress(0.0F);
            // The anchor view fields now point at the bear layout copies, so updateAnchorInfo and
            // message 2009 draw into the visible layout.
            anchorHeadImage = (SimpleDraweeView) bearView.findViewById(R.id.iv_anchor_head);
            anchorHeadImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMicButtonClick();
                }
            });
            atvAnchorBusy = bearView.findViewById(R.id.v_anchor_busy);
            atvAnchorBusy.setVisibility(View.GONE);
            anchorVolumView = (LiveVolumView) bearView.findViewById(R.id.v_anchor_volum);
            anchorVolumView.setRange(48, 78);
            anchorNameText = (TextView) bearView.findViewById(R.id.tv_anchor_name);
            anchorGameImage = (ImageView) bearView.findViewById(R.id.iv_anchor_game);

            myDiceView = bearView.findViewById(R.id.v_my_dice);
            anchorGameImage1 = (ImageView) bearView.findViewById(R.id.iv_anchor_game_1);
            anchorGameImage2 = (ImageView) bearView.findViewById(R.id.iv_anchor_game_2);
            anchorGameImage3 = (ImageView) bearView.findViewById(R.id.iv_anchor_game_3);
            anchorInviteImage = (SimpleDraweeView) bearView.findViewById(R.id.iv_anchor_invite);

            // Seat 1's view slots are swapped to the bear layout; slots 1 and up keep the main
            // layout views.
            seatViews[0] = bearView.findViewById(R.id.v_seat_1);
            seatHeadImages[0] = (SimpleDraweeView) bearView.findViewById(R.id.iv_seat_head_1);
            seatInviteImages[0] = (SimpleDraweeView) bearView.findViewById(R.id.iv_seat_invite1);
            diceViews[0] = bearView.findViewById(R.id.v_dice_1);
            gameDigitImages[0] = (ImageView) bearView.findViewById(R.id.iv_game_1_1);
            gameDigitImages[1] = (ImageView) bearView.findViewById(R.id.iv_game_1_2);
            gameDigitImages[2] = (ImageView) bearView.findViewById(R.id.iv_game_1_3);
            seatNameTexts[0] = (TextView) bearView.findViewById(R.id.tv_seat_name_1);
            seatVolumViews[0] = (LiveVolumView) bearView.findViewById(R.id.v_mic_volum_1);
            seatStateViews[0] = bearView.findViewById(R.id.v_mic_state_1);
            seatGameImages[0] = (ImageView) bearView.findViewById(R.id.iv_game_1);
            seatPointTexts[0] = (TextView) bearView.findViewById(R.id.tv_seat_points_1);
            seatMaiTexts[0] = (TextView) bearView.findViewById(R.id.tv_mai_number1);
            goldViews[0] = bearView.findViewById(R.id.v_gold1);
            seatVolumViews[0].setRange(40, 78);
            ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_live_fun_seat);
            // Empty title and tag reset the bear header to the default topic look.
            setBearTitle("", "", 0);
            seatStateViews[0].setBackground(null);
        } else {
            // Switching back restores small-gift positions, hides the bear layout and rebinds the
            // anchor and seat-1 fields to the main layout.
            msgProcessor.initSmallGiftPositions();
            bearMode = false;
            bearView.setVisibility(View.GONE);
            anchorHeadImage = (SimpleDraweeView) findViewById(R.id.iv_anchor_head);
            anchorHeadImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMicButtonClick();
                }
            });
            atvAnchorBusy = findViewById(R.id.v_anchor_busy);
            atvAnchorBusy.setVisibility(View.GONE);
            anchorVolumView = (LiveVolumView) findViewById(R.id.v_anchor_volum);
            anchorVolumView.setRange(68, 88);
            anchorNameText = (TextView) findViewById(R.id.tv_anchor_name);
            anchorGameImage = (ImageView) findViewById(R.id.iv_anchor_game);

            myDiceView = findViewById(R.id.v_my_dice);
            anchorGameImage1 = (ImageView) findViewById(R.id.iv_anchor_game_1);
            anchorGameImage2 = (ImageView) findViewById(R.id.iv_anchor_game_2);
            anchorGameImage3 = (ImageView) findViewById(R.id.iv_anchor_game_3);
            anchorInviteImage = (SimpleDraweeView) findViewById(R.id.iv_anchor_invite);

            seatViews[0] = findViewById(R.id.v_seat_1);
            seatHeadImages[0] = (SimpleDraweeView) findViewById(R.id.iv_seat_head_1);
            seatInviteImages[0] = (SimpleDraweeView) findViewById(R.id.iv_seat_invite1);
            diceViews[0] = findViewById(R.id.v_dice_1);
            gameDigitImages[0] = (ImageView) findViewById(R.id.iv_game_1_1);
            gameDigitImages[1] = (ImageView) findViewById(R.id.iv_game_1_2);
            gameDigitImages[2] = (ImageView) findViewById(R.id.iv_game_1_3);
            seatNameTexts[0] = (TextView) findViewById(R.id.tv_seat_name_1);
            seatVolumViews[0] = (LiveVolumView) findViewById(R.id.v_mic_volum_1);
            seatStateViews[0] = findViewById(R.id.v_mic_state_1);
            seatGameImages[0] = (ImageView) findViewById(R.id.iv_game_1);
            seatPointTexts[0] = (TextView) findViewById(R.id.tv_seat_points_1);
            seatMaiTexts[0] = (TextView) findViewById(R.id.tv_mai_number1);
            goldViews[0] = findViewById(R.id.v_gold1);
            seatVolumViews[0].setRange(40, 78);

            // Seat 1's main views are redrawn as an empty seat (state 0) by refreshSeat.
            GiftUser emptySeat = new GiftUser(0);
            emptySeat.state = 0;
            refreshSeat(emptySeat);
        }
        // The anchor slot is filled with owner data in both layouts; the frame is shown only when
        // the owner has one.
        ImageUtils.loadDefaultAvatar(anchorHeadImage, roomInfo.ownerHead);
        if (TextUtils.isEmpty(roomInfo.ownerFrame)) {
            anchorInviteImage.setVisibility(View.GONE);
        } else {
            anchorInviteImage.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(anchorInviteImage, roomInfo.ownerFrame);
        }

        if (!TextUtils.isEmpty(roomInfo.ownerName))
            anchorNameText.setText(roomInfo.ownerName);
        // The fresh listeners are attached because the views they belong to were just rebound;
        // they repeat the owner and own-seat dice rules from bindViews.
        myDiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.getUid() == roomId) {
                    new AsyncLoadTask(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            return liveService.requestSeatSetting(6, 2);
                        }

                        @Override
                        public void onAfterShow(View indicator) {
                            gameBusy = false;
                        }

                        @Override
                        public void onResult(View indicator, Object data) {
                        }
                    };
                }
            }
        });
        diceViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMySeat() != null && getMySeat().index == 0) {
                    new AsyncLoadTask(activity, false, "开球中...") {
                        @Override
                        public Object doInBackground() {
                            return liveService.requestSeatSetting(6, 2);
                        }

                        @Override
                        public void onAfterShow(View indicator) {
                            gameBusy = false;
                        }

                        @Override
                        public void onResult(View indicator, Object data) {
                        }
                    };
                }
            }
        });
        seatHeadImages[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSeatClick(0);
            }
        });
    }

    /**
     * An empty tag shows the default background, tag text and icon. Otherwise tagBg 1 picks the
     * yellow background and any other value the red one, the icon is hidden, and the tag is shown.
     */
    private void setBearTitle(String title, String tag, int tagBg) {
        if (TextUtils.isEmpty(tag)) {
            bearBackView.setBackgroundResource(R.drawable.shape_live_fun_notice_bg);
            bearTagText.setText("话题");
            bearIconImage.setVisibility(View.VISIBLE);
        } else {
            if (tagBg == 1) {
                bearBackView.setBackgroundResource(R.drawable.shape_yellow_top_bottom_round10);
            } else {
                bearBackView.setBackgroundResource(R.drawable.shape_red_right_top_bottom_round10);
            }
            bearTagText.setText(tag);
            bearIconImage.setVisibility(View.GONE);
        }
        bearTitleText.setText(title);
    }

    /**
     * Asks the server to collect the lemon; only a true result resets the lemon to its first image
     * with zero progress and starts a new 180 s countdown.
     */
    private void collectLemon() {
        new AsyncLoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return liveService.requestCpClick();
            }

            @Override
            public void onResult(View indicator, Object data) {
                if ((Boolean) data) {
                    lemonImage.clearAnimation();
                    lemonReady = false;
                    lemonImage.setImageResource(R.drawable.ic_ning1);
                    lemonProgress.setProgress(0);
                    lemonCountdown = 180;
                    uiHandler.sendEmptyMessage(6);
                }
            }
        };
    }

    private void postEmptyTask() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Does nothing until the notice dialog has been built. An empty notice shows the no-notice
     * text; otherwise the notice is shown and made scrollable.
     */
    private void refreshNoticeText() {
        if (noticeText != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(roomInfo.notice)) {
                        noticeText.setText("暂无公告");
                    } else {
                        noticeText.setText(roomInfo.notice);
                        noticeText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    }
                }
            });
        }
    }

    /**
     * A null message only reloads the current rich image. Otherwise the image is stored in
     * roomInfo and, when showNum is above 0, the message is queued and processRichQueue is
     * started.
     */
    private synchronized void enqueueAnimation(ChatMessage2 info) {
        if (info == null) {
            ImageUtils.loadPlainImage(richImage, roomInfo.richImage);
            return;
        }
        roomInfo.richImage = info.pic;

        if (info.showNum > 0) {
            if (richQueue == null)
                richQueue = new ArrayList<>();
            richQueue.add(info);
            // Keeps only the newest: if two arrive while an effect plays, the first is removed and
            // only the second waits.
            if (richQueue.size() > 1) {
                richQueue.remove(0);
            }
            processRichQueue(0L);
        }
    }

    /**
     * Reconciles the user's own mic with a seat. While seated, a seat that isOccupied reports but
     * that is not in state 2 takes the user off the mic locally; otherwise busy and the mic follow
     * local state. When not seated, such a seat starts the mic.
     */
    private void checkMicState(GiftUser seat) {
        if (isActive) {
            if (seat.isOccupied()) {
                if (seat.state != 2) {
                    deactivateMic(false, seat.uid);
                } else {
                    // The seat's busy flag is made to match local mute and then synced.
                    if (seat.busy != isSelfMuted) {
                        seat.busy = isSelfMuted;
                        Logger.log(tag, "纠正忙碌状态 : " + isSelfMuted);
                        syncMicState();
                    }
                    // A forbidden mic is closed; otherwise the mic opens only when the user has
                    // not muted themselves.
                    if (seat.micForbidden) {
                        setCallMic(false, false);
                    } else if (!isSelfMuted) {
                        setCallMic(true, false);
                    }
                }
            }
        } else if (seat.isOccupied()) {
            // A seat that isOccupied reports while the user is not yet seated means the user was
            // seated by the server, so the mic is started.
            activateMic(seat);
        }
    }

    /**
     * Draws one seat from its data: dice first, then the avatar, name, frame, mic icon and score
     * according to state 0 (free), 1 (locked) or 2 (occupied).
     */
    private synchronized void refreshSeat(GiftUser seat) {
        // The dice view shows for game 6 values of at least 100, with real digits only for the
        // user's own seat.
        if (seat.gameId == 6L && seat.gameValue >= 100) {
            if (seat.index >= 0) {
                diceViews[seat.index].setVisibility(View.VISIBLE);
                if (seat.uid == UserSession.getUid()) {
                    liveService.setGameImage(seat.gameValue / 100, gameDigitImages[seat.index * 3]);
                    liveService.setGameImage((seat.gameValue % 100) / 10, gameDigitImages[seat.index * 3 + 1]);
                    liveService.setGameImage(seat.gameValue % 10, gameDigitImages[seat.index * 3 + 2]);
                } else {
                    liveService.setGameImage(0, gameDigitImages[seat.index * 3]);
                    liveService.setGameImage(0, gameDigitImages[seat.index * 3 + 1]);
                    liveService.setGameImage(0, gameDigitImages[seat.index * 3 + 2]);
                }
            }
        } else {
            diceViews[seat.index].setVisibility(View.GONE);
        }
        switch (seat.state) {
            case 0:
            case 1:
                ImageUtils.loadResource(seatHeadImages[seat.index], seat.state == 0 ? R.drawable.ic_live_fun_seat : R.drawable.ic_live_fun_seat_lock);
                seatNameTexts[seat.index].setText(seat.getNo() + "号麦");
                // In bear mode seat 1 shows no name.
                if (bearMode && seat.index == 0) {
                    seatNameTexts[0].setText("");
                }
                seatStateViews[seat.index].setBackground(null);
                seatPointTexts[seat.index].setText(String.valueOf(0));
                goldViews[seat.index].setVisibility(View.GONE);
                seatMaiTexts[seat.index].setBackgroundResource(R.drawable.shape_gray99_round5);
                // Seat 8 outside host mode gets its own idle animation and image; the lock image
                // still applies when locked.
                if (seat.getNo() == 8 && !roomInfo.hostMode) {
                    animBit8Image.setImageResource(R.drawable.anim_wheat2_head_n);
                    ((AnimationDrawable) animBit8Image.getDrawable()).start();
                    ImageUtils.loadResource(seatHeadImages[seat.index], seat.state == 0 ? R.drawable.ic_live_fun_seat8 : R.drawable.ic_live_fun_seat_lock);
                }
                seatInviteImages[seat.index].setVisibility(View.GONE);
                seatMaiTexts[seat.index].setVisibility(View.GONE);
                break;
            // An occupied seat shows gold only with a score above zero.
            case 2:
                if (seat.score > 0) {
                    goldViews[seat.index].setVisibility(View.VISIBLE);
                } else {
                    goldViews[seat.index].setVisibility(View.GONE);
                }
                ImageUtils.loadDefaultAvatar(seatHeadImages[seat.index], seat.head);
                seatNameTexts[seat.index].setText(seat.name);
                if (TextUtils.isEmpty(seat.frame)) {
                    seatInviteImages[seat.index].setVisibility(View.GONE);
                } else {
                    seatInviteImages[seat.index].setVisibility(View.VISIBLE);
                    // The frame url is kept in the view's tag so the same frame is not loaded
                    // again on every refresh.
                    if (seatInviteImages[seat.index].getTag() == null || !seatInviteImages[seat.index].getTag().equals(seat.frame)) {
                        seatInviteImages[seat.index].setTag(seat.frame);
                        ImageUtils.loadImage(seatInviteImages[seat.index], seat.frame);
                    }
                }
                if (seat.gender == 1) {
                    seatMaiTexts[seat.index].setBackgroundResource(R.drawable.shape_blue_bian_round5);
                } else {
                    seatMaiTexts[seat.index].setBackgroundResource(R.drawable.shape_red_bian_round50);
                }
                // The seat-number label stays hidden in bear mode.
                if (!bearMode) {
                    seatMaiTexts[seat.index].setVisibility(View.VISIBLE);
                }
                setMicBackground(seatStateViews[seat.index], seat.busy, seat.micForbidden);
                // Scores of 1000 or more are shortened: 1500 gives 1.50k and 25000 gives 2.50w;
                // the k form is computed first and then replaced when the score reaches 10000.
                if (seat.score >= 1000) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String thousands = decimalFormat.format(seat.score / 1000.0F) + "k";
                    String text = seat.score >= 10000 ? decimalFormat.format(seat.score / 10000.0F) + "w" : thousands;
                    seatPointTexts[seat.index].setText(text);
                } else {
                    seatPointTexts[seat.index].setText(String.valueOf(seat.score));
                }

                if (seat.getNo() == 8 && !roomInfo.hostMode) {
                    animBit8Image.setImageResource(R.drawable.anim_wheat2_head_s);
                    ((AnimationDrawable) animBit8Image.getDrawable()).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a seated user outside owner mic mode has the switch, so its image follows isSelfMuted
     * only then.
     */
    @Override
    protected void updateMuteIcon() {
        if (!isMicMode && isActive) {
            if (isSelfMuted) {
                switchVolumeImage.setImageResource(R.drawable.ic_live_mai_no);
            } else {
                switchVolumeImage.setImageResource(R.drawable.ic_live_mai_yes);
            }
        }
    }

    /**
     * The anchor meter follows the host in host mode and the owner otherwise; each seat meter
     * follows that seat's uid.
     */
    @Override
    protected void updateVolumes() {
        if (roomInfo.hostMode) {
            updateVolume(anchorVolumView, roomInfo.hostUid);
        } else {
            updateVolume(anchorVolumView, roomInfo.ownerUid);
        }

        for (int i = 0; i < seatCount; i++) {
            updateVolume(seatVolumViews[i], roomInfo.seats[i].uid);
        }
    }

    /**
     * Shows roomInfo's banner list through bannerManager whenever it has entries.
     */
    private synchronized void updateBanner(ChatMessage2 info) {
        int bannerId = info == null ? roomInfo.bannerId : info.bannerId;
        if (roomInfo.banners != null && roomInfo.banners.size() > 0) {
            bannerManager.showLiveBanners(roomInfo.banners);
        }
    }

    /**
     * Start or tick of the gift-hit countdown. Pending ticks are removed first so only one chain
     * runs. startCountdown(5) shows 5s and the progress, ticks through 4s to 1s, and hides at 0,
     * so the body stays about five seconds.
     */
    private synchronized void startCountdown(int start) {
        uiHandler.removeMessages(5);
        if (start == -1) {
            countdownSeconds--;
        } else {
            countdownSeconds = start;
        }
        if (countdownSeconds > 0) {
            giftHitText.setText(countdownSeconds + "s");
            // Progress and the body start only on a fresh start above zero, not on ticks.
            if (start > 0) {
                giftHitProgress.start();
                giftHitBodyView.setVisibility(View.VISIBLE);
            }
            uiHandler.sendEmptyMessageDelayed(5, 1000);
        } else {
            giftHitProgress.stop();
            giftHitBodyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills in seat numbers for a chat or gift message: the owner counts as 0, a seated user as
     * their seat number.
     */
    @Override
    public boolean acceptMessage(ChatMessage2 info) {
        if (isRoomOwner(info.toUid)) {
            info.toSeatNo = 0;
        } else {
            GiftUser seat = findSeat(info.toUid);
            // A recipient who is neither the owner nor seated makes the message rejected.
            if (seat == null) return false;
            info.toSeatNo = seat.getNo();
        }
        if (isRoomOwner(info.uid)) {
            info.fromSeatNo = 0;
        } else {
            // A sender who is neither the owner nor seated is marked -1, and the message is still
            // accepted.
            GiftUser seat = findSeat(info.uid);
            if (seat != null) {
                info.fromSeatNo = seat.getNo();
            } else {
                info.fromSeatNo = -1;
            }
        }
        return true;
    }

    /**
     * Opens or closes the mic through LiveSdk and updates the busy overlay and mute icon only on
     * success; each outcome shows its own toast.
     */
    @Override
    protected void onSpeakerChanged(boolean open) {
        if (open) {
            if (LiveSdk.openMic()) {
                micOn = true;
                atvAnchorBusy.setVisibility(View.GONE);
                updateMuteIcon();
                ToastUtils2.show2("已打开麦克风");
            } else {
                ToastUtils2.show2("打开麦克风失败");
            }
        } else if (LiveSdk.closeMic()) {
            micOn = false;
            atvAnchorBusy.setVisibility(View.VISIBLE);
            updateMuteIcon();
            ToastUtils2.show2("已关闭麦克风");
            // Closing the mic also pauses background music if it is playing; XOR with true flips
            // isPlaying from true to false.
            if (MusicState.currentMusic != null && MusicState.isPlaying) {
                MusicState.isPlaying ^= true;
                LiveAudioManager.pauseMixing();
            }
        } else {
            ToastUtils2.show2("关闭麦克风失败");
        }
    }

    /**
     * Starts the user's seated mic: shows the mute switch, records the seat number and mute flag,
     * and calls in with the seat uid.
     */
    private void activateMic(GiftUser seat) {
        switchVolumeView.setVisibility(View.VISIBLE);
        isActive = true;
        mySeatNo = seat.getNo();
        isSelfMuted = seat.busy;
        LiveSdk.callIn(seat.uid);
        // The mic opens at once only when the user is neither muted nor forbidden; otherwise it is
        // closed after 200 ms.
        if (!isSelfMuted && !seat.micForbidden) {
            setCallMic(!isSelfMuted && !seat.micForbidden, true);
            showMicGuide();
        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCallMic(false, true);
                }
            }, 200);
        }
        // Starts the mic-state poll, with a 10 s first delay when no server delay is known yet.
        if (lastAction <= 0L) {
            lastAction = 10000L;
        }
        uiHandler.sendEmptyMessageDelayed(3, lastAction);
        Logger.log(tag, "启动我的连麦状态更新");
    }

    /**
     * Leaves the seat. isActive is cleared at once, so repeated calls do nothing and the mic poll
     * stops at its next check. With api true the server is asked first; with false only local
     * state is reset.
     */
    private synchronized void deactivateMic(boolean api, final long uid) {
        if (isActive) {
            isActive = false;
            // The previous seat number is kept so a failed request can restore it.
            final int prevSeatNo = mySeatNo;
            mySeatNo = -100;
            if (api) {
                showLoading(null, "正在下麦...", false);
                TaskRunner.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on TaskRunner; the seat views, audio and mute flag are reset on the
                        // main thread only after the server accepts.
                        if (liveService.requestSeatAction(0L, 2, 0, 0)) {
                            // If the room disconnected during the call, nothing is redrawn and the
                            // progress stays as it is.
                            if (!isConnected()) return;
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        switchVolumeView.setVisibility(View.GONE);
                                        LiveAudioManager.stopMixing();
                                        isSelfMuted = false;
                                        setCallMic(false, true);
                                        LiveSdk.callOut(uid);
                                        ToastUtils2.show2("已下麦");
                                        GiftUser seat = getMySeat();
                                        if (seat != null) {
                                            seat.reset();
                                            refreshSeat(seat);
                                        }
                                        updateMuteIcon();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            activity.dismissProgress();
                        } else {
                            // On failure the user stays seated with the previous seat number, and
                            // a failure toast is shown.
                            isActive = true;
                            mySeatNo = prevSeatNo;
                            ToastUtils2.show2("下麦失败");
                            finishLoading();
                        }
                    }
                });
            } else {
                // Local path: same reset as the server path, without a request.
                switchVolumeView.setVisibility(View.GONE);
                LiveAudioManager.stopMixing();
                isSelfMuted = false;
                setCallMic(false, true);
                LiveSdk.callOut(uid);
                ToastUtils2.show2("已下麦");
                GiftUser seat = getMySeat();
                if (seat != null) {
                    seat.reset();
                    refreshSeat(seat);
                }
                updateMuteIcon();
            }
        }
    }

    /**
     * Returns the first seat for which isOccupied is true, in seat order, or null when none is or
     * roomInfo.seats cannot be read.
     */
    public GiftUser getMySeat() {
        try {
            for (GiftUser seat : roomInfo.seats) {
                if (seat.isOccupied()) {
                    return seat;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Heartbeat chain: after interval seconds the next interval is fetched off the main thread and
     * the method calls itself again.
     */
    @Override
    protected void onSeatStateChanged(final int interval) {
        try {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int newInterval = liveService.fetchHeartbeatInterval(roomId);
                                // The server's interval is never used below 10 s: 4 becomes 10, 30
                                // stays 30.
                                int next = newInterval < 10 ? 10 : newInterval;
                                onSeatStateChanged(next);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed fetch retries with the same interval.
                                onSeatStateChanged(interval);
                            }
                        }
                    });
                }
            }, interval * 1000);
            Logger.log(tag, "heartbeat " + interval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the seat-1 restriction; the menus pass 1, 2 or 3 for the boys only, girls only and
     * friends only options. The role is sent as both the first and third argument with action 14.
     */
    public void setSeatRole(final int seatRole) {
        new AsyncLoadTask(activity, "设置中...") {
            @Override
            public Object doInBackground() {
                return liveService.changeSeat((long) seatRole, 14, (long) seatRole);
            }

            @Override
            public void onResult(View v, Object data) {
                if ((Boolean) data) {
                    ToastUtils2.show2("操作成功");
                }
            }
        };
    }

    /**
     * Seat or user menu. With a seat, the options depend on its state (0 free, 1 locked, 2
     * occupied), isMicMode, manager rights and bear mode. With only a message, the menu targets
     * the message's sender. The second argument of changeSeat picks the action, as the labels
     * show: 5 lock, 6 unlock, 3 and 4 forbid or allow the mic, 9 clear the score, 2 remove from
     * the seat, 7 kick, 10 and 11 grant or remove manager, 12 pull onto a seat.
     */
    @Override
    protected void onSeatUpdate(final GiftUser seat, final ChatMessage2 info) {
        // A seat menu opens when a seat is given; a message alone opens the sender menu further
        // down.
        if (seat != null) {
            // Free seat: the owner may lock it (and in bear mode set a restriction), a manager
            // outside bear mode may lock it or take it, official staff are refused, and anyone
            // else takes the seat at once.
            if (seat.state == 0) {
                if (isMicMode) {
                    if (bearMode) {
                        // A restricted seat 1 in bear mode offers unlock in place of lock; options
                        // 1 to 3 set the restriction through setSeatRole.
                        if (bearSeatLimited) {
                            DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("解锁麦位", "仅男生", "仅女生", "仅好友"), new ChatActionCallback() {
                                @Override
                                public void onSelect(int group, int option) {
                                    switch (option) {
                                        case 0:
                                            new AsyncLoadTask(activity, "正在取消锁麦...") {
                                                @Override
                                                public Object doInBackground() {
                                                    return liveService.changeSeat(0L, 6, seat.getNo());
                                                }

                                                @Override
                                                public void onResult(View indicator, Object data) {
                                                    if ((Boolean) data) {
                                                        ToastUtils2.show2("操作成功");
                                                    }
                                                }
                                            };
                                            break;
                                        case 1:
                                            setSeatRole(1);
                                            break;
                                        case 2:
                                            setSeatRole(2);
                                            break;
                                        case 3:
                                            setSeatRole(3);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        } else {
                            DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("锁麦", "仅男生", "仅女生", "仅好友"), new ChatActionCallback() {
                                @Override
                                public void onSelect(int group, int option) {
                                    switch (option) {
                                        case 0:
                                            new AsyncLoadTask(activity, "正在锁麦...") {
                                                @Override
                                                public Object doInBackground() {
                                                    return liveService.changeSeat(0L, 5, seat.getNo());
                                                }

                                                @Override
                                                public void onResult(View indicator, Object data) {
                                                    if ((Boolean) data) {
                                                        ToastUtils2.show2("操作成功");
                                                    }
                                                }
                                            };
                                            break;
                                        case 1:
                                            setSeatRole(1);
                                            break;
                                        case 2:
                                            setSeatRole(2);
                                            break;
                                        case 3:
                                            setSeatRole(3);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("锁麦"), new ChatActionCallback() {
                            @Override
                            public void onSelect(int group, int option) {
                                new AsyncLoadTask(activity, "正在锁麦...") {
                                    @Override
                                    public Object doInBackground() {
                                        return liveService.changeSeat(0L, 5, seat.getNo());
                                    }

                                    @Override
                                    public void onResult(View indicator, Object data) {
                                        if ((Boolean) data) {
                                            ToastUtils2.show2("操作成功");
                                        }
                                    }
                                };
                            }
                        });
                    }
                } else if (isRoomManager() && !bearMode) {
                    // Managers lock through requestSeatSwap, since they are not in owner mic mode;
                    // taking the seat goes through requestSeatAction with action 1.
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("锁麦", "上麦"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            switch (option) {
                                case 0:
                                    new AsyncLoadTask(activity, "正在锁麦...") {
                                        @Override
                                        public Object doInBackground() {
                                            return liveService.requestSeatSwap(0L, 5, seat.getNo());
                                        }

                                        @Override
                                        public void onResult(View indicator, Object data) {
                                            if ((Boolean) data) {
                                                ToastUtils2.show2("操作成功");
                                            }
                                        }
                                    };
                                    break;
                                case 1:
                                    new AsyncLoadTask(activity, "正在上麦...") {
                                        @Override
                                        public Object doInBackground() {
                                            return liveService.requestSeatAction(0L, 1, 0, seat.getNo());
                                        }

                                        @Override
                                        public void onResult(View indicator, Object data) {
                                        }
                                    };
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else if (isOfficialStaff()) {
                    // Official staff cannot take a seat.
                    ToastUtils2.show2("官方人员禁止上麦");
                } else {
                    // An ordinary user takes the seat at once; the result is applied when the seat
                    // update message arrives.
                    new AsyncLoadTask(activity, "正在上麦...") {
                        @Override
                        public Object doInBackground() {
                            return liveService.requestSeatAction(0L, 1, 0, seat.getNo());
                        }

                        @Override
                        public void onResult(View indicator, Object data) {
                        }
                    };
                }
            } else if (seat.state == 1) {
                // Locked seat: users who are not the owner and lack manager rights, or who are in
                // bear mode, only get the locked toast.
                if (!isMicMode && (!isRoomManager() || bearMode)) {
                    ToastUtils2.show2("麦位已锁");
                } else if (bearMode) {
                    // The owner in bear mode unlocks or sets a restriction; outside bear mode the
                    // unlock goes through changeSeat for the owner and requestSeatSwap for a
                    // manager.
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("解锁麦位", "仅男生", "仅女生", "仅好友"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            switch (option) {
                                case 0:
                                    new AsyncLoadTask(activity, "正在取消锁麦...") {
                                        @Override
                                        public Object doInBackground() {
                                            return liveService.changeSeat(0L, 6, seat.getNo());
                                        }

                                        @Override
                                        public void onResult(View indicator, Object data) {
                                            if ((Boolean) data) {
                                                ToastUtils2.show2("操作成功");
                                            }
                                        }
                                    };
                                    break;
                                case 1:
                                    setSeatRole(1);
                                    break;
                                case 2:
                                    setSeatRole(2);
                                    break;
                                case 3:
                                    setSeatRole(3);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("取消锁麦"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            new AsyncLoadTask(activity, "正在取消锁麦...") {
                                @Override
                                public Object doInBackground() {
                                    // changeSeat is used when isMicMode (the owner) and
                                    // requestSeatSwap otherwise; every seat action in this
                                    // method keeps that split.
                                    if (isMicMode) {
                                        return liveService.changeSeat(0L, 6, seat.getNo());
                                    }
                                    return liveService.requestSeatSwap(0L, 6, seat.getNo());
                                }

                                @Override
                                public void onResult(View indicator, Object data) {
                                    if ((Boolean) data) {
                                        ToastUtils2.show2("操作成功");
                                    }
                                }
                            };
                        }
                    });
                }
            } else if (seat.state == 2) {
                // Own seat: the single option leaves through the server path of deactivateMic.
                if (seat.uid == UserSession.getUid()) {
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("下麦"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            if (option == 0) {
                                deactivateMic(true, seat.uid);
                            }
                        }
                    });
                } else if (isOfficialStaff()) {
                    // Official staff get moderation options: card, warning, ban, platform mute and
                    // lifting the platform mute.
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("资料卡", "警告", "封号", "全平台禁言", "解除全平台禁言"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            switch (option) {
                                case 0:
                                    showUserCard(seat.uid);
                                    break;
                                case 1:
                                    showAdminActionDialog(0, seat.uid, "请输入弹窗警告的内容", false, "发送", 1, false);
                                    break;
                                case 2:
                                    showAdminActionDialog(1, seat.uid, "请输入封账号的原因", false, "封号", 2, true);
                                    break;
                                case 3:
                                    showAdminActionDialog(5, seat.uid, "如有其它原因请填写", false, "确认", 4, false);
                                    break;
                                case 4:
                                    TaskRunner.executeTimed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Lifting the platform mute is sent as sendGift with
                                            // arguments 5, an empty string and -2, on a background
                                            // thread.
                                            if (liveService.sendGift(seat.uid, 5, "", -2)) {
                                                ToastUtils2.show2("解除成功");
                                            }
                                            finishLoading();
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else if (!isMicMode && (!isRoomManager() || bearMode)) {
                    // Users without owner or manager rights, or in bear mode, only see the user
                    // card.
                    showUserCard(seat.uid);
                } else {
                    // Option positions are fixed: gift, profile, forbid or allow the mic (chosen
                    // by micForbidden), clear score, remove from seat, kick. The two manager
                    // options are added as 6 and 7.
                    List<String> options = new ArrayList<>(Arrays.asList("送礼", "资料", seat.micForbidden ? "取消禁麦" : "禁麦", "计分清零", "下麦", "踢出房间"));
                    // Only the owner outside bear mode can grant or remove manager rights.
                    if (isMicMode && !bearMode) {
                        options.add("设置" + managerTitle);
                        options.add("取消" + managerTitle);
                    }
                    DialogFactory.showSelectDialogAndShow(activity, options, new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            switch (option) {
                                case 0:
                                    onChatUserClick(seat.uid, seat.name, seat.uid);
                                    break;
                                case 1:
                                    showUserCard(seat.uid);
                                    break;
                                case 2:
                                    new AsyncLoadTask(activity, "正在操作...") {
                                        @Override
                                        public Object doInBackground() {
                                            if (isMicMode) {
                                                return liveService.changeSeat(seat.uid, seat.micForbidden ? 4 : 3, 0L);
                                            }
                                            return liveService.requestSeatSwap(seat.uid, seat.micForbidden ? 4 : 3, 0L);
                                        }

                                        @Override
                                        public void onResult(View indicator, Object data) {
                                            if ((Boolean) data) {
                                                ToastUtils2.show2("操作成功");
                                            }
                                        }
                                    };
                                    break;
                                case 3:
                                    new AsyncLoadTask(activity, "正在清零...") {
                                        @Override
                                        public Object doInBackground() {
                                            if (isMicMode) {
                                                return liveService.changeSeat(seat.uid, 9, 0L);
                                            }
                                            return liveService.requestSeatSwap(seat.uid, 9, 0L);
                                        }

                                        @Override
                                        public void onResult(View indicator, Object data) {
                                            if ((Boolean) data) {
                                                ToastUtils2.show2("操作成功");
                                            }
                                        }
                                    };
                                    break;
                                case 4:
                                    new PromptDialog(activity, true, null, buildColoredText("确定将", seat.name, "请离麦位？"), "取消", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new AsyncLoadTask(activity, "正在操作...") {
                                                @Override
                                                public Object doInBackground() {
                                                    if (isMicMode) {
                                                        return liveService.changeSeat(seat.uid, 2, 0L);
                                                    }
                                                    return liveService.requestSeatSwap(seat.uid, 2, 0L);
                                                }

                                                @Override
                                                public void onResult(View indicator, Object data) {
                                                    if ((Boolean) data) {
                                                        // On success the seat is reset locally; the server's
                                                        // seat update redraws it.
                                                        seat.reset();
                                                        ToastUtils2.show2("已请离");
                                                    }
                                                }
                                            };
                                        }
                                    }, true).show();
                                    break;
                                case 5:
                                    new PromptDialog(activity, true, null, buildColoredText("确定将", seat.name, "踢出？踢出后此用户将无法进入房间"), "取消", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new AsyncLoadTask(activity, "正在操作...") {
                                                @Override
                                                public Object doInBackground() {
                                                    if (isMicMode) {
                                                        return liveService.changeSeat(seat.uid, 7, 0L);
                                                    }
                                                    return liveService.requestSeatSwap(seat.uid, 7, 0L);
                                                }

                                                @Override
                                                public void onResult(View indicator, Object data) {
                                                    if ((Boolean) data) {
                                                        seat.reset();
                                                        ToastUtils2.show2("已踢出");
                                                    }
                                                }
                                            };
                                        }
                                    }, true).show();
                                    break;
                                case 6:
                                    new PromptDialog(activity, true, null, buildColoredText("是否将", seat.name, "设置成" + managerTitle + "？"), "取消", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new AsyncLoadTask(activity, "正在操作...") {
                                                @Override
                                                public Object doInBackground() {
                                                    return liveService.changeSeat(seat.uid, 10, 0L);
                                                }

                                                @Override
                                                public void onResult(View indicator, Object data) {
                                                    if ((Boolean) data) {
                                                        ToastUtils2.show2("操作成功");
                                                    }
                                                }
                                            };
                                        }
                                    }, true).show();
                                    break;
                                case 7:
                                    new PromptDialog(activity, true, null, buildColoredText("是否取消", seat.name, "的" + managerTitle + "权限？"), "取消", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new AsyncLoadTask(activity, "正在操作...") {
                                                @Override
                                                public Object doInBackground() {
                                                    return liveService.changeSeat(seat.uid, 11, 0L);
                                                }

                                                @Override
                                                public void onResult(View indicator, Object data) {
                                                    if ((Boolean) data) {
                                                        ToastUtils2.show2("操作成功");
                                                    }
                                                }
                                            };
                                        }
                                    }, true).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
            return;
        }
        // Sender menu for a chat message; it is used only when no seat was given.
        if (info != null) {
            // Users without rights, or in bear mode, see only the card, or the staff moderation
            // options when they are official staff.
            if (!isMicMode && (!isRoomManager() || bearMode)) {
                if (isOfficialStaff()) {
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("资料卡", "封号", "全平台禁言", "解除全平台禁言"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            switch (option) {
                                case 0:
                                    showUserCard(info.uid);
                                    break;
                                case 1:
                                    showAdminActionDialog(1, info.uid, "请输入封账号的原因", false, "封号", 2, true);
                                    break;
                                case 2:
                                    showAdminActionDialog(5, info.uid, "如有其它原因请填写", false, "确认", 4, false);
                                    break;
                                case 3:
                                    TaskRunner.executeTimed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (liveService.sendGift(info.uid, 5, "", -2)) {
                                                ToastUtils2.show2("解除成功");
                                            }
                                            finishLoading();
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    showUserCard(info.uid);
                }
            } else {
                // Managers and the owner get profile, pull onto a seat and kick, plus the two
                // manager options for the owner outside bear mode.
                List<String> options = new ArrayList<>(Arrays.asList("资料", "抱TA上麦", "踢出房间"));
                if (isMicMode && !bearMode) {
                    options.add("设置" + managerTitle);
                    options.add("取消" + managerTitle);
                }
                DialogFactory.showSelectDialogAndShow(activity, options, new ChatActionCallback() {
                    @Override
                    public void onSelect(int group, int option) {
                        switch (option) {
                            case 0:
                                showUserCard(info.uid);
                                break;
                            case 1:
                                // The owner cannot be pulled onto a seat.
                                if (info.uid == liveService.ownerUid) {
                                    ToastUtils2.show2("房主已经在麦上");
                                    return;
                                }
                                new AsyncLoadTask(activity, "正在操作...") {
                                    @Override
                                    public Object doInBackground() {
                                        if (isMicMode) {
                                            return liveService.changeSeat(info.uid, 12, 0L);
                                        }
                                        return liveService.requestSeatSwap(info.uid, 12, 0L);
                                    }

                                    @Override
                                    public void onResult(View indicator, Object data) {
                                        if ((Boolean) data) {
                                            ToastUtils2.show2("操作成功");
                                        }
                                    }
                                };
                                break;
                            case 2:
                                new PromptDialog(activity, true, null, buildColoredText("确定将", info.nickname, "踢出？踢出后此用户将无法进入房间"), "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new AsyncLoadTask(activity, "正在踢出房间...") {
                                            @Override
                                            public Object doInBackground() {
                                                if (isMicMode) {
                                                    return liveService.changeSeat(info.uid, 7, 0L);
                                                }
                                                return liveService.requestSeatSwap(info.uid, 7, 0L);
                                            }

                                            @Override
                                            public void onResult(View indicator, Object data) {
                                                if ((Boolean) data) {
                                                    ToastUtils2.show2("操作成功");
                                                }
                                            }
                                        };
                                    }
                                }, true).show();
                                break;
                            case 3:
                                new PromptDialog(activity, true, null, buildColoredText("是否将", info.nickname, "设置成" + managerTitle + "？"), "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new AsyncLoadTask(activity, "正在操作...") {
                                            @Override
                                            public Object doInBackground() {
                                                return liveService.changeSeat(info.uid, 10, 0L);
                                            }

                                            @Override
                                            public void onResult(View indicator, Object data) {
                                                if ((Boolean) data) {
                                                    ToastUtils2.show2("操作成功");
                                                }
                                            }
                                        };
                                    }
                                }, true).show();
                                break;
                            case 4:
                                new PromptDialog(activity, true, null, buildColoredText("是否取消", info.nickname, "的" + managerTitle + "权限？"), "取消", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new AsyncLoadTask(activity, "正在操作...") {
                                            @Override
                                            public Object doInBackground() {
                                                return liveService.changeSeat(info.uid, 11, 0L);
                                            }

                                            @Override
                                            public void onResult(View indicator, Object data) {
                                                if ((Boolean) data) {
                                                    ToastUtils2.show2("操作成功");
                                                }
                                            }
                                        };
                                    }
                                }, true).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the gift panel for uid. The shared target lists in DialogFactory are refilled from
     * seatUsers on each open, and select-all is reset. An existing panel is shown at once while
     * the list is fetched again. The panel's send listener keeps the uid it was created with;
     * later calls change only its target, through setUsers.
     */
    @Override
    protected synchronized void onChatUserClick(final long uid, String nickname, final long location) {
        // Select-all is reset on each open so a previous choice does not carry over to the next
        // send.
        sendToAllSeats = false;
        // Both shared lists are reset each time; itemList gets every anchor and seat entry from
        // seatUsers.
        if (DialogFactory.itemList != null) {
            DialogFactory.itemList.clear();
        } else {
            DialogFactory.itemList = new ArrayList<>();
        }
        DialogFactory.itemList.addAll(seatUsers);
        if (DialogFactory.itemArrayList != null) {
            DialogFactory.itemArrayList.clear();
        }
        DialogFactory.itemArrayList = new ArrayList<>();
        // An existing panel opens at once on the cached list and is pointed at the new target; the
        // first cached gift is selected.
        if (giftDialog != null) {
            giftDialog.show();
            giftDialog.setUsers(location);
            if (cacheLoader != null && cacheLoader.size() > 0) {
                giftDialog.selectGift(cacheLoader.get(0));
            }
            // Refreshes the copper-gift tab and gold on the already built panel.
            loadGiftList();
        }

        // The gift list is fetched again either way; when no panel exists yet it is built, shown
        // and aimed at location here.
        new AsyncLoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return liveService.fetchGiftList(0);
            }

            @Override
            public void onResult(View indicator, Object data) {
                cacheLoader = (ListResult) data;
                if (cacheLoader == null) {
                    ToastUtils2.show2("未获取礼物列表");
                    return;
                }
                // The first build fixes this call's uid inside onSend; later calls only reach
                // setUsers.
                if (giftDialog == null) {
                    giftDialog = new GiftPanel2(activity, true, R.layout.dialog_live_giftlist, cacheLoader, new GiftPanel2.GiftListener() {
                        @Override
                        public void onSend(GiftItem gift, int position, String groupName, int quantity) {
                            giftDialog.cancel();
                            if (sendToAllSeats) {
                                onGiftSelected(new GiftSendRequest(uid, gift, quantity, true, groupName), position);
                            } else {
                                onGiftSelected(new GiftSendRequest(uid, gift, quantity, false, groupName), position);
                            }
                        }

                        @Override
                        public void onSelectAllChanged(boolean selected) {
                            sendToAllSeats = selected;
                        }

                        @Override
                        public void onMoreClick() {
                            giftDialog.cancel();
                            showTreasureBox();
                        }
                    });
                    giftDialog.setBottomStyle();
                    giftDialog.show();
                    giftDialog.setUsers(location);
                    loadGiftList();
                } else if (cacheLoader != null && cacheLoader.size() > 0 && liveService.isUpdate) {
                    giftDialog.setGifts(cacheLoader);
                }
                // After every successful load the first gift is selected again.
                if (cacheLoader != null && cacheLoader.size() > 0) {
                    giftDialog.selectGift(cacheLoader.get(0));
                }
            }
        };
    }

    /**
     * Fetches list 1 and hands it to the panel as copper gifts, then refreshes the gold shown; it
     * expects giftDialog to exist already.
     */
    public void loadGiftList() {
        new AsyncLoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return liveService.fetchGiftList(1);
            }

            @Override
            public void onResult(View indicator, Object data) {
                ListResult gifts = (ListResult) data;
                giftDialog.setCopperGifts(gifts);
                giftDialog.refreshGold();
            }
        };
    }

    /**
     * Plays one big effect at a time from effectMessages. The compareAndSet lets only one caller
     * through; the flag is released here only on an empty queue or an exception, and otherwise by
     * resetRecvQueue once the effect completes.
     */
    @Override
    protected void pumpRecvQueue() {
        try {
            if (queueBusy.compareAndSet(false, true)) {
                if (effectMessages.size() == 0) {
                    queueBusy.set(false);
                    return;
                }
                // The message is removed before the acceptingMessages check, so while messages are
                // refused the queue is emptied one message per call.
                ChatMessage2 info = effectMessages.remove(0);
                if (!acceptingMessages) {
                    resetRecvQueue(true);
                    return;
                }

                // The completion callback calls resetRecvQueue(true) so the next effect can start.
                msgProcessor.showBigEffect(info, new EffectCallback() {
                    @Override
                    public void onComplete(boolean executed) {
                        resetRecvQueue(true);
                    }
                });

                // A visible gift-hit countdown is dismissed when a big effect starts.
                if (giftHitBodyView.getVisibility() == View.VISIBLE) {
                    startCountdown(0);
                }
            }
        } catch (Exception e) {
            // Any exception releases the flag so the queue does not stay blocked.
            try {
                queueBusy.set(false);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Plays queued rich effects one after another. uid is the sender of the effect that just
     * finished (0 at the start), and a message from that same sender is skipped.
     */
    private void processRichQueue(long uid) {
        if (richQueue == null || richQueue.size() == 0) {
            richAnimating = false;
            return;
        }
        // Returns while an effect is playing; the running effect's callback picks up the next one.
        if (richAnimating)
            return;
        richAnimating = true;

        try {
            final ChatMessage2 info = richQueue.remove(0);
            // A second message in a row from the same sender is dropped and the next in the queue
            // is tried.
            if (info.uid == uid) {
                richAnimating = false;
                processRichQueue(info.uid);
                return;
            }
            msgProcessor.showRichEffect(info, richBodyView, richImage, new EffectCallback() {
                @Override
                public void onComplete(boolean executed) {
                    richAnimating = false;
                    processRichQueue(info.uid);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            richAnimating = false;
        }
    }

    /**
     * Plays an expression for the anchor (order 0) or for a seat (order 1 to 8, seat index order -
     * 1); orders outside 0 to 8 are ignored.
     */
    private void handleEffect(OrderResult expression) {
        if (!isConnected()) return;
        if (expression == null) return;
        if (expression.order < 0 || expression.order > 8) return;
        try {
            if (expression.order == 0) {
                msgProcessor.showExpressionFrames(expression, anchorGameImage);
            } else if (roomInfo.seats[expression.order - 1].state == 2) {
                // A seat plays it only when occupied (state 2).
                msgProcessor.showExpressionFrames(expression, seatGameImages[expression.order - 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the rich-user card and shows it in a new dialog each time.
     */
    private void showRichDialog() {
        new AsyncLoadTask(activity) {
            @Override
            public Object doInBackground() {
                return liveService.fetchRoomExtraInfo();
            }

            @Override
            public void onResult(View indicator, Object data) {
                UserInfo3 userCard = (UserInfo3) data;
                BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_live_fun_rich);
                dialog.setFullWidth();
                TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
                TextView tvGold = (TextView) dialog.findViewById(R.id.tv_gold);
                // An invalid card shows the placeholder name and hides the gold line; the
                // description is shown in both cases.
                if (userCard.isValid()) {
                    ImageUtils.loadDefaultAvatar((SimpleDraweeView) dialog.findViewById(R.id.iv_head), userCard.head);
                    tvName.setText(userCard.name);
                    tvGold.setText("今日贡献: " + userCard.gold + "金币");
                    tvGold.setVisibility(View.VISIBLE);
                } else {
                    tvName.setText("虚位以待");
                    tvGold.setVisibility(View.GONE);
                }
                ((TextView) dialog.findViewById(R.id.tv_des)).setText(userCard.des);
                dialog.show();
            }
        };
    }

    /**
     * The dialog is built once; the edit button opens the notice editor with request code 1, which
     * onActivityResult handles.
     */
    private void showNoticeDialog() {
        if (noticeDialog == null) {
            noticeDialog = new BaseDialog(activity, true, R.layout.dialog_live_fun_notice);
            noticeDialog.setFullWidth();
            noticeText = (TextView) noticeDialog.findViewById(R.id.tv_content);
            noticeEditView = noticeDialog.findViewById(R.id.v_edit);
            noticeEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIntentForResult(new Intent(activity, LiveEditRoomNoticeActivity.class).putExtra("content", roomInfo.notice).putExtra("role", "" + roomInfo.role), 1);
                }
            });
        }
        // Edit is shown for role 1, the owner in mic mode, or a manager.
        if (roomInfo.role != 1 && !isMicMode && !isRoomManager()) {
            noticeEditView.setVisibility(View.GONE);
        } else {
            noticeEditView.setVisibility(View.VISIBLE);
        }
        refreshNoticeText();
        noticeDialog.show();
    }

    /**
     * Seat tap. In host mode users without rights are sent to the join list for a free seat, and
     * the host or managers get lock and unlock here; every other case goes to onSeatUpdate.
     */
    private void onSeatClick(int seatIndex) {
        final GiftUser seat = roomInfo.seats[seatIndex];
        if (roomInfo.hostMode) {
            if (!isMicMode && !isRoomManager()) {
                if (seat.state == 0) {
                    showBlindJoinList();
                    return;
                }
            } else {
                if (seat.state == 0) {
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("锁麦"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            new AsyncLoadTask(activity, "正在锁麦...") {
                                @Override
                                public Object doInBackground() {
                                    if (isMicMode) {
                                        return liveService.changeSeat(0L, 5, seat.getNo());
                                    }
                                    return liveService.requestSeatSwap(0L, 5, seat.getNo());
                                }

                                @Override
                                public void onResult(View indicator, Object data) {
                                    if ((Boolean) data) {
                                        ToastUtils2.show2("操作成功");
                                    }
                                }
                            };
                        }
                    });
                    return;
                }
                if (seat.state == 1) {
                    DialogFactory.showSelectDialogAndShow(activity, Arrays.asList("取消锁麦"), new ChatActionCallback() {
                        @Override
                        public void onSelect(int group, int option) {
                            new AsyncLoadTask(activity, "正在取消锁麦...") {
                                @Override
                                public Object doInBackground() {
                                    if (isMicMode) {
                                        return liveService.changeSeat(0L, 6, seat.getNo());
                                    }
                                    return liveService.requestSeatSwap(0L, 6, seat.getNo());
                                }

                                @Override
                                public void onResult(View indicator, Object data) {
                                    if ((Boolean) data) {
                                        ToastUtils2.show2("操作成功");
                                    }
                                }
                            };
                        }
                    });
                    return;
                }
            }
        }
        onSeatUpdate(seat, null);
    }

    private void showGameList() {
        gameDialog = DialogFactory.showChangePublicDialog(activity);
        gameDialog.show();
        // Opens the game panel in a new dialog; choosing a game starts it and closes the dialog.
        new BoxGiftPanel(activity, gameDialog, liveService.getEmojiList(), 2, new BoxGiftPanel.OnBoxClickListener() {
            @Override
            public void onBoxClick(BoxClassInfo boxClassInfo) {
                playGame(gameDialog, boxClassInfo.id);
                gameDialog.cancel();
                // Game 6 shows a one-time explanation of how to reveal the dice, remembered by a
                // stored preference string.
                if (boxClassInfo.id == 6 && TextUtils.isEmpty(PreferenceHelper.getString2("GameFirst", ""))) {
                    PreferenceHelper.putString2("GameFirst", "GameFirst");
                    new PromptDialog(activity, false, "如何开球？", "需点击头像上的台球图标，才可向\n其他小伙伴展示你的台球数字哦~", "我知道了").show();
                }
            }
        });
    }

    /**
     * Sends a game. Users must be seated or be the host (host mode) or the owner (otherwise); a 5
     * s cooldown and gameBusy block repeats.
     */
    private synchronized void playGame(final Dialog dialog, final int gameId) {
        if (roomInfo.hostMode) {
            if (roomInfo.hostUid != UserSession.getUid() && !isActive) {
                ToastUtils2.show2("请上麦后使用");
                return;
            }
        } else if (!isMicMode && !isActive) {
            ToastUtils2.show2("请上麦后使用");
            return;
        }

        // Example: a game accepted at t and a new tap at t + 3000 ms is refused with the wait
        // toast.
        if (System.currentTimeMillis() - lastGameTime < 5000L) {
            ToastUtils2.show2("请稍后再发哦~");
            return;
        }

        if (gameBusy) return;
        gameBusy = true;
        new AsyncLoadTask(activity, false, "游戏中...") {
            @Override
            public Object doInBackground() {
                return liveService.requestSeatSetting(gameId, 1);
            }

            @Override
            public void onResult(View indicator, Object data) {
                if ((Boolean) data) {
                    lastGameTime = System.currentTimeMillis();
                    dialog.cancel();
                }
            }

            @Override
            public void onAfterShow(View indicator) {
                gameBusy = false;
            }
        };
    }

    /**
     * Sends a paid gift. The balance check and the request run only when connected, when no send
     * is pending and when a gift is set.
     */
    @Override
    protected void onGiftSelected(final GiftSendRequest request, final int position) {
        if (!isConnected()) return;
        if (!pendingRestore && request != null && request.gift != null) {
            // For all seats the cost is the total price times the number of recipients: seated
            // users with uid above 0, excluding the owner and the sender. A price of 10 with 3
            // recipients needs 30.
            if (request.toAll) {
                int count = 0;
                for (GiftUser seat : roomInfo.seats) {
                    if (seat.uid > 0L && !isRoomOwner(seat.uid) && seat.uid != UserSession.getUid()) {
                        count++;
                    }
                }
                // The balance check applies only when position is 0; UserSession.loginMode is the
                // value compared with the cost, and a shortfall opens the charge page.
                if (position == 0 && UserSession.loginMode < request.getTotalPrice() * count) {
                    openActivity(ChargeActivity.class);
                    return;
                }
            } else if (position == 0 && UserSession.loginMode < request.getTotalPrice()) {
                openActivity(ChargeActivity.class);
                return;
            }

            // The request and position are kept, and pendingRestore blocks other sends until the
            // request returns.
            giftPage = request;
            pendingRestore = true;
            giftPageIndex = position;
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // Runs on TaskRunner; a result code of -7 opens the charge page, and success
                    // refreshes the balance and starts the 5 s gift-hit countdown.
                    final EmptyRoomModel result = liveService.sendPaidAction(request.userIds, request.count, request.gift.giftId, request.toAll, position, request.receiverUid);
                    if (result != null) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getRC() == -7) {
                                    openActivity(ChargeActivity.class);
                                } else if (result.isOK()) {
                                    refreshBalance();
                                    startCountdown(5);
                                }
                            }
                        });
                    }
                    // Cleared after the request whether or not it returned a result, so later
                    // sends are allowed again.
                    pendingRestore = false;
                }
            });
        }
    }

    /**
     * Sends a quiz step or answer with the current round; the result is not used.
     */
    public void submitAnswer(final int answer) {
        new AsyncLoadTask(activity, true) {
            @Override
            public Object doInBackground() {
                return liveService.requestSeatToggle(answer, quizRound);
            }

            @Override
            public void onResult(View indicator, Object data) {
            }
        };
    }

    /**
     * Entry point for room messages, called off the main thread. Types 1 to 8 are chat, 9 is rank,
     * 1001 to 2000 change room state and 2001 to 3000 are user and quiz events; other types are
     * ignored.
     */
    @Override
    public void onRoomEntered(final ChatMessage2 info) {
        if (!isConnected()) return;
        try {
            if (info.type >= 1 && info.type <= 8) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A type 4 message addressed to the user sets the platform mute: state
                            // 1 clears it, any other state sets it.
                            if (info.type == 4 && info.toUid == UserSession.getUid()) {
                                if (info.state == 1) {
                                    platformMuted = false;
                                } else {
                                    platformMuted = true;
                                }
                            }
                            // The user's own messages of type 3 or lower update the role unless
                            // isSilentMode is set. The level is only ever raised.
                            if (info.uid == UserSession.getUid() && info.type <= 3) {
                                if (!isSilentMode) {
                                    roomInfo.role = info.role;
                                    liveService.role = info.role;
                                    onRoleChanged();
                                }
                                if (info.wealthLevel > roomInfo.wealthLevel) {
                                    roomInfo.wealthLevel = info.wealthLevel;
                                }
                            }
                            // Hidden messages still update the role and level above but play no
                            // effect and add no chat line.
                            if (!info.hidden) {
                                // Type 6 with recordId 6 is the dice game: toUid 0 reveals the
                                // result, and anything else is the throw itself.
                                if (info.type == 6) {
                                    if (info.expression.recordId == 6) {
                                        // Reveal: the digits go to the anchor slot when the sender
                                        // owns the room, otherwise to the sender's seat, and the
                                        // dice hide after 3 s.
                                        if (info.toUid == 0L) {
                                            if (info.uid == UserSession.getUid()) {
                                                LiveModeView.defaultSeatIndex = 2;
                                            }
                                            if (info.uid == roomId) {
                                                liveService.setGameImage(info.expression.result / 100, anchorGameImage1);
                                                liveService.setGameImage((info.expression.result % 100) / 10, anchorGameImage2);
                                                liveService.setGameImage(info.expression.result % 10, anchorGameImage3);
                                            } else {
                                                // order is 1-based, so seat 3 uses digit slots 6, 7
                                                // and 8.
                                                liveService.setGameImage(info.expression.result / 100, gameDigitImages[(info.expression.order - 1) * 3]);
                                                liveService.setGameImage((info.expression.result % 100) / 10, gameDigitImages[(info.expression.order - 1) * 3 + 1]);
                                                liveService.setGameImage(info.expression.result % 10, gameDigitImages[(info.expression.order - 1) * 3 + 2]);
                                            }
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (info.uid == roomId) {
                                                        myDiceView.setVisibility(View.GONE);
                                                    } else {
                                                        diceViews[info.expression.order - 1].setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 3000);
                                        } else {
                                            // Throw: the expression plays first, then after 3.2 s
                                            // the dice show, with real digits only for the sender.
                                            handleEffect(info.expression);
                                            if (info.uid == UserSession.getUid()) {
                                                LiveModeView.defaultSeatIndex = 1;
                                            }
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (info.uid == roomId) {
                                                        myDiceView.setVisibility(View.VISIBLE);
                                                        if (info.uid == UserSession.getUid()) {
                                                            liveService.setGameImage(info.expression.result / 100, anchorGameImage1);
                                                            liveService.setGameImage((info.expression.result % 100) / 10, anchorGameImage2);
                                                            liveService.setGameImage(info.expression.result % 10, anchorGameImage3);
                                                        } else {
                                                            liveService.setGameImage(0, anchorGameImage1);
                                                            liveService.setGameImage(0, anchorGameImage2);
                                                            liveService.setGameImage(0, anchorGameImage3);
                                                        }
                                                    } else {
                                                        diceViews[info.expression.order - 1].setVisibility(View.VISIBLE);
                                                        if (info.uid == UserSession.getUid()) {
                                                            liveService.setGameImage(info.expression.result / 100, gameDigitImages[(info.expression.order - 1) * 3]);
                                                            liveService.setGameImage((info.expression.result % 100) / 10, gameDigitImages[(info.expression.order - 1) * 3 + 1]);
                                                            liveService.setGameImage(info.expression.result % 10, gameDigitImages[(info.expression.order - 1) * 3 + 2]);
                                                        } else {
                                                            liveService.setGameImage(0, gameDigitImages[(info.expression.order - 1) * 3]);
                                                            liveService.setGameImage(0, gameDigitImages[(info.expression.order - 1) * 3 + 1]);
                                                            liveService.setGameImage(0, gameDigitImages[(info.expression.order - 1) * 3 + 2]);
                                                        }
                                                    }
                                                }
                                            }, 3200);
                                        }
                                    } else {
                                        handleEffect(info.expression);
                                    }
                                }
                                // Dice messages never go into the chat; every other non-hidden
                                // message does.
                                if (info.expression == null || info.type != 6 || info.expression.recordId != 6) {
                                    addMessage(info);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (info.type == 9) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Rank updates reach the listener only when rankValue is above 0.
                        if (info.rankValue > 0 && listener != null) {
                            listener.onMessageReceived(info);
                        }
                    }
                });
            } else if (info.type >= 1001 && info.type <= 2000) {
                // Room-state messages: most change roomInfo and then post the view updates.
                switch (info.type) {
                    case 1001:
                        roomInfo.managerInfo = info.managerInfo;
                        postEmptyTask();
                        break;
                    case 1002:
                        // The new title is stored and sent to the header.
                        roomInfo.title = info.content;
                        updateRoomTitle();
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onTextReceived(roomInfo.title);
                                }
                            }
                        });
                        break;
                    case 1003:
                        // The online count goes to the status listener and the page.
                        roomInfo.onlineCount = info.onlineCount;
                        updateRoomStatus();
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (liveService.stateListener != null) {
                                    liveService.stateListener.onStateChanged(roomInfo.onlineCount);
                                }
                                if (listener != null) {
                                    listener.onInfoReady(roomInfo);
                                }
                            }
                        });
                        break;
                    case 1004:
                        roomInfo.notice = info.content;
                        refreshNoticeText();
                        break;
                    case 1005:
                        // A sponsor with a name is put at the front of the effect queue and the
                        // queue is restarted.
                        roomInfo.sponsorName = info.nickname;
                        updateRoomTitle();
                        if (!TextUtils.isEmpty(info.nickname)) {
                            effectMessages.add(0, info);
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        resetRecvQueue(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 1006:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    enqueueAnimation(info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 1007:
                        // Seat update, ignored for seat indexes outside the seats array.
                        if (info.seat != null && info.seat.index >= 0 && info.seat.index < seatCount) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // In host mode, seat index 7 updates are ignored between
                                        // quiz steps two and three.
                                        if (roomInfo.hostMode && info.seat.index == 7
                                                && questionSteps[1].intValue() != 0
                                                && questionSteps[2].intValue() == 0) {
                                            return;
                                        }
                                        // An occupied seat keeps its uid over the incoming one.
                                        if (roomInfo.seats[info.seat.index].isOccupied()) {
                                            info.seat.uid = roomInfo.seats[info.seat.index].uid;
                                        }
                                        roomInfo.seats[info.seat.index] = info.seat;
                                        // seatUsers is offset by one for the anchor entry.
                                        seatUsers.set(info.seat.index + 1, info.seat);
                                        checkMicState(info.seat);
                                        refreshSeat(info.seat);
                                        updateMuteIcon();
                                        // Any seat update clears the bear seat-1 restriction.
                                        if (bearMode) {
                                            bearSeatLimited = false;
                                        }
                                        // A user pulled onto a seat is told the mic is still
                                        // closed.
                                        if (info.seat.pulledUp == 1 && info.seat.uid == UserSession.getUid()) {
                                            new PromptDialog(activity, false, null, "你已被房主或管理员抱上麦，但\n未开启麦克风，如需说话，请打\n开麦克风", "确定").show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 1008:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateBanner(info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 1009:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Queues a gift shown to the whole room.
                                queueAllRoomGift(info);
                            }
                        });
                        break;
                    case 1010:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The target user starts pushing after 2 s; every other user
                                    // stops pushing.
                                    if (info.uid == UserSession.getUid()) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSdk.startPush();
                                            }
                                        }, 2000);
                                    } else {
                                        LiveSdk.stopPush();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 1011:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (listener != null) {
                                        // Tag id and name go to the page listener.
                                        listener.onNotice(info.tagId, info.tagName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 1013:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (!isRoomOwner(UserSession.getUid())) {
                                    new PromptDialog(activity, true, "提示", "房间已切换房间模式，请重新上麦", "我知道了").show();
                                }
                                // roomType 1 only toggles the mode tip. Any other type turns the
                                // bear layout on (mode 1) or off.
                                if (info.roomType == 1) {
                                    if (info.mode == 0) {
                                        anchorOnlineView.setVisibility(View.VISIBLE);
                                    } else {
                                        anchorOnlineView.setVisibility(View.GONE);
                                    }
                                    if (listener != null) {
                                        listener.onProgress(info.mode, 100);
                                    }
                                } else {
                                    showBearView(info.mode);
                                    if (listener != null) {
                                        listener.onProgress(info.mode, 0);
                                    }
                                    if (info.mode == 1) {
                                        wheatBitView.setVisibility(View.INVISIBLE);
                                    } else {
                                        wheatBitView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        break;
                    case 1014:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Takes des seconds off the love countdown: 120 left and des 30
                                // leaves 90.
                                smallLoveRemain = smallLoveRemain - (int) info.des;
                            }
                        });
                        break;
                    case 1015:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                smallLoveWave.setProgress(0.0F);
                                waveHeader.setProgress(info.love / 100.0F);
                                bigSmallView.setVisibility(View.GONE);
                                // A value of 100 completes the love bar: the animation plays, the
                                // listener is told the lemon is ready, and the small wave shows
                                // full. Any other value restarts the countdown from the message's time.
                                if (info.love == 100) {
                                    if (loveAnimDrawable != null) {
                                        loveAnimDrawable.start();
                                        loveAnimImage.setVisibility(View.VISIBLE);
                                    }
                                    listener.onFinished();
                                    smallLoveWave.setProgress(1.0F);
                                    smallLoveTimeText.setText("");
                                } else {
                                    smallLoveTotal = info.time;
                                    smallLoveRemain = info.time;
                                    uiHandler.sendEmptyMessage(9);
                                }
                            }
                        });
                        break;
                    case 1016:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // The lemon count is shown from the love field.
                                lemonNumberText.setText("" + info.love);
                            }
                        });
                        break;
                    case 1017:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // mikeType 1 to 3 restricts seat 1 with the matching image; 4
                                // removes the restriction and restores the seat image; other
                                // values only remove it.
                                switch (info.mikeType) {
                                    case 1:
                                        bearSeatLimited = true;
                                        ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_bear_boy);
                                        break;
                                    case 2:
                                        bearSeatLimited = true;
                                        ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_bear_girl);
                                        break;
                                    case 3:
                                        bearSeatLimited = true;
                                        ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_bear_friend);
                                        break;
                                    case 4:
                                        bearSeatLimited = false;
                                        ImageUtils.loadResource(seatHeadImages[0], R.drawable.ic_live_fun_seat);
                                        break;
                                    default:
                                        bearSeatLimited = false;
                                        break;
                                }
                            }
                        });
                        break;
                    case 1018:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // New bear topic, tag and tag style.
                                setBearTitle(info.topic, info.label, info.custom);
                            }
                        });
                        break;
                    case 1019:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // state 1 starts a 180 s love countdown. Any other state stops the
                                // animation and both loops (elapsed -2 and remain -1 end them at
                                // the next tick) and clears the waves.
                                if (info.state == 1) {
                                    smallLoveElapsed = 0;
                                    smallLoveRemain = 180;
                                    smallLoveTotal = 180;
                                    uiHandler.sendEmptyMessage(9);
                                } else {
                                    if (loveAnimDrawable != null) {
                                        loveAnimDrawable.stop();
                                        loveAnimImage.setVisibility(View.GONE);
                                    }
                                    smallLoveElapsed = -2;
                                    smallLoveRemain = -1;
                                    smallLoveTimeText.setText("");
                                    bigSmallView.setVisibility(View.GONE);
                                    smallLoveWave.setProgress(0.0F);
                                    waveHeader.setProgress(0.0F);
                                }
                            }
                        });
                        break;
                    case 1020:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // mikeStatus 1 sets the shared bearVoiceClosed flag; any other
                                // value clears it.
                                if (info.mikeStatus == 1) {
                                    Constants.bearVoiceClosed = true;
                                } else {
                                    Constants.bearVoiceClosed = false;
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else if (info.type >= 2001 && info.type <= 3000) {
                switch (info.type) {
                    case 2001:
                        // Being kicked leaves the room.
                        exitRoom("你已被踢出房间");
                        break;
                    case 2002:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new PromptDialog(activity, false, "官方提示", info.content, "知道了").show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2003:
                        // The new role is stored in roomInfo and liveService.
                        roomInfo.role = info.role;
                        liveService.role = info.role;
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onRoleChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2004:
                        // The level is replaced outright here, unlike the raise-only rule for chat
                        // messages.
                        roomInfo.wealthLevel = info.wealthLevel;
                        break;
                    case 2005:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addMessage(info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2006:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The quiz can be answered only by a seated user outside their
                                    // own room.
                                    QuizDialog quizDialog = new QuizDialog(activity, false, R.layout.dialog_answer,
                                            info.quiz,
                                            !liveService.isSelfRoom() && isActive);
                                    quizDialog.show();
                                    if (info.quiz != null && info.quiz.stage == 3) {
                                        if (info.quiz.finished) {
                                            quizRound = 2;
                                            cpLastText.setText("结束");
                                        } else {
                                            // quiz.index starts at 0, so index 2 shows question 3.
                                            cpLastText.setText("第" + (info.quiz.index + 1) + "题");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2007:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Score info: the four centre images always load; showAll 1 shows
                                // the answer images, otherwise "1" to "4" map to the four option
                                // images, and the images hide again after 5 s.
                                if (info.scoreInfo != null) {
                                    ImageUtils.loadImage(loveCenterImage1, info.scoreInfo.image1);
                                    ImageUtils.loadImage(loveCenterImage2, info.scoreInfo.image2);
                                    ImageUtils.loadImage(loveCenterImage3, info.scoreInfo.image3);
                                    ImageUtils.loadImage(loveCenterImage4, info.scoreInfo.image4);
                                    if (info.scoreInfo.showAll == 1) {
                                        for (int i = 0; i < info.scoreInfo.answers.size(); i++) {
                                            askImages[i].setVisibility(View.VISIBLE);
                                            ImageUtils.loadImage(askImages[i], info.scoreInfo.answers.get(i));
                                        }
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (int i = 0; i < 8; i++) {
                                                    askImages[i].setVisibility(View.GONE);
                                                }
                                            }
                                        }, 5000);
                                    } else if (info.scoreInfo.answers != null && info.scoreInfo.answers.size() > 0) {
                                        for (int i = 0; i < info.scoreInfo.answers.size(); i++) {
                                            ImageUtils.loadImage(askImages[i], "");
                                            askImages[i].setVisibility(View.VISIBLE);
                                            switch (info.scoreInfo.answers.get(i)) {
                                                case "1":
                                                    askImages[i].setBackgroundResource(R.drawable.ic_ask_a);
                                                    break;
                                                case "2":
                                                    askImages[i].setBackgroundResource(R.drawable.ic_ask_b);
                                                    break;
                                                case "3":
                                                    askImages[i].setBackgroundResource(R.drawable.ic_ask_c);
                                                    break;
                                                case "4":
                                                    askImages[i].setBackgroundResource(R.drawable.ic_ask_d);
                                                    break;
                                                default:
                                                    askImages[i].setBackgroundResource(0);
                                                    break;
                                            }
                                        }
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (int i = 0; i < 8; i++) {
                                                    askImages[i].setVisibility(View.GONE);
                                                }
                                            }
                                        }, 5000);
                                    }
                                }
                            }
                        });
                        break;
                    case 2008:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Syncs the quiz board: state 1 resets it, 2 reaches step two, 3
                                // reaches step three and starts at question 1.
                                switch (info.state) {
                                    case 1:
                                        resetQuestion();
                                        break;
                                    case 2:
                                        questionSteps[1] = 2;
                                        cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                                        cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
                                        cpOneImage.setImageResource(R.drawable.ic_live_start_y);
                                        cpTwoImage.setImageResource(R.drawable.ic_live_start_n);
                                        seatStartView.setVisibility(View.VISIBLE);
                                        seatBottomView.setVisibility(View.VISIBLE);
                                        chairOneView.setVisibility(View.VISIBLE);
                                        chairTwoView.setVisibility(View.VISIBLE);
                                        chairThreeView.setVisibility(View.VISIBLE);
                                        chairForeView.setVisibility(View.VISIBLE);
                                        setQuestionStage(2);
                                        break;
                                    case 3:
                                        questionSteps[2] = 3;
                                        cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
                                        cpTwoImage.setImageResource(R.drawable.ic_live_start_y);
                                        cpLastText.setText("第1题");
                                        setQuestionStage(3);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        break;
                    case 2009:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // status 0 means the host left: the anchor slot falls back
                                    // to the owner's data and hostUid becomes 0. Otherwise the new
                                    // host comes from the to* fields. In both cases seatUsers[0]
                                    // is replaced with an isHost entry, and only the user
                                    // concerned calls in to or out of voice.
                                    if (info.status == 0) {
                                        roomInfo.hostName = roomInfo.ownerName;
                                        roomInfo.hostHead = roomInfo.ownerHead;
                                        if (roomInfo.hostUid == UserSession.getUid()) {
                                            LiveSdk.callOut(UserSession.getUid());
                                            switchTakeView.setVisibility(View.GONE);
                                            atvAnchorBusy.setVisibility(View.GONE);
                                        }
                                        roomInfo.hostUid = 0L;
                                        roomInfo.hostFrame = roomInfo.ownerFrame;
                                        GiftUser hostSeat = new GiftUser(-1);
                                        hostSeat.head = roomInfo.ownerHead;
                                        hostSeat.name = roomInfo.ownerName;
                                        hostSeat.gender = roomInfo.ownerGender;
                                        hostSeat.uid = roomInfo.ownerUid;
                                        hostSeat.onSeat = false;
                                        hostSeat.isHost = true;
                                        seatUsers.set(0, hostSeat);
                                    } else {
                                        roomInfo.hostUid = info.toUid;
                                        roomInfo.hostName = info.toName;
                                        roomInfo.hostHead = info.toHead;
                                        roomInfo.hostGender = info.gender2;
                                        roomInfo.hostFrame = info.toFrame;
                                        if (roomInfo.hostUid == UserSession.getUid()) {
                                            LiveSdk.callIn(UserSession.getUid());
                                            switchTakeView.setVisibility(View.VISIBLE);
                                            switchTakeImage.setImageResource(R.drawable.ic_live_mai_yes);
                                        }
                                        GiftUser hostSeat = new GiftUser(-1);
                                        hostSeat.head = roomInfo.hostHead;
                                        hostSeat.name = roomInfo.hostName;
                                        hostSeat.gender = roomInfo.hostGender;
                                        hostSeat.uid = roomInfo.hostUid;
                                        hostSeat.onSeat = false;
                                        hostSeat.isHost = true;
                                        seatUsers.set(0, hostSeat);
                                    }
                                    anchorNameText.setText(roomInfo.hostName);
                                    ImageUtils.loadDefaultAvatar(anchorHeadImage, roomInfo.hostHead);
                                    ImageUtils.loadImage(anchorInviteImage, roomInfo.hostFrame);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2010:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(info.svgaUrl) && info.effectUsers != null && info.effectUsers.size() > 0) {
                                    // drainPendingQueue runs after each add, while effectCount
                                    // holds that couple's 1-based position.
                                    for (int i = 0; i < info.effectUsers.size(); i++) {
                                        info.effectCount = i + 1;
                                        pendingGifts.add(info);
                                        drainPendingQueue();
                                    }
                                }
                            }
                        });
                        // The quiz reset waits 4 s per listed couple, so 3 couples give 12 s.
                        if (info.effectUsers != null) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetQuestion();
                                }
                            }, info.effectUsers.size() * 4000);
                        }
                        break;
                    case 2011:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Quiz answer details go to the seat action listener when one is
                                // set.
                                if (liveService.seatActionListener != null) {
                                    liveService.seatActionListener.onSeatAction(info.quizSubjectId, info.quizAnswer, info.quizGender, info.quizAnswerType);
                                }
                            }
                        });
                        break;
                    case 2012:
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the message entry.
                                messageEntry.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the quiz: round 1, only step one reached, start text and images, seats and chairs
     * hidden and answer images cleared.
     */
    private void resetQuestion() {
        quizRound = 1;
        questionSteps[0] = 1;
        questionSteps[1] = 0;
        questionSteps[2] = 0;
        cpBeginText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
        cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
        cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
        cpOneImage.setImageResource(R.drawable.ic_live_start_n);
        cpTwoImage.setImageResource(R.drawable.ic_live_start_n);
        cpLastText.setText("默契考验");
        seatStartView.setVisibility(View.GONE);
        seatBottomView.setVisibility(View.GONE);
        chairOneView.setVisibility(View.INVISIBLE);
        chairTwoView.setVisibility(View.INVISIBLE);
        chairThreeView.setVisibility(View.INVISIBLE);
        chairForeView.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 8; i++) {
            askImages[i].setVisibility(View.GONE);
        }
        setQuestionStage(1);
    }

    /**
     * Only results marked OK are handled: 1 stores the edited notice, 2 opens the music dialog,
     * and 100 and 200 go to the shared result listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1:
                roomInfo.notice = data.getStringExtra("content");
                refreshNoticeText();
                break;
            case 2:
                DialogFactory.showMusicDialog(activity).show();
                break;
            case 100:
                if (MessageManager.getInstance().resultListener != null) {
                    MessageManager.getInstance().resultListener.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 200:
                if (MessageManager.getInstance().resultListener != null) {
                    MessageManager.getInstance().resultListener.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRoleChanged() {
    }
}
