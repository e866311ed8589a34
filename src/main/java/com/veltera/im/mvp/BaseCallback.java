/*
 * Receives an asynchronous result of type T, a failure message, an error, or completion.
 */
package com.veltera.im.mvp;

public interface BaseCallback<T> {
    void onSuccess(T info);

    void onFailure(String msg);

    void onError();

    void onComplete();
}
