package com.mibetia.qdt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.mibetia.qdt.activity.GuideActivity;
import com.mibetia.qdt.activity.LoginActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.protocol.http.InterfaceRequestManager;
import com.mibetia.qdt.protocol.http.RequestManager;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.EMClientUtil;
import com.mibetia.qdt.utils.Prefs;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh replacement server for each test and points the app's five base URLs at it through Prefs,
 * as the app's own URL switch would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    /** Requests the app has queued that are not yet finished (their answer delivered, or dropped). */
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // The app keeps these as process-wide singletons; each test gets a new Application, so they start anew.
        setStatic(Prefs.class, "prefs", null);
        setStatic(RequestManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DialogUtils.class, "progressDialog", null);
        setStatic(EMClientUtil.class, "loggingIn", false);
        setStatic(GuideActivity.class, "prefs", Prefs.getPrefs());
        setStatic(InterfaceRequestManager.class, "prefs", Prefs.getPrefs());
        RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
        setStatic(InterfaceRequestManager.class, "requestQueue", queue);
        setStatic(InterfaceRequestManager.class, "eventBus", EventBus.getDefault());
        setStatic(BaseActivity.class, "queue", queue);
        setStatic(BaseFragment.class, "queue", queue);
        server = new StubServer(0);
        server.start();
        Prefs prefs = Prefs.getPrefs();
        String url = server.baseUrl();
        prefs.setServerUrl(url);
        prefs.setDefaultOauth2Url(url);
        prefs.setCourseUrl(url);
        prefs.setBaseWebUrl(url);
        prefs.setWebZsyUrl(url);
    }

    @After
    public void stopServer() {
        RequestManager.getInstance(App.getCtx()).getQueue().stop();
        server.stop();
    }

    /**
     * Signs in as the app does on a later run: the launcher's splash leads to LoginActivity, where the account and
     * password are typed and 登录 is pressed; returns the MainActivity that it opens.
     */
    protected MainActivity signIn(String account, String password) {
        return logIn(openLogin(), account, password);
    }

    /** The launcher's splash on a later run (consent given, guide seen) leads to LoginActivity. */
    protected LoginActivity openLogin() {
        Prefs prefs = Prefs.getPrefs();
        prefs.setIsPrivacy(true);
        prefs.setIsGuided();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return startNext(guide, LoginActivity.class);
    }

    /** Types the account and password into LoginActivity, presses 登录 and returns the MainActivity that it opens. */
    protected MainActivity logIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.login(login.findViewById(R.id.login_username));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return startNext(login, MainActivity.class);
    }

    /** Starts the activity that the given one asked for, checking that it is of the expected class. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as Volley delivers its answers there; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with that id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of an alert dialog, or null when it has none. */
    protected static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The views of the given type in a view tree, in traversal order (a view before its children). */
    protected static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts of the TextViews in a view tree, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView view : findAll(root, TextView.class)) {
            out.add(view.getText().toString());
        }
        return out;
    }

    /** Waits until every request the app has sent is answered and its answer delivered, so none lands late. */
    protected void waitForRequests() {
        waitFor(() -> pending.get() == 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
