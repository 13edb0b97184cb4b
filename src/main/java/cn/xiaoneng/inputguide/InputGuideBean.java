/*
 * Carries one guide result: the keyword the request was made with, used by the presenter to
 * recognise stale results, and the question texts returned for it.
 */
package cn.xiaoneng.inputguide;

import java.util.List;

/**
 * 输入引导结果JavaBean
 */
public class InputGuideBean {
    
    /**
     * 请求时使用的关键字
     */
    private String keyword;

    /**
     * 引导列表
     */
    private List<String> guideList;

    public InputGuideBean(String keyword, List<String> guideList) {
        this.keyword = keyword;
        this.guideList = guideList;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<String> getGuideList() {
        return guideList;
    }
}
