/*
 * Callback contract the chat core uses to push state into the chat window: settings, message-list
 * and history refreshes, the agent's typing preview, queue and conversation updates, evaluation
 * results and invitations, transfer prompts, the switch to leave-message mode, and intents for
 * pages to open. It holds no state, and each event arrives as its own call, so an implementer must
 * keep whatever it needs between calls. The list-refresh call carries a location code that tells
 * one changed message apart from a whole-list refresh.
 */
package cn.xiaoneng.chatuicore;

import android.content.Intent;

import cn.xiaoneng.utils.entity.NMsg;

import java.util.List;

/**
 * 聊窗核心（NSDKMsgUtils）通知聊窗界面的事件，由 ChatPresenter 实现。
 */
public interface XNChatUICoreListener {

    /** 聊窗设置：企业名、企业 logo、设置 JSON（取不到时为空串） */
    void onNotifySettingsInfo(String name, String logo, String settingInfo);

    /** 消息列表变化：tempMsg 为新增或改变的一条（null 表示整表），tempmsgloaction 1 为发送状态变化，3 为整表 */
    void onNotifyFreshListview(List<NMsg> tempmsgList, NMsg tempMsg, int tempmsgloaction);

    /** 客服正在输入的预览 */
    void notifyPredict(NMsg tempPredictMsg);

    /** 是否提示放弃排队 */
    void notifyGiveUPQuene(boolean isGiveUPQuene);

    /** 从网络取到了新的历史消息 */
    void onNotifyFreshHistoryMsg(boolean isShowNewHintMsg, long messageid);

    void onNotifyQueueInfo(String queueId, int index, int isGiveUPQuene, int waittime, String queueTip, String tempkfname);

    void onNotifyConversationInfo(String kfname, int chatstatus, int newconver);

    void showGoods(String goodsInfo);

    /** 评价结果：errorType 0 成功 */
    void onNotifyEvaluatedResult(int errorType, String reason, long evaluateTime);

    void onNotifyInviteEvaluate(String converid);

    void onShowTransferTip(String targetName, int tip, String taskid);

    void sendTransferResult(int tip, String taskid);

    /** 客服不在，进入留言 */
    void notifyEnterLeavmsg();

    void onNotifyVistorStatus(int queueStatus);

    void onNotifyOpenHyperPage(Intent intent);

    void openOtherPage4pop(Intent intent);

    void notifySendStatus(boolean TrueOrFalse);

    void notifyRreshButtomHyperMedia(String mediaType, String mediaContent);

    void refreshListView();
}
