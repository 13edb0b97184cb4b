/*
 * Fetches guide questions for one keyword and hands them to the presenter. The presenter posts an
 * instance as a Runnable; run moves the work onto the NtThreadPools pool, and requestGuide issues
 * an HTTP GET built from the "输入引导" server entry and current session data. A reply with code 200
 * and a non-empty guideList becomes an InputGuideBean tagged with the keyword and goes to the
 * presenter's onGuideResult; any other outcome delivers nothing. The bridge to the presenter is
 * released after the reply, so each instance serves a single request.
 */
package cn.xiaoneng.inputguide;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuideModel;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuidePresenter;
import cn.xiaoneng.inputguide.baseimpl.BaseModleImpl;
import cn.xiaoneng.inputguide.net.NetCallback;
import cn.xiaoneng.inputguide.net.NetResponse;
import cn.xiaoneng.inputguide.net.NetUtil;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入引导 Model 实现
 */
public class InputGuideModelImpl extends BaseModleImpl<InputGuidePresenter>
        implements InputGuideModel<InputGuidePresenter>, Runnable {


    /**
     * 测试结果
     */
    private static final String TEST_RESULT = "{\"code\": 0,\"msg\": \"success\",\"data\": {\"guideList\": ["
            + "{\"order\": \"1\",\"question\": \"在不在?\",\"question_id\": \"111\",\"kbName\": \"售后库\"}, "
            + "{\"order\": \"2\",\"question\": \"在不?\",\"question_id\": \"222\",\"kbName\": \"售后库\"}, "
            + "{\"order\": \"3\",\"question\": \"卧槽, 到底在不在?\",\"question_id\": \"333\",\"kbName\": \"售后库\"}]}}";

    /**
     * Fixed at construction. It is both the "question" sent and the keyword stamped on the result
     * bean.
     */
    private String mKeyword;


    public InputGuideModelImpl(InputGuidePresenter bridge, String keyword) {
        super(bridge);
        this.mKeyword = keyword;
    }

    @Override
    public void requestGuide() {
        // The network call runs on a pool thread rather than on the caller's thread.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NetUtil.get(makeGuideUrl(), makeGuideParamsMap(mKeyword), new NetCallback() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        NLogger.t("输入引导").d("输入引导请求的数据：%s", response.string());
                        // The bean is delivered before releaseBridge, because parseSuccessResult
                        // needs getBridge to reach the presenter.
                        parseSuccessResult(response.string());
                        releaseBridge();
                    }

                    @Override
                    public void onFailed(NetResponse response) {
                        NLogger.t("输入引导").d("输入引导请求失败！");
                        // A failed request releases the bridge without notifying the presenter, so
                        // the view gets no update for this keyword.
                        releaseBridge();
                    }
                });
            }
        });
    }


    /**
     * 由 Presenter 投递执行，发起请求
     */
    @Override
    public void run() {
        // Called when the presenter's handler runs this posted object. The request is moved to the
        // pool, and requestGuide hands it to a further pool thread before the GET.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                requestGuide();
            }
        });
    }

    /**
     * 获取输入引导地址
     *
     * @return
     */
    private String makeGuideUrl() {
        StringBuilder url = new StringBuilder();
        Map<String, String> serverMap = NServersManager.getInstance().getServer("输入引导");
        url.append(serverMap.get(InputGuideModel.INPUT_GUIDE_QUERY_URL_KEY));
        url.append(InputGuideModel.INPUT_GUIDE_QUERY_URL_SUFFIX);
        NLogger.t("输入引导").d("输入引导的url：%s", url.toString());
        return url.toString();
    }


    /**
     * 组装请求参数
     * 必传（siteId、sessionId、senderId、robotId、question）
     *
     * @param keyword 关键字（用户输入的内容）
     * @return
     */
    private Map<String, String> makeGuideParamsMap(String keyword) {
        Map<String, String> params = new HashMap<>();
        // The keyword is sent untrimmed as the question. The robot, session and sender ids come
        // from the current conversation and global state.
        params.put("question", keyword);
        params.put("robotId", NSDKMsgUtils.getInstance().getConversationManager().waiterId);
        params.put("sessionId", GlobalUtilFactory.getGlobalUtil().converId);
        params.put("senderId", GlobalUtilFactory.getGlobalUtil().getMachineId());
        params.put("siteid", GlobalUtilFactory.siteId);
        NLogger.t("输入引导").i(params.toString());
        return params;
    }


    /**
     * 解析结果
     * <p>
     * 注：需要判断下传回来的结果是否合法，避免存在弹出问题
     *
     * @param result
     */
    private void parseSuccessResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            // Only code 200 counts as success. Any other code, missing data or an empty guideList
            // ends here without a callback.
            if (code == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    JSONArray jsonArray = data.optJSONArray("guideList");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        InputGuideBean bean = new InputGuideBean(mKeyword, new ArrayList<String>());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            // Only the question text is kept. A missing question yields an empty
                            // string, and an element that is not an object throws and aborts the
                            // whole result.
                            String question = item.optString("question");
                            bean.getGuideList().add(question);
                        }
                        // Runs on the network callback's thread; the presenter forwards the bean
                        // to its own looper before it touches the view.
                        getBridge().onGuideResult(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
