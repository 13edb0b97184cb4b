/*
 * Base for model classes that hold their presenter only through a weak reference, so the model
 * does not keep it alive; subclasses reach it via getBridge, which returns null after
 * releaseBridge or once the presenter is garbage-collected.
 */
package cn.xiaoneng.inputguide.baseimpl;

import cn.xiaoneng.base.BaseModel;
import cn.xiaoneng.base.BasePresenter;

import java.lang.ref.WeakReference;

/**
 * 类描述：数据层实现类Base
 */
public abstract class BaseModleImpl<P extends BasePresenter>
        implements BaseModel, Runnable {
    private WeakReference<P> mPresenterRef;

    public BaseModleImpl(P presenter) {
        addBridge(presenter);
    }

    /**
     * 添加 P 层参用
     */
    public final void addBridge(P presenter) {
        mPresenterRef = new WeakReference<P>(presenter);
    }

    /**
     * 释放
     */
    public final void releaseBridge() {
        if (mPresenterRef != null) {
            mPresenterRef.clear();
            mPresenterRef = null;
        }
    }

    /**
     * 返回 P层
     */
    protected final P getBridge() {
        // Callers must handle null here, both after release and after collection.
        return (mPresenterRef != null ? mPresenterRef.get() : null);
    }
}
