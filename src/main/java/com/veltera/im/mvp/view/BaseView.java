/*
 * BasePresenter bounds its view type by this empty marker interface.
 */
package com.veltera.im.mvp.view;

public interface BaseView {

}
