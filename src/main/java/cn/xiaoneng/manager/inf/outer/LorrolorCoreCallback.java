/*
 * Reports whether a core call succeeded, or failed with an error code.
 */
package cn.xiaoneng.manager.inf.outer;

public interface LorrolorCoreCallback {
	//调用方法执行成功回调
	void successed();
	//调用方法执行失败回调
	void failed(int errorCode);
}
