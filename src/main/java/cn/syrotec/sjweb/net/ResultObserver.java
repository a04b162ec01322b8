/*
 * Adapts an RxJava Observer to a ResultListener: each emitted value goes to complete and an error
 * goes to onError, while subscription and completion are ignored, so the Disposable is never kept.
 */
package cn.syrotec.sjweb.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 把请求结果交给ResultListener
 */
public class ResultObserver<T> implements Observer<T> {

    private ResultListener<T> listener;

    public ResultObserver(ResultListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        listener.complete(t);
    }

    @Override
    public void onError(Throwable e) {
        listener.onError(e);
    }

    @Override
    public void onComplete() {
    }
}
