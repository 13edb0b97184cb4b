package cn.xiaoneng.dbcenter.configdb;

/**
 * SDK 本地配置的分类，每类一个存储区，区内按 key 存值（见 SDKCoreManager.getConfig / saveConfig）。
 */
public enum ConfigDBKeyName {
    /** 访客 token，key 为 siteId */
    token,
    /** 访客 ntid 列表，key 为 siteId */
    ntid,
    /** 客服端 APP 账号信息，key 为 "app" */
    app,
    /** 服务器地址列表，key 为 siteId */
    saveServer,
    /** 聊窗退出信息，key 为 "group" / "content" */
    callback,
    /** 输入引导本地开关 */
    ENABLE_INPUT_GUIDE,
    /** 本机标识 */
    machineId,
    /** 聊窗设置，key 为 siteId + 接待组 id */
    settings
}
