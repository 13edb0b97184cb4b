package cn.xiaoneng.base;

/**
 * MVP 的控制层
 */
public interface BasePresenter {
}
