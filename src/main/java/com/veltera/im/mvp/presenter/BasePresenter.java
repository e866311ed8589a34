package com.veltera.im.mvp.presenter;

import com.veltera.im.mvp.view.BaseView;

/**
 * Contract for a presenter bound to one view type; callers attach before use and detach when the
 * view goes away.
 */
public interface  BasePresenter<V extends BaseView> {
    public void attachView(V view);

    /**
     * Checks if a view is attached to this mPresenter.
     *
     * @return true if view is attached.
     */
    public boolean isViewAttached();

    /**
     * Detaches the view from this mPresenter.
     */
    public void detachView();
}
