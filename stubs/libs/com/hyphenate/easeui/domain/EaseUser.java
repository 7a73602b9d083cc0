// Stand-in for the EaseUI kit: a chat user's nickname and avatar; the name it is built with is not read here.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private String nickname;
    private String avatar;

    public EaseUser(String username) {
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
