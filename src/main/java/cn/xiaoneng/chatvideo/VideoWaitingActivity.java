/*
 * Shows the waiting screen before a video chat, for an outgoing call or an incoming one chosen by
 * an intent extra. On create it binds the views and warns on a mobile network. For outgoing calls
 * it hides the answer button and asks NSDKMsgUtils to start the video chat. It also shows the
 * agent's name and icon from the conversation manager and registers itself on the CHAT_VIDEO
 * observer channel. Any notification on that channel, or pressing answer, opens ChatVideoActivity
 * with the global videoTaskId and closes this screen; exit refuses the chat, and observers are
 * removed on destroy.
 */
package cn.xiaoneng.chatvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.utils.MD5Util;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.NetUtil;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.XNGeneralDialog;
import cn.xiaoneng.utils.entity.ObMsgBean;
import cn.xiaoneng.utils.imageutil.ImageShow;

import com.xiaoneng.xnchatui.R;

public class VideoWaitingActivity extends NBaseActivity implements View.OnClickListener,
        ObserverTools.OnObserverToolListener {
    /**
     * Extra key for the screen mode, holding ACTIVITY_TYPE_CALL (1) or ACTIVITY_TYPE_ANSWER (0).
     */
    private static String ACTIVITY_TYPE = "ACTIVITY_TYPE";
    public static final int ACTIVITY_TYPE_CALL = 1;
    public static final int ACTIVITY_TYPE_ANSWER = 0;
    private static final String KEY_CONVER_ID = "KEY_CONVER_ID";

    private TextView hintIv;
    private ImageView iconImg;
    private View anwserBtn;
    private TextView kfNameIV;
    private int activityType;
    private String converId;
    private ImageView loadingImg;

    public static void startActivity(Context context, int activityAnswerType, String conversationId) {
        Intent intent = new Intent(context, VideoWaitingActivity.class);
        intent.putExtra(ACTIVITY_TYPE, activityAnswerType);
        intent.putExtra(KEY_CONVER_ID, conversationId);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int initLayout() {
        return R.layout.nt_activity_video_waiting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData uses anwserBtn, iconImg, kfNameIV and
        // loadingImg.
        initView();
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 提示用户4G网络
        if (NetUtil.isMobileNet()) {
            // Cancel refuses the video chat and finishes; confirm does nothing. The rest of initData runs without waiting
            // for a choice, so a call request is already sent.
            XNGeneralDialog generalDialog = new XNGeneralDialog(VideoWaitingActivity.this);
            generalDialog.builder(generalDialog, getString(R.string.xn_video_waiting_mobile_net_hint),
                    getString(R.string.xn_confirm), getString(R.string.xn_cancel), new XNGeneralDialog.OnCustomDialogListener() {
                        @Override
                        public void back(String user) {
                            NSDKMsgUtils.getInstance().refuseVideoChat();
                            finish();
                        }

                        @Override
                        public void confirm(String str) {

                        }
                    });
        }
        Intent intent = getIntent();
        // A missing extra defaults to ACTIVITY_TYPE_ANSWER, so only an explicit 1 gives the
        // outgoing flow with the answer button hidden.
        activityType = intent.getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_ANSWER);
        converId = intent.getStringExtra(KEY_CONVER_ID);
        // 如果是呼叫, 取消按钮，接通按钮隐藏
        if (activityType == ACTIVITY_TYPE_CALL) {
            anwserBtn.setVisibility(View.GONE);
            // 直接触发通道申请
            NSDKMsgUtils.getInstance().startChatVideo();
        }
        NConversationManager conversationManager = NSDKMsgUtils.getInstance().getConversationManager();
        // The cached icon path is picthumbdir plus the MD5 of the icon URL plus ".jpg"; the URL
        // itself is passed too, with nt_cust_serv given for both drawable arguments.
        ImageShow.getInstance(VideoWaitingActivity.this).DisplayImage(1,
                GlobalUtilFactory.getGlobalUtil().picthumbdir + MD5Util.encode(conversationManager.waiterIconUrl) + ".jpg",
                conversationManager.waiterIconUrl, iconImg, null, R.drawable.nt_cust_serv,
                R.drawable.nt_cust_serv, true, null);
        kfNameIV.setText(conversationManager.waitername);
        // Registers this activity on the CHAT_VIDEO channel; onNext is the callback that receives
        // its notifications.
        ObserverTools.getInstance(ObMsgBean.CHAT_VIDEO).addXNObserver(this, this);
        ImageShow.getInstance(VideoWaitingActivity.this).DisplayImage(5,
                GlobalUtilFactory.getGlobalUtil().picthumbdir, R.drawable.nt_chat_video_waiting_loading, loadingImg);
    }

    private void initView() {
        View exitVideoIv = findViewById(R.id.nt_iv_video_waiting_exit);
        iconImg = (ImageView) findViewById(R.id.nt_iv_video_waiting_kficon);
        hintIv = (TextView) findViewById(R.id.nt_tv_video_waiting_kf_hint);
        kfNameIV = (TextView) findViewById(R.id.nt_tv_video_waiting_kf_name);
        anwserBtn = findViewById(R.id.nt_iv_video_waiting_answer);
        loadingImg = (ImageView) findViewById(R.id.nt_iv_video_waiting_loading);
        anwserBtn.setOnClickListener(this);
        exitVideoIv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nt_iv_video_waiting_exit) {
            // Exit refuses the chat on both the calling and the answering screen before closing.
            NSDKMsgUtils.getInstance().refuseVideoChat();
            finish();
        } else if (id == R.id.nt_iv_video_waiting_answer) {
            NSDKMsgUtils.getInstance().jionVideoChat();
            // Answering opens the call with the global videoTaskId, the same id onNext uses.
            ChatVideoActivity.startActivity(VideoWaitingActivity.this, GlobalUtilFactory.getGlobalUtil().videoTaskId);
            finish();
        }
    }


    @Override
    public void onNext(int type, final Object... args) {
        // Both type and args are ignored, so any CHAT_VIDEO notification moves straight to the
        // call screen and closes this one.
        ChatVideoActivity.startActivity(VideoWaitingActivity.this, GlobalUtilFactory.getGlobalUtil().videoTaskId);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addXNObserver call in initData; deleteObservers is called on the
        // CHAT_VIDEO channel without naming this activity.
        ObserverTools.getInstance(ObMsgBean.CHAT_VIDEO).deleteObservers();
    }
}
