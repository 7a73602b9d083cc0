/*
 * Shows the about-us web page in a WebView, with three native tabs above it. initView builds an
 * X5WebView in code, adds it to the fragment_content frame, applies WebViewSetting, attaches a
 * JsCallObj bridge and loads pageUrl. Tapping a tab asks the bridge to scroll the page to an
 * anchor id. The highlighted tab changes only in setTabChecked, which runs once at start and again
 * from onTabEvent; that handler turns a TabEvent id into a title through the titles map. EventBus
 * registration lasts only from onStart to onStop, so tab events sent while the activity is stopped
 * are not delivered.
 */
package com.mibetia.qdt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.JsCallObj;
import com.mibetia.qdt.protocol.event.TabEvent;
import com.mibetia.qdt.view.CustomToolbar;
import com.mibetia.qdt.view.X5WebView;
import com.mibetia.qdt.web.WebViewSetting;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private CustomToolbar toolbar;
    private TextView tvAbout;
    private View vAbout;
    private TextView tvContact;
    private View vContact;
    private TextView tvCommon;
    private View vCommon;

    private X5WebView webView;
    private JsCallObj jsCallObj;

    private final static int DEFAULT_COLOR = R.color.tv_52;
    private final static int TV_BLUE_COLOR = R.color.tv_blue;

    /**
     * Maps page anchor ids to the tab titles that setTabChecked switches on. It is filled in
     * onCreate after initView, so it is still empty during the first setTabChecked call, which
     * passes a title directly.
     */
    private Map<String, String> titles = new HashMap<>();

    /**
     * Built when the activity object is constructed, from the base web URL plus the hash route of
     * the about-us page.
     */
    private String pageUrl = prefs.getBaseWebUrl() + "/#/about-us";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();

        titles.put("aboutDiv", "关于我们");
        titles.put("FAQDiv", "常见问题");
        titles.put("contactUsDiv", "联系我们");

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the bridge under the same name it was added with in initView.
        webView.removeJavascriptInterface("JSTeacherCall");
        // 移出并销毁网页，释放其页面与原生资源
        ((FrameLayout) findViewById(R.id.fragment_content)).removeView(webView);
        webView.destroy();
    }

    protected void initView() {

        toolbar = findViewById(R.id.toolbar);

        tvAbout = findViewById(R.id.tab_about_title);
        vAbout = findViewById(R.id.tab_about_line);

        tvContact = findViewById(R.id.tab_contact_title);
        vContact = findViewById(R.id.tab_contact_line);

        tvCommon = findViewById(R.id.tab_common_title);
        vCommon = findViewById(R.id.tab_common_line);


        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        // Created with the application context rather than the activity and added to the layout
        // frame by hand, which is why onDestroy removes it from that frame before destroying it.
        webView = new X5WebView(getApplicationContext(), null);

        FrameLayout frameLayout = findViewById(R.id.fragment_content);
        frameLayout.addView(webView);

        WebViewSetting.set(webView);

        jsCallObj = new JsCallObj(webView);

        // Exposes the bridge to page script under the name "JSTeacherCall", as the other pages do;
        // onDestroy relies on this name.
        webView.addJavascriptInterface(jsCallObj, "JSTeacherCall");

        // Returning false lets this WebView load each navigated URL itself instead of handing it
        // off.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });
        webView.loadUrl(pageUrl);

        tvAbout.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvCommon.setOnClickListener(this);

        setTabChecked("关于我们");

    }

    /**
     * Resets all three tabs, highlights one and puts the title in the toolbar. A title that
     * matches no case leaves every tab unhighlighted but still sets the toolbar text. The second
     * case lights the common views and the third the contact views, which matches onClick, where
     * the contact view opens the FAQ anchor and the common view the contact anchor.
     */
    private void setTabChecked(String title) {
        setAllTabsNormal();

        toolbar.setTitle(title);
        switch (title) {
            case "关于我们":
                tvAbout.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vAbout.setVisibility(View.VISIBLE);
                break;
            case "联系我们":
                tvCommon.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vCommon.setVisibility(View.VISIBLE);
                break;
            case "常见问题":
                tvContact.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vContact.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so each underline keeps its space and the tab row does not
     * shift when the highlight moves.
     */
    private void setAllTabsNormal() {

        tvAbout.setTextColor(ContextCompat.getColor(this, DEFAULT_COLOR));
        vAbout.setVisibility(View.INVISIBLE);

        tvContact.setTextColor(ContextCompat.getColor(this, DEFAULT_COLOR));
        vContact.setVisibility(View.INVISIBLE);

        tvCommon.setTextColor(ContextCompat.getColor(this, DEFAULT_COLOR));
        vCommon.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {

        // Only scrolls the page; the tab highlight is changed in onTabEvent, not here.
        switch (v.getId()) {
            case R.id.tab_about_title:
                gotoAnchor("aboutDiv");
                break;
            case R.id.tab_contact_title:
                gotoAnchor("FAQDiv");
                break;
            case R.id.tab_common_title:
                gotoAnchor("contactUsDiv");
                break;
        }

    }

    private void gotoAnchor(String id) {
        jsCallObj.gotoAnchor(id);
    }

    /**
     * Runs on the main thread because it touches views. For example, an event id of FAQDiv maps to
     * the FAQ title and highlights the tvContact tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabEvent(TabEvent event) {
        setTabChecked(titles.get(event.getId()));
    }

}
