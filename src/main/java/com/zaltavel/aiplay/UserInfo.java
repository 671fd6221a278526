package com.zaltavel.aiplay;

/**
 * The signed-in user, as LoginActivity stores it on the application. The phone number is kept only
 * in the "userInfo" preferences.
 */
public class UserInfo {
    private String userId;
    private String nickName;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
