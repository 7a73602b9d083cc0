/*
 * Builds the user's profile screen: it shows account details, an unread-message badge, cache size
 * and app version, and routes each row tap to another screen or action. On every resume it reads
 * cached values from the inherited prefs, then refreshes them from the server: getUserById saves
 * the reply to prefs and then calls refreshUserMsg, which redraws from prefs. Changing the avatar
 * runs through a fixed chain. showChooseModelDialog asks for permissions, PermissionGen calls the
 * annotated method, photoSelectUtils returns a file through onActivityResult, and Luban compresses
 * it. The image is then scaled, Base64-encoded, posted by uploadPhoto and recorded by saveIcon.
 * All network calls are Volley GsonRequests added to the inherited queue.
 */
package com.mibetia.qdt.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.AboutUsActivity;
import com.mibetia.qdt.activity.BindPhoneActivity;
import com.mibetia.qdt.activity.CallbackActivity;
import com.mibetia.qdt.activity.ChangePwdActivity;
import com.mibetia.qdt.activity.LoginActivity;
import com.mibetia.qdt.activity.MessageActivity;
import com.mibetia.qdt.activity.PersonalMessageActivity;
import com.mibetia.qdt.activity.ResetPhoneActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.protocol.bean.BaseResp;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.CheckVersionResp;
import com.mibetia.qdt.protocol.bean.ResultIntegerResp;
import com.mibetia.qdt.protocol.bean.RevokeOauth2TokenResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.protocol.http.UpdateManager;
import com.mibetia.qdt.utils.Base64Util;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.ImageUtil;
import com.mibetia.qdt.utils.LQRPhotoSelectUtils;
import com.mibetia.qdt.utils.SoftKeyboardUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CircleImageView;
import com.mibetia.qdt.web.WebChildActivity;
import com.mibetia.qdt.web.WebViewSetting;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MeFragment extends BaseFragment implements View.OnClickListener{

    private TextView tvTitle;
    private CircleImageView cImgPhoto;
    private RelativeLayout llMsg;
    private LinearLayout llPersonal,llBindPhone,llPassword,llAbout,llCallback,llCache,llHelp,llUpdate;
    private TextView tvName,tvSchool,tvGradeVersion,tvArea,tvPhoneNumber,tvVersion,tvCacheSize,tvLoginOut,msgToast;
    /**
     * Created in onCreate and needed by the permission callbacks and onActivityResult, so it must
     * exist before any photo flow starts.
     */
    private  LQRPhotoSelectUtils photoSelectUtils;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance; its onFinish receives the captured or chosen image
        // file and starts compression.
        photoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(final File outputFile, Uri outputUri) {
                Luban.with(getContext())
                        .load(outputFile)
                        .ignoreBy(20)
                        .setTargetDir(getPath())
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Empty paths and GIFs, checked case-insensitively, fail the
                                // predicate. For example "IMG.GIF" lowercases to "img.gif" and is
                                // not compressed.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgressDialog(getContext(),"压缩中…");
                            }
                            @Override
                            public void onSuccess(File file) {
                                // The progress dialog stays up through decoding and is only
                                // dismissed by uploadPhoto's callbacks, or by onError if
                                // compression fails.
                                DialogUtils.showProgressDialog(getContext(),"压缩完成");

                                 // The upload is built from this decoded bitmap after scaling with
                                 // 300 and 480, not from the compressed file's bytes directly.
                                 Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                Bitmap scaledBitmap = ImageUtil.scalingBitmapByMatrix(bitmap,300,480);
                                // The size is only printed to standard output. The try block keeps
                                // a failure here from stopping the upload.
                                try {
                                    long fs = StringUtils.getFileSize(file);
                                    System.out.print(StringUtils.getPrintSize(fs));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String base64 = Base64Util.bitmapToBase64(scaledBitmap);
                                uploadPhoto(base64);
                            }
                            @Override
                            public void onError(Throwable e) {
                                toast("压缩失败");
                                DialogUtils.dismissProgressDialog();
                            }
                        }).launch();
            }
        }, false);
    }

    /**
     * Returns the same path string whether or not mkdirs succeeds; mkdirs also returns false when
     * the folder already exists, and the empty if body means its result has no effect.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/qdt/image/";
        File file = new File(path);
        if (file.mkdirs()) {

        }
        return path;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, null);
        tvTitle = view.findViewById(R.id.toolbar_title);
        llMsg = view.findViewById(R.id.me_msg_ll);
        msgToast = view.findViewById(R.id.me_message_toast);
        cImgPhoto = view.findViewById(R.id.me_head_photo);
        tvName = view.findViewById(R.id.me_name);
        tvSchool = view.findViewById(R.id.me_school);
        tvGradeVersion = view.findViewById(R.id.me_grade_version);
        tvArea = view.findViewById(R.id.me_area);
        tvPhoneNumber = view.findViewById(R.id.me_bind_phone_number);
        llPersonal = view.findViewById(R.id.me_personal_msg);
        llBindPhone = view.findViewById(R.id.me_bind_phone);
        llHelp = view.findViewById(R.id.me_help);
        llAbout = view.findViewById(R.id.me_about);
        llPassword = view.findViewById(R.id.me_password);
        llCallback = view.findViewById(R.id.me_callback);
        llCache = view.findViewById(R.id.me_cache);
        llHelp = view.findViewById(R.id.me_help);
        llUpdate = view.findViewById(R.id.me_update);
        tvCacheSize = view.findViewById(R.id.me_cache_size);
        tvVersion = view.findViewById(R.id.me_version);
        tvLoginOut = view.findViewById(R.id.me_login_out);
        return view;
    }

    /**
     * Every clickable row and the avatar share this fragment's onClick, which tells them apart by
     * view id.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cImgPhoto.setOnClickListener(this);
        llMsg.setOnClickListener(this);
        llPersonal.setOnClickListener(this);
        llPassword.setOnClickListener(this);
        llCallback.setOnClickListener(this);
        llCache.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
        llBindPhone.setOnClickListener(this);

        tvTitle.setText("我的");
        tvTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.tv_0e));
        tvVersion.setText(App.getVersionName());
        // The cache size is read once here. onMeFragmentShow and the clear-cache dialog refresh it
        // later.
        tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            SoftKeyboardUtil.hideSoftKeyboard(getContext(),null);
            checkHasUnReadMsg();
            if(!StringUtils.isNullOrEmpty(prefs.getPhoto())) {
                Glide.with(this).load(prefs.getPhoto()).into(cImgPhoto);
            }
            tvName.setText(prefs.getRealName());
            getUserById();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * PermissionGen calls this when every permission under request code 10001 is granted. That
     * code must match the one used for the camera option in showChooseModelDialog.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        photoSelectUtils.takePhoto();
    }
    /**
     * Called for request code 10002, the album option, once its permissions are granted.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto(){
        photoSelectUtils.selectPhoto();
    }
    /**
     * Both fail handlers show the same toast pointing the user to system settings. Nothing else is
     * retried.
     */
    @PermissionFail(requestCode = 10001)
        private void showCameraTip() {
            Toast.makeText(getContext().getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
        }
    @PermissionFail(requestCode = 10002)
    private void showAlbumTip() {
        Toast.makeText(getContext().getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
    /**
     * Redraws phone, school, area and grade from prefs. getUserById calls it after saving fresh
     * data there.
     */
    private void refreshUserMsg() {
        try {
            if(prefs.isValidPhone()) {
                // Only 11-character numbers are masked. For example 13812345678 becomes
                // "138****5678" after characters 3 to 6 are replaced. A validated phone of any
                // other length leaves the view unchanged.
                if(!StringUtils.isNullOrEmpty(prefs.getPhone()) && prefs.getPhone().length() == 11) {
                    StringBuilder sb = new StringBuilder(prefs.getPhone());
                    tvPhoneNumber.setText(sb.replace(3,7,"****").toString());
                }
            } else {
                // An unvalidated 11-digit number is shown masked with an orange HTML suffix. Any
                // other unvalidated value shows only the plain unbound text.
                if(!StringUtils.isNullOrEmpty(prefs.getPhone()) && prefs.getPhone().length() == 11) {
                    StringBuilder sb = new StringBuilder(prefs.getPhone());
                    String txt = sb.replace(3,7,"****").toString() + "<font color=\"#FF4500\">（未绑定）</font>";
                    tvPhoneNumber.setText(Html.fromHtml(txt));
                } else {
                    tvPhoneNumber.setText("未绑定");
                }
            }

            // Gson returns null for a null stored string, which the next line turns into an early
            // return, so the area and grade views keep their old text.
            CheckLoginResp.ResultBean bean = new Gson().fromJson(prefs.getUserInfo(), CheckLoginResp.ResultBean.class);
            if (bean == null) return;
            String school = StringUtils.isNullOrEmpty(bean.getSchoolName()) ? "" : bean.getSchoolName();
            String province = StringUtils.isNullOrEmpty(bean.getProvinceName()) ? "" : bean.getProvinceName();
            String city = StringUtils.isNullOrEmpty(bean.getCityName()) ? "" : bean.getCityName();
            String district = StringUtils.isNullOrEmpty(bean.getAreaName()) ? "" : bean.getAreaName();
            // Empty parts still keep their separating spaces. Province "A", empty city and
            // district "C" give "A  C".
            String area = String.format("%s %s %s", province, city, district);
            tvSchool.setText(school);
            tvArea.setText(area);
            String gVersionStr = prefs.getSchoolVersion();
            // Grade text is only updated when a school version has been stored. It joins grade
            // name and description, then adds the version in parentheses.
            if(gVersionStr != null) {
                CheckLoginResp.ResultBean.SchoolVersionBean gVersionBean = new Gson().fromJson(gVersionStr,CheckLoginResp.ResultBean.SchoolVersionBean.class);
                tvGradeVersion.setText(String.format("%s%s（%s）", bean.getGradeName(), gVersionBean.getDesc(), gVersionBean.getVersion()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks the server how many messages have status 0 for the current user; the access token is
     * sent as a query parameter.
     */
    private void checkHasUnReadMsg() {
        String baseUrl = prefs.getServerUrl() + "/moocapi/userMessage/count/user/" + prefs.getUserId();
        String url = baseUrl + "?access_token=" + prefs.getAccessToken();
        url += "&status=0";
        GsonRequest<ResultIntegerResp> req = new GsonRequest<>(
                Request.Method.GET,
                url,
                ResultIntegerResp.class,
                new Response.Listener<ResultIntegerResp>() {

                    @Override
                    public void onResponse(ResultIntegerResp response) {
                        DialogUtils.dismissProgressDialog();
                        // A count of 0 hides the badge. From 1 to 99 the number is shown as is.
                        // 100 or more, for example 150, shows "99+".
                        if (response.getResult() == 0) {
                            msgToast.setVisibility(View.GONE);
                        } else {
                            String msg = "";
                            if (response.getResult() < 100) {
                                msg = String.valueOf(response.getResult());
                            } else {
                                msg = "99+";
                            }
                            msgToast.setVisibility(View.VISIBLE);
                            msgToast.setText(msg);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors leave the badge as it was.
                DialogUtils.dismissProgressDialog();

            }
        });
        queue.add(req);
    }

    /**
     * Public refresh hook. It returns early while tvCacheSize is null, which is the case before
     * onCreateView has run.
     */
    public void onMeFragmentShow() {
        if (tvCacheSize == null) return;
        try {
            tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the branches that need to add extras before starting an activity. The other
        // branches build their intent inline.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.me_head_photo:
                showChooseModelDialog(getContext());
                break;
            case R.id.me_password:
                  startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.me_personal_msg:
                startActivity(new Intent(getContext(), PersonalMessageActivity.class));
                break;
            case R.id.me_msg_ll:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.me_about:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.me_help:
                intent = new Intent(getActivity(), WebChildActivity.class);
                // Opens the help page in the app's web screen. The URL is built from the stored
                // web base, and KEY_TOOLBAR set to false is passed along with it.
                intent.putExtra("KEY_URL", prefs.getBaseWebUrl() + "/#/help-center/list");
                intent.putExtra("KEY_TOOLBAR", false);
                startActivity(intent);
                break;
            case R.id.me_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定清理软件缓存吗?注意，清理缓存同时也会清除您的聊天记录。");
                builder.setNegativeButton(android.R.string.cancel, null);
                // Only the positive button clears the cache. It then re-reads the size so the row
                // reflects the change, and records the click on the App instance.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewSetting.clearCache(getContext());
                        tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
                        App.getCtx().setClearCacheClick(true);
                    }
                }).show();
                break;
            case R.id.me_callback:
                intent = new Intent(getActivity(), CallbackActivity.class);
                startActivity(intent);
                break;
            case R.id.me_bind_phone:
                // A validated phone leads to the change-number screen, otherwise to the binding
                // screen.
                if(prefs.isValidPhone()) {
                    startActivity(new Intent(getActivity(),ResetPhoneActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                }
                break;
            case R.id.me_update:
                getLastVersion();
                break;
            case R.id.me_login_out:
                // revokeOauth2Token only queues the request, so the chat client logout below runs
                // right away, before any server reply.
                revokeOauth2Token();
                if (App.getCtx().isLoginEmClient()) {
                    EMClient.getInstance().logout(true);
                }
                break;
        }
    }
    /**
     * Options are matched by their label text, not by index. Renaming an entry in items means
     * changing the matching equals check too.
     */
    private void showChooseModelDialog(Context context) {
        final CharSequence[] items = {"拍照", "从相册选一张","取消"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("拍照")) {
                    // The camera path asks for storage and camera permissions under code 10001.
                    // The album path asks only for storage under 10002.
                    PermissionGen.with(MeFragment.this)
                            .addRequestCode(10001)
                            .permissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            )
                            .request();
                } else if (items[which].equals("从相册选一张")) {
                    PermissionGen.needPermission(MeFragment.this, 10002,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }
                    );
                } else if (items[which].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Revokes the access token by sending a DELETE request with the token in the URL path. Both
     * the success and error listeners do the same local logout, so the user is signed out locally
     * even if the server cannot be reached.
     */
    private void revokeOauth2Token() {
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<RevokeOauth2TokenResp> req = new GsonRequest<RevokeOauth2TokenResp>(Request.Method.DELETE,
                prefs.getDefaultOauth2Url() + "/auth-server/oauth/revoke/" + prefs.getAccessToken(),
                RevokeOauth2TokenResp.class,
                new Response.Listener<RevokeOauth2TokenResp>() {

                    @Override
                    public void onResponse(RevokeOauth2TokenResp response) {
                        DialogUtils.dismissProgressDialog();
                        // Clears the login state first, then closes the main activity and opens
                        // the login screen.
                        prefs.setUserStateLogout();
                        App.getCtx().closeMainActivity();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                prefs.setUserStateLogout();
                App.getCtx().closeMainActivity();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        queue.add(req);
    }

    /**
     * Posts the credentials to the latest-version endpoint with type=2 and compares the server's
     * build number with the installed one.
     */
    private void getLastVersion() {
        DialogUtils.showProgressDialog(getContext(),"正在检查最新版本，请稍后...");
        Map<String, String> params = new HashMap<>();
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        String baseUrl = prefs.getServerUrl() + "/moocapi/version/getLast";
        String url = baseUrl + "?type=2";
        GsonRequest<CheckVersionResp> req = new GsonRequest<CheckVersionResp>(
                Request.Method.POST,
                url,
                CheckVersionResp.class,
                params,
                new Response.Listener<CheckVersionResp>() {

                    @Override
                    public void onResponse(CheckVersionResp response) {
                        DialogUtils.dismissProgressDialog();
                        try {
                            if (response.getCode() == 0) {
                                final CheckVersionResp.ResultBean rb = response.getResult();
                                if (rb != null) {
                                    // An update is offered only when the server number is higher.
                                    // For example, installed 5 and server 7 shows the dialog,
                                    // while 7 against 7 shows the up-to-date toast.
                                    if (App.versionCode < rb.getNumber()) {
                                        final String downloadUrl = rb.getUrl();
                                        // A missing download URL ends the check silently. The
                                        // progress dialog has already been dismissed above.
                                        if (StringUtils.isNullOrEmpty(downloadUrl)) return;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("升级提示");
                                        builder.setMessage(rb.getContent());
                                        // A forced update makes the dialog non-cancelable, and its
                                        // only other button exits the whole app. An optional
                                        // update can be cancelled.
                                        if (rb.isForce()) {
                                            builder.setCancelable(false);
                                            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    App.getCtx().exit();
                                                }
                                            });
                                        } else {
                                            builder.setCancelable(true);
                                            builder.setNegativeButton(android.R.string.cancel, null);
                                        }
                                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The download dialog is told whether the update is
                                                // forced.
                                                UpdateManager mUpdateManager = new UpdateManager(getActivity(), downloadUrl);
                                                mUpdateManager.showDownloadDialog(rb.isForce());
                                            }
                                        }).show();
                                    } else {
                                        toast("当前已是最新版本!");
                                    }
                                }

                            } else {
                                // A non-zero code shows the server message if there is one. A code
                                // of 0 with a null result shows nothing.
                                if (response.getMessage() != null) {
                                    toast(response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();

            }
        });
        queue.add(req);
    }

    /**
     * Sends the Base64 image under the "base" key. The reply's result string is then passed to
     * saveIcon to attach it to the user.
     */
    private void uploadPhoto(String base64) {
        DialogUtils.showProgressDialog(getContext(),"上传中，请稍后...");
        Map<String, String> params = new HashMap<>();
        params.put("base", base64);
        String url = prefs.getServerUrl() + "/mooc/uploadBase64Img";
        params.put("access_token", prefs.getAccessToken());
        GsonRequest<IconResp> req = new GsonRequest<IconResp>(
                Request.Method.POST,
                url,
                IconResp.class,
                params,
                new Response.Listener<IconResp>() {

                    @Override
                    public void onResponse(IconResp response) {
                        DialogUtils.dismissProgressDialog();
                        // An empty result counts as failure, and the avatar falls back to the
                        // default icon rather than the previous photo.
                        if (!StringUtils.isNullOrEmpty(response.getResult())) {
                            saveIcon(response.getResult());
                        } else {
                            toast("保存失败，请重试!");
                            cImgPhoto.setImageResource(R.drawable.ic_head);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                cImgPhoto.setImageResource(R.drawable.ic_head);
            }
        });
        queue.add(req);
    }

    /**
     * Records the uploaded icon on the user's account. The local photo in prefs changes only after
     * the server returns code 0.
     */
    private void saveIcon(final String headIcon) {
        DialogUtils.showProgressDialog(getContext(),"正在保存，请稍后...");
        Map<String, String> params = new HashMap<>();
        params.put("headIcon", headIcon);
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        GsonRequest<BaseResp> req = new GsonRequest<BaseResp>(
                Request.Method.POST,
                prefs.getServerUrl() + "/moocapi/user/saveicon",
                BaseResp.class,
                params,
                new Response.Listener<BaseResp>() {

                    @Override
                    public void onResponse(BaseResp result) {
                        DialogUtils.dismissProgressDialog();
                        if (result.getCode() == 0) {
                            // The new value is stored first, and Glide then loads it back from
                            // prefs, so the screen and the cache agree.
                            prefs.setPhoto(headIcon);
                            Glide.with(getContext()).load(prefs.getPhoto()).into(cImgPhoto);
                            toast("保存成功！");
                        } else {
                            // A rejected save also resets the avatar to the default icon, and
                            // shows the server message when there is one.
                            cImgPhoto.setImageResource(R.drawable.ic_head);
                            if (result.getMessage() != null) {
                                toast(result.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cImgPhoto.setImageResource(R.drawable.ic_head);
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(req);
    }

    /**
     * Only userName is URL-encoded. The id and tokens are appended as they are stored.
     */
    private void getUserById() {
        String baseUrl = prefs.getServerUrl();
        String path = "/moocapi/user/getUserByUserId";
        String url = baseUrl + path + "?userId=" + prefs.getUserId();
        url += "&access_token=" + prefs.getAccessToken();
        url += "&token=" + prefs.getAppToken();
        url += "&userName=" + Uri.encode(prefs.getUserName());
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<CheckLoginResp> req = new GsonRequest<>(
                Request.Method.GET,
                url,
                CheckLoginResp.class,
                new Response.Listener<CheckLoginResp>() {

                    @Override
                    public void onResponse(CheckLoginResp response) {
                        DialogUtils.dismissProgressDialog();
                        if (response.getCode() == 0) {
                            if (response.getResult() != null) {
                                // Saves the user to prefs before refreshUserMsg runs, because that
                                // method reads only from prefs.
                                prefs.saveUserFromUpdate(response.getResult());
                                // A null school version leaves the previously stored one in place,
                                // so the grade line may still show older data.
                                if(response.getResult().getSchoolVersion() != null) {
                                    prefs.setSchoolVersion(new Gson().toJson(response.getResult().getSchoolVersion()));
                                }
                                refreshUserMsg();
                            }
                        } else {
                            if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                toast(response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();

            }
        });
        queue.add(req);
    }

    /**
     * Response type for the image upload. Gson fills result by field name, and uploadPhoto treats
     * it as the icon value to pass to saveIcon.
     */
    private class IconResp extends BaseResp {
        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
