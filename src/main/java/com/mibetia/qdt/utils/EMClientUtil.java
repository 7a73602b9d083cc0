package com.mibetia.qdt.utils;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.event.EMLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 环信登录。The result is posted as EMLoginEvent (0 = logged in, otherwise the SDK's error code)
 * from the main looper, always after loginClient has returned, so a caller may show its progress
 * dialog right after the call.
 */
public class EMClientUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // A login in progress; repeated calls meanwhile wait for its event.
    private static boolean loggingIn;

    public static void loginClient(String user, String pwd) {
        if (App.getCtx().isLoginEmClient() && user != null && user.equals(EMClient.getInstance().getCurrentUser())) {
            post(0);
            return;
        }
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        EMClient.getInstance().login(user, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        loggingIn = false;
                        EMClient.getInstance().chatManager().loadAllConversations();
                        App.getCtx().setLoginEmClient(true);
                        // 刷新会话对象的头像和昵称
                        App.getCtx().getUserHeadIcon();
                        EventBus.getDefault().post(new EMLoginEvent(0));
                    }
                });
            }

            @Override
            public void onError(final int code, String error) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        loggingIn = false;
                        EventBus.getDefault().post(new EMLoginEvent(code != 0 ? code : -1));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private static void post(final int code) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EMLoginEvent(code));
            }
        });
    }
}
