/*
 * Lists the account requests the app can start, each taking a listener for its outcome.
 * AccountImpl passes a null listener to guestRegister() and refreshToken() when it starts them
 * itself.
 */
package cn.galbelor.funny.background.account;

public interface AccountTask
{
    void getVertifyCode(String phoneNumber, GetVerifyCodeTask.KVerifyCodeType type, GetVerifyCodeTask.OnGettedFinishedListener l);
    void findPassword(String phoneNumber, String vertifycationCode, String password, FindPasswordTask.OnFindTaskFinishedListener listener);
    void setAvatar(String localFilePath, SetAvatarTask.OnSetAvatarFinishListener listener);
    void updateMemberInfo(String token, UpdateMemberInfoTask.OnUpdateMemeberInfoListener listener);
    void modifyPhoneNumber(String phoneNumber, String verifyNumber, ModifyPhoneNumberTask.OnPhoneNumberModifiedListener listener);
    void modifyPassword(String passWord, ModifyPassWordTask.OnPasswordModifiedListener listener);
    void modifyNickName(String nickName, ModifyNickName.OnNickNameModifiedListener listener);
    void userLogin(String phoneNumber, String password, UserLoginTask.OnLoginFinishedListener listener);
    void userRegister(UserRegisterFields fields, UserRegisterTask.OnRegisterFinishedListener listener);
    void guestRegister(GuestRegisterTask.OnRegisterFinishedListener listener);
    /**
     * Receives the stored user id and password, as AccountImpl.updateAccountData() passes them.
     */
    void refreshToken(long uid, String password, RefreshTokenTask.OnRefreshTokenListener listener);
}
