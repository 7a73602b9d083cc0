/*
 * Tests the in-app web pages: WebChildActivity opened from a home banner, with its WebView
 * settings, JS bridge, offline failure layout, file chooser and full-screen video, plus the
 * report, academic analysis and about-us screens that host WebViews. Most tests go through
 * openBannerPage, which signs in at most once into the main field and clicks the first banner.
 * Each WebView is the first child of its container, and the bridge is read back from the WebView
 * shadow under the name JSTeacherCall. Bridge calls are followed by waitFor before their effect is
 * checked.
 */
package com.mibetia.qdt.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.AboutUsActivity;
import com.mibetia.qdt.activity.LoginActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.protocol.bean.JsCallObj;
import com.mibetia.qdt.utils.DensityUtil;
import com.mibetia.qdt.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebChildActivity and its JS bridge, the report tab, the academic analysis tab and about us. */
public class WebPagesTest extends AppTestBase {

    /**
     * Set either by openBannerPage or by a test that signs in first; the offline and bridge tests
     * rely on this same instance.
     */
    private MainActivity main;

    @Test
    public void pageOpensWithBridgeAndTitleBar() {
        WebChildActivity web = openBannerPage();
        JsonObject banner = server.collection("banners").get(0).getAsJsonObject();
        WebView webView = webViewOf(web);
        // The page loads the linkUrl of the first banner in the server data.
        assertEquals(banner.get("linkUrl").getAsString(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("JSTeacherCall") instanceof JsCallObj);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // JavaScript and DOM storage are on while file access is off.
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertEquals(View.VISIBLE, web.findViewById(R.id.toolbar).getVisibility());
        assertEquals(banner.get("title").getAsString(), ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void offlineShowsFailureBannerAndRefreshRetries() {
        main = signIn("teacher1", "123456");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so the retry below can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, opening the page shows the failure layout and a toast and loads
        // no URL at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebChildActivity web = openBannerPage();
        WebView webView = webViewOf(web);
        View failed = web.findViewById(R.id.layout_page_failed_banner_detail);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.layout_web_child).getVisibility());
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Once the network is back, the failure layout's third child, its refresh button, hides
        // the layout and loads the banner link.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((ViewGroup) failed).getChildAt(2).performClick(); // 刷新
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(server.collection("banners").get(0).getAsJsonObject().get("linkUrl").getAsString(),
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedImageLeavesTheLoadedPageShown() {
        WebChildActivity web = openBannerPage();
        WebView webView = webViewOf(web);
        // An error for a request that is not the main frame leaves the page shown instead of
        // switching to the failure layout.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, failedImage(), null);
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_web_child).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.layout_page_failed_banner_detail).getVisibility());
    }

    @Test
    public void fileInputOpensChooserAndHandsThePickedFileBack() throws Exception {
        WebChildActivity web = openBannerPage();
        WebView webView = webViewOf(web);
        // A one-slot array lets the callback lambda hand back the picked URIs.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        // Started activities are drained until the chooser appears, because a storage permission
        // request may be started first.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) { // skips the storage permission request
            chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        }
        // The chooser wraps an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The user allows storage at the prompt shown with the chooser, then picks a document.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/plan.pdf");
        // The document's bytes are registered with the resolver so that the activity can read the
        // picked content.
        shadowOf(web.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("%PDF".getBytes()));
        // The result is delivered against the chooser intent that was started for a result.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(1, picked[0].length);
        // The callback gets one file path rather than the content URI, and that file holds the
        // document's bytes, so the picked content ends up copied into a local file.
        assertEquals("%PDF", new String(Files.readAllBytes(new File(picked[0][0].getPath()).toPath())));
    }

    @Test
    public void fullScreenVideoHidesAndRestoresSystemUi() {
        WebChildActivity web = openBannerPage();
        WebChromeClient chrome = shadowOf(webViewOf(web)).getWebChromeClient();
        View decor = web.getWindow().getDecorView();
        // The flags from before are saved so the test can check they are restored exactly.
        int before = decor.getSystemUiVisibility();
        boolean[] hidden = new boolean[1];
        View video = new View(web);
        // Showing the custom view attaches it to the window and sets both the fullscreen and
        // hide-navigation flags.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.isAttachedToWindow());
        int fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(fullScreen, decor.getSystemUiVisibility() & fullScreen);

        // Hiding calls the callback that was passed to onShowCustomView, detaches the view and
        // puts back the saved flags.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertFalse(video.isAttachedToWindow());
        assertEquals(before, decor.getSystemUiVisibility());
    }

    @Test
    public void bridgeCallsReachTheirResults() {
        WebChildActivity web = openBannerPage();
        WebView webView = webViewOf(web);
        JsCallObj bridge = (JsCallObj) shadowOf(webView).getJavascriptInterface("JSTeacherCall");
        Prefs prefs = Prefs.getPrefs();
        // getUserInfo returns the stored user info string, which contains the user id t1.
        assertTrue(bridge.getUserInfo().contains("\"t1\""));
        assertEquals(prefs.getUserInfo(), bridge.getUserInfo());
        // The token info includes the stored access token.
        assertTrue(bridge.getOauth2TokenInfo().contains(prefs.getAccessToken()));

        bridge.autoPlayVideo();
        waitFor(() -> true);
        // autoPlayVideo makes the page run window.startAutoPlay() by loading a javascript: URL.
        assertEquals("javascript:window.startAutoPlay();", shadowOf(webView).getLastLoadedUrl());

        bridge.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        waitFor(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());

        bridge.jumpWebChildActivity("http://127.0.0.1/#/other");
        waitFor(() -> true);
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(WebChildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/#/other", next.getStringExtra(WebChildActivity.KEY_URL));
        // Pages opened through the bridge have no toolbar; the default of true would only come
        // back if the extra were missing.
        assertFalse(next.getBooleanExtra(WebChildActivity.KEY_TOOLBAR, true));

        bridge.closeCurrentActivity();
        // closeCurrentActivity finishes the web page.
        waitFor(web::isFinishing);

        // goToLogin, called while the page is finishing, still finishes the main screen, starts
        // the login screen and clears the access token.
        bridge.goToLogin();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getAccessToken() == null || prefs.getAccessToken().isEmpty());
    }

    @Test
    public void reportTabOpensStudentReportAndChangesPageWhenShownAgain() {
        main = signIn("teacher1", "123456");
        main.findViewById(R.id.main_report_ll).performClick();
        waitFor(() -> true);
        WebView webView = (WebView) ((ViewGroup) main.findViewById(R.id.content_web)).getChildAt(0);
        // The report tab loads the server base URL with the student-report route into a WebView
        // that has the same bridge.
        assertEquals(server.baseUrl() + "/#/main/student-report", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("JSTeacherCall") instanceof JsCallObj);

        main.findViewById(R.id.main_home_ll).performClick();
        main.findViewById(R.id.main_report_ll).performClick();
        waitFor(() -> true);
        // Showing the tab again does not reload the URL; it calls changePageByKey through a
        // javascript: URL.
        assertEquals("javascript:window.changePageByKey('student-report');", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void reportPageDestroysItsWebViewWhenItsViewIsRecreated() {
        main = signIn("teacher1", "123456");
        main.findViewById(R.id.main_report_ll).performClick();
        waitFor(() -> true);
        WebView first = (WebView) ((ViewGroup) main.findViewById(R.id.content_web)).getChildAt(0);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("pageFragment");
        // Detaching and then attaching the fragment tears down and rebuilds its view; the old
        // WebView is destroyed and a new one loads the report URL again.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        WebView second = (WebView) ((ViewGroup) main.findViewById(R.id.content_web)).getChildAt(0);
        assertTrue(first != second && shadowOf(first).wasDestroyCalled());
        assertEquals(server.baseUrl() + "/#/main/student-report", shadowOf(second).getLastLoadedUrl());
    }

    @Test
    public void reportPageStaysShownWhenOnlyAnImageFails() {
        main = signIn("teacher1", "123456");
        main.findViewById(R.id.main_report_ll).performClick();
        waitFor(() -> true);
        WebView webView = (WebView) ((ViewGroup) main.findViewById(R.id.content_web)).getChildAt(0);
        // As on the banner page, a failed sub-resource keeps content_web shown and content_fail
        // hidden.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, failedImage(), null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_web).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.content_fail).getVisibility());
    }

    @Test
    public void analysisTabSizesBannerAndTilesOpenTheirPages() {
        main = signIn("teacher1", "123456");
        main.findViewById(R.id.main_analysis_ll).performClick();
        waitFor(() -> true);
        ImageView banner = main.findViewById(R.id.home_analysis_banner_img);
        int width = DensityUtil.getDisplayWidth(main);
        assertEquals(width, banner.getLayoutParams().width);
        // The banner is the full display width, and its height is 0.37 of that width truncated to
        // int; for example, a width of 480 gives 177.6, which becomes 177.
        assertEquals((int) (width * 0.37), banner.getLayoutParams().height);

        RecyclerView menu = main.findViewById(R.id.home_analysis_menu_rv);
        String[] titles = {"作业分析", "考试分析", "视频分析", "个人分析", "暑假作业", "寒假模拟"};
        // Titles and paths pair by index with the six tiles in menu order.
        String[] paths = {"/#/main/score-analysis?tabActive=0", "/#/main/score-analysis?tabActive=1",
                "/#/main/score-analysis?tabActive=2", "/#/main/student-analysis",
                "/#/main/summer-homework-reports?type=1", "/#/main/summer-homework-reports?type=2"};
        assertEquals(6, menu.getAdapter().getItemCount());
        Intent page = null;
        // Each tile starts WebChildActivity with the base URL plus its path and the toolbar flag
        // false; the last intent is kept for the check below.
        for (int i = 0; i < 6; i++) {
            View tile = menu.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.item_home_title)).getText().toString());
            tile.performClick();
            page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebChildActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.baseUrl() + paths[i], page.getStringExtra(WebChildActivity.KEY_URL));
            assertFalse(page.getBooleanExtra(WebChildActivity.KEY_TOOLBAR, true));
        }
        // Building the page from the last tile's intent shows that a false KEY_TOOLBAR hides the
        // toolbar.
        WebChildActivity web = Robolectric.buildActivity(WebChildActivity.class, page).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aboutUsTabsScrollToAnchorsAndPageTabHighlights() {
        main = signIn("teacher1", "123456");
        main.findViewById(R.id.main_me_ll).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.me_about).performClick();
        AboutUsActivity about = startNext(main, AboutUsActivity.class);
        WebView webView = (WebView) ((ViewGroup) about.findViewById(R.id.fragment_content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/#/about-us", shadowOf(webView).getLastLoadedUrl());

        int[] tabs = {R.id.tab_about_title, R.id.tab_contact_title, R.id.tab_common_title};
        // Tabs and anchors pair by index: the about tab scrolls to aboutDiv, tab_contact_title to
        // FAQDiv and tab_common_title to contactUsDiv.
        String[] anchors = {"aboutDiv", "FAQDiv", "contactUsDiv"};
        for (int i = 0; i < 3; i++) {
            about.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            // Each tab click is checked against the last javascript: URL, which calls gotoAnchor
            // with that tab's anchor.
            assertEquals("javascript:window.gotoAnchor('" + anchors[i] + "');", shadowOf(webView).getLastLoadedUrl());
        }

        // The page reports that it scrolled to 联系我们.
        JsCallObj bridge = (JsCallObj) shadowOf(webView).getJavascriptInterface("JSTeacherCall");
        // When the page reports contactUsDiv, that tab gets highlighted: blue text and a visible
        // underline, the other underlines become invisible, and the toolbar takes the tab's title.
        bridge.changeTab("contactUsDiv");
        waitFor(() -> true);
        TextView contact = about.findViewById(R.id.tab_common_title);
        assertEquals("联系我们", contact.getText().toString());
        assertEquals(ContextCompat.getColor(about, R.color.tv_blue), contact.getCurrentTextColor());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tab_common_line).getVisibility());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.tab_about_line).getVisibility());
        assertEquals("联系我们", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** Signs in (unless already) and opens the home tab's first banner, which opens its link in WebChildActivity. */
    private WebChildActivity openBannerPage() {
        // Reuses a sign-in made by the test itself, so that test's network changes and the
        // bridge's finish check apply to the same main screen.
        if (main == null) main = signIn("teacher1", "123456");
        ViewPager banner = main.findViewById(R.id.home_banner_vp);
        // The banner pager fills only after the banner data arrives, so the test waits for an
        // adapter and at least one page view.
        waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        return startNext(main, WebChildActivity.class);
    }

    private static WebView webViewOf(WebChildActivity web) {
        return (WebView) ((ViewGroup) web.findViewById(R.id.child_content)).getChildAt(0);
    }

    /** One image of a loaded page failing: a request that is not for the main frame. */
    private static WebResourceRequest failedImage() {
        // A dynamic proxy stands in for WebResourceRequest: isForMainFrame answers false and every
        // other method returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebPagesTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
    }
}
