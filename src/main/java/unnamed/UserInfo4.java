/*
 * Holds a user's detailed profile on top of the fields inherited from UserInfo2, read from a
 * server JSON object and written back out in two shapes. fillFromJson copies keys into fields, and
 * toJson builds a payload with account fields either included or left out. saveProfile writes a
 * wider set of fields to the local database through LocalDbHelper. Key names differ between these
 * paths in places: the gift list is read from gift_list but written as chat_gift, so check each
 * path on its own when adding a field.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 个人详细信息数据结构 */
public class UserInfo4 extends UserInfo2 implements Serializable {
	public long suid;
	public int cover; // 封面
	public List<String> album; // 相册
	public String voice;
	public String note;
	public int height; // 身高
	public int emoState;
	public String qq;
	public String wechat;
    public int blackcardState;
    public int anchorLevel;
    public int callCost;
    public String backUrl;    //背景图
    public String decorationUrl;//装饰图
    public long loveUid;
	public long charm; //魅力值
	public long wealth;//财富值
	public long lastActive;

	public int pendingCount;
	public int pendingState;

	public int visitCount;
	public boolean online;
	public boolean verified;
	public  int gender2;
	public  int wealthLevel;//财富等级
	public  int charmLevel;//魅力等级
	public  int fansState;
	public  int followState;
	public int signType; // 签名类型
	public int fansNum;	// 粉丝数
	public int flwNum;		// 关注数
	public int level;

	public int mode;
	public ShopItem wallet;
	public String region;
	public String nickname;
	public boolean verifyFlag;
	public boolean vipFlag;
	public boolean hasBackground;
	public List<UrlCountInfo> giftList;//礼物列表
    public boolean blocked;

    public int rankScore;
    public int rankLevel;
    public int rank;

	public static boolean enabled;


    /**
     * When fulled is false, the inherited parseFromJson runs first to fill the base fields; when
     * true, base fields are left as they are and only the keys below are read. Missing numeric
     * keys become 0 and missing string keys become an empty string, since the opt methods do not
     * throw.
     */
    public void fillFromJson(boolean fulled, JSONObject json) {
    	if (!fulled) {
    		parseFromJson(json);
    	}
        suid = json.optLong("suid");
        cover = json.optInt("cover");
        JSONArray albumList = json.optJSONArray("album");
        // A new album list is built only when the key holds an array; otherwise the previous album
        // is kept.
        if (albumList != null) {
        	album = new ArrayList<String>();
            int length = albumList.length();
            for (int i = 0; i < length; i++) {
				album.add(albumList.optString(i));
			}
        }
 
        voice = json.optString("voice");
        note = json.optString("note");
        height = json.optInt("height");
        emoState = json.optInt("emo_state");
        qq = json.optString("qq");
        wechat = json.optString("wechat");
        callCost = json.optInt("call_cost");
        blackcardState = json.optInt("blackcard_state");
        anchorLevel = json.optInt("anchor_level");
        decorationUrl = json.optString("decoration_url");
        backUrl = json.optString("back_url");
        // The gift list is rebuilt only for a non-empty array, so an empty or missing gift_list
        // leaves the previous giftList in place.
        JSONArray JSONList = json.optJSONArray("gift_list");//礼物列表
        if (null != JSONList) {
            int length = JSONList.length();
            if(length>0){
                giftList = new ArrayList<UrlCountInfo>();
                for (int i = 0; i < length; i++) {
                    JSONObject jo = JSONList.optJSONObject(i);
                    UrlCountInfo uinfo = new UrlCountInfo();
                    uinfo.parseJson(jo);
                    giftList.add(uinfo);
                }
            }
        }
        signType = json.optInt("sign_type");
        level = json.optInt("level");
        // The inherited timestamp is read from the short key tms, the same key toJson writes.
        timestamp = json.optLong("tms");
        charmLevel = json.optInt("charm_level");
        wealthLevel = json.optInt("wealth_level");
        fansNum = json.optInt("fans_num");
        flwNum = json.optInt("flw_num");
        charm = json.optLong("charm");
        wealth = json.optLong("wealth");
    }

	/**
	 * With justProfile true, only name, birthday, gender, cover, note and album are written; with
	 * false, uid, avatar, member data and the other account fields are added first. Returns null
	 * if any put throws JSONException.
	 */
	public JSONObject toJson(boolean justProfile) {
		try {

			// 用户基本信息
			JSONObject userJsonObject = new JSONObject();
			if (!justProfile) {
				userJsonObject.put("uid", uid);
				userJsonObject.put("head", avatarUrl);
				JSONObject memberObject = new JSONObject();
				memberObject.put("mem_type", memberType);
				memberObject.put("mem_level", memberLevel);
				memberObject.put("mem_expire", memberExpire);
				
				userJsonObject.put("member", memberObject);
				userJsonObject.put("type", type);
				userJsonObject.put("tms", timestamp);
				userJsonObject.put("suid", suid);
                userJsonObject.put("love_uid", loveUid);
                userJsonObject.put("call_cost", callCost);
                userJsonObject.put("blackcard_state", blackcardState);//黑卡
                userJsonObject.put("anchor_level", anchorLevel);//anchor等级
                userJsonObject.put("sign_type",signType);//签名类型
                userJsonObject.put("level",level);
                userJsonObject.put("chat_gift", giftList);//聊天礼物列表
			}

			userJsonObject.put("name", name);
			userJsonObject.put("birthday", birthday);
			userJsonObject.put("gender", gender);
			userJsonObject.put("cover", cover);
			userJsonObject.put("note", note);

			// Null or empty album URLs are dropped, so ["a", "", "b"] is written as ["a","b"], and
			// a null album becomes an empty array rather than a missing key.
			JSONArray album2 = new JSONArray();
			if (album != null && album.size() > 0) {
				for (String url : album) {
					if (!TextUtils.isEmpty(url)) {
						album2.put(url);
					}
				}
			}
			userJsonObject.put("album", album2);
			return userJsonObject;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes fields that toJson never writes, such as voice, height, city and the charm and wealth
	 * figures, and leaves out name, birthday and gender.
	 */
	public void saveProfile() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("suid", suid);
			jsonObject.put("cover", cover);
            JSONArray jsonArray = new JSONArray();
            if (album != null && album.size() > 0) {
                for (String url : album) {
                    if (!TextUtils.isEmpty(url)) jsonArray.put(url);
                }
            }
            jsonObject.put("album", jsonArray);
			jsonObject.put("voice", voice);
			jsonObject.put("note", note);
			jsonObject.put("height", height);
			jsonObject.put("emo_state", emoState);
			jsonObject.put("qq", qq);
			jsonObject.put("wechat", wechat);
            jsonObject.put("call_cost", callCost);
            jsonObject.put("blackcard_state", blackcardState);
            jsonObject.put("anchor_level", anchorLevel);
            jsonObject.put("sign_type",signType);
            jsonObject.put("city", city);
            jsonObject.put("level", level);

            jsonObject.put("charm_level", charmLevel);//魅力等级
            jsonObject.put("wealth_level", wealthLevel);//财富等级
            jsonObject.put("fans_num", fansNum);//粉丝数
            jsonObject.put("flw_num", flwNum);//关注数
            jsonObject.put("charm", charm);//魅力
            jsonObject.put("wealth", wealth);//财富
            jsonObject.put("chat_gift", giftList);//聊天礼物列表
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LocalDbHelper.saveProfile(this, jsonObject.toString());
	}
}
