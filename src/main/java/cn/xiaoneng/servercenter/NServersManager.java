/*
 * Keeps the server address map for the current site, taken from GlobalUtilFactory.siteId.
 * getServer chooses the source in this order: the in-memory copy for the site if the last network
 * fetch is within timeoutServer, then the stored config record if it is younger than that, and
 * otherwise a network request. getServersFromURL parses the response with ServerBean, stores it
 * with a timestamp, and retries with growing sleeps when the response is empty. Every path writes
 * into the one shared serverMap and returns it by reference, while siteid2ServerMap keeps a
 * separate copy for each site.
 */
package cn.xiaoneng.servercenter;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.xiaoneng.dbcenter.configdb.ConfigDBKeyName;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NServersManager {
	//定义一个静态类对象，单例模式
	private static NServersManager server;
	//重新获取服务器地址的基础间隔时间
	private int internalTime = 3000;
	/**
	 * Retry step for getInternalTime. At -1 no retry is running, and the next step gives a delay
	 * of 0.
	 */
	private int count = -1;
	/**
	 * One hour, in milliseconds.
	 */
	private int timeoutServer = 3600000;

	private Map<String, String> serverMap = new ConcurrentHashMap<>();
	private Map<String, Map<String, String>> siteid2ServerMap = new ConcurrentHashMap<>();

	/**
	 * Set only by a successful network fetch. While it is 0, every getServer call takes the
	 * stored-record or network branch.
	 */
	private long getServerTime = 0;
	/**
	 * Keeps the retries made inside the retry loop from starting loops of their own.
	 */
	private boolean gettingServers = false;

	private NServersManager() {
	}

	public static NServersManager getInstance() {
		if (server == null) {
			server = new NServersManager();
		}
		return server;
	}

	/**
	 * After this, getInstance builds a new manager with empty maps and reset counters.
	 */
	public void destroyInstatnce() {
		if (server != null) {
			server = null;
		}
	}

	/**
	 * 获取服务器路由地址列表
	 *
	 * @param tag
	 */
	public synchronized Map<String, String> getServer(String tag) {
		String siteId = GlobalUtilFactory.siteId;
		NLogger.t(tag).i("获取服务器地址" + siteId);
		if (siteId == null) {
			return serverMap;
		} else {
			gettingServers = false;
		}

		// Example: fetched at T, a call at T+10 min uses the in-memory copy, and a call at T+61
		// min rereads the stored record.
		if (System.currentTimeMillis() - getServerTime > timeoutServer) {
			String server = getServerFromSP(siteId);
			if (TextUtils.isEmpty(server)) {
				copyMap(serverMap, getServersFromURL(tag));
				if (serverMap != null) {
					// A snapshot copy, so later changes to serverMap do not alter the per-site
					// entry.
					siteid2ServerMap.put(siteId, new ConcurrentHashMap<>(serverMap));
				}
				return serverMap;
			}
			try {
				JSONObject jsonObj = new JSONObject(server);
				long serverTime = jsonObj.optLong("serverTime");
				// "serverTime" is written by saveServerToSP. A missing value reads as 0 and counts
				// as expired.
				if (System.currentTimeMillis() - serverTime > timeoutServer) {
					copyMap(serverMap, getServersFromURL(tag));
					if (serverMap != null) {
						siteid2ServerMap.put(siteId, new ConcurrentHashMap<>(serverMap));
					}
					return serverMap;
				}
				// Merges without clearing, and also copies the "serverTime" key into serverMap.
				for (Iterator it = jsonObj.keys(); it.hasNext(); ) {
					String key = (String) it.next();
					serverMap.put(key, jsonObj.optString(key));
				}
				//表示是第一次去获取服务器时间，保存服务器返回的时间，之后的每条消息都用该时间值进行计算
				createTimeCorrect();
				return serverMap;
			} catch (Exception e) {
				return serverMap;
			}
		} else {
			// A missing per-site entry clears serverMap through copyMap, which leads to the
			// network fetch below.
			copyMap(serverMap, siteid2ServerMap.get(siteId));//拷贝此时的siteid中的服务器
			if (serverMap == null || serverMap.size() == 0) {
				copyMap(serverMap, getServersFromURL(tag));
				siteid2ServerMap.put(siteId, new ConcurrentHashMap<>(serverMap));
				return serverMap;
			} else {
				//表示是第一次去获取服务器时间，保存服务器返回的时间，之后的每条消息都用该时间值进行计算
				createTimeCorrect();
				return serverMap;
			}
		}
	}

	/***
	 * 表示是第一次去获取服务器时间，保存服务器返回的时间，之后的每条消息都用该时间值进行计算
	 */
	private void createTimeCorrect() {
		// Set only while the global value is still 0, so the first non-empty "serverTimeCorrect"
		// seen is kept.
		if (GlobalUtilFactory.getGlobalUtil().serverTime_correct == 0 && !TextUtils.isEmpty(serverMap.get("serverTimeCorrect"))) {
			GlobalUtilFactory.getGlobalUtil().serverTime_correct = Long.parseLong(serverMap.get("serverTimeCorrect"));
		}
	}

	private void copyMap(Map<String, String> dest, Map<String, String> src) {
		// Merges keys and keeps dest keys that src lacks. A null or empty src clears dest instead.
		if (src != null && src.size() > 0) {
			for (String key : src.keySet()) {
				dest.put(key, src.get(key));
			}
		} else {
			dest.clear();
		}
	}


	/**
	 * 向服务器请求可以连接的服务器列表
	 *
	 * @param tag
	 * @return
	 */
	public Map<String, String> getServersFromURL(final String tag) {
		try {
			String serverHeader = GlobalUtilFactory.getGlobalUtil().serverHeader;
			String siteId = GlobalUtilFactory.siteId;
			if (siteId == null) {
				return null;
			}
			if (serverHeader == null) {
				return null;
			}
			String serversURL = getServersURL(serverHeader, siteId);
			//请求服务器列表
			if (serversURL != null) {
				Map<String, String> serverParam = NHttpUitls.getInstance().doGet(serversURL);
				NLogger.t(tag).i("获取服务器地址url：%s;结果：%s", serversURL, serverParam.toString());
				// The value doGet returns under key "10" is the body that gets parsed.
				if (!TextUtils.isEmpty(serverParam.get("10"))) {
					String infoResponse = serverParam.get("10");
					// A response shorter than 81 characters is only logged, and serverMap is
					// returned unchanged.
					if (infoResponse.length() < 81) {
						NLogger.t(tag).i("获取服务器地址异常");
					} else {
						ServerBean serverBean = new ServerBean();
						if (serverBean.isEmpty(infoResponse)) {
							return null;
						}
						//把解析后的服务地址保存到本地
						copyMap(serverMap, serverBean.parseServer(infoResponse));
						// On success the fetch time is recorded and the retry state is reset.
						getServerTime = System.currentTimeMillis();
						saveServerToSP(serverMap, siteId);
						count = -1;
						gettingServers = false;
					}
				} else {
					// Delays run 3000, 6000, 9000, 12000 and 15000 ms, then a delay of 0 ends the
					// loop. A retry that succeeds resets count to -1, so the next delay is 0.
					if (!gettingServers) {
						gettingServers = true;
						count = 0;
						while (true) {
							int delayTime = getInternalTime(internalTime);
							NLogger.t(tag).i("获取服务器地址异常,%d", delayTime);
							SystemClock.sleep(delayTime);
							Map<String, String> serverThreadParam = getServersFromURL("重新请求");
							copyMap(serverMap, serverThreadParam);
							if (delayTime == 0) {
								break;
							}
						}
					}
				}
			}
			// Returns the shared map, not a copy; the catch below does the same.
			return serverMap;
		} catch (Exception e) {
			return serverMap;
		}
	}

	private void saveServerToSP(Map<String, String> dest, String siteId) {
		try {
			JSONObject jsonObj = new JSONObject();
			for (Map.Entry<String, String> entry : dest.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					jsonObj.put(entry.getKey(), entry.getValue());
				}
			}
			// This timestamp is what getServer compares against timeoutServer.
			jsonObj.put("serverTime", System.currentTimeMillis());
			if (siteId != null) {
				SDKCoreManager.getInstance().saveConfig(siteId, jsonObj.toString(), ConfigDBKeyName.saveServer);
			}
		} catch (Exception e) {
		}
	}

	private String getServerFromSP(String siteId) {
		String value = (String) (SDKCoreManager.getInstance().getConfig(siteId, "", ConfigDBKeyName.saveServer));
		if (!TextUtils.isEmpty(value)) {
			return value;
		} else {
			return "";
		}
	}

	/**
	 * 生成每次再次获取服务器地址的时间间隔
	 *
	 * @param internalTime
	 * @return
	 */
	private int getInternalTime(int internalTime) {
		// Starting from count 0, the calls return 3000 * 1 up to 3000 * 5. The sixth call wraps
		// count to 0 and returns 0.
		count++;
		if (count > 5) {
			count = 0;
		}
		internalTime = internalTime * count;
		return internalTime;
	}

	private String getServersURL(String serverHeader, String siteid) {
		// clientType 1 uses the "/api/gate/kf/" path; any other value uses "/api/gate/visitant/".
		if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
			return serverHeader + "/api/gate/kf/" + siteid;
		} else {
			return serverHeader + "/api/gate/visitant/" + siteid;
		}
	}

	public void removeSiteid2ServerMap(String siteId) {
		// The empty stored value and the removed map entry both make the next lookup for this site
		// fetch from the network.
		SDKCoreManager.getInstance().saveConfig(siteId, "", ConfigDBKeyName.saveServer);
		siteid2ServerMap.remove(siteId);
	}

}
