/*
 * Carries a goods ID and a template ID as mutable strings through plain getters and setters; both
 * stay null until set.
 */
package cn.xiaoneng.newchatwindow.mvp;

public class ChatBuilder {
    String goodsID;
    String templateID;

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

}
