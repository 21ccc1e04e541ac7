/*
 * Runs the first step of registration, where the user enters a phone number and asks for a
 * verification code. A tap on Next validates the trimmed number, shows a progress HUD and sends a
 * register-type code request to the shared AccountTask, which replies through onGettedFinished. On
 * success the verification-code screen opens with the number and the returned code. The field
 * inputString is refreshed by getInputString before each use. When that screen returns RESULT_OK,
 * this activity returns RESULT_OK to its own caller and closes.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.AccountTask;
import cn.galbelor.funny.background.account.GetVerifyCodeTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

public class ActivityInputPhoneNumber extends ActivityBase implements
		View.OnClickListener, GetVerifyCodeTask.OnGettedFinishedListener {

	/**
	 * 方法作用: 打开本activity
	 */

	public static void open(Activity activity, int reqCode) {
		Intent intent = new Intent(activity, ActivityInputPhoneNumber.class);
		// Started for a result, so the caller learns through its onActivityResult that
		// registration finished.
		activity.startActivityForResult(intent, reqCode);
	}

	NavigationBar navBar;
	Button bnNext;
	EditText etPhoneNumber;

	/**
	 * Request code for the verification-code screen; onActivityResult ignores it and checks only
	 * the result code.
	 */
	private static final int kReqVerifyCode = 28;

	// ////////////////// 各种界面管理///////////////////////////////

	@Override
	protected void onResume() {
		super.onResume();
		// Reports entering step one on every resume, including a return from the code screen.
		UMAnalyticsHelper.reportEvent(this,
				UMAnalyticsHelper.kEventRegisterFlow,
				UMAnalyticsHelper.kTagRegisterFlow1Enter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_input_phone_number;
	}

	@Override
	protected boolean initData() {
		return true;
	}

	@Override
	protected void getViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		bnNext = (Button) findViewById(R.id.bnNext);
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {
		navBar.getLeftView().setOnClickListener(this);
		bnNext.setOnClickListener(this);
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType mode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNext:
			UMAnalyticsHelper.reportEvent(this,
					UMAnalyticsHelper.kEventRegisterFlow,
					UMAnalyticsHelper.kTagRegisterFlow1Next);
			getInputString();
			// The progress HUD and the request happen only when the trimmed text passes
			// checkPhoneNum; otherwise a short toast is shown.
			if (StringUtil.checkPhoneNum(inputString)) {
				SDProgressHUD.showProgressHUB(this);
				submitPhoneNumberToGetIdentifyCode();
			} else {
				ToastUtil.showLENGTH_SHORT("手机格式错误");
			}
			break;
		case R.id.vgNavbarLeft:
			// Closes the keyboard before finishing, for the back view of the navigation bar.
			AndroidPlatformUtil.hideSoftInput(this);
			finish();
			break;
		}
	}

	/**
	 * 方法作用: 向服务器发出获得验证码的请求 回调：onGettedFinished
	 */
	private void submitPhoneNumberToGetIdentifyCode() {
		getInputString();

		AccountTask task = AppInstances.getAccountTask();
		task.getVertifyCode(inputString,
				GetVerifyCodeTask.KVerifyCodeType.kRegister, this);
	}

	/**
	 * 方法作用: 用户提交手机号码后请求验证码，服务器判定结果的回调
	 * 
	 * @param res
	 *            :是否成功
	 * @param verificationCode
	 *            ：所返回的验证码
	 * @param hasBindByOther
	 *            ：手机号码是否绑定给其他人
	 * @param errorMessage
	 *            :错误提示
	 */
	@Override
	public void onGettedFinished(boolean res, String verificationCode,
			boolean hasBindByOther, String errorMessage) {
		// Removes the HUD shown in onClick after success and after failure alike.
		SDProgressHUD.dismiss(this);
		if (res) {
			// 进入验证码界面
			getInputString();
			// Passes the number as the field holds it now, which is re-read above, together with
			// the code the server returned.
			ActivityInputVertifyCode.open(this, inputString, verificationCode,
					kReqVerifyCode, GetVerifyCodeTask.KVerifyCodeType.kRegister,
					UMAnalyticsHelper.kEventRegisterFlow);
		} else {
			// Both branches show the server's errorMessage in the same short toast.
			if (hasBindByOther) {
				Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 方法作用: 获得用户输入的手机号码，不要在子线程调用这个函数
	 */
	private String inputString;

	private String getInputString() {
		// Reads the EditText, so it must run on the UI thread.
		inputString = etPhoneNumber.getText().toString().trim();
		return inputString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
