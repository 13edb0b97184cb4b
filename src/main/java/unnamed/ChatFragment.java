/*
 * Runs a one-to-one chat screen with a single peer, whose uid, name, head URL and chat type arrive
 * as fragment arguments written by newInstance. Messages are read from ChatMsgDao in pages of 20
 * into the shared messages list that ChatAdapter renders. Each send path (text, voice, photo)
 * builds a ChatMessage, shows it in the list, saves it through ChatMsgDao, updates the peer's
 * RecordManager summary and sends it through MessageManager. Voice and picture uploads run on
 * TaskRunner threads and post list changes back through runOnUiThread. The fragment registers
 * itself with MessageManager in initViews and initData and unregisters in releaseResources, and a
 * handful of flags keep the emotion panel, gift panel, voice mode, keyboard and send button in
 * step.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.module.chat.ChatMoreActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * One instance serves as the click listener for the bottom buttons, the SensorManager listener for
 * the proximity sensor, and both the msgListener and the result listener of MessageManager, so
 * each of those sources lands in a method of this class.
 */
public class ChatFragment extends BaseFragment implements ChatEventListener, MessageManager.ActivityResultListener, SensorEventListener, View.OnClickListener {
    /**
     * Peer identity read back from the arguments; the three values are reused for the title, the
     * adapter, the gift panel, every RecordInfo summary and the ChatMoreActivity extras.
     */
    private long peerUid;
    private String peerName;
    private String peerHeadUrl;
    /**
     * Only two values are acted on here: 1 makes onBackClick finish the hosting activity, and 2
     * blocks entering voice mode while LiveRoomManager reports being in a room.
     */
    private int chatType;
    /**
     * Camera target or album copy currently being sent; takePhoto deletes the previous one first,
     * the album branch of onActivityResult reassigns it on a TaskRunner thread, and sendPhoto
     * reads it once into a local before compressing and uploading.
     */
    private File photoFile;
    private ListView listView;
    private ChatAdapter messageAdapter;
    /**
     * The same list object handed to ChatAdapter.setMessages in initData, so each add, remove or
     * clear here followed by notifyDataSetChanged is what the list shows.
     */
    private List<ChatMessage> messages;
    private long historyCursor; // 下一页history的起始时间（为0代表没有了）
    private EditText inputEdit;
    private View sendButton, emoticonPanel, voiceButton, giftPanel, voicePromptView, promptView, photoButton, albumButton, emotionButton, giftButton;
    public ChatCallback callback;
    private GiftPanel giftGrid;
    private ImageView emotionToggleIcon, voiceToggleIcon, voiceLevelIcon;
    private TextView toggleLabel, voiceHoldButton, voicePromptText, toggleHint;


    private AudioPlayer voicePlayer;
    private AudioRecorder voiceRecorder;
    /**
     * Wall-clock start of the current recording; the once-per-second tick in onMessage measures
     * the 60-second limit from it and stopRecording measures the 500 ms minimum from it.
     */
    private long recordStartTime;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    /**
     * emotionPanelShown and giftPanelVisible track the two bottom panels, voiceMode swaps the text
     * box for the hold-to-talk button, recording guards stopRecording against repeat calls,
     * willSendVoice follows whether the finger is at or below the top of the hold button, and
     * earMode is flipped only by onSensorChanged.
     */
    private boolean emotionPanelShown, voiceMode, recording, willSendVoice, earMode, giftPanelVisible;
    /**
     * Shared singleton; this fragment sets itself as its msgListener and result listener and sets
     * chatUid to the peer, and releaseResources undoes all three.
     */
    private MessageManager chatManager = MessageManager.getInstance();
    private final int unusedFlag = 0;

    private EmoticonPanel emoticonManager;

    public void setCallback(ChatCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onCreate(Bundle extra) {
        super.onCreate(extra);
        // Keys match the ones newInstance writes; with no arguments peerUid stays 0, so the
        // recorder below is named "chat_0".
        Bundle args = getArguments();
        if (args != null) {
            peerUid = args.getLong("uid");
            peerName = args.getString("name");
            peerHeadUrl = args.getString("head");
            chatType = args.getInt("type");
        }
        attachLayout(R.layout.fragment_chat, false);

        voicePlayer = new AudioPlayer();
        // The recorder name uses the same "chat_" plus uid form as voiceCacheKey and
        // buildChatKeyPrefix. The 60000 passed here and the 60-second check in onMessage are
        // separate values, so changing one does not change the other.
        voiceRecorder = new AudioRecorder("chat_" + peerUid, 60000);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor; the result is only
        // used for registration in onResume.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        initEmoticonPanel();
    }

    public static ChatFragment newInstance(long peerUid, String peerName, String peerHeadUrl, int chatType) {
        ChatFragment frag = new ChatFragment();
        // Bad input is only reported with a toast; the fragment is still built with whatever was
        // passed, so peerUid 0 gives a fragment whose DAO queries and cache keys all use 0.
        if (peerUid == 0)
            ToastUtils2.show2("蝶声号错误");
        if (TextUtils.isEmpty(peerName))
            ToastUtils2.show2("昵称错误");
        Bundle params = new Bundle();
        params.putLong("uid", peerUid);
        params.putString("name", peerName);
        params.putString("head", peerHeadUrl);
        params.putInt("type", chatType);
        frag.setArguments(params);
        return frag;
    }

    @Override
    protected void onMessage(Message msg) {
        // Message what 0 is the recording tick sent by the hold button's long press. While
        // recording it re-posts itself every 1000 ms, and once the elapsed whole seconds reach 60
        // it calls stopRecording(true) instead; for example a tick 60 400 ms after the start gives
        // 60, so the clip is stopped and sent. Once recording is false the chain simply ends.
        if (msg.what == 0 && recording) {
            int recordSeconds = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
            if (recordSeconds < 60) {
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                stopRecording(true);
            }
        }
    }

    @Override
    protected void initViews() {
        setTitleBar(peerName, R.drawable.ic_chat_more);
        // The prompt view starts hidden, and afterTextChanged hides it again and restores the
        // title to peerName whenever it is visible while the user types.
        promptView = rootView.findViewById(R.id.v_use_prompt);
        promptView.setVisibility(View.GONE);
        listView = rootView.findViewById(R.id.lv_list);
        toggleHint = rootView.findViewById(R.id.tv_message);
        giftPanel = rootView.findViewById(R.id.v_chat_gift);
        toggleLabel = rootView.findViewById(R.id.tv_chat_voice);
        giftPanelVisible = false;
        // ACTION_DOWN on the message list closes panels or the keyboard through onListTouch;
        // returning false leaves the event to the ListView so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    onListTouch();
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int i, int i1, int i2) {
                // 检查是否有history数据需要向数据库加载
                if (i == 0) {
                    // A page is loaded only when the first visible row is index 0, older history
                    // remains (historyCursor nonzero) and the first child's top is at or below the
                    // list's top edge, so a partly scrolled first row does not trigger it.
                    if (historyCursor > 0) {
                        int firstOffset = listView.getChildAt(0) == null ? 0 : listView.getChildAt(0).getTop();
                        if (firstOffset >= 0) { // top edge
                            // load one more message to detect start
                            List<ChatMessage> newList = ChatMsgDao.getChatMsgList(peerUid, historyCursor, 21);
                            if (newList.size() > 0) {
                                // A result of 21 rows means more history exists: the row at index
                                // 0 is dropped, 20 are shown, and the cursor becomes the timestamp
                                // of the new first row for the next query. A result of 1 to 20
                                // rows is the last page and sets the cursor to 0, as does an empty
                                // result.
                                if (newList.size() == 21) {
                                    newList.remove(0);
                                    historyCursor = newList.get(0).timestamp;
                                } else {
                                    historyCursor = 0;
                                }
                                newList.get(0).forceShowTime = true;
                                messages.addAll(0, newList);
                                messageAdapter.notifyDataSetChanged();
                                // For example, after 20 rows are prepended the former row 0 sits
                                // at index 20, which is the position selected.
                                listView.setSelection(newList.size()); // keep that previously first row on top
                            } else {
                                historyCursor = 0;
                            }
                        }
                    }
                }
            }
        });
        inputEdit = rootView.findViewById(R.id.et_msg);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Mirrors the text length onto the send button; the same rule is reapplied in the
                // text box's touch listener, toggleVoiceMode and toggleEmotionPanel whenever the
                // box becomes usable again.
                if (edt.length() == 0)
                    sendButton.setEnabled(false);
                else
                    sendButton.setEnabled(true);
                if (promptView.getVisibility() == View.VISIBLE) {
                    promptView.setVisibility(View.GONE);
                    TextView titleLabel = rootView.findViewById(R.id.tv_title);
                    titleLabel.setText(peerName);
                }
            }
        });
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) { // click event
                    // A tap on the text box closes the emotion and gift panels, reopens the
                    // keyboard and uses the delayed scroll so the last row stays in view while the
                    // keyboard opens; returning false lets the EditText still handle the touch
                    // itself.
                    emotionPanelShown = false;
                    emoticonPanel.setVisibility(View.GONE);
                    giftPanel.setVisibility(View.GONE);
                    if (inputEdit.length() > 0)
                        sendButton.setEnabled(true);
                    else
                        sendButton.setEnabled(false);
                    ClipboardHelper.showKeyboard(v);
                    scrollToBottom(true);
                }
                return false;
            }
        });
        // Assigned after the TextWatcher and touch listener that use it were attached; they only
        // read it when events arrive, which is after initViews has finished.
        sendButton = rootView.findViewById(R.id.v_send);

        voiceHoldButton = rootView.findViewById(R.id.tv_voice);
        voiceHoldButton.setVisibility(View.GONE);
        // A long press first stops any voice playback and clears the adapter's playing row, then
        // starts the recorder. On success it sets recording and willSendVoice, shows the prompt
        // with its animated level icon, stamps recordStartTime and sends tick 0 to onMessage; if
        // startRecord fails, only a toast is shown.
        voiceHoldButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (voicePlayer != null) {
                    voicePlayer.stop();
                    if (messageAdapter != null) {
                        messageAdapter.playingPosition = -1;
                        messageAdapter.notifyDataSetChanged();
                    }
                }
                if (voiceRecorder.startRecord()) {
                    recording = true;
                    willSendVoice = true;
                    scrollToBottom(false);
                    voiceHoldButton.setText("松开发送");
                    voiceHoldButton.setBackgroundResource(R.drawable.shape_chat_voice_p);
                    voicePromptText.setText("手指上滑，取消发送");
                    voiceLevelIcon.setImageResource(R.drawable.anim_voice_volum);
                    ((AnimationDrawable) voiceLevelIcon.getDrawable()).start();
                    voicePromptView.setVisibility(View.VISIBLE);
                    recordStartTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(0);
                } else
                    ToastUtils2.show2("无法录音，请检查存储空间是否正常");
                return false;
            }
        });
        // While recording, lifting the finger sends only if it ends at or below the button's top
        // edge (y >= 0 in the button's coordinates), otherwise the clip is cancelled. Crossing
        // that edge during a move flips willSendVoice and swaps the texts and icon, e.g. y = -12
        // shows the cancel prompt and a later y = 5 restores the send prompt.
        voiceHoldButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (recording) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            stopRecording(event.getY() >= 0);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            boolean newFlag = event.getY() >= 0;
                            if (willSendVoice != newFlag) {
                                willSendVoice = newFlag;
                                if (willSendVoice) {
                                    voiceHoldButton.setText("松开发送");
                                    voiceLevelIcon.setImageResource(R.drawable.anim_voice_volum);
                                    ((AnimationDrawable) voiceLevelIcon.getDrawable()).start();
                                    voicePromptText.setText("手指上滑，取消发送");
                                } else {
                                    voiceHoldButton.setText("松开手指，取消发送");
                                    voiceLevelIcon.setImageResource(R.drawable.ic_voice_prompt);
                                    voicePromptText.setText("松开手指，取消发送");
                                }
                            }
                            break;
                    }
                }
                return false;
            }
        });

        voiceToggleIcon = rootView.findViewById(R.id.iv_chat_voice);
        emotionToggleIcon = rootView.findViewById(R.id.iv_chat_emotion);
        emoticonPanel = rootView.findViewById(R.id.v_emoticon);
        emoticonPanel.setVisibility(View.GONE);

        voicePromptView = rootView.findViewById(R.id.v_voice_prompt);
        voicePromptView.setVisibility(View.GONE);
        voiceLevelIcon = rootView.findViewById(R.id.iv_voice_prompt);
        voicePromptText = rootView.findViewById(R.id.tv_voice_prompt);

        voiceButton = rootView.findViewById(R.id.v_voice);
        photoButton = rootView.findViewById(R.id.v_photo);
        albumButton = rootView.findViewById(R.id.v_album);
        emotionButton = rootView.findViewById(R.id.v_click_emotion);
        giftButton = rootView.findViewById(R.id.v_click_gift);
        giftButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);


        // Pairs with setResultListener(null) in releaseResources.
        chatManager.setResultListener(this);
    }

    @Override
    protected void initData() {
        loadGiftPanel();
        PermissionUtils.requestRemaining(activity, 0);
        try {
            // Loads the newest page: 21 rows are requested so that a full result means older
            // history exists, in which case the row at index 0 is dropped and historyCursor takes
            // the timestamp of the new first row. With 20 or fewer rows historyCursor keeps its
            // default 0, so the scroll listener never loads more.
            messages = ChatMsgDao.getChatMsgList(peerUid, 0, 21);
            if (messages.size() != 0 && messages.size() == 21) {
                messages.remove(0);
                historyCursor = messages.get(0).timestamp;
            }
            messageAdapter = new ChatAdapter(activity, this, SysInfo.isSysUid(peerUid), peerName, peerHeadUrl);
            messageAdapter.setMessages(messages);
            listView.setAdapter(messageAdapter);
            scrollToBottom(false);
            // The fragment becomes MessageManager's msgListener only after messages and
            // messageAdapter exist, so callbacks that walk the list find them set.
            chatManager.msgListener = this;
            chatManager.chatUid = peerUid;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while loading leaves the screen without a list, so the fragment is
            // popped instead.
            popBackStack();
        }
    }

    public void loadGiftPanel() {
        // The gift list is fetched in doInBackground and giftGrid is built only in onResult, so
        // giftGrid stays null until that result arrives.
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return GiftRepository.getInstance().fetchGiftList();
            }

            @Override
            protected void onResult(View outView, Object value) {
                List gifts = (List) value;
                giftGrid = new GiftPanel(activity, rootView, gifts, peerUid, peerName, peerHeadUrl);
            }
        };
    }

    private void scrollToBottom(boolean delay) {
        // Selects the last row at once and, when delay is true, again at about 100, 200 and 300 ms
        // through chained posts, each rechecking for null views, so the list still ends on the
        // last row after a keyboard or panel change that settles late.
        if (listView != null && messageAdapter != null) {
            listView.setSelection(messageAdapter.getCount() - 1);
            if (delay) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null && messageAdapter != null)
                            listView.setSelection(messageAdapter.getCount() - 1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listView != null && messageAdapter != null)
                                    listView.setSelection(messageAdapter.getCount() - 1);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listView != null && messageAdapter != null)
                                            listView.setSelection(messageAdapter.getCount() - 1);
                                    }
                                }, 100);
                            }
                        }, 100);
                    }
                }, 100);
            }
        }
    }

    private void initEmoticonPanel() {
        // The item labelled "删除" removes the last emoticon or character; any other item with a
        // positive icon resource appends "[label]" covered by an ImageSpan, so the box shows the
        // icon while its plain text, which sendText sends, keeps the bracketed label. Items
        // without an icon resource and null items are ignored.
        emoticonManager = new EmoticonPanel(activity, rootView, new EmoticonPanel.OnEmoticonClickListener() {
            @Override
            public void onEmoticonSelected(EmoticonItem item) {
                if (item == null)
                    return;
                if ("删除".equals(item.label)) {
                    deleteLastEmoticon(inputEdit);
                } else if (item.iconRes > 0) {
                    ImageSpan imageSpan = new ImageSpan(activity, item.iconRes);
                    String emoStr = "[" + item.label + "]";
                    SpannableString spannable = new SpannableString(emoStr);
                    spannable.setSpan(imageSpan, 0, emoStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputEdit.append(spannable);
                }
            }
        });
        emoticonManager.setupPager();
    }

    private void deleteLastEmoticon(EditText inputEdit) {
        // Takes the last ImageSpan returned between 0 and the cursor end; if it ends exactly at
        // the cursor the whole span is removed, otherwise one character before the cursor is. In
        // "ab[smile]" with the cursor at 9 and a span over 2..9, characters 2 to 9 go; in "abc"
        // with the cursor at 3 only "c" goes. With no span both bounds stay 0, so a cursor at
        // position 0 deletes the empty range 0..0 and nothing changes.
        if (TextUtils.isEmpty(inputEdit.getText().toString()))
            return;
        Editable editText = inputEdit.getText();
        ImageSpan[] spans = editText.getSpans(0, inputEdit.getSelectionEnd(),
                ImageSpan.class);
        int start = inputEdit.getSelectionStart();
        int end = inputEdit.getSelectionEnd();
        int spanStart = 0;
        int spanEnd = 0;
        if (spans.length > 0) {
            ImageSpan imageSpan = spans[spans.length - 1];
            spanStart = inputEdit.getText().getSpanStart(imageSpan);
            spanEnd = inputEdit.getText().getSpanEnd(imageSpan);
        }
        if (spanEnd == end) {
            inputEdit.getText().delete(spanStart, spanEnd);
        } else {
            inputEdit.getText().delete(start - 1, end);
        }
    }

    private String voiceCacheKey(long msgId) {
        // Cache key for a voice clip, used by stopRecording to save and by onVoiceToggle and
        // onMessageClick to find or delete it; peer 123 and id 456 give "chat_123_456".
        return "chat_" + peerUid + "_" + msgId;
    }

    public static String buildChatKeyPrefix(long uid) {
        // Uid 123 gives "chat_123_", which every voiceCacheKey for that peer starts with; uid 0 or
        // below gives just "chat_".
        return "chat_" + ((uid > 0) ? uid + "_" : "");
    }

    // 停止录音
    private synchronized void stopRecording(boolean send) {
        // Reached from the ACTION_UP handler, the 60-second tick in onMessage and onPause;
        // recording is cleared first, so only the first of these calls does any work. Cancelled
        // clips are released at once, and kept ones need an audio file and at least 500 ms, e.g.
        // 420 ms gives the too-short toast and a release.
        if (recording) {
            recording = false;
            voiceHoldButton.setText("按住说话");
            voiceHoldButton.setBackgroundResource(R.drawable.btn_chat_voice);
            voicePromptView.setVisibility(View.GONE);
            voiceRecorder.stopRecord();
            if (!send) {
                voiceRecorder.release();
                return;
            }
            long recordMillis = System.currentTimeMillis() - recordStartTime;
            if (voiceRecorder.audioFile == null || recordMillis < 500) {
                ToastUtils2.show2("录制时间太短");
                voiceRecorder.release();
                return;
            }
            // Without storage the clip is released. Otherwise the upload runs on a TaskRunner
            // thread; the URL from the "url" field goes into the new ChatMessage and the play time
            // comes from AppRouter.parseIdBetweenUnderscoreAndDot applied to that URL.
            if (ClipboardHelper.hasStorage(activity, true)) {
                TaskRunner.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final String audioUrl = ApiClient.parseData(RemoteApi.uploadFile(5, voiceRecorder.audioFile, "chat.amr")).optString("url");
                        if (!TextUtils.isEmpty(audioUrl)) {
                            // The local time in ms becomes the message id and, through
                            // voiceCacheKey, the key the recording is saved under, so
                            // onVoiceToggle finds this clip in the cache without downloading it.
                            final long newMsgId = System.currentTimeMillis();
                            final int playTime = AppRouter.parseIdBetweenUnderscoreAndDot(audioUrl);
                            voiceRecorder.saveRecord(voiceCacheKey(newMsgId));
                            // List, DAO, RecordManager and MessageManager steps run back on the UI
                            // thread, after the file is already saved under the message's key.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final ChatMessage msg = new ChatMessage(peerUid, 0, newMsgId, 4, 0, true, audioUrl, "", "", playTime, "", "");
                                    msg.msgId = newMsgId;
                                    messages.add(msg);
                                    messageAdapter.notifyDataSetChanged();
                                    scrollToBottom(false);
                                    ChatMsgDao.saveChatMsg(msg);
                                    RecordInfo chatInfo = new RecordInfo(peerUid, msg.timestamp, peerName, peerHeadUrl, "[语音]", "");
                                    RecordManager.getInstance().updateRecord(chatInfo);
                                    chatManager.refreshRoomChat();
                                    chatManager.sendMessage(msg);
                                }
                            });
                        } else {
                            // Without a URL the clip is released and nothing is added to the list
                            // or the DAO.
                            ToastUtils2.show2("语音上传失败");
                            voiceRecorder.release();
                        }
                    }
                });
            } else
                voiceRecorder.release();
        }
    }


    private String newPhotoFileName() {
        // Generated names start with "chatpic", then the peer uid and the current ms, e.g. peer
        // 123 at 1000 ms gives "chatpic1231000"; onMessageResend relies on that prefix.
        return "chatpic" + peerUid + System.currentTimeMillis();
    }

    private void sendPhoto(boolean newFile) {
        // Called from the UI thread for a ready camera file and from worker threads for album
        // copies and the camera wait loop, which is why the list update below goes through
        // runOnUiThread. Files that fail compressImageFile at 75 or end up at 1024 bytes or less
        // are rejected before any message exists.
        try {
            final File imageFile = photoFile;
            if (!ImageUtils.compressImageFile(imageFile, 75))
                return;
            if (imageFile.length() <= 1024) {
                ToastUtils2.show2("照片质量太差，请重新上传");
                return;
            }
            // A new camera file gets a generated name starting with "chatpic". An album copy
            // already has such a name from onActivityResult, so it keeps it. onMessageResend uses that
            // prefix to tell a local, not-yet-uploaded picture from a remote URL.
            String fileName = newFile ? newPhotoFileName() : imageFile.getName();
            final long msgId = AppRouter.getServerTime();
            final ChatMessage msg = new ChatMessage(peerUid, 0, msgId, 2, 0, true, "[图片]", fileName, "", 0, "", "");
            ChatMsgDao.saveChatMsg(msg);
            RecordInfo chatInfo = new RecordInfo(peerUid, msg.timestamp, peerName, peerHeadUrl, "[图片]", "");
            RecordManager.getInstance().updateRecord(chatInfo);
            final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
            final String fileKey = fileName;
            // The decoded bitmap is cached under the local name so the row can show it before
            // upload and onMessageResend can rebuild the file from it later.
            BitmapCache.put(activity, fileKey, true, bitmap);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.add(msg);
                    messageAdapter.notifyDataSetChanged();
                    scrollToBottom(false);
                }
            });
            // Camera photos also get the bitmap saved privately under the generated name first.
            // Once uploadFile returns the source file is deleted; success needs checkResult and a
            // non-empty "url", after which msg.picUrl, the DAO row and the bitmap cache switch to
            // the remote URL and the message is sent.
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (newFile)
                            ImageUtils.savePrivateBitmap(activity, fileKey, bitmap);
                        boolean gotServerResponse;
                        try {
                            final String rc = RemoteApi.uploadFile(4, imageFile, "chat.jpg");
                            try {
                                if (imageFile != null) {
                                    imageFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            gotServerResponse = ApiClient.checkResult(rc, false);
                            if (gotServerResponse) {
                                final String filePath = ApiClient.parseData(rc).optString("url");
                                if (!TextUtils.isEmpty(filePath)) {
                                    gotServerResponse = true;
                                    msg.picUrl = filePath;
                                    ChatMsgDao.updateChatMsgPic(msg.msgId, filePath);
                                    BitmapCache.put(activity, filePath, true, bitmap);
                                    ImageUtils.deletePrivatePic(activity, filePath);
                                    try {
                                        chatManager.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    gotServerResponse = false;
                            }
                        } catch (Exception e) {
                            gotServerResponse = false;
                            e.printStackTrace();
                        }
                        // Any failure path marks the row with state -1 in the DAO and, while a
                        // listener is attached, in the list through onUserLongClick, which posts
                        // to the UI thread.
                        if (!gotServerResponse) {
                            ChatMsgDao.updateChatMsgState(msg.msgId, 0, -1, null);
                            if (chatManager.msgListener != null) {
                                try {
                                    onUserLongClick(msg.msgId, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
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

    public void sendText() {
        // Text that SensitiveWords flags is still added, saved and summarised, but is built with 2
        // and SensitiveWords.sendBlockedTip instead of 0 and an empty tip, and is never passed to
        // sendMessage. Clearing the box before building the message disables the send button
        // through the TextWatcher.
        String text = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            boolean safe = SensitiveWords.findSensitiveWord(text, SensitiveWords.extraKeywords, false) == null;
            inputEdit.setText("");
            ChatMessage msg = new ChatMessage(peerUid, 0, AppRouter.getServerTime(), 1, safe ? 0 : 2, true, text, "", "", 0, safe ? "" : SensitiveWords.sendBlockedTip, "");
            messages.add(msg);
            messageAdapter.notifyDataSetChanged();
            scrollToBottom(true);
            ChatMsgDao.saveChatMsg(msg);
            RecordInfo chatInfo = new RecordInfo(peerUid, msg.timestamp, peerName, peerHeadUrl, text, "");
            RecordManager.getInstance().updateRecord(chatInfo);
            chatManager.refreshRoomChat();
            if (safe)
                chatManager.sendMessage(msg);
        }
    }

    public void toggleVoiceMode() {
        // Both checks apply only when entering voice mode: it stops when rootView exists and
        // PermissionUtils.hasPermission(activity, 0) is false (case 5 of
        // onRequestPermissionsResult calls back in once granted), and chat type 2 is refused while
        // in a live room.
        if (!voiceMode && rootView != null && !PermissionUtils.hasPermission(activity, 0)) {
            return;
        }
        if (!voiceMode && LiveRoomManager.getInstance().isInRoom() && chatType == 2) {
            ToastUtils2.show2("直播中无法语音");
            return;
        }
        // Either direction closes the emotion and gift panels and resets the emotion toggle;
        // entering hides the keyboard, text box and send button, and leaving shows them again,
        // reapplies the send rule and scrolls.
        voiceMode = !voiceMode;
        emotionToggleIcon.setImageResource(R.drawable.ic_chat_emotion);
        toggleHint.setText("表情");
        emotionPanelShown = false;
        emoticonPanel.setVisibility(View.GONE);
        giftPanel.setVisibility(View.GONE);
        if (voiceMode) {
            ClipboardHelper.hideKeyboard(activity);
            voiceHoldButton.setText("按住说话");
            voiceHoldButton.setVisibility(View.VISIBLE);
            voiceToggleIcon.setImageResource(R.drawable.ic_chat_keybord);
            toggleLabel.setText("键盘");
            inputEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        } else {
            ClipboardHelper.showKeyboard(inputEdit);
            sendButton.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.VISIBLE);
            voiceHoldButton.setVisibility(View.GONE);
            voiceToggleIcon.setImageResource(R.drawable.ic_chat_voice);
            toggleLabel.setText("语音");
            if (inputEdit.length() > 0)
                sendButton.setEnabled(true);
            else
                sendButton.setEnabled(false);
            scrollToBottom(true);
        }
    }

    public void toggleGiftPanel() {
        // Showing is immediate, while hiding waits 100 ms and then scrolls. The keyboard is hidden
        // only when the emotion panel was not open, since opening that panel already hid it, and
        // the emotion panel is closed in both cases.
        giftPanelVisible = !giftPanelVisible;
        if (giftPanelVisible) {
            giftPanel.setVisibility(View.VISIBLE);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftPanel.setVisibility(View.GONE);
                    scrollToBottom(true);
                }
            }, 100);
        }
        if (!emotionPanelShown)
            ClipboardHelper.hideKeyboard(activity);
        emotionPanelShown = false;
        emoticonPanel.setVisibility(View.GONE);
        emotionToggleIcon.setImageResource(R.drawable.ic_chat_emotion);
        toggleHint.setText("表情");
    }

    /**
     * A previous camera file is deleted before a new one is created. Request code 100 is matched
     * in onActivityResult.
     */
    public void takePhoto() {
        try {
            if (photoFile != null) {
                photoFile.delete();
                photoFile = null;
            }
            photoFile = ImagePicker.createImageFile();
            if (photoFile != null) {
                // The camera writes into photoFile's URI; onActivityResult with request code 100
                // waits for that file to have data.
                ImagePicker.openCamera(activity, 100, Uri.fromFile(photoFile));
            } else
                ToastUtils2.show2("无法创建文件，请检查SD卡");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pickAlbum() {
        // Request code 200 is handled in onActivityResult, which reads the chosen path from the
        // "url" extra.
        ImagePicker.selectImage(activity, 200);
    }

    @Override
    public void onClickTopRight(View topRight) {
        // Opens ChatMoreActivity with the same uid, name and head values this fragment was created
        // with.
        Intent intent = new Intent(activity, ChatMoreActivity.class);
        intent.putExtra("uid", peerUid);
        intent.putExtra("name", peerName);
        intent.putExtra("head", peerHeadUrl);
        startActivity(intent);
    }

    public void toggleEmotionPanel() {
        // Always closes the gift panel and flips emotionPanelShown; coming out of voice mode first
        // restores the text box, send button and its enabled state.
        giftPanel.setVisibility(View.GONE);
        emotionPanelShown = !emotionPanelShown;
        if (voiceMode) {
            sendButton.setVisibility(View.VISIBLE);
            voiceMode = false;
            voiceToggleIcon.setImageResource(R.drawable.ic_chat_voice);
            toggleLabel.setText("语音");
            voiceHoldButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);

            if (inputEdit.length() > 0)
                sendButton.setEnabled(true);
            else
                sendButton.setEnabled(false);
        }
        // Showing hides the keyboard and reveals the panel 100 ms later before scrolling; hiding
        // shows the keyboard at once.
        if (emotionPanelShown) {
            emotionToggleIcon.setImageResource(R.drawable.ic_chat_keybord);
            toggleHint.setText("键盘");
            ClipboardHelper.hideKeyboard(activity);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emoticonPanel.setVisibility(View.VISIBLE);
                    scrollToBottom(true);
                }
            }, 100);
        } else {
            emotionToggleIcon.setImageResource(R.drawable.ic_chat_emotion);
            toggleHint.setText("表情");
            emoticonPanel.setVisibility(View.GONE);
            ClipboardHelper.showKeyboard(inputEdit);
            scrollToBottom(true);
        }
    }

    @Override
    public void onListTouch() {
        // With the emotion panel open only the panel is closed and the keyboard is left alone;
        // otherwise the keyboard is hidden. The gift panel closes either way.
        if (emotionPanelShown) {
            emotionPanelShown = false;
            emotionToggleIcon.setImageResource(R.drawable.ic_chat_emotion);
            emoticonPanel.setVisibility(View.GONE);
        } else
            ClipboardHelper.hideKeyboard(activity);
        giftPanel.setVisibility(View.GONE);
    }

    @Override
    public synchronized void onVoiceToggle(final int position, boolean forward) {
        // Synchronized on the fragment, the same lock as stopRecording. Every completion path
        // compares position with messageAdapter.playingPosition, so a finished or failed clip that
        // is no longer the selected row leaves a newer selection alone; forward false only stops
        // playback.
        if (voicePlayer == null || voiceRecorder == null || messageAdapter == null)
            return;
        try {
            voicePlayer.stop();
            if (forward) {
                // download if not in cache
                final ChatMessage item = (ChatMessage) messageAdapter.getItem(position);
                // Looks up the key stopRecording saves under, so clips recorded on this device
                // play without a download.
                File cacheFile = voicePlayer.findCachedFile(voiceCacheKey(item.msgId));
                if (cacheFile != null) {
                    voicePlayer.play(cacheFile.getPath(), new AudioPlayer.PlayerListener() {
                        @Override
                        public void onResult(boolean flag, int unused1, int unused2) {
                            try {
                                if (position == messageAdapter.playingPosition) {
                                    messageAdapter.playingPosition = -1;
                                    messageAdapter.notifyDataSetChanged();
                                    if (!flag)
                                        ToastUtils2.show2("语音播放失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Downloads on a TaskRunner thread into the same key and plays only if the row
                    // is still selected; a null download clears the selection on the UI thread
                    // with a toast.
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final File downloaded = voicePlayer.downloadFile(item.content, voiceCacheKey(item.msgId));
                                if (position == messageAdapter.playingPosition) {
                                    if (downloaded == null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                messageAdapter.playingPosition = -1;
                                                messageAdapter.notifyDataSetChanged();
                                                ToastUtils2.show2("语音加载失败");
                                            }
                                        });
                                    } else
                                        voicePlayer.play(downloaded.getPath(), new AudioPlayer.PlayerListener() {
                                            @Override
                                            public void onResult(boolean flag, int unused1, int unused2) {
                                                try {
                                                    if (position == messageAdapter.playingPosition) {
                                                        messageAdapter.playingPosition = -1;
                                                        messageAdapter.notifyDataSetChanged();
                                                        if (!flag)
                                                            ToastUtils2.show2("语音播放失败");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageResend(ChatMessage msg) {
        // A picUrl still starting with "chatpic" was never uploaded, so the picture is rebuilt
        // from the bitmap cached under that name, written to a temp JPEG, compressed at 75 and
        // uploaded if larger than 1024 bytes. Every other message goes straight to sendMessage.
        if (msg.picUrl.startsWith("chatpic")) {
            final String picUrl = msg.picUrl;
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    boolean gotServerResponse = false;
                    try {
                        final Bitmap bitmap = BitmapCache.get(activity, picUrl, false);
                        if (bitmap != null) {
                            File imageFile = ImageUtils.saveTempJpeg(picUrl, bitmap);
                            if (imageFile == null) {
                                ToastUtils2.show2("存储空间不足");
                            } else if (ImageUtils.compressImageFile(imageFile, 75) && imageFile.length() > 1024) {
                                final String rc = RemoteApi.uploadFile(4, imageFile, "chat.jpg");
                                try {
                                    if (imageFile != null) {
                                        imageFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (ApiClient.checkResult(rc, false)) {
                                    final String filePath = ApiClient.parseData(rc).optString("url");
                                    if (!TextUtils.isEmpty(filePath)) {
                                        msg.picUrl = filePath;
                                        ChatMsgDao.updateChatMsgPic(msg.msgId, filePath);
                                        BitmapCache.put(activity, filePath, true, bitmap);
                                        ImageUtils.deletePrivatePic(activity, filePath);
                                        gotServerResponse = true;
                                        chatManager.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every path without a successful upload, including a missing cached bitmap, a
                    // null temp file or a rejected result, ends with state -1 in the DAO and,
                    // while a listener is attached, onUserLongClick for the list.
                    if (!gotServerResponse) {
                        ChatMsgDao.updateChatMsgState(msg.msgId, 0, -1, null);
                        if (chatManager.msgListener != null) {
                            try {
                                onUserLongClick(msg.msgId, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            chatManager.sendMessage(msg);
        }
    }

    @Override
    public void onUserClick(final long cmId, final String content) {
        // Marks the first message with a matching msgId as state 1 with content as its prompt;
        // posting to the UI thread lets it be called from any thread, and an id not in the list
        // changes nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ChatMessage msg : messages) {
                        if (msg.msgId == cmId) {
                            msg.state = 1;
                            msg.prompt = content;
                            messageAdapter.notifyDataSetChanged();
                            Logger.log(tag, "onMsgComplete cmId:" + cmId);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUserLongClick(final long cmId, final String content) {
        // Same lookup as onUserClick but sets state -1; sendPhoto and onMessageResend call it from
        // worker threads with null content when an upload fails.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ChatMessage msg : messages) {
                        if (msg.msgId == cmId) {
                            msg.state = -1;
                            msg.prompt = content;
                            messageAdapter.notifyDataSetChanged();
                            Logger.log(tag, "onMsgFailed cmId:" + cmId);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMessageDelete(final ChatMessage msg) {
        // Appends the message only when its userId equals the open peer; messages for other users
        // are ignored here.
        if (msg.userId == peerUid) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        messages.add(msg);
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onMessageClick(ChatMessage msg) {
        try {
            // Removes the message from the DAO by server id and message id, then from the list,
            // and for type 4 also deletes its cached voice file.
            ChatMsgDao.deleteChatMsg(msg.serverId, msg.msgId);
            messages.remove(msg);
            messageAdapter.notifyDataSetChanged();
            if (msg.type == 4) {
                AudioPlayer.deleteFile(voiceCacheKey(msg.msgId));
            }
            RecordInfo chatInfo;
            // The peer's summary is rebuilt from the new last message, shown as "[语音]" for type 4,
            // or reset to timestamp 0 with empty text when the list is now empty.
            if (messages.size() > 0) {
                msg = messages.get(messages.size() - 1);
                chatInfo = new RecordInfo(peerUid, msg.timestamp, peerName, peerHeadUrl, msg.type == 4 ? "[语音]" : msg.content, msg.info);
            } else {
                chatInfo = new RecordInfo(peerUid, 0, peerName, peerHeadUrl, "", "");
            }
            RecordManager.getInstance().updateRecord(chatInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBlankAreaClick() {
        try {
            // Empties only the in-memory list; no ChatMsgDao call is made, so stored rows come
            // back the next time initData loads.
            messages.clear();
            messageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Two-step toggle on the first sensor value: with earMode false any positive reading sets
        // it; with earMode true, a reading of exactly 0 while a row is playing clears it, stops
        // playback and replays through onVoiceToggle 1600 ms later. The row is read when that
        // delayed task runs, not when playback stops. A 0 reading with nothing playing, or a
        // positive one while earMode is true, changes nothing.
        float value = sensorEvent.values[0];
        if (earMode) {
            if (value == 0 && messageAdapter.playingPosition != -1) {
                Logger.log(tag, "听筒模式");
                earMode = false;
                voicePlayer.stop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onVoiceToggle(messageAdapter.playingPosition, true);
                    }
                }, 1600);
            }
        } else {
            if (value > 0) {
                Logger.log(tag, "扬声模式");
                earMode = true;
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each granted code continues with its action: 2 opens the camera into photoFile, 3 opens
        // the album with request 200, and 5 re-enters toggleVoiceMode; denied results do nothing.
        switch (requestCode) {
            case 2:
                boolean cameraGranted = PermissionUtils.isGranted(grantResults);
                if (cameraGranted)
                    ImagePicker.openCamera(activity, 100, Uri.fromFile(photoFile));
                break;
            case 3:
                boolean storageGranted = PermissionUtils.isGranted(grantResults);
                if (storageGranted)
                    ImagePicker.selectImage(activity, 200);
                break;
            case 5:
                boolean recordGranted = PermissionUtils.isGranted(grantResults);
                if (recordGranted)
                    toggleVoiceMode();
                break;
        }
    }

    @Override
    public void onBackClick(boolean fromStack) {
        // An open emotion panel takes the back press; otherwise chat type 1 finishes the activity
        // and any other type hands the press to callback, doing nothing when it is unset.
        if (emotionPanelShown) {
            emotionPanelShown = false;
            emoticonPanel.setVisibility(View.GONE);
            emotionToggleIcon.setImageResource(R.drawable.ic_chat_emotion);
            toggleHint.setText("表情");
        } else if (chatType == 1)
            activity.finish();
        else if (callback != null) {
            callback.onBackRequested();
        }
    }

    @Override
    protected void releaseResources() {
        // Undoes the registrations made in initViews and initData.
        chatManager.msgListener = null;
        chatManager.chatUid = 0;
        chatManager.setResultListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening the chat clears the peer's unread count and starts proximity updates; onPause
        // unregisters them.
        RecordManager.getInstance().clearUnread(peerUid);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        // Stops playback and clears the playing row, then cancels any recording in progress with
        // send false so nothing is uploaded.
        if (voicePlayer != null) {
            voicePlayer.stop();
            if (messageAdapter != null) {
                messageAdapter.playingPosition = -1;
                messageAdapter.notifyDataSetChanged();
            }
        }
        stopRecording(false);
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the recorder; onPause has already stopped any recording in progress.
        if (voiceRecorder != null)
            voiceRecorder.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Routes the six bottom-bar buttons that initViews wired to this listener.
        switch (v.getId()) {
            case R.id.v_click_emotion:
                toggleEmotionPanel();
                break;
            case R.id.v_click_gift:
                toggleGiftPanel();
                break;
            case R.id.v_voice:
                toggleVoiceMode();
                break;
            case R.id.v_photo:
                takePhoto();
                break;
            case R.id.v_album:
                pickAlbum();
                break;
            case R.id.v_send:
                sendText();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataObj) {
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 100:
                // An empty camera file is polled on a TaskRunner thread every 100 ms up to 100
                // times, about 10 seconds, behind a progress dialog; a file still empty after that
                // gives the save-failed toast instead of a send.
                if (photoFile.length() > 0) {
                    sendPhoto(true);
                } else {
                    showProgress("", "请稍候...", false);
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 100; i++) {
                                if (photoFile.length() > 0)
                                    break;
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            dismissProgress();
                            if (photoFile.length() > 0)
                                sendPhoto(true);
                            else
                                ToastUtils2.show2("保存照片失败");
                        }
                    });
                }
                break;
            case 200:
                // Album results carry the chosen path in the "url" extra. The file is copied on a
                // worker thread into a private file named by newPhotoFileName, so sendPhoto(false)
                // keeps that "chatpic" name; a copy failure sets photoFile to null and shows a
                // toast.
                final String path = dataObj == null ? null : dataObj.getStringExtra("url");
                if (TextUtils.isEmpty(path))
                    ToastUtils2.show2("获取图片失败，请重试");
                else
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(path)) {
                                    try {
                                        photoFile = ImageUtils.getPrivateFile(activity, newPhotoFileName());
                                        ImageUtils.copyStreamToFile(photoFile, new FileInputStream(new File(path)));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        photoFile = null;
                                    }
                                }
                                if (photoFile == null)
                                    ToastUtils2.show2("获取图片失败，请重试");
                                else
                                    sendPhoto(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils2.show2("无法创建文件，请检查SD卡");
                            }
                        }
                    });
                break;
        }
    }

    /**
     * Host hook for back presses that onBackClick does not handle itself.
     */
    public interface ChatCallback {
        void onBackRequested();
    }

}
