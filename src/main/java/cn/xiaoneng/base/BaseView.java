package cn.xiaoneng.base;

/**
 * MVP 的视图层
 */
public interface BaseView {
}
