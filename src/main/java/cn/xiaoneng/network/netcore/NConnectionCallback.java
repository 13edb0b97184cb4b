/*
 * Callback pair that a connection attempt uses to report its success or failure.
 */
package cn.xiaoneng.network.netcore;

public interface NConnectionCallback {
	public void onSuccessed();
	public void onFailed();
}
