package com.zenvoza.usdk.api;

/**
 * 登录后的用户信息
 */
public class UserInfo {

    private final String userId;
    private final String userName;
    private final String token;

    /**
     * @param sdkUserId   渠道用户 id
     * @param userId      用户唯一标识 (uniquekey)
     * @param userName    用户名
     * @param nickName    昵称
     * @param extension   扩展信息
     * @param token       登录 token
     */
    public UserInfo(String sdkUserId, String userId, String userName, String nickName, String extension, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
