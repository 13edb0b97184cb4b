/*
 * Plain data holder for one reception group; TemplateidManager fills in the id, name and status,
 * while the message content and unread count are left for other code.
 */
package cn.xiaoneng.conversation.restful.templateid;

public class TemplateIdInfo {
	/**
	 * 接待组id
	 */
	public String templateid;
	/**
	 * 接待组名字
	 */
	public String templatename;
	/**
	 * 接待组状态 status = 0代表暂停服务
	 */
    public int templatestatus ;
  /**
   * 接待组消息内容
   */
    public String templateidmsgcontent;
    /**
     * 接待组未读消息数量
     */
    
    public int templateidUnreadNum;
}
