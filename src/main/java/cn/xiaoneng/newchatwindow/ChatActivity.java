/*
 * Hosts the customer-service chat screen. It builds the views, hands the intent's template and
 * goods ids to a ChatPresenter, and exposes public methods that presenter drives to update the
 * title, message rows, system tips, function bar and evaluation flow. Rows are built from
 * NSDKMsgUtils' message list, which shownList snapshots on each single-row or full refresh.
 * Loading and scrolling changes are posted to mHandler on the main looper. Text typed in the box
 * feeds an InputGuidePresenterImpl, created only once chat settings arrive, and its suggestions
 * fill guideList.
 */
package cn.xiaoneng.newchatwindow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.chatuicore.NChatUIUtil;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.funcplus.FunctionSettingsBody;
import cn.xiaoneng.funcplus.NewFunctionCallBack;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.inputguide.InputGuideAdapter;
import cn.xiaoneng.inputguide.InputGuideBean;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuideView;
import cn.xiaoneng.inputguide.InputGuidePresenterImpl;
import cn.xiaoneng.newchatwindow.adapter.bubble.BubbleTool;
import cn.xiaoneng.newchatwindow.entry.ChatMsgBean;
import cn.xiaoneng.newchatwindow.mvp.ChatBuilder;
import cn.xiaoneng.newchatwindow.mvp.ChatPresenter;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;
import cn.xiaoneng.valuation.ValuationActivity;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 客服聊窗：消息列表、输入框与输入引导、底部功能栏。界面由 ChatPresenter 驱动；
 * 打开时带 EXTRA_TEMPLATE_ID（接待组 id）和可选的 EXTRA_GOODS_ID。
 */
public class ChatActivity extends NBaseActivity implements InputGuideView<InputGuidePresenterImpl> {

    public static final String EXTRA_TEMPLATE_ID = "templateId";
    public static final String EXTRA_GOODS_ID = "goodsId";
    private static final int REQUEST_VALUATION = 1;
    /**
     * Fixed list shown by showEmojis; the chosen index picks the string inserted into the box.
     */
    private static final String[] EMOJIS = {"😀", "😂", "😊", "😍", "👍", "🙏", "😢", "😡"};

    private ChatPresenter presenter;
    private InputGuidePresenterImpl guidePresenter;
    /**
     * The same instance is handed to the presenter through setBubbleTool, so both share one record
     * of shown messages.
     */
    private final BubbleTool bubbleTool = new BubbleTool();
    private final InputGuideAdapter guideAdapter = new InputGuideAdapter();

    private TextView titleView;
    private View loadingView;
    private ScrollView scrollView;
    private LinearLayout listLayout;
    private TextView predictView;
    private ListView guideList;
    private TextView hyperButton;
    private LinearLayout functionBar;
    private EditText inputView;

    /** 界面上的消息（核心消息列表的快照） */
    private List<NMsg> shownList = new ArrayList<NMsg>();
    /**
     * True when valuation was opened by goValuation as the last step before closing.
     * vOnNotifyInviteEvaluate sets it false, so that result leaves the window open.
     */
    private boolean closeAfterValuation;

    /**
     * Bound to the main looper, so these codes may be sent from any thread. The three codes show
     * or hide the loading view and scroll the list to its end.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ChatMsgBean.SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case ChatMsgBean.HINT_LOADING:
                    loadingView.setVisibility(View.GONE);
                    break;
                case ChatMsgBean.PULL_BOTTOM:
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    break;
            }
        }
    };

    @Override
    public int initLayout() {
        return R.layout.xn_activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // The intent ids reach the presenter only through this builder, which is set before
        // onCreatView and the history load run.
        presenter = new ChatPresenter(this);
        ChatBuilder builder = new ChatBuilder();
        builder.setTemplateID(getIntent().getStringExtra(EXTRA_TEMPLATE_ID));
        builder.setGoodsID(getIntent().getStringExtra(EXTRA_GOODS_ID));
        presenter.setBuilder(builder);
        presenter.setBubbleTool(bubbleTool);

        // Only event type 1001 is acted on here, and it shows the send-failed toast. This
        // channel's observers are deleted in onDestroy.
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).addXNObserver(this, new ObserverTools.OnObserverToolListener() {
            @Override
            public void onNext(int type, Object... args) {
                if (type == 1001) {
                    ToastUtils.getInstance().showToast(ChatActivity.this, getString(R.string.xn_chat_send_failed));
                }
            }
        });
        // This is a public field on the shared NSDKMsgUtils singleton. Only the emoji function
        // name is handled, and onDestroy nulls the field so the singleton stops pointing at this
        // activity.
        NSDKMsgUtils.getInstance()._onDefaultPlusFuncClickListener = new NSDKMsgUtils.OnDefaultPlusFuncClickListener() {
            @Override
            public void onDefaultPlusFunctionClick(String functionName) {
                if (functionName.equals(getString(R.string.xn_function_emoji))) {
                    showEmojis();
                }
            }
        };

        // Loading stays visible until getConfigResult posts HINT_LOADING.
        mHandler.sendEmptyMessage(ChatMsgBean.SHOW_LOADING);
        presenter.onCreatView();
        // 列表换成这个接待组的本地消息（要取 ntid，不在主线程）
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                presenter.showHistoryMsg(0);
            }
        });
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.xn_chat_title);
        loadingView = findViewById(R.id.xn_chat_loading);
        scrollView = (ScrollView) findViewById(R.id.xn_chat_scroll);
        listLayout = (LinearLayout) findViewById(R.id.xn_chat_list);
        predictView = (TextView) findViewById(R.id.xn_chat_predict);
        guideList = (ListView) findViewById(R.id.xn_chat_guide);
        hyperButton = (TextView) findViewById(R.id.xn_chat_hyper);
        functionBar = (LinearLayout) findViewById(R.id.xn_chat_functions);
        inputView = (EditText) findViewById(R.id.xn_chat_input);

        findViewById(R.id.xn_chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.xn_chat_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.finishConversationAndCloseWindow();
            }
        });
        // 会话已结束时点标题重新请求客服
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.kfRequestConversation();
            }
        });
        findViewById(R.id.xn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                // Whitespace-only text is not sent, but other text goes out untrimmed, so " hi "
                // keeps its spaces.
                if (!TextUtils.isEmpty(text.trim())) {
                    NSDKMsgUtils.getInstance().sendTextMsg(text);
                    inputView.setText("");
                }
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the suggestions without asking the presenter. Until
                // notifySettingsInfo creates guidePresenter, typing shows no suggestions.
                if (s.length() == 0) {
                    hideInputGuideArea();
                } else if (guidePresenter != null) {
                    guidePresenter.onEditContentChanged(s.toString());
                }
            }
        });
        guideList.setAdapter(guideAdapter);
        guideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped suggestion is either sent at once or put into the box, as the guide
                // presenter decides. With no presenter yet, it goes into the box.
                String item = guideAdapter.getItem(position);
                if (guidePresenter != null && guidePresenter.sendDirectlyOnGuideClicked()) {
                    sendGuideItem(item);
                } else {
                    replaceEditContentByGuideItem(item);
                }
            }
        });
        hyperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever text the button currently shows, as set by
                // vOnNotifyRreshButtomHyperMedia.
                NSDKMsgUtils.getInstance().sendTextMsg(hyperButton.getText().toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the presenter with the global template id and the "back" source
        // instead of finishing here.
        presenter.backKeyFunc(GlobalUtilFactory.getGlobalUtil().templateId, "back");
    }

    @Override
    protected void onDestroy() {
        // The last message is saved first, and the close message goes out with the snapshot only
        // when rows were shown. Both happen before receivers and listeners are dropped.
        presenter.saveLastMsg();
        if (!shownList.isEmpty()) {
            presenter.sendCloseMsg(shownList);
        }
        presenter.unregisterReceiver();
        if (guidePresenter != null) {
            guidePresenter.detachView();
        }
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).deleteObservers();
        // Listeners on the singleton are nulled so it keeps no reference to this destroyed
        // activity.
        NSDKMsgUtils.getInstance().setNChatUICoreListener(null);
        NSDKMsgUtils.getInstance().setOnChatVideoMsgListener(null);
        NSDKMsgUtils.getInstance()._onDefaultPlusFuncClickListener = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. Any return from ValuationActivity, a cancel included, closes
        // the window when goValuation opened it.
        if (requestCode == REQUEST_VALUATION && closeAfterValuation) {
            presenter.closeWindow();
        }
    }

    // ------------------------------ 功能栏 ------------------------------

    private void buildFunctionBar() {
        // The bar is rebuilt from scratch on each call, so repeated settings or status updates
        // never duplicate items.
        functionBar.removeAllViews();
        for (final FunctionSettingsBody function : NChatUIUtil.getIns().getChatBottomList(this)) {
            TextView item = new TextView(this);
            item.setText(function.functionName);
            item.setTextSize(12);
            item.setGravity(android.view.Gravity.CENTER);
            // The icon goes in the top drawable slot, so it sits above the name.
            item.setCompoundDrawablesWithIntrinsicBounds(0, function.functionIcon, 0, 0);
            item.setEnabled(function.isClickable);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewFunctionCallBack callBack = NewFunctionCallBack.getInstance();
                    // A click reaches the app-level callback only when one is registered;
                    // otherwise it does nothing.
                    if (callBack.callBack != null) {
                        callBack.callBack.onClickToSelect(ChatActivity.this, function.functionName);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar equally, so four items take a quarter each.
            functionBar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void showEmojis() {
        new AlertDialog.Builder(this).setItems(EMOJIS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The emoji is inserted at the selection start; a selected range is not replaced,
                // and the emoji lands before it.
                inputView.getText().insert(inputView.getSelectionStart(), EMOJIS[which]);
            }
        }).show();
    }

    // ------------------------------ ChatPresenter 驱动的界面 ------------------------------

    public void getConfigResult(boolean success) {
        // Loading is hidden whether or not the config succeeded; on failure a local "offline"
        // system tip is added.
        mHandler.sendEmptyMessage(ChatMsgBean.HINT_LOADING);
        if (!success) {
            NSDKMsgUtils.getInstance().sendSystemMsg("offline", getString(R.string.xn_chat_config_failed));
        }
    }

    public void notifySettingsInfo(String name) {
        // An empty name keeps the current title.
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        }
        // Functions are set before buildFunctionBar reads getChatBottomList.
        NChatUIUtil.getIns().setNewChatFunctions(this);
        buildFunctionBar();
        // 输入引导的服务端开关在聊窗设置里，设置到了再建
        if (guidePresenter != null) {
            // Repeated settings calls replace the guide presenter, detaching the old one first so
            // only one reacts to typing.
            guidePresenter.detachView();
        }
        guidePresenter = new InputGuidePresenterImpl(this, this, getMainLooper());
    }

    /** 关闭前的评价 */
    public void goValuation() {
        // Marks this valuation as the closing step, so onActivityResult closes the window
        // afterwards.
        closeAfterValuation = true;
        startActivityForResult(new Intent(this, ValuationActivity.class), REQUEST_VALUATION);
    }

    public void showGiveUpQueneTip() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.xn_chat_give_up_queue)
                .setPositiveButton(R.string.xn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming asks the presenter to close the window; cancel only dismisses
                        // the dialog.
                        presenter.closeWindow();
                    }
                })
                .setNegativeButton(R.string.xn_cancel, null)
                .show();
    }

    public void closeWindow() {
        finish();
    }

    public void setKeFuInfo(String name) {
        titleView.setText(name);
    }

    /** 关闭聊窗时交给最后消息监听的会话信息 */
    public JSONObject getCloseChatWindowJson() {
        // Values are read from the global util and the conversation manager at call time. If a put
        // fails, the error is printed and the partly filled object is returned.
        JSONObject json = new JSONObject();
        NConversationManager manager = NSDKMsgUtils.getInstance().getConversationManager();
        try {
            json.put("siteid", GlobalUtilFactory.siteId);
            json.put("templateid", GlobalUtilFactory.getGlobalUtil().templateId);
            json.put("templatename", manager.templateName);
            json.put("converid", GlobalUtilFactory.getGlobalUtil().converId);
            json.put("waiterid", manager.waiterId);
            json.put("waitername", manager.waitername);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 企业 logo 排在本次会话欢迎语之前 */
    public long getSendLogoMsgTime() {
        // Uses the welcome tip time when it is set. Otherwise it is one ms after the last shown
        // message, or now when nothing is shown, so a last message at 5000 gives 5001.
        long welcome = NSDKMsgUtils.getInstance().welcomeTipTime;
        if (welcome != 0) {
            return welcome;
        }
        return shownList.isEmpty() ? System.currentTimeMillis() : shownList.get(shownList.size() - 1).msgTime + 1;
    }

    /** 一条消息新增或改变；null 表示清除客服输入预览 */
    public void vOnNotifyFreshOneItem(NMsg msg) {
        // A null message only hides the predict line; the rows are untouched.
        if (msg == null) {
            predictView.setVisibility(View.GONE);
            return;
        }
        // A "predict" message is shown only in predictView and never becomes a row.
        if ("predict".equals(msg.msgID)) {
            predictView.setText(getString(R.string.xn_chat_predict, msg.msgContent));
            predictView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(ChatMsgBean.PULL_BOTTOM);
            return;
        }
        // The snapshot is refreshed before the bubble is built, so onDestroy and
        // getSendLogoMsgTime see the latest list.
        shownList = new ArrayList<NMsg>(NSDKMsgUtils.getInstance().getMsgList());
        View bubble = bubbleTool.createView(this, msg);
        // createView tags rows with msgID, so an existing row is swapped in place without
        // scrolling. Otherwise the new row is appended and the list scrolls down.
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            if (msg.msgID.equals(listLayout.getChildAt(i).getTag())) {
                listLayout.removeViewAt(i);
                listLayout.addView(bubble, i);
                return;
            }
        }
        listLayout.addView(bubble);
        mHandler.sendEmptyMessage(ChatMsgBean.PULL_BOTTOM);
    }

    /** 整表刷新 */
    public void vOnNotifyFreshListview(List<NMsg> list, int location) {
        // Both arguments are ignored; the rows are rebuilt from NSDKMsgUtils' list.
        refreshList();
        mHandler.sendEmptyMessage(ChatMsgBean.PULL_BOTTOM);
    }

    public void refreshList() {
        shownList = new ArrayList<NMsg>(NSDKMsgUtils.getInstance().getMsgList());
        listLayout.removeAllViews();
        // bubbleTool's record is cleared and refilled row by row, so it matches exactly the rows
        // now shown.
        bubbleTool.clear();
        for (NMsg msg : shownList) {
            bubbleTool.addView(msg);
            listLayout.addView(bubbleTool.createView(this, msg));
        }
    }

    /**
     * Scrolls only when a new-message hint is requested; messageid is not used here.
     */
    public void vOnNotifyFreshHistoryMsg(boolean isShowNewHintMsg, long messageid) {
        if (isShowNewHintMsg) {
            mHandler.sendEmptyMessage(ChatMsgBean.PULL_BOTTOM);
        }
    }

    public void vOnNotifyQueuingKFName(String kfname) {
        // Appends the queuing text to the agent name, or shows it alone when the name is empty.
        titleView.setText(TextUtils.isEmpty(kfname) ? getString(R.string.xn_chat_queuing)
                : kfname + getString(R.string.xn_chat_queuing));
    }

    public void vOnNotifyKefuStatus(String kfname, int chatstatus) {
        // The presenter's setNameView picks the title for this agent status.
        presenter.setNameView(chatstatus, kfname);
    }

    public void vOnNotifyConverStatus(int newconver) {
        // Only newconver 1 adds the welcome tip. It is stamped with welcomeTipTime, which
        // getSendLogoMsgTime also returns for the logo.
        if (newconver == 1) {
            String name = NSDKMsgUtils.getInstance().getConversationManager().waitername;
            NSDKMsgUtils.getInstance().sendSystemMsg("welcome", getString(R.string.xn_chat_welcome, name),
                    NSDKMsgUtils.getInstance().welcomeTipTime);
        }
        // The evaluation state and the bar are refreshed on every status change, whether or not
        // the conversation is new.
        NChatUIUtil.getIns().refreshEvaluateSuccess(this);
        buildFunctionBar();
    }

    public void vOnNotifyEvaluatedResult(int errorType, String reason, long evaluateTime) {
        // errorType 0 is success: the bar is rebuilt with the evaluated state and a tip is added.
        // Any other value toasts the reason, or a default text when the reason is empty.
        if (errorType == 0) {
            NChatUIUtil.getIns().setEvaluateSuccess(this);
            buildFunctionBar();
            NSDKMsgUtils.getInstance().sendSystemMsg("evaluate", getString(R.string.xn_chat_evaluate_done));
        } else {
            ToastUtils.getInstance().showToast(this, TextUtils.isEmpty(reason) ? getString(R.string.xn_chat_evaluate_failed) : reason);
        }
    }

    /** 客服邀请评价 */
    public void vOnNotifyInviteEvaluate(String converid) {
        // An invited valuation leaves the window open afterwards, unlike goValuation.
        closeAfterValuation = false;
        startActivityForResult(new Intent(this, ValuationActivity.class), REQUEST_VALUATION);
    }

    public void vOnShowTransferTip(String targetName, int tip, String taskid) {
        // tip and taskid are not used; only the target name reaches the tip.
        NSDKMsgUtils.getInstance().sendSystemMsg("transfer", getString(R.string.xn_chat_transfer, targetName));
    }

    public void vSendTransferResult(int tip, String taskid) {
        // tip 1 selects the done text; every other value selects the failed text.
        NSDKMsgUtils.getInstance().sendSystemMsg("transfer",
                getString(tip == 1 ? R.string.xn_chat_transfer_done : R.string.xn_chat_transfer_failed));
    }

    /** 客服不在，提示留言 */
    public void vNotifyEnterLeavmsg() {
        NSDKMsgUtils.getInstance().sendSystemMsg("offline", getString(R.string.xn_chat_leave_msg));
    }

    /** 访客的排队状态：0 不在排队，移去排队提示 */
    public void vOnNotifyVistorStatus(int queueStatus) {
        if (queueStatus == 0) {
            // Removes messages by the fixed "queen" id, which BubbleTool draws as the queue tip;
            // other statuses leave it in place.
            NSDKMsgUtils.getInstance().removeSameMsg("queen");
        }
    }

    public void vOnNotifyOpenHyperPage(Intent intent) {
        // A failed start, for example when nothing handles the intent, is printed instead of
        // propagating.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPopHyper(Intent intent) {
        startActivity(intent);
    }

    /** 底部热点按钮：点击发出按钮上的文字 */
    public void vOnNotifyRreshButtomHyperMedia(String mediaType, String mediaContent) {
        hyperButton.setText(mediaContent);
        // Empty content hides the button, so a blank text can't be sent from it.
        hyperButton.setVisibility(TextUtils.isEmpty(mediaContent) ? View.GONE : View.VISIBLE);
    }

    // ------------------------------ 输入引导 ------------------------------

    @Override
    public String getEditContent() {
        return inputView.getText().toString();
    }

    @Override
    public void replaceEditContentByGuideItem(String content) {
        inputView.setText(content);
        // The cursor moves to the end of the item. setText also fires afterTextChanged, which
        // passes the item to guidePresenter.
        inputView.setSelection(content.length());
        hideInputGuideArea();
    }

    @Override
    public void sendGuideItem(String content) {
        NSDKMsgUtils.getInstance().sendTextMsg(content);
        // Clearing the box fires afterTextChanged with length 0, which also hides the guide area.
        inputView.setText("");
        hideInputGuideArea();
    }

    @Override
    public void hideInputGuideArea() {
        guideList.setVisibility(View.GONE);
    }

    @Override
    public void onGuideUpdate(InputGuideBean bean) {
        guideAdapter.updateData(bean.getKeyword(), bean.getGuideList());
        // The list is visible only when the adapter holds at least one item after the update.
        guideList.setVisibility(guideAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
