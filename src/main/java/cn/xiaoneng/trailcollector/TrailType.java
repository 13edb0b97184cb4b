package cn.xiaoneng.trailcollector;

/**
 * 轨迹类别（OnNSDKListener.startAction 的参数）
 */
public enum TrailType {
}
