/*
 * Launch screen that first asks for privacy consent, then either fades in a transition image
 * (already guided) or shows a swipeable guide, and finally routes to LoginActivity or
 * MainActivity. When started with a JSON extra describing an external account, checkIsThirdLaunch
 * starts a register check through InterfaceRequestManager. The replies arrive as EventBus events,
 * and a successful register reply triggers parallel login-info and token requests. The handlers
 * and the UI callbacks share boolean flags, and whichever of them completes the last required step
 * calls jumpToHomeActivity. Failed transport replies show a dialog whose OK button finishes the
 * activity.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.CheckRegisterResp;
import com.mibetia.qdt.protocol.bean.Oauth2TokenResp;
import com.mibetia.qdt.protocol.bean.ThirdTeacherDataResp;
import com.mibetia.qdt.protocol.event.CheckLoginEvent;
import com.mibetia.qdt.protocol.event.CheckRegisterEvent;
import com.mibetia.qdt.protocol.event.Oauth2TokenEvent;
import com.mibetia.qdt.protocol.http.InterfaceRequestManager;
import com.mibetia.qdt.utils.DensityUtil;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.ImageUtil;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.AgreementDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideActivity extends AppCompatActivity {

    /**
     * Its length sets both the number of guide pages and the number of indicator dots, so the page
     * index and the dot index stay aligned; the last entry is shown inside the layout that has the
     * button.
     */
    private static final int[] IMGS = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};

    private ViewPager viewPager;
    /**
     * Static, so every instance of the activity shares the same preferences object, obtained when
     * the class loads.
     */
    private static Prefs prefs = Prefs.getPrefs();

    private List<ImageView> pointImgList;
    /**
     * Set only after the token reply has been written to prefs; it is one of the two network
     * conditions for jumping home.
     */
    private boolean isTokenSuccess = false;
    /**
     * Set after the login-info reply has been saved; it is the other network condition for jumping
     * home.
     */
    private boolean isLoginInfoSuccess = false;
    /**
     * Set when the transition fade ends, which lets an event that arrives later jump straight
     * home.
     */
    private boolean isAnimationFinish = false;
    /**
     * Set when the user leaves the last guide page; it plays the same role as isAnimationFinish on
     * the guide path.
     */
    private boolean isGuideSuccess = false;
    /**
     * Intent extra key whose value is the JSON parsed into ThirdTeacherDataResp.
     */
    private static final String QDT_DATA = "QDT_DATA";
    /**
     * Taken from the incoming JSON so that it can be reused in the login and token requests and
     * saved to prefs once login info succeeds.
     */
    private String password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21+ the layout extends under a transparent status bar, so the guide and
        // transition images fill the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // If anything in the consent or show path throws, the fallback opens LoginActivity
        // directly.
        try {
            // Third-party SDKs are initialised only after consent, either from the stored flag or
            // when OK is pressed; Cancel closes the screen without storing consent.
            if(prefs.isPrivacy()) {
                App.getCtx().initThirdSdk();
                startShowView();
            } else {
                AgreementDialog dialog = new AgreementDialog(this);
                dialog.setAgreementContent("file:///android_asset/privacy_user_protocol.html");
                dialog.setOnDialogClickListener(new AgreementDialog.OnDialogClickListener() {
                    @Override
                    public void clickCancel(View view) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void clickOk(View view) {
                        dialog.dismiss();
                        prefs.setIsPrivacy(true);
                        App.getCtx().initThirdSdk();
                        startShowView();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // 检查 服务器 地址
        prefs.checkAndUpdateServiceUrl();
    }

    private void startShowView(){
        // 判断是不是第三方激活的
        checkIsThirdLaunch();
        if (prefs.getIsGuided()) {
            //显示转场动画
            setContentView(R.layout.activity_transition);
            final ImageView imgTransition = findViewById(R.id.img_transition);
            imgTransition.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bitmap = ImageUtil.readBitMap(this, R.drawable.transition);
            imgTransition.setImageBitmap(bitmap);
            // The fade runs from 40% to full opacity: 5000 ms on an external launch and 1000 ms
            // otherwise. The longer window is when the register, login and token replies can
            // arrive before onAnimationEnd checks the flags.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
            if (prefs.isThirdLaunch())
                alphaAnimation.setDuration(5000);
            else alphaAnimation.setDuration(1000);
            imgTransition.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimationFinish = true;
                    // A normal launch always goes to login. On an external launch, home is opened
                    // only if both replies are already in; otherwise a server-error dialog appears
                    // and its OK finishes the activity.
                    if (!prefs.isThirdLaunch()) {
                        startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        // 判断是否登录请求成功
                        if (isLoginInfoSuccess && isTokenSuccess) {
                            // 跳转首页
                            jumpToHomeActivity();
                        } else {
                            // 弹出提示框然后关闭掉app
                            AlertDialog dialog = DialogUtils.createAlertDialog(GuideActivity.this, "提示", "服务器开小差了，请稍后再试", R.drawable.ic_warning);
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            //设置引导页
            setContentView(R.layout.activity_guide);

            LinearLayout guideIndicator = findViewById(R.id.guide_indicator);
            // One dot per entry in IMGS, added in order, so dot i matches page i.
            pointImgList = getPointImgList();
            for (int i = 0; i < pointImgList.size(); i++) {
                ImageView imageView = pointImgList.get(i);
                guideIndicator.addView(imageView);
            }
            viewPager = findViewById(R.id.vp_guide);
            List<View> itemList = new ArrayList<>();
            try {
                // Every page except the last is a plain stretched image. The last page is the
                // inflated layout, where both its button and the page itself call
                // checkAndJumpMain.
                for (int i = 0; i < IMGS.length; i++) {
                    if (i != IMGS.length - 1) {
                        ImageView imageView = new ImageView(this);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Bitmap bitmap = ImageUtil.readBitMap(this, IMGS[i]);
                        imageView.setImageBitmap(bitmap);
                        itemList.add(imageView);
                    } else {
                        View lastView = LayoutInflater.from(this).inflate(R.layout.view_guide_last, null);
                        ImageView imageView = lastView.findViewById(R.id.guide_img);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Bitmap bitmap = ImageUtil.readBitMap(this, IMGS[IMGS.length - 1]);
                        imageView.setImageBitmap(bitmap);
                        lastView.findViewById(R.id.guide_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkAndJumpMain();
                            }
                        });
                        lastView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkAndJumpMain();
                            }
                        });
                        itemList.add(lastView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 设置ViewPager的适配器
            viewPager.setAdapter(new MyPageAdapter(itemList));

            // 设置ViewPager的滑动监听
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // All dots are cleared first, then the dot for the new page is selected, so
                    // exactly one stays highlighted.
                    ImageView pointView = pointImgList.get(position);
                    cancelSelectState();
                    if (pointView != null) {
                        pointView.setSelected(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    /**
     * Marks the guide as seen, so the next launch shows the transition instead. On an external
     * launch a progress dialog stays up until both replies are in: it jumps now if they already
     * are, otherwise the later event handler jumps because isGuideSuccess is set.
     */
    private void checkAndJumpMain() {
        prefs.setIsGuided();
        isGuideSuccess = true;
        if (prefs.isThirdLaunch()) {
            DialogUtils.showProgressDialog(this, "请稍后...");
            // 已经请求成功了
            if (isLoginInfoSuccess && isTokenSuccess) {
                // 跳转首页
                jumpToHomeActivity();
            }
        }
        // 非三方激活直接跳到 登录页面
        else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Holds views that are built in advance instead of creating them per position, so each page is
     * a single instance that destroyItem must remove before instantiateItem can add it again.
     */
    private class MyPageAdapter extends PagerAdapter {

        private List<View> list = new ArrayList<>();

        public MyPageAdapter(List<View> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list yields zero pages.
            if (list != null && list.size() > 0) {
                return list.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The item objects are the views themselves, so an identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells the pager to rebuild every page if the data set changes.
            return POSITION_NONE;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The @Subscribe handlers receive events only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void cancelSelectState() {
        for (ImageView view : pointImgList) {
            view.setSelected(false);
        }
    }

    /**
     * Builds the account as the second dot-separated segment of the caller's package name, then
     * "_", then the account; for example "x.y.z" and "t1" give "y_t1". If that matches the saved
     * credentials and session, this is treated as a normal launch. Otherwise the third-launch flag
     * is set and the register check is sent. Parse errors, or a package name with no dot, are
     * caught, and the stored flag keeps its previous value.
     */
    private void checkIsThirdLaunch() {
        try {
            if (null != getIntent()) {
                // 读取intent携带过来的json数据
                String qdtDataJson = getIntent().getStringExtra(QDT_DATA);
                if (!StringUtils.isNullOrEmpty(qdtDataJson)) {
                    Gson gson = new Gson();
                    ThirdTeacherDataResp thirdTeacherDataResp = gson.fromJson(qdtDataJson, ThirdTeacherDataResp.class);
                    String[] packageParts = thirdTeacherDataResp.getPackageName().split("\\.");
                    String account = packageParts[1] + "_" + thirdTeacherDataResp.getAccount();
                    password = thirdTeacherDataResp.getPassword();
                    // 检查第三方传入的用户信息是否和本地保存的相同，不同的话重新去校验注册
                    if (!checkSaveAccountIsSameThird(account, thirdTeacherDataResp.getPassword())) {
                        prefs.setIsThirdLaunch(true);
                        InterfaceRequestManager.checkUserByAccAndPwd(thirdTeacherDataResp);
                    } else {
                        prefs.setIsThirdLaunch(false);
                    }
                } else {
                    prefs.setIsThirdLaunch(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a saved username, user info and access token all exist and both the username
     * and the password equal the given values.
     */
    private boolean checkSaveAccountIsSameThird(String username, String pass) {
        if (!StringUtils.isNullOrEmpty(prefs.getUsername()) &&
                !StringUtils.isNullOrEmpty(prefs.getUserInfo()) &&
                !StringUtils.isNullOrEmpty(prefs.getAccessToken()) &&
                !StringUtils.isNullOrEmpty(prefs.getUserInfo()))
            if (prefs.getUsername().equals(username)
                    && prefs.getPassword().equals(pass)) {
                return true;
            }
        return false;
    }

    /**
     * 初始化小圆点图片列表
     *
     * @return 返回小圆点图片列表
     */
    private List<ImageView> getPointImgList() {
        List<ImageView> list = new ArrayList<>();
        // Each dot is 10 dp square with 4 dp side margins. Dot 0 starts selected to match the
        // pager's first page, and tapping dot i scrolls smoothly to page i.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
        params.setMargins(DensityUtil.dip2px(this, 4), 0, DensityUtil.dip2px(this, 4), 0);
        for (int i = 0; i < IMGS.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.guide_point_image);
            imageView.setLayoutParams(params);
            if (i == 0) {
                imageView.setSelected(true);
            }
            list.add(imageView);

            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // viewPager is assigned after this list is built, but it is read only on
                    // click, when it is already set.
                    viewPager.setCurrentItem(position, true);
                }
            });
        }
        return list;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckRegisterEvent(CheckRegisterEvent event) {
        if (event.getCode() == 0) {
            CheckRegisterResp checkRegisterResp = event.getCheckRegisterResp();
            try {
                if (checkRegisterResp.getCode() == 0) {
                    // 注册校验成功，请求登录信息和token
                    String username = checkRegisterResp.getResult().getAccount();
                    InterfaceRequestManager.checkLoginInfo(username, password);
                    InterfaceRequestManager.getOauth2TokenInfo(username, password);
                } else {
                    // 弹出提示框显示Code错误，然后关闭掉app
                    if (!StringUtils.isNullOrEmpty(checkRegisterResp.getMessage())) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", checkRegisterResp.getMessage(), R.drawable.ic_warning);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 弹出提示框显示网络开小差了，然后关闭掉app
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "网络开小差了，请稍后重试", R.drawable.ic_warning);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckLoginEvent(CheckLoginEvent event) {
        if (event.getCode() == 0) {
            CheckLoginResp checkLoginResp = event.getCheckLoginResp();
            try {
                if (checkLoginResp.getCode() == 0) {
                    CheckLoginResp.ResultBean resultBean = checkLoginResp.getResult();
                    if (null != resultBean) {
                        prefs.setUserName(resultBean.getUsername());
                        prefs.saveUserInfo(resultBean);
                        prefs.setUsername(resultBean.getUsername());
                        prefs.setPassword(password);
                        // 跳转到首页Activity
                        if (isTokenSuccess && (isAnimationFinish || isGuideSuccess)) {
                            jumpToHomeActivity();
                        }
                        isLoginInfoSuccess = true;
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(checkLoginResp.getMessage())) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", checkLoginResp.getMessage(), R.drawable.ic_warning);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 弹出提示框显示网络开小差了，然后关闭掉app
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "网络开小差了，请稍后重试", R.drawable.ic_warning);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOauth2TokenEvent(Oauth2TokenEvent event) {
        if (event.getCode() == 0) {
            Oauth2TokenResp oauth2TokenResp = event.getOauth2TokenResp();
            // The refresh time is an absolute timestamp in milliseconds; for example, expires_in
            // 7200 gives now + 7,200,000 ms.
            prefs.setRefreshTokenTime(System.currentTimeMillis() + oauth2TokenResp.getExpires_in() * 1000);
            prefs.setAccessToken(oauth2TokenResp.getAccess_token());
            prefs.setRefreshToken(oauth2TokenResp.getRefresh_token());
            // The full reply is also kept as JSON next to the separate token fields.
            prefs.setOauth2(new Gson().toJson(oauth2TokenResp));
            isTokenSuccess = true;
            // The mirror of the check in onCheckLoginEvent, so whichever reply arrives second
            // performs the jump.
            if (isLoginInfoSuccess && (isAnimationFinish || isGuideSuccess)) {
                jumpToHomeActivity();
            }
        } else {
            // 弹出提示框显示网络开小差了，然后关闭掉app
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "网络开小差了，请稍后重试", R.drawable.ic_warning);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    private void jumpToHomeActivity() {
        // Closes any progress dialog left from checkAndJumpMain, and finishes so that Back does
        // not return to this screen.
        DialogUtils.dismissProgressDialog();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
