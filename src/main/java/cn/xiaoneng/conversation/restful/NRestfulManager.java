/*
 * Lazily created singleton that calls REST endpoints whose base addresses come from
 * NServersManager. It can fetch a user's conversation ids, fetch one page of a conversation's
 * history, or fetch the reception group list through TemplateidManager. History messages are
 * converted by RemoteReceiveSendMessage, stored only when their message id is new, and returned
 * only when they belong to the current template.
 */
package cn.xiaoneng.conversation.restful;

import android.text.TextUtils;

import cn.xiaoneng.conversation.receive.RemoteReceiveSendMessage;
import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;
import cn.xiaoneng.conversation.restful.templateid.TemplateidManager;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.dbcenter.XNDbHelper;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NRestfulManager {

	private static NRestfulManager manager = null;
	
	private NRestfulManager(){}
	
	public static NRestfulManager getInstance(){
		if(manager == null){
			manager = new NRestfulManager();
		}
		return manager;
	}
	

	/**
	 * 根据userid 获取会话列表
	 * @param siteId 公司id
	 * @param userId 用户id
	 */
	public JSONArray getCoversationListByUserid(String siteId,String userId){
        // The query asks for at most 5 conversations; the session token is sent as the "action"
        // parameter.
        String url = NServersManager.getInstance().getServer("会话列表").get("waiterServer")+"/evs/"+ siteId + "/storage/conversationstorage?a=gcc&customerid="+userId+"&count=5";
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("action", SDKCoreManager.getInstance().getToken());
        Map<String, String> result = NHttpUitls.getInstance().doGet(url,paramsMap);
        NLogger.t("会话列表").d("获取某个人会话列表的url: %s; 结果： %s", url, result.toString());
        // Returns null when the response is empty, is not valid JSON, or has no "converids" array.
        String jsonStr = result.get("10");
        if(!TextUtils.isEmpty(jsonStr))
        {   
        	try
        	{
	        	JSONObject jsonObj = new JSONObject(jsonStr);
	        	JSONArray converid  = jsonObj.optJSONArray("converids");
	        	return converid;
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
		return null;
	}
	
	/**
	 * 获取某个会话列表中所有的历史消息
	 * @param siteId     公司id
	 * @param converId   会话id
	 * @param page		 页面
	 * @param per_page   每页显示条数
	 * @param order     获取的是升序还是降序    	
	 */
	public List<String> getHistoryMsgByConverId(String siteId,String converId,int page,int per_page,int order){
        // page, per_page and order are passed straight into the query string without checks.
        String url = NServersManager.getInstance().getServer("历史消息").get("waiterServer")+"/evs/"+ siteId + "/storage/conversationstorage?a=gcm&converid="+converId+"&page="+ page
        		+ "&per_page="+per_page+"&order="+order;
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("action", SDKCoreManager.getInstance().getToken());
        Map<String, String> result = NHttpUitls.getInstance().doGet(url,paramsMap);
        NLogger.t("历史消息").i("获取历史消息的url: %s; 结果：%s", url, result.toString());
        String jsonStr = result.get("10");
		List<String> Msglist = null;
        if(!TextUtils.isEmpty(jsonStr))
        {   
        	try
        	{
        		// An empty response returns null, a parse error returns null, and an empty array
        		// returns an empty list.
        		Msglist = new ArrayList<String>();
        		JSONArray jsonArr = new JSONArray(jsonStr);
				int length = jsonArr.length();
				for(int i = 0;i < length;i++){
					JSONObject jsonObject = jsonArr.getJSONObject(i);
					// Elements that fail to convert come back as "" and are skipped.
					String new_msgtext = new RemoteReceiveSendMessage(jsonObject,true).parseSendMessageJson(jsonObject);
					if(!TextUtils.isEmpty(new_msgtext)){
						String messageid = jsonObject.optString("messageid","");		
						XNDbHelper dbHelper = NDbManger.getInstance().getNDBHelper();
				        GlobalUtil  globalUtil = GlobalUtilFactory.getGlobalUtil();
				        if(dbHelper != null){	
				        	// Only message ids not already in the database are saved, so loading
				        	// the same page again adds nothing.
				        	if(dbHelper.checkNewMsg(messageid)){
				        		dbHelper.saveMsg(new_msgtext);
								//如果是当前窗口的数据，则处理,否则不处理
								if(converId.startsWith(GlobalUtilFactory.getGlobalUtil().templateId)){
									Msglist.add(new_msgtext);
								}
				        		// isLoadHistory is overwritten for each stored element, so after
				        		// the loop it reflects only the last element checked: false if
				        		// that message was new, true if it already existed.
				        		if(globalUtil != null){
				        			globalUtil.isLoadHistory = false;
				        		}
				        	}else{//有数据table里已经有数据的情况下
				        		if(globalUtil != null){
				        			GlobalUtilFactory.getGlobalUtil().isLoadHistory = true;
				        		}								
				        	}
				        }
					}
				}           		
        	}catch(Exception e){
        		e.printStackTrace();
				 return null;
        	}
        }		
		return Msglist;
	}	
	
	/**
	 * 获取接待组列表信息
	 */
	public List<TemplateIdInfo> getTemplateInfoList(){
		// Returns null when no server entry exists; otherwise the URL has the form
		// <waiterServer>/evs/<siteId>/template.
		Map ipMap = NServersManager.getInstance().getServer("接待组列表");
		if(ipMap == null) return null;
		
		String ip = (String) ipMap.get("waiterServer");
		String siteId = GlobalUtilFactory.siteId;
		
		String url = ip + "/evs/" + siteId +"/template";
		
		List<TemplateIdInfo> list = 
		TemplateidManager.getInstance().getTemplateidInfo(url);
		
		return list;
		
	}
}
