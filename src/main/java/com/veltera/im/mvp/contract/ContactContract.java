/*
 * Pairs the contact screen's presenter, which loads contacts from a Context, with a view that
 * shows names or an empty state.
 */
package com.veltera.im.mvp.contract;

import android.content.Context;

import com.veltera.im.mvp.presenter.BasePresenter;
import com.veltera.im.mvp.view.BaseView;

import java.util.List;

public interface ContactContract {

    interface Presenter extends BasePresenter<View> {
        void loadContact(Context context);
    }

    interface View extends BaseView {
        void showContects(List<String> members);
        void showEmptyView();
    }
}
