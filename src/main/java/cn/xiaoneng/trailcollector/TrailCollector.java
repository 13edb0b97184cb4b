/*
 * Holds one visitor trail record as a title and URL pair; both fields are final and set only once.
 */
package cn.xiaoneng.trailcollector;

/**
 * 一条访客轨迹（打开聊窗、推送等），由 NSDKMsgUtils 上报到 trail_server。
 */
public class TrailCollector {

    public final String title;
    public final String url;

    public TrailCollector(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
