package cn.xiaoneng.inputguide;

import android.graphics.Color;

import cn.xiaoneng.base.BaseModel;
import cn.xiaoneng.base.BasePresenter;
import cn.xiaoneng.base.BaseView;

/**
 * Constants declared in these interfaces are implicitly public static final. The guide URL is the
 * "ai_server" entry plus "/guide", so "X" becomes "X/guide". The adapter shows at most
 * MAX_GUIDE_ITEM_COUNT, which is 3. Because MATCH_EXACTLY is false, the adapter highlights each
 * keyword character separately in SPAN_COLOR. TIME_INTERVAL is 3 * 1000 = 3000 ms. CLICK_TO_SEND
 * makes sendDirectlyOnGuideClicked return true.
 */
public class InputGuideContract {

    /**
     * View 层要实现的逻辑
     *
     * @param <P>
     */
    public interface InputGuideView<P extends InputGuidePresenter> extends BaseView {
        /**
         * 获取输入框的内容
         *
         * @return
         */
        String getEditContent();

        /**
         * 替换输入框内容
         *
         * @param content
         */
        void replaceEditContentByGuideItem(String content);

        /**
         * 直接发送引导项
         *
         * @param content
         */
        void sendGuideItem(String content);

        /**
         * 收起输入引导 View
         */
        void hideInputGuideArea();

        /**
         * 更新输入引导小区域
         *
         * @param bean
         */
        void onGuideUpdate(InputGuideBean bean);
    }


    /**
     * Model 层要实现的逻辑
     *
     * @param <P>
     */
    public interface InputGuideModel<P extends InputGuidePresenter> extends BaseModel {

        /**
         * 获取输入结果的请求路径
         */
        String INPUT_GUIDE_QUERY_URL_SUFFIX = "/guide";

        /**
         * 输入引导地址的键值，用于从 nservers 列表中获取最终的 url
         */
        String INPUT_GUIDE_QUERY_URL_KEY = "ai_server";


        /**
         * 从网络获取输入引导结果
         */
        void requestGuide();
    }


    /**
     * Model 调用 Presenter 的逻辑
     * <p>
     * View 调用 Presenter 的逻辑
     *
     * @param <M>
     * @param <V>
     */
    public interface InputGuidePresenter<M extends InputGuideModel, V extends InputGuideView> extends BasePresenter {

        /**
         * 是否高亮关键字
         */
        boolean NEED_SPAN_KEYWORD = true;

        /**
         * 是否检查最小关键字长度
         */
        boolean NEED_CHECK_MIN_LENGTH = false;

        /**
         * 最小关键字长度
         */
        int MIN_KEYWORD_LENGTH = 2;

        /**
         * 设置获取引导地址的键值，用于从 nservers 列表中获取最终的 url
         */
        String INPUT_GUIDE_ENABLE_URL_KEY = "setting_server";
        /**
         * 获取输入引导功能是否开启的请求路径
         */
        String INPUT_GUIDE_ENABLE_URL_SUFFIX = "/api/comment/GetInputboot";

        /**
         * 直接发送
         * <p>
         * 动作：输入引导点击后是否直接发送
         */
        boolean CLICK_TO_SEND = true;

        /**
         * 精确匹配替换
         */
        boolean MATCH_EXACTLY = false;

        /**
         * 关键字颜色
         * <p>
         * 颜色：#0684EA
         */
        int SPAN_COLOR = Color.parseColor("#0684EA");


        /**
         * 是否检查时间间隔
         */
        boolean NEED_CHECK_TIME_INTERVAL = false;

        /**
         * 时间间隔
         */
        long TIME_INTERVAL = 3 * 1000;

        /**
         * 最大支持的输入引导条数
         */
        int MAX_GUIDE_ITEM_COUNT = 3;


        /**
         * 编辑框内容改变或刷新
         *
         * @param editText
         */
        void onEditContentChanged(String editText);


        /**
         * 请求结果
         *
         * @param bean
         */
        void onGuideResult(InputGuideBean bean);


        /**
         * 点击输入引导的操作
         *
         * @return false: 替换输入框内容；true：直接发送出去
         */
        boolean sendDirectlyOnGuideClicked();
    }
}
