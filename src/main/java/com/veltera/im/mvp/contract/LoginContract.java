/*
 * Pairs the login presenter, which takes a mobile number and password, with a view notified of
 * success or a failure text.
 */
package com.veltera.im.mvp.contract;

import com.veltera.im.mvp.presenter.BasePresenter;
import com.veltera.im.mvp.view.BaseView;

import java.util.List;

public interface LoginContract {

    interface Presenter extends BasePresenter<View> {
        void userLogin(String mobile,String password);
    }

    interface View extends BaseView {
        void loginSuccess(List<String> members);
        void loginFailurer(String error);
    }
}
