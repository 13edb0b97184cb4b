package cn.lorrolor.manager.bean;

/**
 * 打开客服聊窗的参数：settingId 为接待组 id（如 "kf_9999_1234"，企业 id 为它的前两段）。
 */
public class ChatParamsBody {
    public String settingId;
}
