/*
 * Callback pair that receives one request's decoded result or its failure.
 */
package cn.syrotec.sjweb.net;

public interface ResultListener<T> {
    void complete(T t);

    void onError(Throwable e);
}
