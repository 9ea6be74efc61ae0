package com.alibaba.wukong.auth;

/**
 * AuthExtension treats an openId of 0 as no logged-in user.
 */
public interface AuthInfo {

    /**
     * 用户登录态
     */
    public static enum AuthStatus {
        /**
         * getStatus() returns 0 or 1. These numbers are what callers compare against.
         */
        OFFLINE(0), // 离线
        ONLINE(1); // 在线

        private int status;

        private AuthStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    };

    /**
     * 获取用户登录态
     *
     * @return 用户登录态
     */
    public AuthStatus getStatus();

    /**
     * 获取当前登录用户的id
     *
     * @return 当前登录用户的id
     */
    public long getOpenId();

    /**
     * 获取当前登录用户的昵称
     *
     * @return 当前登录用户的昵称
     */
    public String getNickname();

    /**
     * 获取当前登录用户的手机号码
     *
     * @return 当前登录用户的手机号码
     */
    public String getMobile();

    /**
     * 获取当前登录用户的域
     *
     * @return 当前登录用户的域
     */
    public String getDomain();
}
