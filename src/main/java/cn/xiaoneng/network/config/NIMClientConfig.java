/*
 * Mutable holder for the settings one IM connection needs: user identity, app key and token,
 * device description, HTTP server and MQTT broker addresses, client id, ip and the last known
 * message version. Instances are filled through setters and read by the connection code. toString
 * is what NIMClient logs during init, which is why it hides the token.
 */
package cn.xiaoneng.network.config;

public class NIMClientConfig {
	private int connectionType = 0;
	private String _userId = "";
	/**
	 * _userName, _portraitUri and _mqtt_clientId start as null, unlike the other strings, which
	 * start empty.
	 */
	private String _userName;
	private String _appkey = "";
	private String _token = "";
	private String _portraitUri;
	public Device _device = new Device();
	private String _http_serverUrl = "";
	private String _mqtt_brokerUrl = "";
	private String _mqtt_clientId;
	private String ip = "";
	/**
	 * Public and volatile, so a version written on one thread is seen by readers on another
	 * without locking.
	 */
	public volatile long _localMaxVersion = 0;

	public int getConnectionType() {
		return this.connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public NIMClientConfig() {

	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long get_localMaxVersion() {
		return _localMaxVersion;
	}

	public String get_mqtt_clientId() {
		return _mqtt_clientId;
	}

	public String get_http_serverUrl() {
		return _http_serverUrl;
	}

	public String get_userId() {
		return _userId;
	}

	public String get_userName() {
		return _userName;
	}

	public void set_userName(String _userName) {
		this._userName = _userName;
	}

	public String get_appkey() {
		return _appkey;
	}

	public void set_appkey(String _appkey) {
		this._appkey = _appkey;
	}

	public String get_token() {
		return _token;
	}

	public void set_token(String _token) {
		this._token = _token;
	}

	public String get_portraitUri() {
		return _portraitUri;
	}

	public void set_portraitUri(String _portraitUri) {
		this._portraitUri = _portraitUri;
	}

	public Device get_device() {
		return _device;
	}

	public void set_device(Device _device) {
		this._device = _device;
	}

	public String get_mqtt_brokerUrl() {
		return _mqtt_brokerUrl;
	}

	public void set_mqtt_brokerUrl(String _mqtt_brokerUrl) {
		this._mqtt_brokerUrl = _mqtt_brokerUrl;
	}

	public void set_userId(String _userId) {
		this._userId = _userId;
	}

	public void set_http_serverUrl(String _http_serverUrl) {
		this._http_serverUrl = _http_serverUrl;
	}
	
	public void set_localMaxVersion(long version) {
		this._localMaxVersion = version;
	}

	public void set_mqtt_clientId(String _mqtt_clientId) {
		this._mqtt_clientId = _mqtt_clientId;
	}

	/**
	 * Prints "***" for any non-null token, including the default empty one. It prints null only
	 * when the token was set to null.
	 */
	public String toString() {
		// token 不输出明文
		return "NIMClientConfig [_userId=" + _userId + ", _userName=" + _userName + ", _appkey=" + _appkey + ", _token=" + (_token == null ? null : "***") + ", _portraitUri=" + _portraitUri + ", _device=" + _device + ", _http_serverUrl=" + _http_serverUrl + ", _mqtt_brokerUrl=" + _mqtt_brokerUrl+ ", ip=" + ip+ ", _localMaxVersion=" + _localMaxVersion + ", _mqtt_clientId=" + _mqtt_clientId + "]";
	}
}
