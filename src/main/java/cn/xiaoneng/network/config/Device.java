/*
 * Holds the client device description and renders it as JSON object text. The constructor sets
 * deviceType to "android" and os to "Android_" followed by Build.VERSION.RELEASE. toString inserts
 * each value between quotes exactly as stored.
 */
package cn.xiaoneng.network.config;

import android.os.Build;

public class Device {

	public String id = "";
	public String deviceType = "";
	private String deviceModel = "";
	private String os = "";
	private String browse = "";

	public Device() {
		deviceType = "android";// 设备名称 android......
		os = "Android_" + String.valueOf(Build.VERSION.RELEASE);// 系统版本
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("{");
		buffer.append("\"id\":\"" + this.id + "\",");
		buffer.append("\"deviceType\":\"" + this.deviceType + "\",");
		buffer.append("\"deviceModel\":\"" + this.deviceModel + "\",");
		buffer.append("\"os\":\"" + this.os + "\",");
		buffer.append("\"browse\":\"" + this.browse + "\"");
		buffer.append("}");
		return buffer.toString();
	}

}
