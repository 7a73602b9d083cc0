// Stand-in for the Hyphenate chat SDK: the client. Login is checked in-process only (any
// non-empty user and password succeed); callbacks run on a background thread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** The logged-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void login(final String user, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                    callback.onError(1, "用户名或密码为空");
                    return;
                }
                currentUser = user;
                callback.onSuccess();
            }
        }).start();
    }

    /** Logs out and drops the in-memory conversations; {@code unbindToken} has nothing to unbind. */
    public void logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear();
    }
}
