package cn.syrotec.sjweb;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.syrotec.sjweb.ui.MainActivity;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import stubs.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under its host, against the API stand-in of stubs/ on the address that api_url_xiushan names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected String home;
    /** The stand-in's data: a test may change it before it starts the app. */
    protected Properties data;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // the host resets Android between tests, not the libraries: Glide's loads left running would hold
        // the next same loads, and FileProvider keeps the roots of the storage that the last test had
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        home = app.getString(R.string.api_url_xiushan);
        data = ApiServer.load();
        ApiServer.devices.clear();
        server = ApiServer.start(Uri.parse(home).getPort(), data);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
