// Stand-in for the EaseUI kit: its entry point, holding the user profile provider.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    private EaseUserProfileProvider userProfileProvider;

    /** Gives the nickname and avatar shown for a chat user id. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static EaseUI getInstance() {
        return instance;
    }

    /** Nothing to set up for the in-process client; always succeeds. */
    public boolean init(Context context, EMOptions options) {
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProfileProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }
}
