/*
 * Turns one sent-message JSON from the server into the string that is stored in the message table.
 * It fills the fields inherited from BaseMsg (conversation id, message id, time, type, message
 * body and template id) and then returns getMsg4DB(). For each message type it builds a small JSON
 * object that keeps type-specific fields and, for most types, the raw JSON under "body". Type 15
 * also builds a query URL, fetches HTML over HTTP and caches that HTML in a static map that all
 * instances share.
 */
package cn.xiaoneng.conversation.receive;

import android.text.TextUtils;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class RemoteReceiveSendMessage extends BaseMsg {
	private JSONObject jo;
	private boolean isHistoryMsg;
	/**
	 * Maps an xn_cmtid value to the push HTML fetched for it, so a push with the same id is
	 * fetched only once; values may be null when a fetch returned nothing.
	 */
	private static Map<String,String> htmlmap=new HashMap<String,String>();

	public RemoteReceiveSendMessage(JSONObject jo, boolean isHistoryMsg) {
		this.jo = jo;
		this.isHistoryMsg = isHistoryMsg;
	}

	/**
	 * 将发送的消息 JSON 转成入库用的消息串
	 *
	 * @return getMsg4DB() 的结果，失败时返回空串
	 */
	public String parseSendMessageJson(JSONObject jo){
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		NConversationManager callBack = SDKCoreManager.getInstance().getConversationManager();
		// Without a GlobalUtil no paths or client type are available, so the method returns "",
		// which callers treat as nothing to store.
		if(globalUtil == null){
			return "";
		}
		try{
			// A missing converid becomes "", which later makes lastIndexOf return -1, so the
			// substring throws and templateId falls back to globalUtil.templateId.
			converid=jo.optString("converid","");
			messageid=jo.optString("messageid","");
			createat=jo.optLong("createat",0);
			// A message with no msgtype is handled as type 11.
			msgtype=jo.optInt("msgtype", 11);
			status_msg=1;//1表示为消息状态
			// sys is set to 0 here, so each "sys == 0" check below adds sendstatus 1.
			sys=0;
			int usertype = globalUtil.clientType;

			if (msgtype == 11) {
				JSONObject jsot = new JSONObject();
				jsot.put("message", jo.optString("message", ""));
				jsot.put("sys", sys);
				jsot.put("usertype",usertype);
				jsot.put("body", jo.toString());
				if (sys == 0) jsot.put("sendstatus", 1);
				message = jsot.toString();
			} else if (msgtype == 12) {
				JSONObject jsot = new JSONObject();
				jsot.put("message", jo.optString("message", ""));//拿到图片在服务器的图片名称
				jsot.put("url",jo.optString("url"));//图片地址
				// Local paths are a directory prefix plus the server file name from "message"; for
				// example, picthumbdir "/thumb/" and message "a.jpg" give "/thumb/a.jpg".
				jsot.put("picthumbpath",(globalUtil.picthumbdir+jo.optString("message", "")));//图片缩略图存储的路径
				jsot.put("sourceurl",jo.optString("sourceurl"));//图片地址
				jsot.put("picpath",(globalUtil.picdir+jo.optString("message", ""))); //图片保存路径
				jsot.put("size",jo.optString("size"));//图片大小
				jsot.put("extension",jo.opt("extension"));
				jsot.put("sys", sys);
				if (sys == 0) jsot.put("sendstatus", 1);
				jsot.put("body", jo.toString());
				jsot.put("usertype", usertype);
				message = jsot.toString();

			} else if (msgtype == 13){
				//音频消息
				JSONObject jsot = new JSONObject();
				jsot.put("message", jo.optString("message",""));
				jsot.put("url",jo.optString("sourceurl"));//音频地址
				jsot.put("path",(globalUtil.audiodir+jo.optString("message", ""))); //语音存储的路径
				jsot.put("size",jo.optString("size"));//音频文件的大小
				jsot.put("duration",jo.optInt("duration"));//音频播放时长
				jsot.put("sys", sys);
				if (sys == 0) jsot.put("sendstatus", 1);
				jsot.put("body", jo.toString());
				jsot.put("usertype", usertype);
				message = jsot.toString();
			}else if (msgtype == 14){
				//视频消息
				JSONObject jsot = new JSONObject();
				jsot.put("message", jo.optString("message", ""));
				jsot.put("url", jo.optString("url"));//视频地址
				jsot.put("sys", sys);
				if (sys == 0) jsot.put("sendstatus", 1);
				jsot.put("body", jo.toString());
				jsot.put("usertype", usertype);
				message = jsot.toString();
			} else if (msgtype == 15){
				//商家对买家发推送消息（坐席/机器人）
				String url="";
				StringBuilder sb = new StringBuilder();
				JSONObject jsot = new JSONObject();
				jsot.put("message", jo.optString("message",""));
				// getJSONObject throws when "params" is missing, and the outer catch then returns
				// "".
				JSONObject jo_params=jo.getJSONObject("params");
				Iterator<String> keys = jo_params.keys();
				String cmtId = "";
				while(keys.hasNext()){
					// url is only assigned inside the loop, so an empty params object leaves it ""
					// before the path is appended.
					url = NServersManager.getInstance().getServer("推送").get("magicServer");
					String key=String.valueOf(keys.next());
					String value=jo_params.getString(key);
					// Known xn_ keys have their server values replaced with local SDK values;
					// xn_cmtid keeps its value and is remembered as the cache key; any other key
					// passes through unchanged.
					if(key.equals("xn_siteid")){//企业
						value= GlobalUtilFactory.siteId;
					}else if(key.equals("xn_version")){//sdk版本
						value= "V3.1.2";
					}else if(key.equals("xn_devicetype")){//AndroidApp\IosApp\WebApp\WeixinApp
						value="AndroidApp";
					}else if(key.equals("xn_userrole")){//角色
						value="1";
					}else if(key.equals("xn_waiterid")){//坐席ID
						value = callBack.waiterId;
					}else if(key.equals("xn_ntid")){//ntid
						value = SDKCoreManager.getInstance().getNtid();
					}else if(key.equals("xn_cmtid")){//cmtId
						cmtId = value;
					}else if(key.equals("userid")){//userId
						value = SDKCoreManager.getInstance().getUserId();
					}
					sb.append(key);
					// For "custome", only the text after the last "token=" is kept and encoded,
					// with =, & and spaces restored; for example, "x&token=b c=d" is encoded to
					// "b+c%3Dd" and ends as "token=b%20c=d".
					if (key.equals("custome")) {
						String customVlaue = "token="
								+ URLEncoder.encode(value.substring(value.lastIndexOf("token=") + 6));
						customVlaue = customVlaue.replace("+", "%20");
						customVlaue = customVlaue.replace("%3D", "=");
						customVlaue = customVlaue.replace("%26", "&");
						sb.append("=");
						sb.append(customVlaue).append("&");
					} else {
						sb.append("=");
						// Each pair ends with "&", so "hmparams=" can be appended straight after
						// the loop, as in "k=v&hmparams=".
						sb.append(URLEncoder.encode(value));
						sb.append("&");
					}
				}
				Map<String, String> hyperdata= globalUtil.hyperdata;
				JSONObject jsonObject = new JSONObject();
				if (hyperdata != null){
					Set<String> keySet = hyperdata.keySet();
					for (String mykey : keySet) {
						jsonObject.put(mykey, hyperdata.get(mykey));
					}
				}
				// hmparams carries globalUtil.hyperdata as JSON, or nothing when that map is null
				// or empty.
				url = url+"/magicbox/index?"+sb+"hmparams="+(jsonObject.length()==0?"":jsonObject.toString());
				String hyperhtml = "";
				if (htmlmap != null && htmlmap.size() > 0){
					Set<String> keySet = htmlmap.keySet();
					for (String key : keySet) {
						if (key.equals(cmtId)){
							hyperhtml = htmlmap.get(key);
						}
					}
				}
				// On a cache miss the HTML is fetched synchronously and cached, even when it is
				// null; a null or empty entry is fetched again the next time. Pushes without
				// xn_cmtid all share the "" key.
				if (TextUtils.isEmpty(hyperhtml)){
					Map<String, String> cc =NHttpUitls.getInstance().doGet(url);
					hyperhtml = cc.get("10");
					htmlmap.put(cmtId,hyperhtml);
				}
				jsot.put("hyperhtml",hyperhtml);
				jsot.put("hyperurl",url);
				// This branch stores no body, sys, usertype or sendstatus, only the HTML, its URL
				// and position (default 0).
				jsot.put("position",jo.optInt("position",0));
				message = jsot.toString();
			}else if (msgtype == 17){
				//商家对买家发送的文件消息（坐席/机器人）
				JSONObject jsot = new JSONObject();
				jsot.put("message", jo.optString("message",""));//拿到文件在服务器的名称
				jsot.put("url",jo.optString("url"));//文件地址
				jsot.put("filepath",(globalUtil.filedir+jo.optString("message", "")));//文件存储的路径
				jsot.put("size",jo.optString("size"));//文件大小
				jsot.put("extension",jo.opt("extension"));//文件名后缀
				jsot.put("sys", sys);
				jsot.put("usertype", usertype);
				if (sys == 0) jsot.put("sendstatus", 1);
				jsot.put("body", jo.toString());
				message = jsot.toString();
			}else {
				JSONObject jsot = new JSONObject();
				jsot.put("message", jo.optString("message", ""));
				jsot.put("body", jo.toString());
				jsot.put("sys", sys);
				jsot.put("usertype", usertype);
				if (sys == 0) jsot.put("sendstatus", 1);
				message = jsot.toString();
			}

			superMsgType=2;
			try{
				// The template id is the converid up to its last "_"; for example, "kf_1_abc"
				// gives "kf_1".
				templateId=converid.substring(0, converid.lastIndexOf("_"));//截取会话ID的前段数据，即模板id
			}catch(Exception e){
				templateId=globalUtil.templateId;
			}
			return getMsg4DB();
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}

	}


}
