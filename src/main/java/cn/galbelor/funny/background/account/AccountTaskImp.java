/*
 * Starts each account request by building a fresh task object and executing it, and keeps the
 * latest task of each kind in its own field. Before replacing a field, every method except
 * setAvatar() cancels the previous task's HTTP request, so a new call of a kind replaces one still
 * in flight. Some methods reach into the package-private task field directly, while the modify
 * methods call the task's own cancel(). For the task classes shown, both routes end in
 * HttpTask.cancel().
 */
package cn.galbelor.funny.background.account;

public class AccountTaskImp implements AccountTask
{
    private FindPasswordTask findPasswordTask;
    private GetVerifyCodeTask getVerifyCodeTask;
    private SetAvatarTask setAvatarTask;
    private UpdateMemberInfoTask updateMemberInfoTask;
    private ModifyPhoneNumberTask modifyPhoneNumberTask;
    private ModifyPassWordTask modifyPassWordTask;
    private ModifyNickName modifyNickName;
    private UserLoginTask loginTask;
    private UserRegisterTask userRegisterTask;
    private GuestRegisterTask guestRegisterTask;
    private RefreshTokenTask refreshTokenTask;


    public void findPassword(String phoneNumber, String verifycationCode, String password,
                             FindPasswordTask.OnFindTaskFinishedListener listener)
    {
        // A null field means no request of this kind has been started on this instance yet.
        if ( findPasswordTask != null ){
            findPasswordTask.task.cancel();
        }
        findPasswordTask = new FindPasswordTask(phoneNumber, verifycationCode, password, listener);
        findPasswordTask.execute();
    }

    public void getVertifyCode(String phoneNumber, GetVerifyCodeTask.KVerifyCodeType type,
                               GetVerifyCodeTask.OnGettedFinishedListener listener)
    {
        if (getVerifyCodeTask != null) {
            getVerifyCodeTask.task.cancel();
        }
        getVerifyCodeTask = new GetVerifyCodeTask(phoneNumber, type, listener);
        // execute() assigns getVerifyCodeTask.task, which the next call depends on when it
        // cancels.
        getVerifyCodeTask.execute();
    }

    @Override
    public void setAvatar(String localFilePath, SetAvatarTask.OnSetAvatarFinishListener listener) {
        // No earlier avatar upload is cancelled; the field is just overwritten while the previous
        // task may still be running.
        setAvatarTask = new SetAvatarTask(localFilePath, listener);
        setAvatarTask.execute();
    }

    public void updateMemberInfo(String token, UpdateMemberInfoTask.OnUpdateMemeberInfoListener listener) {
        if (updateMemberInfoTask != null)
            updateMemberInfoTask.task.cancel();

        updateMemberInfoTask =
                new UpdateMemberInfoTask(token, listener);

        updateMemberInfoTask.execute();
    }

    public void modifyPhoneNumber(String phoneNumber, String vertifyNumber, ModifyPhoneNumberTask.OnPhoneNumberModifiedListener l) {
        if (modifyPhoneNumberTask != null)
            modifyPhoneNumberTask.cancel();
        modifyPhoneNumberTask = new ModifyPhoneNumberTask(phoneNumber, vertifyNumber, l);
        modifyPhoneNumberTask.execute();
    }

    public void modifyPassword(String password, ModifyPassWordTask.OnPasswordModifiedListener l) {
        if (modifyPassWordTask != null) {
            // The wrapper cancel() can be used because the stored task has already run execute(),
            // and execute() is where its HttpTask is created.
            modifyPassWordTask.cancel();
        }
        modifyPassWordTask = new ModifyPassWordTask(password, l);
        modifyPassWordTask.execute();
    }

    public void modifyNickName(String nickName, ModifyNickName.OnNickNameModifiedListener l) {
        if (modifyNickName != null) modifyNickName.cancel();
        modifyNickName = new ModifyNickName(nickName, l);
        modifyNickName.execute();
    }

    public void userLogin(String phoneNumber, String password, UserLoginTask.OnLoginFinishedListener l) {
        if (loginTask != null) {
            loginTask.task.cancel();
        }
        loginTask = new UserLoginTask(phoneNumber, password, l);
        loginTask.execute();
    }

    public void userRegister(UserRegisterFields data, UserRegisterTask.OnRegisterFinishedListener l) {
        if (userRegisterTask != null) {
            userRegisterTask.task.cancel();
        }
        userRegisterTask = new UserRegisterTask(data, l);
        userRegisterTask.execute();
    }

    /**
     * AccountImpl calls this with a null listener from both logout() and updateAccountData().
     */
    public void guestRegister( GuestRegisterTask.OnRegisterFinishedListener listener) {
        if (guestRegisterTask != null) {
            guestRegisterTask.task.cancel();
        }
        guestRegisterTask = new GuestRegisterTask(listener);
        guestRegisterTask.execute();
    }

    @Override
    public void refreshToken(long uid, String password, RefreshTokenTask.OnRefreshTokenListener l) {
        // Called with a null listener by AccountImpl.updateAccountData() whenever a non-zero user
        // id is stored.
        if (refreshTokenTask != null) {
            refreshTokenTask.task.cancel();
        }
        refreshTokenTask = new RefreshTokenTask(uid, password, l);
        refreshTokenTask.execute();
    }
}
