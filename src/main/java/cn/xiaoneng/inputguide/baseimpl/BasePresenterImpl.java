/*
 * Base for presenters that are also Android Handlers: they keep the view weakly and the context
 * strongly. Each constructor stores the context and attaches the view, and the Looper variant
 * binds message handling to the given thread. getView returns null once detachView has run or the
 * view is collected.
 */
package cn.xiaoneng.inputguide.baseimpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.xiaoneng.base.BasePresenter;
import cn.xiaoneng.base.BaseView;

import java.lang.ref.WeakReference;

/**
 * 类描述：控制层实现类Base
 */
public abstract class BasePresenterImpl<V extends BaseView>
        extends Handler implements BasePresenter {
    // View 弱引
    private WeakReference<V> mViewRef;
    // Context
    protected Context mContext;

    /**
     * The Handler super constructor takes the calling thread's Looper, so this must run on a
     * thread that has one.
     */
    public BasePresenterImpl(Context context, V view) {
        mContext = context;
        attachView(view);
    }

    public BasePresenterImpl(Context context, V view, Looper looper) {
        super(looper);
        mContext = context;
        attachView(view);
    }

    /**
     * 添加 V 层参用
     */
    public final void attachView(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    /**
     * 释放
     */
    public final void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    /**
     * 检查 View 存不存在
     */
    public final boolean isViewAttached() {
        // False both after detachView and when the view was garbage-collected while still
        // attached.
        return mViewRef != null && mViewRef.get() != null;
    }

    /**
     * 返回 V层
     */
    protected final V getView() {
        return (isViewAttached() ? mViewRef.get() : null);
    }
}
