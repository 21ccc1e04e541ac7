/*
 * Collects a new phone number, checks its format and asks GetVerifyCodeTask for a verification
 * code, then passes the number and code to ActivityInputVertifyCode. The progress HUD shown in
 * trySubmit stays up until the task calls back onGettedFinished, which dismisses it on success and
 * on failure. When the verification screen returns RESULT_OK, this screen also returns RESULT_OK
 * to the activity that opened it through open and finishes, so the result moves up the chain.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.background.account.GetVerifyCodeTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.my.ActivityEditText;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

// 通过输入验证码修改手机号
public class ActivityModifyPhoneNumber extends ActivityEditText implements GetVerifyCodeTask.OnGettedFinishedListener {

    private GetVerifyCodeTask getVerifyCodeTask;
    /**
     * onActivityResult matches only this value, so the verification screen must be started with it
     * for success to pass back up.
     */
    private final int VERTIFY_CODE_ACTIVITY_REQUEST_CODE = 23;

    @Override
    protected boolean initData() {
        this._hintInput = "请输入新的手机号";
        this._title = "修改手机号";
        this._desp = "更改手机号后，旧的手机号将不能登录，你可以使用新的手机号登录";
        this._nextText = "下一步";
        return true;
    }

    @Override
    protected void initViewVisibleAndOthers() {
        // Brings up a numeric keyboard only; the actual format rule is applied by
        // StringUtil.checkPhoneNum in trySubmit.
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode) {
        return;
    }

    public static void open(Activity activity, int requestCode) {
        Intent i = new Intent(activity, ActivityModifyPhoneNumber.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void trySubmit(String input) {
        // A number that fails the check gets only a toast: no HUD and no network task are started.
        if (StringUtil.checkPhoneNum(input)) {
            SDProgressHUD.showProgressHUB(this);
            getVerifyCodeTask = new GetVerifyCodeTask(input, GetVerifyCodeTask.KVerifyCodeType.kModifyPhoneNumber, this);
            getVerifyCodeTask.execute();
        } else {
            ToastUtil.showLENGTH_SHORT("手机格式错误");
        }
        // Sits outside the if, so every tap of next is reported, including rejected numbers.
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventChangePhoneFlow, UMAnalyticsHelper.kTagChangePhoneFlow1Next);
    }

    @Override
    public void onGettedFinished(boolean res, String verificationCode, boolean hasBindByOther, String errorMessage) {
        // Dismissed before branching so the HUD closes whatever the result.
        SDProgressHUD.dismiss(this);
        if (res) {
            // Passes the same verify-code type and analytics event so the next screen carries on
            // the same phone-change flow.
            ActivityInputVertifyCode.open(this, this.getInput(), verificationCode, VERTIFY_CODE_ACTIVITY_REQUEST_CODE, GetVerifyCodeTask.KVerifyCodeType.kModifyPhoneNumber, UMAnalyticsHelper.kEventChangePhoneFlow);
        } else {
            ToastUtil.showLENGTH_SHORT(errorMessage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventChangePhoneFlow, UMAnalyticsHelper.kTagChangePhoneFlow1Enter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification leaves this screen open so the user can enter another
        // number.
        if (requestCode == VERTIFY_CODE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
