package com.telvivo.sztw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.sztw.datastructs.MyApplication;
import com.telvivo.sztw.model.UserInfoVO;
import com.telvivo.sztw.util.JSONUtil;
import com.telvivo.sztw.util.PreferencesUtils;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a stand-in server per test, the proxy setting that points the app at
 * it, and helpers to wait for answers and read the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHarness {
    private static final Duration FRAME = Duration.ofMillis(20);

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The application object is new for each test; its static session is not.
        MyApplication.userInfo = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs the seeded user with this phone in as LoginFragment does on success: a token the
     * server issues, and the user info its get_user_info answers, in the preferences and
     * MyApplication.
     */
    protected void logIn(String phone) throws Exception {
        State state = server.getState();
        String token;
        synchronized (state) {
            token = state.issueToken(state.userByPhone(phone));
        }
        JSONObject data = new JSONObject(fetch("http://shop.example:8989/user/get_user_info?token=" + token))
                .getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(app, PreferencesUtils.KEY_TOKEN, token);
        PreferencesUtils.putString(app, PreferencesUtils.KEY_USER_INFO, data.toString());
        MyApplication.userInfo = JSONUtil.fromJson(data.toString(), UserInfoVO.class);
    }

    /**
     * The body of a GET through the stand-in server, as the app would send it.
     */
    protected String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    /**
     * Runs the main looper, advancing its clock a frame at a time (layout passes and delayed
     * posts), with short pauses for the network threads, until the condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(FRAME);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(30);
        }
    }

    /**
     * Lets answers in flight arrive, for checks that something did not happen.
     */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(FRAME);
            Thread.sleep(30);
        }
    }

    /**
     * Texts of the shown TextViews with the given id under root, in screen order.
     */
    protected static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<String>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    /**
     * Whether some shown view under root displays exactly this text.
     */
    protected static boolean showsText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * The activity the app started last, or null.
     */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
