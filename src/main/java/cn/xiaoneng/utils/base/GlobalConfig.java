package cn.xiaoneng.utils.base;

/**
 * SDK 的启动配置：企业 id 与服务器地址列表的入口（serverHeader + "/api/gate/..."）。
 * 为空的项由 SDKCoreManager.init 从资源 xn_server_header 与接待组 id 补齐。
 */
public class GlobalConfig {

    public String siteId;

    public String serverHeader;
}
