/*
 * Narrows an RxJava Observer to two callbacks: each item goes to doSuccess, and an error goes to
 * doError with its message and a code.
 */
package com.renvimex.io.http;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

public abstract class RxObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        doSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Only a retrofit HttpException carries a status code, such as 404; any other error, such
        // as a lost connection, gives -1. The message may be null.
        doError(e.getMessage(), e instanceof HttpException ? ((HttpException) e).code() : -1);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void doSuccess(T t);

    protected abstract void doError(String errMsg, int errCode);
}
