/*
 * Adapts an RxJava Observer to BaseModel responses. A model whose isSuccess is true goes to
 * onHandleSuccess. A false flag and stream errors both go to onHandleError, which does nothing
 * unless a subclass overrides it.
 */
package com.welvorio.xq.baselib.base;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T extends BaseModel> implements Observer<T> {
    protected BaseObserver() {
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T model) {
        if (model.isSuccess()) {
            onHandleSuccess(model);
        } else {
            // A false flag becomes a generic Exception, so the handler cannot tell it apart from a
            // transport error by its type.
            onHandleError(new Exception("success is false"));
        }
    }

    @Override
    public void onError(Throwable e) {
        onHandleError(e);
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onHandleSuccess(@NonNull T model);

    protected void onHandleError(Throwable e) {

    }
}
