/*
 * Holds process-wide state for the app: a static instance returned by getCtx, the access token,
 * version and device info, the list of live activities, and a cache of user names and avatars
 * keyed by user id. onCreate only records the instance and installs a VM policy; initThirdSdk must
 * be called afterwards to start push, read device info, set up the preview image loader and start
 * the Hyphenate chat UI. Once chat is running, conversation ids and the senders of new messages
 * are posted to the server's head/name endpoint. The replies fill userBeanMap, and the EaseUI
 * profile provider reads that map to show nicknames and avatars.
 */
package com.mibetia.qdt.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.protocol.bean.UserAvatarResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.protocol.http.RequestManager;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.utils.ZoomImageLoader;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.EMLog;
import com.previewlibrary.ZoomMediaLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

    /**
     * Set in onCreate; getCtx returns null until that has run.
     */
    private static App app;
    private static final String TAG = "AppApplication";

    /**
     * These three fields are filled by initMobileInfo, so they keep their defaults (null, 0, null)
     * until initThirdSdk has run.
     */
    private static String versionName;// 版本名称
    public static int versionCode;// 版本号
    public static String imei;// 手机imei

    // loginEmClient是否登录Em
    private boolean loginEmClient;

    // 是否点击了清理缓存按钮
    private boolean isClearCacheClick = false;

    /**
     * Held only in memory here; getUserHeadIconByIds reads its token from Prefs, not from this
     * field.
     */
    private String accessToken;
    //存放活动队列
    private List<Activity> activityList = new LinkedList<Activity>();
    // 存放头像和用户信息
    private Map<String, UserAvatarResp.UserBean> userBeanMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Runs push registration, device info, the preview loader and chat setup in that order. Only
     * initMobileInfo catches its own exceptions, so an exception thrown by any other step skips
     * all the steps after it.
     */
    public void initThirdSdk(){
        initPushService(this);
        initMobileInfo(this);
        initZoomImageLoader();
        initEMChatClient();
    }

    /**
     * Android 8.0 and later requires every notification to name a channel, so this registers a
     * high-importance channel with lights and vibration. Creating a channel whose id already
     * exists does not add a second one.
     */
    private void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 获取通知管理器对象
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 创建NotificationChannel
            NotificationChannel channel = new NotificationChannel("25062735",
                    "奇点教师端", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("奇点教师端收到一条新通知");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The array alternates off and on durations in milliseconds, starting with an off
            // delay before the first vibration.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400,
                    500, 400, 300, 200, 400});
            // 注册通知渠道
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
    }

    /**
     * 初始化EMChatClient对象
     */
    private void initEMChatClient() {
        EMOptions options = new EMOptions();
        // 收到好友邀请后不自动同意
        options.setAcceptInvitationAlways(false);
        // 关闭自动登录，登录用户时再手动登录
        options.setAutoLogin(false);
        // 自动下载消息附件
        options.setAutoTransferMessageAttachments(true);
        //设置自动下载缩略图
        options.setAutoDownloadThumbnail(true);

        // A null process name, meaning no running process matched this pid, is handled like a
        // secondary process and skips the chat setup.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 只在以包名为进程名的主进程中初始化环信SDK，其他进程直接返回
        if (processAppName == null || !(processAppName.equalsIgnoreCase(getPackageName()))) {

            Log.e(TAG, "enter the service process!");

            return;
        }
        // 初始化UI SDK
        boolean init = EaseUI.getInstance().init(this, options);

        // 刚开始显示的头像和昵称
        if (init) {
            // EaseUI calls this provider each time it draws a user. Because the provider reads
            // userBeanMap when called, names appear as soon as the server replies fill the map.
            EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String username) {
                    return getUserInfo(username);
                }
            });
            // 获取所有的对话ID
            getUserHeadIcon();
            // 注册消息监听者
            registerMessageListener();
        }
    }



    /**
     * 初始化ZoomImageLoader，PreView框架所需。
     */
    private void initZoomImageLoader(){
        ZoomMediaLoader.getInstance().init(new ZoomImageLoader());
    }
    /**
     * 根据进程id获取进程名，找不到时返回null
     */
    private String getAppName(int pID) {
        // Returns at the first running process whose pid matches; the empty catch ignores any
        // exception on an entry and moves on to the next one.
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    // 获取App及手机设备信息
    private static void initMobileInfo(Context context) {
        // Any exception is only printed, for example the SecurityException getDeviceId throws when
        // the phone-state permission is missing. Fields assigned before the failure keep their
        // values, so the version info can be set while imei stays null.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;

            TelephonyManager telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            imei = telephonyManager.getDeviceId();
            // A null device id is stored as an empty string; imei is null only if an exception
            // skipped this point.
            if (imei == null) {
                imei = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化推送
     *
     * @param context application context
     */
    private void initPushService(Context context) {
        // 初始化通知，给Push通道使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // initNotificationChannel checks the same version again itself; the channel is created
            // before PushServiceFactory.init runs.
            initNotificationChannel();
        }
        PushServiceFactory.init(context);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The registration outcome is only logged; nothing else in this class reads it.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static App getCtx() {
        return app;
    }

    //添加Activity到队列
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //从队列中移除Activity
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    //遍历所有的Acitivity并finish
    public void exit() {
        // finish() only asks each activity to close; each BaseActivity removes itself from this
        // list later, in its own onDestroy.
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    // 获取token
    public String getAccessToken() {
        return accessToken;
    }

    // 设置Token
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    // 获取环信客户端的登录状态
    public boolean isLoginEmClient() {
        return loginEmClient;
    }

    //设置环信客户端的登录状态
    public void setLoginEmClient(boolean loginEmClient) {
        this.loginEmClient = loginEmClient;
    }

    // 获取版本号
    public static int getVersionCode() {
        return versionCode;
    }

    // 获取版本名
    public static String getVersionName() {
        return versionName;
    }

    // 是否点击了清理缓存按钮
    public boolean isClearCacheClick() {
        return isClearCacheClick;
    }

    // 设置是否点击了清理缓存按钮
    public void setClearCacheClick(boolean clearCacheClick) {
        isClearCacheClick = clearCacheClick;
    }

    /**
     * Returns the live map rather than a copy, so callers see, and can change, the cache that the
     * profile provider reads.
     */
    public Map<String, UserAvatarResp.UserBean> getUserBeanMap() {
        return userBeanMap;
    }

    // 关闭MainActivity
    public void closeMainActivity() {
        // Finishes every tracked MainActivity instance and leaves all other activities open.
        for (Activity activity : activityList) {
            if (activity instanceof MainActivity) {
                activity.finish();
            }
        }
    }

    // 手机的IMEI
    public static String getImei() {
        return imei;
    }

    /**
     * 检测网络是否已连接
     *
     * @return true已连接，false连接失败
     */
    public boolean isNetworkAvailable() {
        @SuppressLint("ServiceCast")
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true at the first network entry whose state is CONNECTED, printing the state and
        // type of each entry checked up to that point. A null manager, a null or empty array, or
        // no connected entry gives false.
        if (connectivityManager == null) {
            return false;
        } else {

            NetworkInfo[] netWorkInfo = connectivityManager.getAllNetworkInfo();

            if (netWorkInfo != null && netWorkInfo.length > 0) {
                for (int i = 0; i < netWorkInfo.length; i++) {
                    System.out.println(i + "===状态===" + netWorkInfo[i].getState());
                    System.out.println(i + "===类型===" + netWorkInfo[i].getTypeName());
                    if (netWorkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 判断是否为平板
    public boolean isTabletDevice(Context context) {
        // The size bits of screenLayout rank small (1), normal (2), large (3) and xlarge (4), so
        // both large and xlarge count as tablets. For example, an xlarge screen gives 4 >= 3,
        // which is true, while a normal phone screen gives 2, which is false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 获取所有会话id对应的用户信息
    public void getUserHeadIcon() {
        // The conversation map's keys are already unique; the set and list only turn them into the
        // List that getUserHeadIconByIds takes. With no conversations the list is empty and no
        // request is sent.
        List<String> conversationIdList = new ArrayList<>();
        // 获取所有的对话id
        Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
        Set<String> idSet = new HashSet<>();
        for (Map.Entry<String, EMConversation> entity : conversationMap.entrySet()) {
            idSet.add(entity.getKey());
        }
        conversationIdList.addAll(idSet);
        getUserHeadIconByIds(conversationIdList);
    }

    // 注册消息监听者
    private void registerMessageListener() {
        EMMessageListener messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // message是接收的消息
                Set<String> senderIds = new HashSet<>();
                // Senders already cached in userBeanMap are skipped and the set drops repeats. For
                // messages from A, A and B with A cached, only [B] is requested; if every sender
                // is cached, the empty list makes getUserHeadIconByIds return without a request.
                Set<String> keySet = userBeanMap.keySet();
                for (EMMessage emMessage : messages) {
                    EMLog.d(TAG, "onMessageReceived id : " + emMessage.getMsgId());
                    String from = emMessage.getFrom();
                    if (!keySet.contains(from)) {
                        senderIds.add(from);
                    }
                }
                getUserHeadIconByIds(new ArrayList<>(senderIds));
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息
                EMLog.d(TAG, "onCmdMessageReceived");
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                //收到已读回执
                EMLog.d(TAG, "onMessageRead");
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
                //收到已送达回执
                EMLog.d(TAG, "onMessageDelivered");
            }
            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {

            }
        };

        //获取消息通知类
        EMChatManager chatManager = EMClient.getInstance().chatManager();
        //添加监听者
        chatManager.addMessageListener(messageListener);
    }

    // 根据会话id获取相应的用户信息
    private void getUserHeadIconByIds(final List<String> userIds) {
        try {
            final Prefs prefs = Prefs.getPrefs();
            // Nothing is sent when Prefs holds no access token or the id list is empty.
            if (StringUtils.isNullOrEmpty(prefs.getAccessToken()) || userIds.size() == 0)
                return;
            // 生成请求地址
            String url = prefs.getServerUrl() + "/moocapi/user/head/name";
            // The token travels as a query parameter, not in the request body.
            url += "?access_token=" + prefs.getAccessToken();

            final Map<String, Object> params = new HashMap<String, Object>();
            JSONArray jsonArray = new JSONArray(userIds);
            // The id array is stored as its JSON text, so after Gson serializes params in getBody,
            // the body looks like {"userIdList":"[\"u1\",\"u2\"]"}: a string field that holds an
            // array.
            params.put("userIdList", jsonArray.toString());

            // 获取请求队列
            RequestQueue queue = RequestManager.getInstance(this).getQueue();
            // GsonRequest turns the reply into a UserAvatarResp. This anonymous subclass overrides
            // the body and its content type because Volley's default body is form-encoded from
            // getParams.
            queue.add(new GsonRequest<UserAvatarResp>(Request.Method.POST, url, UserAvatarResp.class, new Response.Listener<UserAvatarResp>() {
                @Override
                public void onResponse(UserAvatarResp userAvatarResp) {
                    // A code of 0 is treated as success. The result is itself a JSON array string
                    // and is parsed separately from the outer response.
                    if (userAvatarResp.getCode() == 0) {
                        String result = userAvatarResp.getResult();
                        if (!StringUtils.isNullOrEmpty(result)) {
                            try {
                                JSONArray array = new JSONArray(result);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject userJson = (JSONObject) array.get(i);
                                    // Entries without a userId are skipped, and an id already in
                                    // the map is overwritten with the newer data. Each object is
                                    // mapped to a UserBean by Gson from its own JSON text.
                                    if (userJson.has("userId")) {
                                        String userId = userJson.optString("userId");
                                        UserAvatarResp.UserBean userBean = new Gson().fromJson(userJson.toString(), UserAvatarResp.UserBean.class);
                                        userBeanMap.put(userId, userBean);
                                    }
                                }
                                // 设置用户头像和昵称
                                EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                                    @Override
                                    public EaseUser getUser(String username) {
                                        return getUserInfo(username);
                                    }
                                });
                            } catch (JSONException e) {
                                // A malformed result array stops the parsing: entries read before
                                // the failing one stay in userBeanMap, and the provider is not set
                                // again.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(userAvatarResp.getMessage())) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("app", "onViewInitFinished is " + volleyError.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json;charset=" + getParamsEncoding();
                }
                // The body is the Gson JSON of params, matching the JSON content type declared
                // just above.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return new Gson().toJson(params).getBytes();
                }
            });
        }catch (Exception e){
            // This catch covers only building and queueing the request; outcomes of the request
            // itself arrive in the listeners above.
            e.printStackTrace();
        }
    }

    // 根据用户id获取用户头像和名字
    private EaseUser getUserInfo(String username) {
        Prefs prefs = Prefs.getPrefs();
        // The logged-in user's avatar and nickname come from Prefs rather than userBeanMap, so
        // that user needs no server lookup.
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            EaseUser easeUser = new EaseUser(username);
            easeUser.setAvatar(prefs.getPhoto());
            easeUser.setNickname(prefs.getRealName());
            return easeUser;
        }
        EaseUser easeUser;
        // An unknown user gets an EaseUser with only its username. When the user is known, an
        // empty headIcon also leaves the avatar unset, while the nickname is copied even if it is
        // null.
        UserAvatarResp.UserBean userBean = userBeanMap.get(username);
        easeUser= new EaseUser(username);
        if (userBean != null) {
            easeUser.setNickname(userBean.getRealName());
            if (!StringUtils.isNullOrEmpty(userBean.getHeadIcon())) {
                easeUser.setAvatar(userBean.getHeadIcon());
            }
        }
        Log.i("jdoe", "头像：" + easeUser.getAvatar());
        return easeUser;
    }
}
