/*
 * Hosts the main screen: five bottom tabs, each backed by a fragment that is created and added to
 * the content container the first time its tab is opened, and only shown or hidden after that.
 * onCreate first recovers fragments the framework restored (checkHasFragment) and then builds the
 * views, opening the home tab. It then starts the study statistics service, asks the server for
 * the latest app version and checks for a messaging account to log into. Fragment fields are saved
 * and restored under the same TAG_* keys that setMenuChecked uses when adding them. Storage
 * permission results drive update download and install through the shared updateManager field.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.fragment.AcademicAnalysisFragment;
import com.mibetia.qdt.fragment.HomeFragment;
import com.mibetia.qdt.fragment.MeFragment;
import com.mibetia.qdt.fragment.PageFragment;
import com.mibetia.qdt.fragment.course.CourseFragment;
import com.mibetia.qdt.protocol.bean.CheckEMUserResp;
import com.mibetia.qdt.protocol.bean.CheckVersionResp;
import com.mibetia.qdt.protocol.bean.EMUser;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.protocol.http.UpdateManager;
import com.mibetia.qdt.service.StudyStatisticsService;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.EMClientUtil;
import com.mibetia.qdt.utils.PermissionCheckUtil;
import com.mibetia.qdt.utils.StatusBarUtil;
import com.mibetia.qdt.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys are shared by the add calls in setMenuChecked, onSaveInstanceState and
     * checkHasFragment. If one use changes and the others don't, a restored fragment is not found,
     * and setMenuChecked adds a new instance next to it.
     */
    private static final String TAG_HOME = "homeFragment";
    private static final String TAG_COU = "courseFragment";
    private static final String TAG_PAGE = "pageFragment";
    private static final String TAG_ME = "meFragment";
    private static final String TAG_ANA = "analysisFragment";

    private LinearLayout homell;
    private LinearLayout coursell;
    private LinearLayout analysisll;
    private LinearLayout reportll;
    private LinearLayout mell;
    private ImageView homeimg;
    private ImageView courseimg;
    private ImageView analysisimg;
    private ImageView reportimg;
    private ImageView meimg;
    private TextView hometv;
    private TextView coursetv;
    private TextView analysistv;
    private TextView reporttv;
    private TextView metv;

    /**
     * Null until the tab is first opened or restored. A null field means the fragment was never
     * added, and setMenuChecked, setAllFragmentHide and onSaveInstanceState all rely on that.
     */
    private HomeFragment homeFragment;
    private CourseFragment courseFragment;
    private PageFragment pageFragment;
    private MeFragment meFragment;
    private AcademicAnalysisFragment analysisFragment;

    private FragmentManager fragmentManager;
    /**
     * Kept as a field so that permission request code 2 can install through the same instance that
     * showed the download dialog.
     */
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView calls setMenuChecked(0). That call creates a
        // new HomeFragment whenever the field is still null, even if one was restored.
        checkHasFragment(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true, true);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        initView();

        // Paired with stopService in onDestroy, so the service is started and stopped with this
        // activity instance.
        startService(new Intent(this, StudyStatisticsService.class));
        // Both calls only queue network requests. Their results arrive later in listeners, and the
        // version check may then show an update dialog over the screen.
        getLastVersion();
        checkAndLoginEMClient();
    }

    /**
     * 判断内存中是否还存在fragment对象,并重置这些对象
     */
    private void checkHasFragment(Bundle savedInstanceState){

        // On a fresh start nothing is restored, so every fragment field stays null until its tab
        // is opened.
        if(savedInstanceState!=null){
            FragmentManager supportFragmentManager = getSupportFragmentManager();

            //判断内存中有无HomeFragment的对象,若有,则重置这个对象
            if(supportFragmentManager.getFragment(savedInstanceState,TAG_HOME)!=null){
                homeFragment =(HomeFragment) supportFragmentManager.getFragment(savedInstanceState,TAG_HOME);
            }
            if(supportFragmentManager.getFragment(savedInstanceState,TAG_COU)!=null){
                courseFragment =(CourseFragment) supportFragmentManager.getFragment(savedInstanceState,TAG_COU);
            }
            if(supportFragmentManager.getFragment(savedInstanceState,TAG_PAGE)!=null){
                pageFragment =(PageFragment) supportFragmentManager.getFragment(savedInstanceState,TAG_PAGE);
            }
            if(supportFragmentManager.getFragment(savedInstanceState,TAG_ME)!=null){
                meFragment =(MeFragment) supportFragmentManager.getFragment(savedInstanceState,TAG_ME);
            }
            if(supportFragmentManager.getFragment(savedInstanceState,TAG_ANA)!=null){
                analysisFragment =(AcademicAnalysisFragment) supportFragmentManager.getFragment(savedInstanceState,TAG_ANA);
            }

        }

    }

    /**
     * putFragment stores a reference to a fragment the manager already holds, and fragments never
     * created are skipped. checkHasFragment therefore finds keys only for opened tabs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // 保存已创建的fragment，重建时在checkHasFragment中恢复
        if (homeFragment != null)
            getSupportFragmentManager().putFragment(outState,TAG_HOME,homeFragment);
        if (courseFragment != null)
            getSupportFragmentManager().putFragment(outState,TAG_COU,courseFragment);
        if (pageFragment != null)
            getSupportFragmentManager().putFragment(outState,TAG_PAGE,pageFragment);
        if (meFragment != null)
            getSupportFragmentManager().putFragment(outState,TAG_ME,meFragment);
        if (analysisFragment != null)
            getSupportFragmentManager().putFragment(outState,TAG_ANA,analysisFragment);


        super.onSaveInstanceState(outState);
    }

    /**
     * The image and text views must be bound before setMenuChecked runs, since it recolours all of
     * them on every switch.
     */
    private void initView() {
        homell = findViewById(R.id.main_home_ll);
        coursell = findViewById(R.id.main_course_ll);
        analysisll = findViewById(R.id.main_analysis_ll);
        reportll = findViewById(R.id.main_report_ll);
        mell = findViewById(R.id.main_me_ll);
        homeimg = findViewById(R.id.main_home_img);
        courseimg = findViewById(R.id.main_course_img);
        analysisimg = findViewById(R.id.main_analysis_img);
        reportimg = findViewById(R.id.main_report_img);
        meimg = findViewById(R.id.main_me_img);
        hometv = findViewById(R.id.main_home_tv);
        coursetv = findViewById(R.id.main_course_tv);
        analysistv = findViewById(R.id.main_analysis_tv);
        reporttv = findViewById(R.id.main_report_tv);
        metv = findViewById(R.id.main_me_tv);

        homell.setOnClickListener(this);
        coursell.setOnClickListener(this);
        analysisll.setOnClickListener(this);
        reportll.setOnClickListener(this);
        mell.setOnClickListener(this);

        // 第一个显示 home
        setMenuChecked(0);
        checkUserHasBindPhone();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity1", "onStart");
    }

    /**
     * Runs on every return to the foreground, so the no-network toast appears again each time
     * while the network stays down.
     */
    @Override protected void onResume() {
        super.onResume();

        // 检查网络是否连接
        if (!App.getCtx().isNetworkAvailable())
            toast("无法连接网络，请检查网络是否打开！");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Codes are matched by number only. The download URL and force flag come from static fields in
     * PermissionCheckUtil, not from the request itself.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:

                // The length check also rejects the empty arrays delivered when the request is
                // interrupted. Only grantResults[0] is compared with PERMISSION_GRANTED.
                if (grantResults.length == PermissionCheckUtil.PERMISSIONS_STORAGE.length
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // 升级
                    if (!StringUtils.isNullOrEmpty(PermissionCheckUtil.downloadUrl)) {
                        updateManager = new UpdateManager(MainActivity.this, PermissionCheckUtil.downloadUrl);
                        updateManager.showDownloadDialog(PermissionCheckUtil.isForce);
                    }
                }
                break;

            // Code 2 installs through whichever UpdateManager was created last, either here or
            // from the update prompt; Me's check keeps its own, so one is made here for the same
            // downloaded file.
            case 2:

                if (updateManager == null)
                    updateManager = new UpdateManager(MainActivity.this, PermissionCheckUtil.downloadUrl);
                updateManager.installApk();
                break;
        }
    }

    /**
     * Runs on every creation of this activity while prefs reports no valid phone. OK opens
     * BindPhoneActivity and Cancel only dismisses, so the app stays usable without binding.
     */
    private void checkUserHasBindPhone() {
        if (!prefs.isValidPhone()) {

            AlertDialog alert = DialogUtils.createAlertDialog(this,
                    "提示",
                    "为了您的账户安全，请绑定手机号！",
                    R.drawable.ic_warning
            );

            alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.startActivity(
                                    new Intent(MainActivity.this, BindPhoneActivity.class));
                            dialog.dismiss();
                        }
                    });

            alert.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity1", "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("MainActivity1", "onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivity1", "onDestroy");

        // 停止提交学习统计的服务
        stopService(new Intent(this, StudyStatisticsService.class));
    }

    @Override
    public void onClick(View v) {
        // Tab views map to menu indices that differ from their binding order: course is 4 and
        // analysis is 1. They must match the case numbers in setMenuChecked.
        switch (v.getId()) {
            case R.id.main_home_ll:
                setMenuChecked(0);
                break;
            case R.id.main_course_ll:
                setMenuChecked(4);
                break;
            case R.id.main_analysis_ll:
                setMenuChecked(1);
                break;
            case R.id.main_report_ll:
                setMenuChecked(2);
                break;
            case R.id.main_me_ll:
                setMenuChecked(3);
                break;
        }
    }

    // 0:首页 1:学情分析 2:报告 3:我的 4:课程
    private void setMenuChecked(int index) {
        // Each switch builds one transaction. It resets all tab icons and colours, hides every
        // fragment already added, then adds or shows the chosen one. For indices 0 to 4, exactly
        // one tab fragment is left visible.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            setAllMenuNormal();
            setAllFragmentHide(transaction);

            switch (index) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                        // On first use the fragment is added under its tag inside the same
                        // transaction that hid the others. Later switches reach it only through
                        // the field.
                        transaction.add(R.id.content, homeFragment, TAG_HOME);
                    } else {
                        transaction.show(homeFragment);
                    }

                    homeimg.setImageResource(R.drawable.ic_home_2);
                    hometv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;

                case 4:
                    if (courseFragment == null) {
                        courseFragment = new CourseFragment();
                        transaction.add(R.id.content, courseFragment, TAG_COU);
                    } else {
                        transaction.show(courseFragment);
                    }

                    courseimg.setImageResource(R.drawable.ic_course_2);
                    coursetv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;

                case 1:
                    if (analysisFragment == null) {
                        analysisFragment = new AcademicAnalysisFragment();
                        transaction.add(R.id.content, analysisFragment, TAG_ANA);
                    } else {
                        transaction.show(analysisFragment);
                    }

                    analysisimg.setImageResource(R.drawable.ic_analysis_2);
                    analysistv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;

                case 2:
                    if (pageFragment == null) {
                        pageFragment = new PageFragment();

                        Bundle bundle = new Bundle();
                        String url = prefs.getBaseWebUrl() + "/#/main/student-report";
                        bundle.putString("KEY_URL", url);
                        pageFragment.setArguments(bundle);
                        transaction.add(R.id.content, pageFragment, TAG_PAGE);
                    } else {
                        // On later switches the existing fragment is not recreated. It is shown
                        // and told to change to the student-report page by key.
                        transaction.show(pageFragment);
                        pageFragment.changePageByKey("student-report");
                    }

                    reportimg.setImageResource(R.drawable.ic_report_2);
                    reporttv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;

                case 3:

                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        transaction.add(R.id.content, meFragment, TAG_ME);
                    } else {
                        transaction.show(meFragment);
                    }
                    // Called on both paths. On first creation it runs before the transaction is
                    // committed, so at that point the fragment has not gone through its view
                    // creation.
                    meFragment.onMeFragmentShow();

                    meimg.setImageResource(R.drawable.ic_me_2);
                    metv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;
            }
            // commit only schedules the transaction. Any exception while building or committing
            // it, such as committing after state was saved, is caught and only printed, leaving
            // the previous tab state in place.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only fragments already created are hidden. Null fields were never added, so there is nothing
     * to hide.
     */
    private void setAllFragmentHide(FragmentTransaction transaction) {
        if (pageFragment != null)
            transaction.hide(pageFragment);
        if (meFragment != null)
            transaction.hide(meFragment);
        if (homeFragment != null)
            transaction.hide(homeFragment);
        if (analysisFragment != null)
            transaction.hide(analysisFragment);
        if (courseFragment != null)
            transaction.hide(courseFragment);
    }

    /**
     * Puts every tab into its unselected look: grey text and the _1 icons. setMenuChecked then
     * gives only the chosen tab blue text and its _2 icon.
     */
    private void setAllMenuNormal() {
        hometv.setTextColor(ContextCompat.getColor(this, R.color.tv_63));
        coursetv.setTextColor(ContextCompat.getColor(this, R.color.tv_63));
        analysistv.setTextColor(ContextCompat.getColor(this, R.color.tv_63));
        reporttv.setTextColor(ContextCompat.getColor(this, R.color.tv_63));
        metv.setTextColor(ContextCompat.getColor(this, R.color.tv_63));

        homeimg.setImageResource(R.drawable.ic_home_1);
        courseimg.setImageResource(R.drawable.ic_course_1);
        analysisimg.setImageResource(R.drawable.ic_analysis_1);
        reportimg.setImageResource(R.drawable.ic_report_1);
        meimg.setImageResource(R.drawable.ic_me_1);
    }

    /**
     * 获取最新的版本信息
     */
    private void getLastVersion() {
        // Credentials go as POST params, while the type value 2 is appended to the query string.
        Map<String, String> params = new HashMap<>();
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());

        String url = prefs.getServerUrl() + "/moocapi/version/getLast";
        url += ("?type=" + 2);

        GsonRequest<CheckVersionResp> request =
                new GsonRequest<>(Request.Method.POST, url, CheckVersionResp.class,
                        params,
                        new Response.Listener<CheckVersionResp>() {
                            @Override
                            public void onResponse(CheckVersionResp response) {
                                DialogUtils.dismissProgressDialog();
                                try {
                                    if (response.getCode() == 0) {
                                        CheckVersionResp.ResultBean result = response.getResult();
                                        if (result != null) {
                                            // The prompt appears only when the server's number is
                                            // higher than the installed one and a non-empty URL
                                            // came back. For example, installed 12 against server
                                            // 13 prompts, while 13 against 13 does nothing.
                                            if (App.versionCode < result.getNumber()) {
                                                final String downloadUrl = result.getUrl();

                                                if (StringUtils.isNullOrEmpty(downloadUrl))
                                                    return;

                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                        MainActivity.this);
                                                builder.setTitle("版本更新提示");
                                                builder.setMessage(result.getContent());

                                                // A forced update cannot be dismissed by back or
                                                // outside taps. Its only alternative to updating is
                                                // the exit button, which calls App's exit.
                                                if (result.isForce()) {
                                                    builder.setCancelable(false);
                                                    builder.setNegativeButton("退出",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    App.getCtx().exit();
                                                                }
                                                            });
                                                } else {
                                                    builder.setCancelable(true);
                                                    builder.setNegativeButton(android.R.string.cancel, null);
                                                }

                                                builder.setPositiveButton("立刻更新",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                // Stored in the field so a later install request
                                                                // (code 2) in onRequestPermissionsResult reuses this
                                                                // manager. The force flag is read again from the
                                                                // captured result.
                                                                updateManager =
                                                                        new UpdateManager(MainActivity.this,
                                                                                downloadUrl);
                                                                updateManager.showDownloadDialog(result.isForce());
                                                            }
                                                        }).show();
                                            }
                                        }
                                    } else {
                                        response.getMessage();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DialogUtils.dismissProgressDialog();
                            }
                        }
                );

        queue.add(request);
    }

    private void checkAndLoginEMClient() {
        // The user id goes in the path. The user name is URL-encoded, while the access token is
        // appended as it is stored.
        String url = prefs.getServerUrl() + "/moocapi/emclient/check/" + prefs.getUserId();
        url += ("?" + "access_token" + "=" + prefs.getAccessToken());
        url += ("&" + "userName" + "=" + Uri.encode(prefs.getUserName()));

        GsonRequest<CheckEMUserResp> request =
                new GsonRequest<>(Request.Method.GET, url, CheckEMUserResp.class,
                        new Response.Listener<CheckEMUserResp>() {
                            @Override
                            public void onResponse(CheckEMUserResp response) {
                                DialogUtils.dismissProgressDialog();

                                // Code 0 with a result logs the messaging client in with the
                                // returned id and password. Any other code toasts the server
                                // message, or the numeric code when the message is empty.
                                if (response.getCode() == 0) {
                                    EMUser result = response.getResult();
                                    if (result != null) {
                                        EMClientUtil.loginClient(result.getUserId(), result.getPassword());
                                    }
                                } else {
                                    if (!StringUtils.isNullOrEmpty(response.getMessage()))
                                        toast(response.getMessage());
                                    else
                                        toast(String.valueOf(response.getCode()));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DialogUtils.dismissProgressDialog();
                            }
                        }
                );

        // The progress dialog is shown before queuing and dismissed in both listeners, so a
        // success or a network error each clears it.
        DialogUtils.showProgressDialog(this);
        queue.add(request);
    }
}
