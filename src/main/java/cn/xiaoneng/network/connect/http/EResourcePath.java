/*
 * Maps HTTP resource operations to relative paths. Several constants share one path; for example,
 * KeepLive, LoginOut, LoginOutForce and GetSession all give "/user/sessions", so the constant, not
 * the path, tells them apart.
 */
package cn.xiaoneng.network.connect.http;

public enum EResourcePath {
	KeepLive("/user/sessions"),// 长连接保活

	LoginOut("/user/sessions"),// 正常退出

	LoginOutForce("/user/sessions"),// 强制退出

	GetSession("/user/sessions"),// 获取客户的会话状态

	SubscriptionOnline("/user/session/status"),// 订阅客户的在线状态

	UnSubscriptionOnline("/user/session/status"),// 取消订阅客户的在线状态

	AddBlackList("/user/blacklist"),// 加入黑名单

	RomoveBlackList("/user/blacklist"),// 移出黑名单

	PullMessage("/message/pull");// 拉取历史消息

	private String resourcePath;

	private EResourcePath(String resourcePath) {

		this.resourcePath = resourcePath;
	}

	public String getPath() {
		return resourcePath;
	}

}
