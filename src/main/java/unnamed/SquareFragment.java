/*
 * Runs the public hall chat. initData fetches the messages, the send cooldown and the super-user
 * flag. The send button posts text through LiveRoomManager, and pushed messages of type 1012 are
 * appended live. A one-second handler tick, message what 1, counts the cooldown down and swaps the
 * countdown label with the input box. The touch and scroll listeners keep atBottom and autoScroll
 * current, and these decide whether a new message scrolls into view or raises the new-message bar.
 * After initData, the fragment and the adapter hold the same messages list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.PublicSquareInfo;
import com.qk.butterfly.gson.SquareInClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Public chat hall screen. Type 1 shows the title bar and a back button that closes the activity;
 * any other type hides the title and uses a white background with thin row dividers. It receives
 * pushes as MessageManager's liveListener from onCreate until releaseResources.
 */
public class SquareFragment extends BaseFragment implements OnMessageListener{
    private ListView listView;
    private SquareMessageAdapter adapter;
    private List<SquareInClass> messages;
    private int type;
    private EditText inputEdit;
    private TextView timeText;
    private View newMsgView, sendView, bgView, titleView;
    // seconds left before another message may be sent
    private long countdown= 180L;
    /**
     * Only autoScroll starts true; atBottom starts false until the first onScroll.
     */
    protected boolean atBottom,autoScroll = true;
    private boolean hasBackButton;
    /**
     * Set from the fetch result; it enables the long-press delete dialog.
     */
    boolean isSuperUser;

    /**
     * The type goes into the arguments, which Android restores when it recreates the fragment.
     */
    public static SquareFragment newInstance(int type) {
        SquareFragment fragment = new SquareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onMessage(Message message) {
        // Each tick subtracts before testing. From 3, the label shows 2 and then 1; the next tick
        // reaches 0, hides the label, shows the input and schedules no further tick.
        if (message.what== 1) {
            countdown--;
            if (countdown > 0) {
                timeText.setText(countdown+"秒");
                handler.sendEmptyMessageDelayed(1, 1000L);
            }else {
                timeText.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        attachLayout(R.layout.fragment_public_square,false);
        // Becomes the manager's single liveListener, replacing any earlier one, until
        // releaseResources clears it.
        MessageManager.getInstance().liveListener = this;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        // Keeps an existing list if the views are rebuilt.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        titleView = rootView.findViewById(R.id.v_title);
        bgView = rootView.findViewById(R.id.v_square_bg);
        listView = (ListView) rootView.findViewById(R.id.lv_square);
        if (type == 1){
            hasBackButton = true;
            titleView.setVisibility(View.VISIBLE);
            setTitleBar("公聊大厅", R.drawable.ic_square_right);
            rootView.findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }else {
            hasBackButton = false;
            titleView.setVisibility(View.GONE);
            bgView.setBackgroundColor(Color.WHITE);
            listView.setDivider(new ColorDrawable(Color.parseColor("#eeeeee")));
            listView.setDividerHeight(1);
        }
        inputEdit = (EditText) rootView.findViewById(R.id.et_square_chat);
        sendView = rootView.findViewById(R.id.v_square_send);
        timeText = (TextView) rootView.findViewById(R.id.tv_square_time);
        newMsgView = rootView.findViewById(R.id.v_new_msg);
        newMsgView.setVisibility(View.GONE);
        adapter = new SquareMessageAdapter(activity, type);
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.v_new_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom(0);
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A touch while away from the bottom means the user is reading back, so autoScroll
                // is turned off and incoming messages will not yank the list.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    if (!atBottom) {
                        autoScroll = false;
                    }
                }
                // Returning false lets the ListView still handle scrolling and clicks.
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list is at the bottom when the last visible row is the last item, for
                // example 10 + 5 == 15. Reaching the bottom turns autoScroll back on and hides the
                // new-message bar.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    atBottom = true;
                    autoScroll = true;
                    setNewMsgVisible(false);
                }else {
                    atBottom = false;
                }
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = inputEdit.getText().toString().trim();
                // The cooldown is checked before the content, so during it only the wait toast
                // appears.
                if (countdown > 0) {
                    ToastUtils2.show2("发送太频繁，请稍后再发哦~");
                    return;
                }
                // Text must be non-empty after trimming, at least 3 characters long, and not made
                // only of _, # and @.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils2.show2("发布内容不能为空");
                } else if (text.length() < 3){
                    ToastUtils2.show2("请至少输入3个字");
                }else if (text.matches("^[_#@]+$")) {
                    ToastUtils2.show2("当前为纯特殊字符,");
                } else {
                    new AsyncLoadTask(activity, true, "发布中...") {
                        @Override
                        protected Object doInBackground() {
                            return LiveRoomManager.getInstance().sendTopicAction(text);
                        }

                        @Override
                        protected void onResult(View view, Object data) {
                            // The result is cast to boolean. On true, the 180-second cooldown
                            // restarts, the input is cleared and hidden behind the label, and
                            // ticking starts.
                            if ((boolean)data) {
                                countdown = 180L;
                                inputEdit.setText("");
                                timeText.setVisibility(View.VISIBLE);
                                inputEdit.setVisibility(View.GONE);
                                ClipboardHelper.hideKeyboard(inputEdit);
                                // The undelayed first tick decrements at once, so the label first
                                // shows 179.
                                handler.sendEmptyMessage(1);
                            }
                        }
                    };
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while the keyboard is up only hides it and does not navigate.
                if (ClipboardHelper.isKeyboardShown(activity,inputEdit)){
                    ClipboardHelper.hideKeyboard(inputEdit);
                }else {
                    if (messages != null && messages.size() > 0) {
                        // In type 2, a tap on a message from the current room only shows a toast,
                        // and other rooms do nothing. In type 1, the tap finishes this screen and
                        // enters the message's room.
                        if (type == 2 && LiveRoomManager.getInstance().roomId == messages.get(position).in_room_id){
                            ToastUtils2.show2("已在当前房间");
                        }else if (type == 1){
                            activity.finish();
                            AppRouter.enterLiveRoom(activity, messages.get(position).in_room_id, type);
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only super users get the delete dialog. Returning true consumes the long press
                // in either case, so no item click follows.
                if (isSuperUser) {
                    final SquareInClass target = messages.get(position);
                    new PromptDialog(activity, true, "提示",
                            "确认删除该条大厅消息吗？", "取消", "确认",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AsyncLoadTask(activity,"删除中...",true) {
                                        @Override
                                        protected Object doInBackground() {
                                            // The deletion is submitted through
                                            // submitReportDetail, keyed by the target message's
                                            // id.
                                            return ApiManager.getInstance().submitReportDetail(UserSession.getUid(),0,5,"",0,0L,"",target.id);
                                        }

                                        @Override
                                        protected void onResult(View view1, Object data) {
                                            if ((boolean) data) {
                                                ToastUtils2.show2("删除成功");
                                                // Removes the message captured at long press.
                                                // The fragment and the adapter share this list, so
                                                // notifying is enough.
                                                messages.remove(target);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    };
                                }
                            }, true).show();
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        new AsyncLoadTask(activity,hasBackButton) {
            @Override
            protected Object doInBackground() {
                return LiveRoomManager.getInstance().fetchPublicSquare();
            }

            @Override
            protected void onResult(View view, Object data) {
                PublicSquareInfo info = (PublicSquareInfo) data;
                // The server time is in milliseconds and integer division turns it into seconds,
                // for example 45500 gives 45.
                countdown = info.time / 1000L;
                // The list is replaced by the server's list and that same object goes to the
                // adapter, so later adds and removes here show after a notify.
                messages = info.list;
                isSuperUser = info.is_super;
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
                scrollToBottom(0);
                if (countdown > 0){
                    timeText.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.GONE);
                    // As with sending, the first tick runs at once and takes one second off.
                    handler.sendEmptyMessage(1);
                }
            }
        };
    }

    @Override
    public void onMessage(final ChatMessage2 msg) {
        // Only type 1012 is handled. The change runs on the UI thread because the list and the
        // adapter may only change there.
        if (msg.type == 1012) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SquareInClass sic = new SquareInClass();
                        sic.head = msg.squareHead;
                        sic.charm_level = (int) msg.charmLevel;
                        sic.content = msg.squareContent;
                        sic.gender = msg.squareGender;
                        sic.in_room_id = msg.inRoomId;
                        sic.nick_name = msg.nickName;
                        sic.uid = msg.squareUid;
                        sic.wealth_level = (int) msg.squareWealthLevel;
                        sic.time = msg.squareTime;
                        sic.id = msg.squareId;
                        messages.add(sic);
                        // If the user has scrolled away, the message is from someone else and the
                        // list holds at most 99 items, the bar appears and the list is refreshed
                        // without scrolling or trimming. In every other case, the oldest messages
                        // are dropped until 99 remain, for example 101 items lose two from the
                        // head, and then the list scrolls or shows the bar.
                        if (!autoScroll && msg.squareUid != UserSession.getUid() && messages.size() <= 99) {
                            if (!autoScroll) {
                                setNewMsgVisible(true);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // keep at most 99 messages in the list
                            if (messages.size() > 99) {
                                while (messages.size() > 99) {
                                    messages.remove(0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if (autoScroll) {
                                listView.smoothScrollToPosition(adapter.getCount() - 1);
                            } else {
                                setNewMsgVisible(true);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClickTopRight(View view) {
        WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/hall_use.html"), "公聊规则");
    }

    protected void setNewMsgVisible(boolean state) {
        if( newMsgView != null) {
            newMsgView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Selects the last row, either at once or after delayed milliseconds. This needs more than one
     * row, switches autoScroll back on, and swallows any exception.
     */
    protected void scrollToBottom(int delayed) {
        try {
            setNewMsgVisible(false);
            if (listView != null && listView.getCount() > 1) {
                autoScroll = true;
                if (delayed > 0) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listView.setSelection(adapter.getCount() - 1);
                            } catch (Exception e) {
                            }
                        }
                    }, delayed);
                } else {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void releaseResources() {
        // Stops pushes from reaching this fragment once its resources are released.
        MessageManager.getInstance().liveListener = null;
    }

}
