/*
 * Single shared access point to the app's HTTP API. The first getInstance call builds a Retrofit
 * client whose base address is the string resource Conf.API_URL, with Gson decoding JSON bodies
 * and RxJava Observables as call results; later calls reuse that client. Each public method asks
 * ApiService for an Observable and hands it, with the caller's ResultObserver, to subscribe, which
 * runs the request on an io thread and delivers the result on the main thread.
 */
package cn.syrotec.sjweb.net;

import cn.syrotec.sjweb.base.BaseApplication;
import cn.syrotec.sjweb.base.Conf;
import cn.syrotec.sjweb.entity.Entity;
import cn.syrotec.sjweb.entity.Version;
import cn.syrotec.sjweb.entity.Welcome;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ApiClient instance;

    private ApiService apiService;

    private ApiClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseApplication.getContext().getString(Conf.API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized so two first calls at once still build only one client; BaseApplication's
     * context must be available before the first call.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void getBootPic(String appId, ResultObserver<Welcome> observer) {
        subscribe(apiService.getBootPic(appId), observer);
    }

    public void getVersion(String clientId, ResultObserver<Version> observer) {
        subscribe(apiService.getVersion(clientId), observer);
    }

    public void setDownPv(String mac, String type, String clientId, String model, String release, ResultObserver<Entity> observer) {
        subscribe(apiService.setDownPv(mac, type, clientId, model, release), observer);
    }

    /*网络请求在io线程，结果回到主线程*/
    private <T> void subscribe(Observable<T> observable, ResultObserver<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
