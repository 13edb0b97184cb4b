/*
 * Value holder for one conversation. evaluated has a setter and converid is public, while the two
 * evaluation flags are fixed at construction. Changing the flags therefore means building a new
 * instance, as NConversationManager.applyConversation does.
 */
package cn.xiaoneng.conversation.cManager;

/**
 * 当前会话：会话 id 与评价状态（evaluated 1 已评价；initiative_evaluate 访客可主动评价；
 * enforcement_evaluate 关闭聊窗前必须评价）。
 */
public class ConversationInfo {

    public String converid = "";
    private int evaluated;
    private boolean initiative_evaluate;
    private boolean enforcement_evaluate;

    public ConversationInfo(String converid, int evaluated, boolean initiative_evaluate, boolean enforcement_evaluate) {
        this.converid = converid;
        this.evaluated = evaluated;
        this.initiative_evaluate = initiative_evaluate;
        this.enforcement_evaluate = enforcement_evaluate;
    }

    public int getEvaluated() {
        return evaluated;
    }

    /**
     * Only evaluated can change in place; the two flags have no setters.
     */
    public void setEvaluated(int evaluated) {
        this.evaluated = evaluated;
    }

    public boolean isInitiative_evaluate() {
        return initiative_evaluate;
    }

    public boolean isEnforcement_evaluate() {
        return enforcement_evaluate;
    }
}
