/*
 * Options screen for one chat peer: it shows their avatar and name and offers profile, clearing
 * local history, blacklisting and reporting. Layout click handlers trigger each action. Clearing
 * and blacklisting first confirm through a PromptDialog. Reporting picks a category from a list
 * dialog, whose choice comes back through onSelect. The report bundles recent stored messages as
 * JSON evidence and is submitted only if the peer wrote at least one of them. checkIntent fills
 * uid, peerName and peerHead from intent extras, and each action reads them.
 */
package com.qk.butterfly.module.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiManager;
import unnamed.AppRouter;
import unnamed.AsyncLoadTask;
import unnamed.AudioPlayer;
import unnamed.ChatActionCallback;
import unnamed.ChatFragment;
import unnamed.ChatMessage;
import unnamed.ChatMsgDao;
import unnamed.DialogFactory;
import unnamed.ImageUtils;
import unnamed.RecordInfo;
import unnamed.MessageManager;
import unnamed.PromptDialog;
import unnamed.RecordManager;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.TypeLabels;
import unnamed.UserSession;

public class ChatMoreActivity extends MyActivity implements ChatActionCallback {

    private long          uid;
    private String         peerHead;
    private String        peerName;
    /**
     * Built on the first report tap and reused afterwards, so the category list is created once.
     */
    private Dialog reportDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_chat_more);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // A zero uid or empty name finishes the screen and returns false; head is not checked and
        // may be null.
        this.uid = intent.getLongExtra("uid", 0);
        if (uid == 0) {
            ToastUtils2.show2("蝶声号错误");
            finish();
            return false;
        }
        peerName = intent.getStringExtra("name");
        if (TextUtils.isEmpty(peerName)) {
            ToastUtils2.show2("昵称错误");
            finish();
            return false;
        }
        peerHead = intent.getStringExtra("head");
        return true;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        showTitleMessage("更多");
        ImageUtils.loadDefaultAvatar((SimpleDraweeView) findViewById(R.id.iv_head), peerHead);
        ((TextView) findViewById(R.id.tv_name)).setText(peerName);
    }

    /**
     * 个人资料
     */
    public void onClickProfile(View v) {
        AppRouter.openProfileWithName(activity, uid, peerName);
    }

    /**
     * 清空消息记录
     */
    public void onClickClean(View v) {
        new PromptDialog(this, true, null, "清空与此人的聊天消息吗？", "取消", "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the stored messages and notifies the message listener. It then
                        // deletes cached audio files under this chat's key prefix and overwrites
                        // the record for this uid with 0L and empty text fields.
                        ChatMsgDao.cleanChatMsgByUid(uid);
                        if (MessageManager.getInstance().msgListener != null) {
                            MessageManager.getInstance().msgListener.onBlankAreaClick();
                        }
                        AudioPlayer.deleteCachedFiles(ChatFragment.buildChatKeyPrefix(uid));
                        RecordInfo item = new RecordInfo(uid, 0L, peerName, peerHead, "", "");
                        RecordManager.getInstance().updateRecord(item);
                        ToastUtils2.show2("已清空聊天消息");
                    }
                }, true).show();
    }

    /**
     * 添加黑名单
     */
    public void onClickBlack(View v) {
        new PromptDialog(activity, true, null, "确认将此人拉黑？", "取消", "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncLoadTask(activity, "正在提交拉黑，请稍候...") {

                            @Override
                            public Object doInBackground() {
                                // The result is expected to be a Boolean, because onResult casts
                                // it directly.
                                return ApiManager.getInstance().updateStatus(uid, true);
                            }

                            @Override
                            public void onResult(View v, Object result) {
                                // Only on success is the conversation record deleted and the
                                // message list, room chat and tab 1 refreshed. On false nothing
                                // changes and no toast is shown.
                                if ((Boolean) result) {
                                    ToastUtils2.show2("已添加至黑名单");
                                    RecordManager.getInstance().deleteRecord(uid);
                                    if (MessageManager.getInstance().msgListener != null) {
                                        MessageManager.getInstance().msgListener.onBlankAreaClick();
                                    }
                                    MessageManager.getInstance().refreshRoomChat();
                                    MessageManager.getInstance().refreshTab(1);
                                }
                            }
                        };
                    }
                }, true).show();
    }

    /**
     * 举报
     */
    public void onClickReport(View v) {
        if (reportDialog == null) {
            reportDialog = DialogFactory.showListDialog(this, true, 0, Arrays.asList(TypeLabels
                    .reportCategories), this);
        }
        reportDialog.show();
    }

    @Override
    public void onSelect(int position, int id) {
        // The category id is looked up with the dialog's id argument, not with position.
        final int reportId = TypeLabels.reportCategoryIds[id];
        try {
            // Reads at most 100 stored messages for this peer, with 0L as the starting argument.
            List<ChatMessage> rawList = ChatMsgDao.getChatMsgList(uid, 0L, 100);
            boolean flag = false;
            final JSONArray jsRecord = new JSONArray();
            // Walks from the last element to the first, so the JSON array holds the messages in
            // the reverse of the DAO's order.
            for (int i = rawList.size() - 1; i >= 0; i--) {
                ChatMessage cm = rawList.get(i);
                // Type 3 messages are left out of the evidence entirely.
                if (cm.type == 3) {
                    continue;
                }
                JSONObject jsonObj = new JSONObject();
                // Sender and receiver are swapped according to isFromMe. flag becomes true once
                // any message from the peer is seen.
                if (cm.isFromMe) {
                    jsonObj.put("src_uid", UserSession.getUid());
                    jsonObj.put("des_uid", uid);
                } else {
                    jsonObj.put("src_uid", uid);
                    jsonObj.put("des_uid", UserSession.getUid());
                    if (!flag) {
                        flag = true;
                    }
                }
                jsonObj.put("type", cm.type);
                // Type 2 messages send their picUrl as content; every other type sends its text.
                jsonObj.put("content", cm.type == 2 ? cm.picUrl : cm.content);
                jsonObj.put("tms", cm.timestamp);
                jsRecord.put(jsonObj);
            }
            // Example: three messages, all sent by me, leave flag false, so only the toast appears
            // and nothing is sent. One reply from the peer is enough to submit.
            if (flag) {
                showProgressMessage("正在提交，请稍候..");
                // The submission runs in the Runnable given to TaskRunner.executeTimed. The result
                // of submitReport is ignored, and the progress message is dismissed either way.
                TaskRunner.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        ApiManager.getInstance().submitReport(uid, reportId, 2, jsRecord);
                        dismissProgressWithMinDelay();
                    }
                });
            } else {
                ToastUtils2.show2("举报是要讲证据(聊天消息)滴!");
            }
        } catch (Exception e) {
            // An exception while reading messages or building the JSON is printed and swallowed,
            // before any progress is shown. Exceptions inside the Runnable are not caught here.
            e.printStackTrace();
        }
    }
}
