package cn.galbelor.funny;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import cn.cydevex.netlib.HttpEngine;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.UpLoadDeviceInfoManager;
import cn.galbelor.funny.model.net.NetService;
import cn.galbelor.funny.ui.ActivitySplash;
import cn.galbelor.funny.ui.homepage.ActivityHomePage;
import cn.galbelor.funny.ui.homepage.ArticleListActivity;
import cn.galbelor.funny.ui.my.account.ActivityLogin;
import de.greenrobot.event.EventBus;
import standin.StandInServer;

/**
 * What the app's tests share: the stand-in server on a data file, reached through this JVM's HTTP
 * proxy setting; the app's start from its launcher; and waiting for the app's callbacks.
 */
public final class AppTestSupport {
    /** The data file the stand-in server starts on: -Dstandin.data, or the one in stubs/. */
    public static final String kDataFile = System.getProperty("standin.data", "stubs/server/data.json");

    private static StandInServer sServer;

    private AppTestSupport() {
    }

    /**
     * A fresh stand-in server on the data file, and no process-wide object left over from an
     * earlier test: Robolectric keeps static fields from one test to the next.
     */
    public static StandInServer startServer(String dataFile) throws IOException {
        stopServer();
        stopRequestsOfEarlierTests();
        clearStatics(AppInstances.class, NetService.class, UpLoadDeviceInfoManager.class, EventBus.class,
                ActivityHomePage.class);
        sServer = StandInServer.startForThisJvm(dataFile);
        return sServer;
    }

    /** The same for each test of a class: {@code @Rule public final StandIn standIn = new StandIn();} */
    public static class StandIn extends ExternalResource {
        public StandInServer server;

        @Override
        protected void before() throws IOException {
            server = startServer(kDataFile);
        }

        @Override
        protected void after() {
            stopServer();
        }
    }

    public static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Requests that an earlier test left running would answer into this one: they are stopped. */
    private static void stopRequestsOfEarlierTests() {
        try {
            Object engine = read(AppInstances.class, null, "sHttpEngine");
            if (engine != null) {
                ((ExecutorService) read(HttpEngine.class, engine, "_executor")).shutdownNow();
            }
            Object net = read(NetService.class, null, "sInstance");
            if (net != null) {
                RequestQueue queue = (RequestQueue) read(NetService.class, net, "mRequestQueue");
                queue.cancelAll(request -> true);
                queue.stop();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Class<?> c, Object owner, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void clearStatics(Class<?>... classes) {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Runs the main looper, letting time pass, until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from its launcher, as a user does, and follows the splash to the home screen. */
    public static ArticleListActivity startApp() {
        return startAppController().get();
    }

    /** startApp, giving the home screen's controller: a test pauses and resumes it as screens cover it. */
    public static ActivityController<ArticleListActivity> startAppController() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        splash.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ArticleListActivity.class, next).setup();
    }

    /** Logs in on ActivityLogin as a user does: types the phone and password and taps 登录. */
    public static void logIn(String phone, String password) {
        logInOn(Robolectric.buildActivity(ActivityLogin.class).setup().get(), phone, password);
    }

    /**
     * Follows the opener to the ActivityLogin that it started for a result, logs in there (with
     * no phone, backs out instead) and hands the login's result back to the opener.
     */
    public static void logInFor(Activity opener, String phone, String password) {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), started.intent.getComponent().getClassName());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, started.intent).setup().get();
        if (phone == null) {
            login.onBackPressed();
            waitFor(login::isFinishing);
        } else {
            logInOn(login, phone, password);
        }
        shadowOf(opener).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private static void logInOn(ActivityLogin login, String phone, String password) {
        ((EditText) login.findViewById(R.id.textUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.textPassword)).setText(password);
        login.findViewById(R.id.bnLogin).performClick();
        waitFor(login::isFinishing);
    }
}
