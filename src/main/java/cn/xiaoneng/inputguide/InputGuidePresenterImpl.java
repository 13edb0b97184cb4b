/*
 * Decides when to ask for input guides and passes fresh results to the view. While both the local
 * switch and the server switch are on, every edit creates an InputGuideModelImpl for the full edit
 * text and posts it at once. Results come back through onGuideResult and are dropped unless their
 * keyword still equals the edit box content. Kept results are resent as message 13, so
 * handleMessage updates the view on the presenter's looper. The two switches are static and shared
 * by all instances; each construction reloads the local one from config and the server one from
 * the current conversation.
 */
package cn.xiaoneng.inputguide;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.xiaoneng.api.impl.XNSDKUICore;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.dbcenter.configdb.ConfigDBKeyName;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuideModel;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuidePresenter;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuideView;
import cn.xiaoneng.inputguide.baseimpl.BasePresenterImpl;
import cn.xiaoneng.manager.SDKCoreManager;

/**
 * 输入引导 Presenter 实现
 * <p>
 * 注：Presenter 实现类需要继承基类,复写统一的 handleMessage,在里面执行具体任务
 */
public class InputGuidePresenterImpl extends BasePresenterImpl<InputGuideView>
        implements InputGuidePresenter<InputGuideModel, InputGuideView> {


    /**
     * 仅客户端判断（本地开启状态）
     */
    private static boolean sEnableInputGuideLocal = true;


    /**
     * 仅服务端判断（服务端开启状态）
     */
    private static boolean sEnableInputGuideServer = true;


    private long mLastSendTimeMillis;

    public InputGuidePresenterImpl(Context context, InputGuideView view) {
        super(context, view);
        initInputGuide(context);
    }

    public InputGuidePresenterImpl(Context context, InputGuideView view, Looper mainLooper) {
        super(context, view, mainLooper);
        initInputGuide(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 13 is handled, and it carries a bean already checked by onGuideResult;
        // other codes are ignored.
        switch (msg.what) {
            // 引导结果
            case 13:
                notifyGuideList((InputGuideBean) msg.obj);
                break;
        }
    }


    @Override
    public void onEditContentChanged(String editText) {
        if (!checkEnableInputGuide()) {
            return;
        }
        // No minimum length or time-interval check is applied here, so each change issues a new
        // request.
        requestGuideAtOnce(editText);
    }

    @Override
    public void onGuideResult(InputGuideBean bean) {
        // A result whose keyword no longer matches the edit text is dropped, so a slow reply
        // cannot replace the guides for newer text.
        if (bean != null && bean.getGuideList() != null && checkGuideValid(bean.getKeyword())) {
            // Message.obtain with this as its target queues the bean on the presenter's own
            // looper, since this call arrives from the model's network callback.
            sendMessage(Message.obtain(this, 13, bean));
        }
    }

    /**
     * 点击引导项时是否直接发送
     *
     * @return
     */
    @Override
    public boolean sendDirectlyOnGuideClicked() {
        // With CLICK_TO_SEND true, clicking a guide item sends it rather than replacing the edit
        // text.
        return CLICK_TO_SEND;
    }


    /**
     * 是否开启输入引导
     *
     * @param params
     */
    public static void toggleEnableInputGuideLocal(boolean params) {
        // Persisting the value lets getEnableInputGuideLocal, which reloads from config on each
        // construction, keep this choice.
        sEnableInputGuideLocal = params;
        SDKCoreManager.getInstance().saveConfig(
                "ENABLE_INPUT_GUIDE",
                params,
                ConfigDBKeyName.ENABLE_INPUT_GUIDE);
    }


    /**
     * 从本地获取输入引导是否开启
     *
     * @return
     */
    public static boolean getEnableInputGuideLocal() {
        // Reloads from config and overwrites the static flag. Defaults to on, as the flag starts,
        // when nothing is saved.
        sEnableInputGuideLocal = (Boolean) SDKCoreManager.getInstance().getConfig(
                "ENABLE_INPUT_GUIDE",
                true,
                ConfigDBKeyName.ENABLE_INPUT_GUIDE);
        return sEnableInputGuideLocal;
    }


    /**
     * 初始化输入引导功能
     *
     * @param context
     */
    private void initInputGuide(Context context) {
        getEnableInputGuideLocal();
        getEnableFromServer(context);
    }


    /**
     * 从会话信息获取服务端输入引导开启状态
     *
     * @param context
     */
    private void getEnableFromServer(Context context) {
        NConversationManager conversation = NSDKMsgUtils.getInstance().getConversationManager();
        // Only enable_input_guide == 1 turns the server switch on; a missing conversation turns it
        // off.
        if (conversation != null && conversation.enable_input_guide == 1) {
            sEnableInputGuideServer = true;
        } else {
            sEnableInputGuideServer = false;
        }
    }

    /**
     * 是否开启输入引导
     *
     * @return
     */
    private boolean checkEnableInputGuide() {
        return sEnableInputGuideServer && sEnableInputGuideLocal;
    }


    private boolean isKeywordInvalid(String keyword) {
        return keyword == null || TextUtils.getTrimmedLength(keyword) < 2;
    }

    /**
     * 判断触发频率
     *
     * @return
     */
    private boolean isFrequencyTooHigh() {
        long now = System.currentTimeMillis();
        long interval = Math.abs(now - mLastSendTimeMillis);
        if (interval < TIME_INTERVAL) {
            mLastSendTimeMillis = now;
            return false;
        } else {
            return true;
        }
    }


    /**
     * 立即做结果请求
     *
     * @param keyword 关键字
     */
    private void requestGuideAtOnce(String keyword) {
        requestGuideDelayed(keyword, 0);
    }


    /**
     * 延迟后做结果请求
     *
     * @param keyword 关键字
     * @param delay   延迟时间
     */
    private void requestGuideDelayed(String keyword, long delay) {
        // The model is itself a Runnable, and the handler runs it after delay ms. A fresh model
        // per call ties each request to its own keyword.
        postDelayed(new InputGuideModelImpl(this, keyword), delay);
    }

    /**
     * 验证引导数据是否有效
     * （防止延迟到达的数据影响最新结果）
     *
     * @param requestKeyword
     * @return
     */
    private boolean checkGuideValid(String requestKeyword) {
        // For example, a reply for "在不" that arrives after the user has typed "在不在" fails this
        // check. If the view is gone, the content is null and any non-null keyword fails.
        return TextUtils.equals(requestKeyword, getEditContent());
    }

    /**
     * 获取 View 的输入框内容
     *
     * @return
     */
    private String getEditContent() {
        return getView() != null ? getView().getEditContent() : null;
    }


    private void notifyGuideList(InputGuideBean bean) {
        // The view may already be detached when the message is handled, in which case the bean is
        // discarded.
        if (getView() != null) {
            getView().onGuideUpdate(bean);
        }
    }
}
