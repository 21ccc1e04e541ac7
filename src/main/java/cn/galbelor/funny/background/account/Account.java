/*
 * Declares the current account as the rest of the app sees it: guest or logged-in state, identity,
 * token and counters, one listener for login changes, and a check of a typed verification code.
 */
package cn.galbelor.funny.background.account;

import cn.galbelor.funny.background.picture.Picture;

public interface Account
{
    public static interface OnLoginedStateChangedListener
    {
        /**
         * Receives true when the account stops being a guest and false when it becomes one.
         */
        void onLoginedStateChanged(boolean logined);
    }

    boolean isGuest();
    void logout();

    void setOnLoginedStateChangedListener(OnLoginedStateChangedListener l);

    String getToken();
    Picture getAvatar();
    String getAvatarUrl();
    long getUserId();
    String getNickName();
    String getPassword();
    String getPhoneNumber();
    int getAlbumCount();
    int getFansCount();
    void updateAccountData();

    /***
     * 验证码比较
     * @param verificationCodeHash  服务器返回的哈希值
     * @param phone                 电话号码
     * @param userInput             用户输入的验证码
     */
    boolean verificationCodeCompare(String verificationCodeHash, String phone, String userInput);
}
