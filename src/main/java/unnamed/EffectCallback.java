/*
 * Reports that a gift or entrance effect ended, and whether it played.
 */
package unnamed;

/**
 * 礼物、进场等特效播放结束的回调；played 表示特效是否真正播放过。
 */
public interface EffectCallback {
    void onComplete(boolean played);
}
