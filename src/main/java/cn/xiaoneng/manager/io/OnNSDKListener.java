package cn.xiaoneng.manager.io;

import android.content.Context;

import cn.xiaoneng.manager.inf.outer.LorrolorCoreCallback;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.utils.base.GlobalConfig;

/**
 * sdk与页面交互的接口.
 *
 */
public interface OnNSDKListener {
	
		//进行参数的初始化， context 上下文， globalConfig， 配置文件   successFailedCallback 回调接口，用于初始化成功或失败
		int init(Context context, GlobalConfig globalConfig, LorrolorCoreCallback successFailedCallback);
		//用于用户登录用户信息，接口用于上传询前聊天的用户信息，登录后使用的userid就是本方法里面对应的信息。
		int login(String settingId,String uId, LorrolorCoreCallback successFailedCallback);
		//用于销毁上下文资源，通常在进入对号等页面后调用
		int destroyNSDK();
		//退出用户主体信息。
		int logout();
		/**
		 * 用于打点事件，补充轨迹打点方法。
		 *    type-轨迹类别，NAction类型说明
		 *    coll 轨迹参数，需要上传的参数设置
		 */
		int startAction(TrailType type, TrailCollector... coll);
		/**
		 *自动分配规则，传入 转接方法，当使用自动分配的客服账号登录方式 进行转接操作。
		 */
		int startChat();
		//手动解除活动页面的绑定,因为有些页面在后台的时候，已经调用了sdk本身的解绑方法了
		void removeListener();
}
