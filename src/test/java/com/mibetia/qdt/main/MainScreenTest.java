/*
 * Drives the signed-in main screen under Robolectric against the test server from AppTestBase, and
 * checks tab switching, the home banner and tiles, the version prompt and its download and
 * install, the statistics service, chat login and the bind-phone prompt. Every test begins with
 * signIn, which returns the live MainActivity. Server replies arrive asynchronously, so results
 * are polled with waitFor instead of read at once. The version tests locate prompts through
 * waitForDialog and findDialog, which match a showing AlertDialog by its exact message text, and
 * then share updateAndInstall for the download and permission path. Some tests change a server
 * record or App.versionCode before acting on the screen.
 */
package com.mibetia.qdt.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.BindPhoneActivity;
import com.mibetia.qdt.activity.GroupingUpActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.activity.PreparingLessonsActivity;
import com.mibetia.qdt.activity.PrivateLettersActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.fragment.AcademicAnalysisFragment;
import com.mibetia.qdt.fragment.HomeFragment;
import com.mibetia.qdt.fragment.MeFragment;
import com.mibetia.qdt.fragment.PageFragment;
import com.mibetia.qdt.fragment.course.CourseFragment;
import com.mibetia.qdt.protocol.event.EMLoginEvent;
import com.mibetia.qdt.service.StudyStatisticsService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, home tab, version check and update, study statistics, chat login, bind-phone prompt. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void tabsSwitchFragmentsCreatedOnceWithTheirIconAndColour() {
        MainActivity main = signIn("teacher1", "123456");
        // teacher1's account has a valid phone, so no bind-phone prompt may be showing; findDialog
        // returns null instead of throwing when nothing matches.
        assertNull(findDialog("为了您的账户安全，请绑定手机号！"));
        // These five arrays are parallel: index i gives a tab's click target, icon view, label,
        // selected icon and the fragment class it must show.
        int[] tabs = {R.id.main_home_ll, R.id.main_analysis_ll, R.id.main_report_ll, R.id.main_me_ll, R.id.main_course_ll};
        int[] imgs = {R.id.main_home_img, R.id.main_analysis_img, R.id.main_report_img, R.id.main_me_img, R.id.main_course_img};
        int[] tvs = {R.id.main_home_tv, R.id.main_analysis_tv, R.id.main_report_tv, R.id.main_me_tv, R.id.main_course_tv};
        int[] selectedIcons = {R.drawable.ic_home_2, R.drawable.ic_analysis_2, R.drawable.ic_report_2, R.drawable.ic_me_2, R.drawable.ic_course_2};
        Class<?>[] types = {HomeFragment.class, AcademicAnalysisFragment.class, PageFragment.class, MeFragment.class, CourseFragment.class};
        Fragment[] first = new Fragment[5];
        // The first round records the fragment each tab shows and the second asserts the very same
        // instance comes back, so a tab that built a new fragment on every click would fail.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                main.findViewById(tabs[i]).performClick();
                waitFor(() -> true);
                Fragment shown = null;
                // Only fragments in the R.id.content container count, and exactly one may be
                // visible; a second visible one fails with "two fragments shown", and none leaves
                // shown null, so getClass throws.
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f.getId() == R.id.content && !f.isHidden()) {
                        assertNull("two fragments shown", shown);
                        shown = f;
                    }
                }
                assertEquals(types[i], shown.getClass());
                if (round == 0) first[i] = shown;
                assertSame(first[i], shown);
                // After each click every tab is checked: only j == i may have tv_blue text and its
                // selected icon. For example, after clicking analysis (i = 1), tab 1 must show
                // ic_analysis_2 in blue, and tab 0 must be tv_63 with any icon except ic_home_2.
                for (int j = 0; j < 5; j++) {
                    int colour = ((TextView) main.findViewById(tvs[j])).getCurrentTextColor();
                    // Robolectric's drawable shadow reports the resource id the drawable was
                    // loaded from, which is how the selected icon is identified.
                    int icon = shadowOf(((ImageView) main.findViewById(imgs[j])).getDrawable()).getCreatedFromResId();
                    assertEquals(ContextCompat.getColor(main, i == j ? R.color.tv_blue : R.color.tv_63), colour);
                    assertEquals(i == j, icon == selectedIcons[j]);
                }
            }
        }
    }

    @Test
    public void homeShowsServerBannersAndTilesOpenTheirScreens() {
        MainActivity main = signIn("teacher1", "123456");
        ViewPager banner = main.findViewById(R.id.home_banner_vp);
        // The pager gets its adapter only after the banner reply arrives, and it must then hold
        // one page per banner record on the server.
        waitFor(() -> banner.getAdapter() != null);
        assertEquals(server.collection("banners").size(), banner.getAdapter().getCount());

        RecyclerView menu = main.findViewById(R.id.home_menu_rv);
        String[] titles = {"备课资源", "成长天地", "私信"};
        Class<?>[] screens = {PreparingLessonsActivity.class, GroupingUpActivity.class, PrivateLettersActivity.class};
        for (int i = 0; i < 3; i++) {
            // findViewHolderForAdapterPosition returns only holders that are laid out, so the
            // first three tiles must be on screen, in this order.
            RecyclerView.ViewHolder tile = menu.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i], ((TextView) tile.itemView.findViewById(R.id.item_home_title)).getText().toString());
            tile.itemView.performClick();
            // getNextStartedActivity consumes the recorded intent, so each tile's click is checked
            // against its own start.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newerVersionAtStartDownloadsAndInstalls() {
        MainActivity main = signIn("teacher1", "123456");
        AlertDialog prompt = waitForDialog(versionContent());
        // The stock first version record is not forced, so the start-up prompt can be cancelled.
        assertTrue(shadowOf(prompt).isCancelable());
        updateAndInstall(main, prompt);
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndOffersExit() {
        JsonObject version = server.collection("versions").get(0).getAsJsonObject();
        // The record is changed before sign-in so that the start-up version check already sees a
        // forced update.
        version.addProperty("force", true);
        MainActivity main = signIn("teacher1", "123456");
        AlertDialog prompt = waitForDialog(versionContent());
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals("退出", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The exit button must finish the main activity.
        waitFor(main::isFinishing);
    }

    @Test
    public void meManualCheckSaysLatestOrUpdatesThroughMain() {
        MainActivity main = signIn("teacher1", "123456");
        // findDialog skips dialogs that are not showing, so dismissing the start-up prompt keeps
        // it from matching the prompt opened later from the Me tab.
        waitForDialog(versionContent()).dismiss();
        main.findViewById(R.id.main_me_ll).performClick();
        waitFor(() -> main.findViewById(R.id.me_update) != null);

        int installed = App.versionCode;
        // With the installed code equal to the server's first version number, the manual check
        // must report that the app is current through a toast rather than a dialog.
        App.versionCode = server.collection("versions").get(0).getAsJsonObject().get("number").getAsInt();
        main.findViewById(R.id.me_update).performClick();
        waitFor(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));

        // With the real code back, the server version is newer again, so the same prompt appears
        // and goes through the same download path.
        App.versionCode = installed;
        main.findViewById(R.id.me_update).performClick();
        AlertDialog prompt = waitForDialog(versionContent());
        updateAndInstall(main, prompt);
    }

    @Test
    public void studyStatisticsServiceSubmitsTheAppUseLog() {
        MainActivity main = signIn("teacher1", "123456");
        // Robolectric only records the service start made during sign-in; the service is then
        // built from that same intent so that its creation really runs.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(StudyStatisticsService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(StudyStatisticsService.class, started).create();
        // Exactly one log record must arrive, carrying teacher1's user id t1.
        waitFor(() -> server.collection("userLogs").size() == 1);
        assertEquals("t1", server.collection("userLogs").get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void chatLoginLogsInAndPostsEvent() {
        List<Integer> codes = new ArrayList<>();
        // The listener is registered before sign-in so that the EMLoginEvent posted during sign-in
        // is caught; code 0 is the expected result.
        EventBus.getDefault().register(new EMLoginListener(codes));
        signIn("teacher1", "123456");
        waitFor(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(0), codes.get(0));
        assertTrue(App.getCtx().isLoginEmClient());
        assertEquals("t1", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void bindPhonePromptShowsWhileThePhoneIsNotValid() {
        MainActivity main = signIn("teacher3", "qwerty1");
        // teacher3's phone is not bound, so the prompt is already up right after sign-in, and its
        // positive button must lead to BindPhoneActivity.
        AlertDialog prompt = findDialog("为了您的账户安全，请绑定手机号！");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        startNext(main, BindPhoneActivity.class);
    }

    /**
     * Presses the prompt's update button, lets the download run, grants the install permission that UpdateManager
     * then asks for (request code 2) and checks the install intent.
     */
    private void updateAndInstall(MainActivity main, AlertDialog prompt) {
        // With installs not yet allowed, the update flow has to ask for that permission after the
        // download, which this method then answers.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is delivered by calling the activity directly with request code 2 and
        // PERMISSION_GRANTED, after the package manager already reports installs as allowed.
        main.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent install = shadowOf(main).getNextStartedActivity();
        // Started intents are consumed in order until one with ACTION_VIEW appears; if none is
        // recorded, install becomes null and the loop throws.
        while (!Intent.ACTION_VIEW.equals(install.getAction())) { // skips the permission request
            install = shadowOf(main).getNextStartedActivity();
        }
        // The view intent must carry the APK MIME type, and its file must be non-empty, which
        // shows the download wrote bytes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    /**
     * The first record in "versions" is the version the server offers, and its content text is the
     * prompt's message.
     */
    private String versionContent() {
        return server.collection("versions").get(0).getAsJsonObject().get("content").getAsString();
    }

    private AlertDialog waitForDialog(String message) {
        // findDialog runs once more after the wait because waitFor gives back no value; the dialog
        // is still showing, so the same one is found.
        waitFor(() -> findDialog(message) != null);
        return findDialog(message);
    }

    /**
     * Only showing AlertDialogs are searched, by their android.R.id.message view; contentEquals
     * compares the text even when it is a styled CharSequence, and the first match in shown order
     * wins.
     */
    private static AlertDialog findDialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView text = d.findViewById(android.R.id.message);
                if (text != null && message.contentEquals(text.getText())) return (AlertDialog) d;
            }
        }
        return null;
    }

    public static class EMLoginListener {
        private final List<Integer> codes;

        EMLoginListener(List<Integer> codes) {
            this.codes = codes;
        }

        @Subscribe
        public void onEvent(EMLoginEvent event) {
            codes.add(event.getCode());
        }
    }
}
