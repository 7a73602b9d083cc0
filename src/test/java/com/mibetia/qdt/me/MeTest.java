/*
 * Exercises the Me tab of the main screen against the test server: the teacher's card built from
 * the server profile and unread messages, an avatar upload through a permission grant and a
 * gallery result, cache clearing, help and about navigation, feedback and logout. openMe signs in,
 * switches to the Me tab and waits for the card, so each test starts from a filled card. Data the
 * card reads, such as extra messages or cache files, is set up before openMe so that the first
 * load already sees it.
 */
package com.mibetia.qdt.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.AboutUsActivity;
import com.mibetia.qdt.activity.CallbackActivity;
import com.mibetia.qdt.activity.LoginActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.web.WebChildActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: the teacher's card, avatar, cache, help and about, feedback and logout. */
public class MeTest extends AppTestBase {

    /** Signs in and opens the Me tab; waits until getUserByUserId has filled the card. */
    private MainActivity openMe(String account, String password) {
        MainActivity main = signIn(account, password);
        main.findViewById(R.id.main_me_ll).performClick();
        // me_school does not exist until the Me fragment is inflated, so it is checked for null
        // before its text is read.
        waitFor(() -> main.findViewById(R.id.me_school) != null && text(main, R.id.me_school).length() > 0);
        return main;
    }

    private static String text(Activity activity, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheTeacherFromTheServerAndTheUnreadBadge() {
        JsonArray messages = server.collection("messages");
        // One hundred unread type-1 messages (status 0) for t3 push the count past what the badge
        // prints, so it must read "99+" instead of the number.
        for (int i = 0; i < 100; i++) {
            JsonObject msg = new JsonObject();
            msg.addProperty("id", "n" + i);
            msg.addProperty("userId", "t3");
            msg.addProperty("type", 1);
            msg.addProperty("status", 0);
            messages.add(msg);
        }
        MainActivity main = openMe("teacher3", "qwerty1");
        waitFor(() -> main.findViewById(R.id.me_message_toast).getVisibility() == View.VISIBLE);

        assertEquals("99+", text(main, R.id.me_message_toast));
        assertEquals("张老师", text(main, R.id.me_name));
        assertEquals("徐汇区第一中学", text(main, R.id.me_school));
        assertEquals("上海市 上海市 徐汇区", text(main, R.id.me_area));
        assertEquals("七年级下册（沪教版）", text(main, R.id.me_grade_version));
        // The stored phone is masked to its first three and last four digits, followed by the
        // not-bound suffix.
        assertEquals("138****0003（未绑定）", text(main, R.id.me_bind_phone_number));
        assertEquals(App.getVersionName(), text(main, R.id.me_version));
        // The cache size depends on what the run has written, so only its unit is checked.
        assertTrue(text(main, R.id.me_cache_size).endsWith("B"));
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploadedAndSaved() throws Exception {
        MainActivity main = openMe("teacher1", "123456");
        main.findViewById(R.id.me_head_photo).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 of the chooser is the album choice; the pick intent checked below confirms the
        // gallery path.
        chooser.clickOnItem(1);

        // Android asks the user; the grant comes back through the activity.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // The permissions are granted on the application shadow so that later permission checks
        // pass, and an int array of zeros means PERMISSION_GRANTED (0) for every requested
        // permission.
        shadowOf(main.getApplication()).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);

        // The gallery answers with a picture of its own.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(main.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 600×800 PNG written to the cache stands for the gallery's answer.
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the result to the activity under the request code of the pick
        // intent.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));

        String stored = server.userField("teacher1", "headIcon");
        // The server keeps an uploaded-file URL under its /files/ path, and the same URL must be
        // saved locally in Prefs.
        assertTrue(stored, stored.startsWith(server.baseUrl() + "/files/"));
        assertEquals(stored, Prefs.getPrefs().getPhoto());
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsTheSmallerSize() throws Exception {
        File junk = new File(App.getCtx().getCacheDir(), "page.bin");
        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            // 300 × 1024 = 307200 bytes is enough for the size to be shown in KB before clearing.
            file.setLength(300 * 1024);
        }
        MainActivity main = openMe("teacher1", "123456");
        String before = text(main, R.id.me_cache_size);
        assertTrue(before, before.endsWith("KB"));

        main.findViewById(R.id.me_cache).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the deletion and the size refresh posted after the confirm
        // button finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(junk.exists());
        // The whole cache must be emptied, not just page.bin, for the size to drop to "0B".
        assertEquals("0B", text(main, R.id.me_cache_size));
    }

    @Test
    public void helpOpensTheHelpPageAndAboutOpensAboutUs() {
        MainActivity main = openMe("teacher1", "123456");
        main.findViewById(R.id.me_help).performClick();
        WebChildActivity help = startNext(main, WebChildActivity.class);
        // The help page is a web route under the server base URL, handed to WebChildActivity in
        // the KEY_URL extra.
        assertEquals(server.baseUrl() + "/#/help-center/list", help.getIntent().getStringExtra("KEY_URL"));

        main.findViewById(R.id.me_about).performClick();
        AboutUsActivity about = startNext(main, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tab_about_title));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        MainActivity main = openMe("teacher1", "123456");
        main.findViewById(R.id.me_callback).performClick();
        CallbackActivity callback = startNext(main, CallbackActivity.class);

        // commit is the button's click handler, called here with a null view; empty content must
        // only raise a toast and store nothing.
        callback.commit(null);
        assertEquals("请填写反馈内容！", ShadowToast.getTextOfLatestToast());

        ((EditText) callback.findViewById(R.id.callback_content_et)).setText("希望增加夜间模式");
        callback.commit(null);
        // The screen finishes only after the server has taken the feedback, which must be stored
        // under t1.
        waitFor(callback::isFinishing);
        JsonArray feedbacks = server.collection("feedbacks");
        assertEquals(1, feedbacks.size());
        assertEquals("希望增加夜间模式", feedbacks.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("t1", feedbacks.get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void logoutRevokesTheTokenAndReturnsToLogin() throws Exception {
        MainActivity main = openMe("teacher1", "123456");
        // The test waits for chat login so that logout also has a chat session to end, and the
        // current chat user must then be null.
        waitFor(() -> App.getCtx().isLoginEmClient());
        String token = Prefs.getPrefs().getAccessToken();

        main.findViewById(R.id.me_login_out).performClick();
        // Logout is asynchronous, so the test waits until the start of the next screen is
        // recorded.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        startNext(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", Prefs.getPrefs().getAccessToken());
        assertNull(EMClient.getInstance().getCurrentUser());
        // A direct request with the old token must now get 401, which shows the server revoked it
        // and the app did more than forget it locally.
        HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl()
                + "/moocapi/user/getUserByUserId?userId=t1&access_token=" + token).openConnection();
        assertEquals(401, call.getResponseCode());
    }
}
