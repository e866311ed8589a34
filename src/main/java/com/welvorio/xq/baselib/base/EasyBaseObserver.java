/*
 * Wraps an RxJava Observer so subclasses implement only onSuccess and may override onFailure,
 * because the other callbacks are final. Each emitted value is logged before it is dispatched.
 * Stream errors print their stack trace and then go to onFailure, whose default logs the message.
 */
package com.welvorio.xq.baselib.base;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class EasyBaseObserver<T> implements Observer<T> {
    @Override
    public final void onSubscribe(Disposable d) {

    }

    @Override
    public final void onNext(T t) {
        Log.e("onNext", t.toString());
        if(t == null) {
            onFailure(new NullPointerException(t.getClass().getName()+ "is null"));
        } else {
            onSuccess(t);
        }
    }

    protected abstract void onSuccess(T t);

    @Override
    public final void onError(Throwable e) {
        e.printStackTrace();
        onFailure(e);
    }


    @Override
    public final void onComplete() {

    }

    protected void onFailure(Throwable e) {
        Log.e("onFailure", String.valueOf(e.getMessage()));
        e.printStackTrace();
    }

}
