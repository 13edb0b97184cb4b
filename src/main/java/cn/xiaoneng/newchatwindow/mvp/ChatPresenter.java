/*
 * Mediates between ChatActivity and the NSDKMsgUtils singleton, for which it registers itself as
 * the UI-core listener and the video listener. onCreatView starts two independent async tasks, the
 * settings request and the IM login, and only the one that finishes second calls requestingWaiter,
 * because both check the shared volatile flags isNIMConnected and isGetConfigSuccessed under a
 * lock on the presenter. SDK callbacks arrive off the UI thread and are forwarded to the activity
 * through excuteMainRunnable. Callers should run setBuilder and setBubbleTool before onCreatView,
 * because the settings callback reads goodsID and message refreshes dereference bubbleTool.
 */
package cn.xiaoneng.newchatwindow.mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.xiaoneng.Cockroach.CockroachManger;
import cn.xiaoneng.api.inf.outer.OnChatVideoMsgListener;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.chatuicore.XNChatUICoreListener;
import cn.xiaoneng.chatvideo.VideoWaitingActivity;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.cManager.ConversationInfo;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.manager.inf.outer.LorrolorCoreCallback;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.newchatwindow.ChatActivity;
import cn.xiaoneng.newchatwindow.adapter.bubble.BubbleTool;
import cn.xiaoneng.settings.NEvaluationConfig;
import cn.xiaoneng.utils.LifecycleHandler;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.XNTimer;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;

import com.xiaoneng.xnchatui.R;

import java.util.List;

import org.json.JSONObject;

public class ChatPresenter implements OnChatVideoMsgListener, XNChatUICoreListener {

    private String templateID; // 模板ID
    private String tempalteName;//模板名称
    /**
     * Set once showGoods has posted the goods system message, so later goods callbacks on this
     * presenter are ignored.
     */
    private boolean goodIsShow;

    private String goodsID;

    private ChatActivity mChatActivity;
    private ChatModel modle;
    private ChatBuilder builder;
    private XNTimer xnTimer;
    private final GlobalUtil globalUtil;

    /**
     * Gate for getGoodsInfo. It is false until onCreatView and cleared when a request is sent,
     * then set again by closeWindow.
     */
    private boolean isLoadGoods = false;

    private String corporationName;
    private String corporationLogo;

    /**
     * Captured once at construction; history requests ask for this many messages plus 10.
     */
    int unReadMsgNum;
    NConversationManager manager;

    /**
     * Written by the login callback and read under the presenter lock in onNotifySettingsInfo; the
     * waiter is requested only once both flags are true.
     */
    private volatile boolean isNIMConnected;//是否登陆成功
    private volatile boolean isGetConfigSuccessed;//获取配置是否成功
    /**
     * Starts at -1, so until queue info arrives backKeyFunc closes the window without showing the
     * give-up tip.
     */
    private int isGiveUPQuene = -1;//是否显示放弃排队提示   1：显示   0：不显示
    /**
     * Holds the most recent refreshed message whose superMsgType is non-zero, so it can be null
     * until such a message arrives.
     */
    private NMsg tempLastMsg;//临时存储最后一条消息

    /**
     * Size of the message list at the previous refresh, used to tell whether the new message was
     * appended at the end.
     */
    private int lastMsgCount;
    public BubbleTool bubbleTool;

    public ChatPresenter(ChatActivity context)
    {
        mChatActivity = context;
        modle = new ChatModel();
        xnTimer = new XNTimer();
        globalUtil = GlobalUtilFactory.getGlobalUtil();
        GlobalUtilFactory.appContext = context.getApplicationContext();
        // Registers before any SDK call below, so no callback fired by later setup is lost.
        NSDKMsgUtils.getInstance().setNChatUICoreListener(this);
        CockroachManger.getInstance().initCockroach();
        NConversationManager conversationManager = NSDKMsgUtils.getInstance().getConversationManager();
        // With no conversation manager yet, unReadMsgNum stays 0 and history loads the default 10
        // messages.
        if(conversationManager!=null){
            unReadMsgNum = conversationManager.unReadMsgNum;
        }
    }

    /**
     * 获取和分析Intent参数
     * @param builder
     */
    public void setBuilder(ChatBuilder builder) {
        this.builder = builder;

        goodsID = builder.getGoodsID();
        templateID = builder.getTemplateID();
        // A null or empty template ID writes "" into the shared GlobalUtil instead of leaving
        // whatever value it held before.
        if(!TextUtils.isEmpty(templateID)) {
            globalUtil.templateId = templateID;
        }else {
            globalUtil.templateId = "";
        }
    }

    public void onCreatView() {
        //设置变量
        isGetConfigSuccessed = false;
        isNIMConnected = false;
        manager = NSDKMsgUtils.getInstance().getConversationManager();
        //请求初始化和数据从网络获取
        initData();
        //加载连接
        initConnection();
        // Clears the waiter display fields and marks the window open; skipped silently when the
        // manager is null.
        if(manager!=null) {
            manager.waiterIconUrl = "";
            manager.waiterType = 1;
            manager.waiterSignature="";
            manager.setChatWindowStatus(true);  //窗口打开
        }
        // 允许加载商品信息
        isLoadGoods = true;

    }

    /**
     * 请求初始化和数据从网络获取
     */
    public void initData() {
        NSDKMsgUtils.getInstance().setOnChatVideoMsgListener(this);
        // Offline path: reports config success so the UI can continue, shows local history, and
        // notifies settings with an empty name when cached settings exist. initConnection is still
        // attempted afterwards.
        if (!globalUtil.checkNetState()) {

            mChatActivity.getConfigResult(true);

            // With no network, showHistoryMsg always takes its local branch, whatever the
            // argument.
            showHistoryMsg(0);

            String tempSettongs = NSDKMsgUtils.getInstance().getSettingsInfoForLocal(GlobalUtilFactory.siteId);
            if (!TextUtils.isEmpty(tempSettongs)) {

                mChatActivity.notifySettingsInfo("");

            }
        } else {
            getConfigFromNet();
        }

    }

    /**
     * 从网络请求配置文件
     */
    public void getConfigFromNet() {
        //获取配置文件
        NSDKMsgUtils.getInstance().getSettingsInfo(GlobalUtilFactory.siteId);
        // Trail messages are sent on a pool thread because the keyword is read from resources and
        // the sends run through the SDK.
        excuteAnsycRunnable(new Runnable() {
            @Override
            public void run() {
                String keywords = mChatActivity.getResources().getString(R.string.xn_sdk_defaulttrailopenwin);
                NSDKMsgUtils.getInstance().sendDefaultTrail(keywords);
                NSDKMsgUtils.getInstance().sendPushTrail();
            }
        });

    }

    //初始化连接
    private void initConnection() {
        NLogger.t("请求客服").i("请求客服 初始化连接");
        excuteAnsycRunnable(new Runnable() {
            @Override
            public void run() {
                // On success the flag is set and the config flag is checked inside the same lock
                // as onNotifySettingsInfo, so a waiter request is not missed whichever task
                // completes first.
                NSDKMsgUtils.getInstance().loginIM(new LorrolorCoreCallback() {
                    @Override
                    public void successed() {
                        NLogger.t("请求客服").i("请求客服 初始化连接 成功");
                        synchronized (ChatPresenter.this) {
                        ChatPresenter.this.isNIMConnected = true;
                        if(isGetConfigSuccessed){
                            NLogger.t("请求客服").i("-------获取到设置成功之后0--------");

                            NLogger.t("请求客服").i("请求客服 222222222222222");
                            //请求客户
                            requestingWaiter();
                        }
                        }
                    }
                    @Override
                    public void failed(int code) {
                        // Failure only clears the flag, with no retry; kfRequestConversation will
                        // then do nothing until a later login succeeds.
                        ChatPresenter.this.isNIMConnected = false;
                    }
                });
            }
        });

    }



    /**
     * 通知接口
     */
    @Override
    public void onNotifySettingsInfo(final String name, final String logo, final String settingInfo) {
        NLogger.t("请求客服").i("请求客服 初始化设置");

        // All settings handling moves to a pool thread, so requestingWaiter, the goods fetch and
        // the history fetch never run on the caller's thread.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                corporationName = name;
                corporationLogo = logo;

                NLogger.t("聊窗设置-企业logo").i("企业名：%s；企业logo: %s", corporationName, corporationLogo);

                // Pairs with the lock in the login callback. Whichever of the two runs second sees
                // both flags true and requests the waiter.
                synchronized (ChatPresenter.this) {
                if (TextUtils.isEmpty(settingInfo))
                    isGetConfigSuccessed = false;
                else isGetConfigSuccessed = true;

                // The runnable reads corporationName and isGetConfigSuccessed when it runs on the
                // UI thread, not when it is posted.
                Runnable notifyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mChatActivity.notifySettingsInfo(corporationName);
                        mChatActivity.getConfigResult(isGetConfigSuccessed);
                    }
                };

                excuteMainRunnable(notifyRunnable);

                //如果获取到设置成功，则请求客服
                if (isNIMConnected && isGetConfigSuccessed) {
                    NLogger.t("请求客服").i("获取设置成功后-------00-------");

                    NLogger.t("请求客服").i("请求客服 11111111111111111");

                    //请求客户
                    requestingWaiter();

                }
                }

                //有商品ID且商品自动接入时，获取商品信息
                if (!TextUtils.isEmpty(goodsID) && NSDKMsgUtils.getInstance().getConversationManager().autoconnect == 1) {
                    getGoodsInfo(goodsID);
                    showHistoryMsg(0);

                }

                // Evaluation configs load on a separate pool task, then network history is
                // requested.
                getEvaluationConfigs();
                //获取历史记录。
                NSDKMsgUtils.getInstance().getHistoryFromNet();

            }
        });

    }

    /**根据数据请求方式展示历史记录
     *
     */
    public void showHistoryMsg(int fromNotify) {
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            if (globalUtil == null) return;
            int historyDataMode = globalUtil.getHistoryDataMode();
            boolean isOnly = false;
            // Mode 0 with fromNotify 1 skips the online load. For example, with unReadMsgNum 3
            // this call shows nothing online, while offline it still shows 13 messages.
            if(historyDataMode == 0 && fromNotify==1){
                isOnly = true;
            }
            if (globalUtil.checkNetState()){
                //网络数据
                if(!isOnly){
                    NSDKMsgUtils.getInstance().showHistoryMsg(unReadMsgNum+10);
                }
            }else {
                //本地数据
                NSDKMsgUtils.getInstance().showHistoryMsg(unReadMsgNum+10);
            }
    }

    //请求客服
    private void requestingWaiter() {
        NSDKMsgUtils.getInstance().requestWaiter();
    }

    /**
     * 请求新的客服
     */
    public void kfRequestConversation() {
        // Does nothing unless the IM login has succeeded.
        if (isNIMConnected) {
            //请求新的客服
            NSDKMsgUtils.getInstance().requestWaiter();
        }
    }

    /**
     * 结束当前会话，并关闭窗口
     */
    public void finishConversationAndCloseWindow() {
        // Only clientType 2 does anything here; for other client types the call has no effect.
        if (globalUtil.clientType == 2) {
            //判断是否评价：
            ConversationInfo info = NSDKMsgUtils.getInstance().getCurrentConversationInfo();
            if (info != null) {  //info有可能为空
                // Opens the evaluation page only if the conversation is not yet evaluated,
                // evaluation is enforced and the network is up; every other case closes the
                // window.
                if (info.getEvaluated() == 0 && info.isEnforcement_evaluate() && globalUtil.checkNetState()) {
                    //跳转到评价界面:非必评直接关闭窗口
                    excuteMainRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mChatActivity.goValuation();
                        }
                    });

                } else {
                    //关闭窗口：
                    closeWindow();
                }
            } else {
                //关闭窗口：
                closeWindow();
            }

        }
    }


    /**
     * 保存最后一条消息
     */
    public void saveLastMsg() {
        // Persists whatever tempLastMsg holds, which may be null if no qualifying message was
        // refreshed.
        modle.saveLastMsg(globalUtil, tempLastMsg);
    }


    public void backKeyFunc(String exitCode, String reason) {

        // Exit info is saved before the back listener runs and before the window can close.
        modle.saveExitInfo(exitCode, reason);

        //回调返回按钮监听
        if (NSDKMsgUtils.getInstance()._backBtnClickListener != null) {
            NSDKMsgUtils.getInstance()._backBtnClickListener.OnBackBtnClick();
        }

        //是否显示放弃排队提示
        if (isGiveUPQuene == 1) {

            excuteMainRunnable(new Runnable() {
                @Override
                public void run() {
                    mChatActivity.showGiveUpQueneTip();
                }
            });

        } else {
            closeWindow();

        }

    }

    public void closeWindow() {
        // Re-allows a goods fetch, and marks the window closed on the manager when it exists.
        isLoadGoods = true;
        if (manager != null) manager.setChatWindowStatus(false);
        // The queue exit on a pool thread and the activity close on the UI thread are posted
        // independently, with no ordering between them.
        excuteAnsycRunnable(new Runnable() {
            @Override
            public void run() {
                NSDKMsgUtils.getInstance().exitQueue(0);
            }
        });
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.closeWindow();
            }
        });

    }

    /**
     * 获取商品详情
     *
     * @param goodsId
     */
    public void getGoodsInfo(String goodsId) {
        NLogger.t("商品详情").i("goodsId: %s", goodsId);
        // Clearing isLoadGoods before the request means repeated calls, such as from the settings
        // and conversation callbacks, fetch goods once until the flag is set again.
        if (globalUtil.clientType == 2 && isLoadGoods)
        {
            if (!TextUtils.isEmpty(goodsId)) {
                isLoadGoods = false;
                //如果有接入商品的，显示商品信息
                NSDKMsgUtils.getInstance().getGoodsInfo(goodsId);

            }

        }
    }

    private void getEvaluationConfigs() {
        excuteAnsycRunnable(new Runnable() {
            @Override
            public void run() {
                // Uses the template ID stored by setBuilder, so setBuilder must run first for the
                // right template's evaluation config.
                NEvaluationConfig config=new NEvaluationConfig(GlobalUtilFactory.siteId,globalUtil.templateId);
                if(manager!=null)manager.evaluateInfos = config.getEvaluationConfigs();
            }
        });

    }

    /**
     * 在异步线程中运行代码
     *
     * @param runnable
     */
    private void excuteAnsycRunnable(Runnable runnable) {
        // Null runnables are ignored in both executors rather than posted.
        if (runnable == null) return;
        NtThreadPools.getInstance().getThread().execute(runnable);
    }

    private void excuteMainRunnable(Runnable runnable) {
        if (runnable == null) return;
        mChatActivity.runOnUiThread(runnable);
    }

    public void setNameView(final int chatstatus, final String userName) {

        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {

                // An empty name shows "游客" and returns. Otherwise status 1 shows the plain name, 2
                // shows name+"(关)", and any other value shows name+"(离)", overwriting the first
                // call.
                if (!TextUtils.isEmpty(userName)) mChatActivity.setKeFuInfo(userName);

                else mChatActivity.setKeFuInfo("游客");
                if (TextUtils.isEmpty(userName)) return;
                if (chatstatus == 1)
                    mChatActivity.setKeFuInfo(userName);
                else if (chatstatus == 2)
                    mChatActivity.setKeFuInfo(userName + "(关)");
                else
                    mChatActivity.setKeFuInfo(userName + "(离)");
            }
        });

    }

    /**
     * 发送 关闭窗口的消息
     *
     * @param list
     */
    public void sendCloseMsg(List list) {
        // Sends nothing for an empty list; the list must not be null.
        if (list.size() > 0) {
            JSONObject ecoodStr = mChatActivity.getCloseChatWindowJson();
            modle.closeChatSendMsg(ecoodStr, list);
        }
    }


    /**
     * vOnNotifyFreshListview
     *
     * @param tempmsgList   全部消息
     * @param tempMsg       新增的单条消息
     * @param tempmsgloaction 消息刷新位置
     */
    @Override
    public void onNotifyFreshListview(final List<NMsg> tempmsgList, final NMsg tempMsg, int tempmsgloaction) {

        //新消息为末尾新增时只刷新该条，否则刷新整个列表
        boolean isTempRefeshOne = true;
        // Messages bubbleTool already knows are not added again. For example, lastMsgCount 5 and a
        // list of 6 means the message was appended; it is flagged new when the list has finished
        // loading and the app is in the foreground, and only that item is refreshed.
        if(tempMsg!=null && !bubbleTool.hasMsgB(tempMsg)){

                boolean isLastNewMsg = false;
                if(lastMsgCount+1 == tempmsgList.size())isLastNewMsg = true;
                if(GlobalUtilFactory.getGlobalUtil().initListFinish && LifecycleHandler.isApplicationInForeground() && isLastNewMsg)
                    tempMsg.isNewMsg = true;
                bubbleTool.addView(tempMsg);

                // A logo insert or location 1, a send-status update, forces a full list refresh
                // even for an appended message.
                if(tempMsg.msgID.equals("logo")){//如果是插入一条logo就直接刷新全部
                    isTempRefeshOne = false;
                }else if(tempmsgloaction == 1){ //发送状态刷新直接刷新全部
                    isTempRefeshOne = false;
                }else isTempRefeshOne = isLastNewMsg;
        }

        // Updated on every call, including duplicates, so the next call compares against the
        // current size.
        lastMsgCount = tempmsgList.size();
        // A history-tip insert or a null message forces a full refresh at location 3.
        if ((tempMsg!=null && tempMsg.msgID.equals("historytip")) || tempMsg == null) {//如果是插入一条刷新列表提示直接刷新全部
            isTempRefeshOne = false;
            tempmsgloaction = 3;
        }

        //保存最后一条数据
        if(tempMsg!=null && tempMsg.superMsgType != 0){
            tempLastMsg = tempMsg;
        }

        // Any refresh cancels the pending predict-message timeout started in notifyPredict.
        xnTimer.cancel();

        //网络断开时标记发送状态
        if(tempMsg!=null && globalUtil.netStatus==0){
            tempMsg.sendStatus = 2;
        }

        // Copied into final locals so the UI-thread runnable can read them.
        final boolean tempmsg = isTempRefeshOne;
        final int tempmsgLoc = tempmsgloaction;
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                if (tempMsg!=null && tempmsg) {
                    mChatActivity.vOnNotifyFreshOneItem(tempMsg);

                } else {
                    mChatActivity.vOnNotifyFreshListview(tempmsgList, tempmsgLoc);


                }
            }
        });


    }

    @Override
    public void notifyPredict(final NMsg tempPredictMsg) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyFreshOneItem(tempPredictMsg);
                // The predict item is cleared with null after 10000 ms unless a list refresh
                // cancels the timer first.
                xnTimer.doLastTimeEnd(10000, new XNTimer.OnTimeEndListener() {
                    @Override
                    public void onTimeEnd() {
                        mChatActivity.vOnNotifyFreshOneItem(null);
                    }
                });

            }
        });
    }

    @Override
    public void notifyGiveUPQuene(boolean isGiveUPQuene) {
        // Stores 1 or 0, so after this callback backKeyFunc acts on the new value instead of the
        // initial -1.
        this.isGiveUPQuene = isGiveUPQuene ? 1 : 0;
    }

    /**
     * vOnNotifyFreshHistoryMsg
     *
     * @param isShowNewHintMsg
     * @param messageid
     */
    @Override
    public void onNotifyFreshHistoryMsg(final boolean isShowNewHintMsg, final long messageid) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyFreshHistoryMsg(isShowNewHintMsg, messageid);

            }
        });
    }

    /**
     * vOnNotifyQueueInfo
     *
     * @param queueId
     * @param index
     * @param isGiveUPQuene
     * @param waittime
     * @param queueTip
     * @param tempkfname
     */
    @Override
    public void onNotifyQueueInfo(final String queueId, final int index, int isGiveUPQuene, final int waittime, final String queueTip, final String tempkfname) {
        // Re-posts the logo 300 ms before the activity's logo time, removes offline messages, and
        // then posts the queue message. For example, queue "q", index 2, flag 1, wait 30 and tip
        // "t" give "q@@2@@1@@30@@t".
        this.isGiveUPQuene = isGiveUPQuene;
        NSDKMsgUtils.getInstance().sendSystemMsg("logo", corporationLogo, mChatActivity.getSendLogoMsgTime() - 300L);
        NSDKMsgUtils.getInstance().removeSameMsg("offline");
        NSDKMsgUtils.getInstance().sendSystemMsg("queen", queueId + "@@" + index + "@@" + isGiveUPQuene + "@@" + waittime + "@@" + queueTip);

        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyQueuingKFName(tempkfname);


            }
        });
    }

    /**
     * 会话信息
     *
     * @param kfname
     * @param chatstatus
     * @param newconver
     */
    @Override
    public void onNotifyConversationInfo(final String kfname, final int chatstatus, final int newconver) {
        // isGiveUPQuene is reset to 0 on the UI thread, so once a conversation is reported the
        // back key closes without the queue tip.
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyKefuStatus(kfname, chatstatus);
                mChatActivity.vOnNotifyConverStatus(newconver);
                isGiveUPQuene = 0;
            }
        });

        //发送logo每次会话只显示一次。
        if (globalUtil.clientType == 2 && !TextUtils.isEmpty(corporationLogo)) {//有logo
            if (newconver == 1) { //新会话时先显示logo
                //发送logo
                NLogger.t("聊窗设置-企业logo").i("企业logo: %s; 时间戳：%s", corporationLogo, NSDKMsgUtils.getInstance().welcomeTipTime);
                NSDKMsgUtils.getInstance().sendSystemMsg("logo", corporationLogo, mChatActivity.getSendLogoMsgTime() - 300L);

                corporationLogo = "";//清空
            }
        }

        if (!TextUtils.isEmpty(goodsID)) {
            //如果不是商品自动接入则显示商品信息
            if (NSDKMsgUtils.getInstance().getConversationManager().autoconnect != 1) {
                getGoodsInfo(goodsID);
            }
        }
    }

    @Override
    public void showGoods(final String goodsInfo) {
        // Empty goods info is ignored, and only the first non-empty one becomes a system message.
        if (!TextUtils.isEmpty(goodsInfo) && !goodIsShow) {

            NSDKMsgUtils.getInstance().sendSystemMsg("goodsinfo", goodsInfo, MsgUtils.getMsgTime());

            goodIsShow = true;
        }


    }

    /**
     * vOnNotifyEvaluatedResult
     *
     * @param errorType
     * @param reason
     * @param evaluateTime
     */
    @Override
    public void onNotifyEvaluatedResult(final int errorType, final String reason, final long evaluateTime) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyEvaluatedResult(errorType, reason, evaluateTime);
            }
        });
    }

    /**
     * vOnNotifyInviteEvaluate
     *
     * @param converid
     */
    @Override
    public void onNotifyInviteEvaluate(final String converid) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyInviteEvaluate(converid);
            }
        });
    }

    /**
     * vOnShowTransferTip
     *
     * @param targetName
     * @param tip
     * @param taskid
     */
    @Override
    public void onShowTransferTip(final String targetName, final int tip, final String taskid) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnShowTransferTip(targetName, tip, taskid);
            }
        });
    }

    /**
     * vSendTransferResult
     *
     * @param tip
     * @param taskid
     */
    @Override
    public void sendTransferResult(final int tip, final String taskid) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vSendTransferResult(tip, taskid);

            }
        });
    }

    /**
     * vNotifyEnterLeavmsg
     */
    @Override
    public void notifyEnterLeavmsg() {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vNotifyEnterLeavmsg();
            }
        });
    }

    /**
     * vOnNotifyVistorStatus
     *
     * @param queueStatus
     */
    @Override
    public void onNotifyVistorStatus(final int queueStatus) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyVistorStatus(queueStatus);
            }
        });
    }

    /**
     * vOnNotifyOpenHyperPage
     *
     * @param intent
     */
    @Override
    public void onNotifyOpenHyperPage(final Intent intent) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.vOnNotifyOpenHyperPage(intent);
            }
        });
    }

    @Override
    public void openOtherPage4pop(final Intent intent) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.openPopHyper(intent);
            }
        });
    }

    @Override
    public void notifySendStatus(boolean TrueOrFalse) {
        // Passes code 1000 for true and 1001 for false to the chat adapter observer.
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(TrueOrFalse ? 1000 : 1001);
    }

    @Override
    public void notifyRreshButtomHyperMedia(final String mediaType, final String mediaContent) {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                //处理 热点摁扭
                mChatActivity.vOnNotifyRreshButtomHyperMedia(mediaType,mediaContent);
            }
        });
    }

    @Override
    public void refreshListView() {
        excuteMainRunnable(new Runnable() {
            @Override
            public void run() {
                mChatActivity.refreshList();
            }
        });
    }

    public void setBubbleTool(BubbleTool MessageList) {
        bubbleTool=MessageList;
    }

    //视频聊天结果回调
    @Override
    public void onChatVideoResult(int reason, String message) {
        // Only reason 1 notifies the chat-video observer; other results are ignored.
        if (reason == 1){
            ObserverTools.getInstance(ObMsgBean.CHAT_VIDEO).setMsg(ObMsgBean.CHAT_VIDEO);
        }
    }


    @Override
    public void onUserLeave(String uid) {

    }

    @Override
    public void onStartChatVideo() {
        // Opens the video waiting screen for the current conversation ID from GlobalUtil.
        VideoWaitingActivity.startActivity(mChatActivity,0,GlobalUtilFactory.getGlobalUtil().converId);
    }

    private void registerTimeReceiver(ChatActivity context) {
    }

    public void unregisterReceiver() {
    }

    /**
     * On a system time change it asks the SDK to refresh the times shown on messages; other
     * actions are ignored.
     */
    private BroadcastReceiver timeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("android.intent.action.TIME_SET".equals(intent.getAction())){
                //当手机时间发生变化时，更新消息中的时间
                NSDKMsgUtils.getInstance().updateTime();
            }
        }
    };


}
