/*
 * Drives sign-in and the account screens through their click methods under Robolectric. Each test
 * starts at the launcher via openLogin or signIn and then checks Prefs, dialogs, toasts and the
 * StubServer's stored users and codes. Some tests point only the OAuth2 URL at a second StubServer
 * or a bare HttpServer. whileHeld keeps a server from answering while steps run, which lets a test
 * fix the order in which replies arrive.
 */
package com.mibetia.qdt.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.BindPhoneActivity;
import com.mibetia.qdt.activity.ChangePwdActivity;
import com.mibetia.qdt.activity.FindPwdActivity;
import com.mibetia.qdt.activity.GuideActivity;
import com.mibetia.qdt.activity.LoginActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.activity.ResetPhoneActivity;
import com.mibetia.qdt.activity.ResetPwdActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.web.WebChildActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and the account screens, each run from the app's start against the replacement server. */
public class AccountTest extends AppTestBase {

    /**
     * Message of the dialog asking to bind a phone; promptsShown counts shown dialogs that carry
     * it.
     */
    private static final String BIND_PROMPT = "为了您的账户安全，请绑定手机号！";

    private Prefs prefs;

    @Before
    public void takePrefs() {
        // JUnit runs the superclass @Before first, so this is the Prefs instance created after
        // startServer cleared the singleton.
        prefs = Prefs.getPrefs();
    }

    @Test
    public void teacherSignsInWithAccountAndPassword() {
        // The expected values are those the stub server holds for teacher1.
        signIn("teacher1", "123456");
        assertEquals("teacher1", prefs.getUserName());
        assertEquals("t1", prefs.getUserId());
        assertEquals("王老师", prefs.getRealName());
        assertEquals("13800000001", prefs.getPhone());
        assertTrue(prefs.isValidPhone());
        assertFalse(prefs.getAppToken().isEmpty());
        assertFalse(prefs.getAccessToken().isEmpty());
    }

    /**
     * assertLoginRefused reads the dialog without waiting, so each refusal must appear before any
     * request could be answered.
     */
    @Test
    public void loginChecksRefuseBeforeAnyRequest() {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.protocol_checkbox)).setChecked(false);
        // The agreement checkbox is checked first: valid credentials are still refused while it is
        // cleared.
        assertLoginRefused(login, "teacher1", "123456", "您需要阅读并同意《用户协议》!");
        ((CheckBox) login.findViewById(R.id.protocol_checkbox)).setChecked(true);
        assertLoginRefused(login, "", "123456", "请输入用户名！");
        assertLoginRefused(login, "teacher1", "", "请填写密码！");
        // Five and seventeen characters sit just outside the accepted 6–16 range.
        assertLoginRefused(login, "teacher1", "12345", "密码长度为6-16位！");
        assertLoginRefused(login, "teacher1", "12345678901234567", "密码长度为6-16位！");
        // Switches to the phone path, as phoneAndCodeSignInWithCountdown shows by the phone row
        // becoming visible.
        login.checkPhone(null);
        type(login, R.id.login_phone, "2380000000");
        login.getCode(null);
        assertEquals("请检查手机号填写是否正确!", shownMessage());
        // None of the refusals above started an activity.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndStudentAreRefused() {
        LoginActivity login = openLogin();
        type(login, R.id.login_username, "teacher1");
        type(login, R.id.login_pwd, "wrong12");
        login.login(null);
        waitFor(() -> "用户名或密码错误".equals(shownMessage()));
        type(login, R.id.login_username, "student1");
        type(login, R.id.login_pwd, "123456");
        login.login(null);
        waitFor(() -> "您好！该账号非教师账号，请使用教师账号登录！".equals(shownMessage()));
        // Keeps running the looper for half a second of real time, so a late answer that started
        // MainActivity would show up in the check below.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void phoneAndCodeSignInWithCountdown() {
        LoginActivity login = openLogin();
        login.checkPhone(null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_path_phone_ll).getVisibility());
        type(login, R.id.login_phone, "13800000001");
        login.getCode(null);
        Button code = login.findViewById(R.id.btn_code);
        // The countdown starts at 120 seconds once the code request succeeds.
        waitFor(() -> "120 秒".equals(code.getText().toString()));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isClickable());
        // idleFor advances the looper clock, so after 60 simulated seconds the button reads "60
        // 秒".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("60 秒", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After another 60 seconds the countdown ends and the button becomes clickable again.
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());
        // lastCode gives the code the stub issued for that number.
        type(login, R.id.login_code, server.lastCode("13800000001"));
        login.login(null);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        startNext(login, MainActivity.class);
        assertEquals("teacher1", prefs.getUserName());
        assertEquals("t1", prefs.getUserId());
    }

    @Test
    public void laterStartWithStoredTokensGoesStraightToMain() {
        signIn("teacher1", "123456");
        // With tokens stored by the first sign-in, LoginActivity finishes itself and starts
        // MainActivity instead of waiting for input.
        LoginActivity login = openLogin();
        assertTrue(login.isFinishing());
        startNext(login, MainActivity.class);
    }

    @Test
    public void studentTokenAnsweredAfterTheRefusalIsNotKept() throws Exception {
        LoginActivity login = openLogin();
        StubServer oauth2 = new StubServer(0);
        oauth2.start();
        // Only the token request goes to the held server; the login check still reaches the main
        // server.
        prefs.setDefaultOauth2Url(oauth2.baseUrl());
        whileHeld(oauth2, () -> {
            type(login, R.id.login_username, "student1");
            type(login, R.id.login_pwd, "123456");
            login.login(null);
            // The refusal appears while the token server is held, so the token answer can only
            // arrive after it.
            waitFor(() -> "您好！该账号非教师账号，请使用教师账号登录！".equals(shownMessage()));
        });
        // Releasing the lock lets the held token answer be delivered; waiting for all requests
        // ensures it has been handled before the check.
        waitForRequests();
        oauth2.stop();
        // A launcher that does not finish at once shows that no token from the late answer was
        // stored.
        assertFalse(openLogin().isFinishing());
    }

    @Test
    public void loginAfterARefusalWaitsForItsOwnToken() throws Exception {
        LoginActivity login = openLogin();
        StubServer oauth2 = new StubServer(0);
        oauth2.start();
        prefs.setDefaultOauth2Url(oauth2.baseUrl());
        // The student's token comes before the refusal, then teacher1's login check before its token.
        whileHeld(server, () -> {
            type(login, R.id.login_username, "student1");
            type(login, R.id.login_pwd, "123456");
            login.login(null);
            // The student's token arrives from the free OAuth2 server while the main server is
            // held.
            waitFor(() -> !prefs.getAccessToken().isEmpty());
        });
        // Once the main server is released, the refusal follows.
        waitFor(() -> "您好！该账号非教师账号，请使用教师账号登录！".equals(shownMessage()));
        whileHeld(oauth2, () -> {
            type(login, R.id.login_username, "teacher1");
            // Only the account is retyped; the password field still holds "123456" from the
            // student attempt.
            login.login(null);
            waitFor(() -> "teacher1".equals(prefs.getUserName()));
            // The login check has been answered and stored teacher1, but without its token
            // MainActivity must not start yet.
            assertNull(shadowOf(login).peekNextStartedActivity());
        });
        // Releasing the token server completes teacher1's login with its own token.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertFalse(prefs.getAccessToken().isEmpty());
        oauth2.stop();
    }

    @Test
    public void thirdPartyLaunchRegistersAndReachesMain() {
        prefs.setIsGuided();
        GuideActivity guide = launchAsPartner();
        // The stored username becomes "partner_zhao" after the account "zhao" from the launch data
        // is registered.
        waitFor(() -> !prefs.getAccessToken().isEmpty() && "partner_zhao".equals(prefs.getUsername()));
        // Advances the looper clock six seconds so the guide's delayed steps run before
        // MainActivity is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        startNext(guide, MainActivity.class);
        // The account the stub server registered carries this userType; the password from the
        // launch data is kept in Prefs.
        assertEquals("3", server.userField("partner_zhao", "userType"));
        assertEquals("zhao1234", prefs.getPassword());
    }

    @Test
    public void thirdPartyLaunchSaysSoWhenTheTokenIsRefused() throws Exception {
        // On a first run, while the guide pages show: a token server that does not know the partner's account.
        StubServer oauth2 = new StubServer(0);
        oauth2.start();
        prefs.setDefaultOauth2Url(oauth2.baseUrl());
        // Without setIsGuided this launch counts as a first run.
        launchAsPartner();
        waitFor(() -> "网络开小差了，请稍后重试".equals(shownMessage()));
        oauth2.stop();
    }

    @Test
    public void thirdPartyLaunchSaysSoWhenTheOldTokenIsNotRevoked() throws Exception {
        // On a first run, while the guide pages show: a token server that hands back the account's token in use,
        // a day left, and refuses to revoke it.
        HttpServer oauth2 = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        oauth2.createContext("/", ex -> {
            // Paths containing "/revoke/" get a failed answer; every other request gets a token
            // that expires in a day.
            byte[] body = (ex.getRequestURI().getPath().contains("/revoke/") ? "{\"success\":false}"
                    : "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":86400}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        oauth2.start();
        // The URL is built from the port the server actually bound, because port 0 picks a free
        // one.
        prefs.setDefaultOauth2Url("http://127.0.0.1:" + oauth2.getAddress().getPort());
        launchAsPartner();
        waitFor(() -> "网络开小差了，请稍后重试".equals(shownMessage()));
        // A delay of 0 stops the server without waiting for open exchanges.
        oauth2.stop(0);
    }

    @Test
    public void productionPresetOfTheUrlSwitchUsesHttps() {
        LoginActivity login = openLogin();
        login.forgetPwd(null);
        FindPwdActivity find = startNext(login, FindPwdActivity.class);
        // Five taps open the URL switch; the positive button "生產" applies the production preset.
        for (int i = 0; i < 5; i++) find.changeUrl(find.findViewById(R.id.find_account_et));
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        for (String url : new String[]{prefs.getServerUrl(), prefs.getBaseWebUrl(), prefs.getWebZsyUrl(),
                prefs.getDefaultOauth2Url(), prefs.getCourseUrl()}) {
            assertTrue(url, url.startsWith("https://"));
        }
    }

    @Test
    public void agreementLinksOpenTheBundledPages() throws Exception {
        LoginActivity login = openLogin();
        login.userProtocol(null);
        // Each link opens WebChildActivity with the page's title and its bundled asset.
        assertPage(startNext(login, WebChildActivity.class), "用户协议", "teacher_user_protocol.html");
        login.privacyStatement(null);
        assertPage(startNext(login, WebChildActivity.class), "隐私政策", "teacher_privacy_statement.html");
    }

    @Test
    public void forgottenPasswordIsResetThenSignsIn() {
        LoginActivity login = openLogin();
        login.forgetPwd(null);
        FindPwdActivity find = startNext(login, FindPwdActivity.class);
        type(find, R.id.find_account_et, "teacher1");
        find.find(null);
        // A known account reveals the verification code row.
        waitFor(() -> find.findViewById(R.id.find_vercode_ll).getVisibility() == View.VISIBLE);
        find.sendVerCode(null);
        // The code goes to teacher1's phone, the number the first test reads from Prefs.
        waitFor(() -> server.lastCode("13800000001") != null);
        type(find, R.id.find_vercode_et, server.lastCode("13800000001"));
        // Submitting again with the code filled in verifies it and opens ResetPwdActivity.
        find.find(null);
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        ResetPwdActivity reset = startNext(find, ResetPwdActivity.class);
        // These refusals are toasts, not dialogs, which is why assertResetRefused checks the
        // latest toast.
        assertResetRefused(reset, "", "", "请填写您要设置的密码！");
        assertResetRefused(reset, "new12", "new12", "密码长度不能少于6位！");
        assertResetRefused(reset, "newpass1", "newpass2", "两次输入的密码不一致！");
        type(reset, R.id.reset_pwd_one, "newpass1");
        type(reset, R.id.reset_pwd_two, "newpass1");
        reset.resetCommit(null);
        waitFor(() -> "恭喜你密码修改成功，点击确定去登录".equals(shownMessage()));
        // Confirming the success dialog leads back to LoginActivity.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        logIn(startNext(reset, LoginActivity.class), "teacher1", "newpass1");
        assertEquals("teacher1", prefs.getUserName());
    }

    @Test
    public void boundPhoneIsChangedFromMe() {
        MainActivity main = signIn("teacher1", "123456");
        ResetPhoneActivity reset = openMeRow(main, R.id.me_bind_phone, ResetPhoneActivity.class);
        type(reset, R.id.reset_bind_pwd_et, "123456");
        type(reset, R.id.reset_bind_new_phone_et, "13900000009");
        reset.sendVerCode(null);
        waitFor(() -> server.lastCode("13900000009") != null);
        type(reset, R.id.reset_bind_code_et, server.lastCode("13900000009"));
        reset.commit(null);
        waitFor(() -> "手机号修改成功".equals(shownMessage()));
        // Both the app's Prefs and the server's record carry the new number.
        assertEquals("13900000009", prefs.getPhone());
        assertEquals("13900000009", server.userField("teacher1", "phone"));
    }

    @Test
    public void promptBindsThePhoneAndThenStops() {
        MainActivity main = signIn("teacher3", "qwerty1");
        // teacher3 has no valid phone, so exactly one bind prompt shows after sign-in.
        assertEquals(1, promptsShown());
        AlertDialog prompt = null;
        // Other dialogs may have been shown after the prompt, so it is found by its message rather
        // than taken as the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (BIND_PROMPT.equals(message(d))) prompt = (AlertDialog) d;
        }
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        BindPhoneActivity bind = startNext(main, BindPhoneActivity.class);
        type(bind, R.id.bind_phone_et, "13800000003");
        bind.sendVerCode(null);
        waitFor(() -> server.lastCode("13800000003") != null);
        type(bind, R.id.bind_phone_code_et, server.lastCode("13800000003"));
        bind.commit(null);
        waitFor(() -> "手机号绑定成功！".equals(shownMessage()));
        assertTrue(prefs.isValidPhone());
        assertEquals("13800000003", prefs.getPhone());
        assertEquals("true", server.userField("teacher3", "validPhone"));
        // Starting the app again with stored tokens reaches MainActivity directly.
        startNext(openLogin(), MainActivity.class);
        // getShownDialogs keeps every dialog shown during the test, so a count still at one means
        // the new MainActivity did not prompt again.
        assertEquals(1, promptsShown());
    }

    @Test
    public void passwordChangedFromMeThenSignsIn() {
        MainActivity main = signIn("teacher2", "abc12345");
        ChangePwdActivity change = openMeRow(main, R.id.me_password, ChangePwdActivity.class);
        type(change, R.id.change_pwd_old_et, "abc12345");
        type(change, R.id.change_pwd_new_et, "newpass2");
        type(change, R.id.change_pwd_repeat_et, "newpass2");
        change.commit(null);
        waitFor(() -> "密码修改成功，下次请使用新密码登录".equals(shownMessage()));
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Signing out opens LoginActivity, where only the new password can be used.
        main.findViewById(R.id.me_login_out).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        logIn(startNext(main, LoginActivity.class), "teacher2", "newpass2");
        assertEquals("teacher2", prefs.getUserName());
    }

    @Test
    public void fiveTapsOpenTheUrlSwitchAndItsUrlIsCalled() throws Exception {
        LoginActivity login = openLogin();
        login.forgetPwd(null);
        FindPwdActivity find = startNext(login, FindPwdActivity.class);
        View tap = find.findViewById(R.id.find_account_et);
        for (int i = 0; i < 4; i++) find.changeUrl(tap);
        // Four taps are not enough to open the switch.
        assertNull(ShadowDialog.getLatestDialog());
        find.changeUrl(tap);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("生產", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("測試", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        List<EditText> urls = findAll(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals(5, urls.size());
        // The first field holds the server URL that startServer stored.
        assertEquals(server.baseUrl(), urls.get(0).getText().toString());
        StubServer other = new StubServer(0);
        other.start();
        urls.get(0).setText(other.baseUrl());
        // The neutral button saves the edited URLs without applying either preset.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        server.stop();
        // Replacing the field makes AppTestBase's @After stop the new server; the old one is
        // stopped so only the new one can answer.
        server = other;
        type(find, R.id.find_account_et, "teacher1");
        // The code row can only appear if the request reached the other server.
        find.find(null);
        waitFor(() -> find.findViewById(R.id.find_vercode_ll).getVisibility() == View.VISIBLE);
        assertEquals(other.baseUrl(), prefs.getServerUrl());
    }

    /** The launcher started by a partner app with its teacher's account (consent given). */
    private GuideActivity launchAsPartner() {
        prefs.setIsPrivacy(true);
        // The QDT_DATA extra carries the partner's package name and the teacher's account and
        // password as JSON.
        Intent intent = new Intent(App.getCtx(), GuideActivity.class)
                .putExtra("QDT_DATA", "{\"packageName\":\"com.partner.app\",\"account\":\"zhao\",\"password\":\"zhao1234\"}");
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    /** Runs the steps while that server answers nothing: requests to it wait until the steps are done. */
    private static void whileHeld(StubServer held, Runnable steps) throws Exception {
        // The lock field is private, so it is read through reflection.
        Field lock = StubServer.class.getDeclaredField("lock");
        lock.setAccessible(true);
        // Steps that call waitFor run the looper on this thread while the lock is held, so answers
        // from every other server are still delivered.
        synchronized (lock.get(held)) {
            steps.run();
        }
    }

    /** Opens Me through the bottom tab and clicks one of its rows. */
    private static <T extends Activity> T openMeRow(MainActivity main, int row, Class<T> expected) {
        main.findViewById(R.id.main_me_ll).performClick();
        // The tab's content is added through the looper, so the row may not exist right after the
        // click.
        waitFor(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return startNext(main, expected);
    }

    private static void assertLoginRefused(LoginActivity login, String account, String password, String why) {
        type(login, R.id.login_username, account);
        type(login, R.id.login_pwd, password);
        login.login(null);
        // The message is read at once, so only a refusal shown synchronously, before any request,
        // passes.
        assertEquals(why, shownMessage());
    }

    private static void assertResetRefused(ResetPwdActivity reset, String one, String two, String why) {
        type(reset, R.id.reset_pwd_one, one);
        type(reset, R.id.reset_pwd_two, two);
        reset.resetCommit(null);
        assertEquals(why, ShadowToast.getTextOfLatestToast());
    }

    private static void assertPage(WebChildActivity web, String title, String asset) throws Exception {
        assertEquals(title, ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        // The page's WebView is the first child of child_content.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.child_content)).getChildAt(0);
        assertEquals("file:///android_asset/" + asset, shadowOf(view).getLastLoadedUrl());
        try (InputStream in = web.getAssets().open(asset)) {
            // The bundled asset must carry the same title as the toolbar.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int promptsShown() {
        // Counts every dialog shown during the test, not only those still showing.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (BIND_PROMPT.equals(message(d))) n++;
        }
        return n;
    }

    /** The message of the latest dialog while it shows, or null. */
    private static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog gives null, so an old message cannot satisfy a waitFor.
        return d != null && d.isShowing() ? message(d) : null;
    }

    /** Clicks a dialog button; its listener runs from the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The condition holds at once, so waitFor only idles the main looper one time, running the
        // listener.
        waitFor(() -> true);
    }
}
