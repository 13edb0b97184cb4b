/*
 * Reports a tapped carousel slide by its real, unlooped position.
 */
package unnamed;

/**
 * 轮播图点击回调，index 为真实（去掉循环后的）位置。
 */
public interface BannerClickListener {
    void onBannerClick(int index);
}
