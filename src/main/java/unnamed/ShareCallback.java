package unnamed;

/**
 * 分享结果回调。type 为分享渠道（微信好友 1、朋友圈 2、QQ 3 ...），result 为 1 成功、2 取消、0 失败。
 */
public interface ShareCallback {
    void onShareResult(int type, int result);
}
