/*
 * First step of resetting the password. It checks the typed phone number and asks the account task
 * for a verify code of type kFindPassword. On success it opens ActivityInputVertifyCode with the
 * number and the returned hash. The phone field keeps the number between the click and the
 * callback. When the next step returns RESULT_OK, this page closes too, so the flow does not come
 * back here.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.GetVerifyCodeTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

/**
 * First step of finding the password: the phone number that the verify code goes to.
 */
public class ActivityFindPasswordInputPhoneNumber extends ActivityBase implements View.OnClickListener,
		GetVerifyCodeTask.OnGettedFinishedListener
{
	/**
	 * Request code for the verify-code step; onActivityResult uses it to tell that step's answer
	 * apart.
	 */
	private static final int kReqVerifyCode = 29;

	private NavigationBar navBar;
	private EditText etPhoneNumber;
	private Button bnNext;

	/**
	 * The number the last verify code was asked for.
	 */
	private String phone;

	public static void open(Activity activity)
	{
		Intent intent = new Intent(activity, ActivityFindPasswordInputPhoneNumber.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reported on every resume, including the return from the verify-code step.
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventResetPasswordFlow,
				UMAnalyticsHelper.kTagResetPasswordFlow1Enter);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_find_password_input_phone_number;
	}

	@Override
	protected boolean initData()
	{
		return true;
	}

	@Override
	protected void getViews()
	{
		navBar = (NavigationBar) findViewById(R.id.navBar);
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
		bnNext = (Button) findViewById(R.id.bnNext);
	}

	@Override
	protected void initViews()
	{
	}

	@Override
	protected void registerListeners()
	{
		navBar.getLeftView().setOnClickListener(this);
		bnNext.setOnClickListener(this);
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bnNext:
			UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventResetPasswordFlow,
					UMAnalyticsHelper.kTagResetPasswordFlow1Next);
			// Spaces at either end are trimmed before the check, and the trimmed number is what is
			// sent and passed on.
			phone = etPhoneNumber.getText().toString().trim();
			if (StringUtil.checkPhoneNum(phone))
			{
				// The HUD stays up until onGettedFinished dismisses it.
				SDProgressHUD.showProgressHUB(this);
				// kFindPassword is passed both here and to the next step, so the code is asked for
				// and checked as a reset code.
				AppInstances.getAccountTask().getVertifyCode(phone,
						GetVerifyCodeTask.KVerifyCodeType.kFindPassword, this);
			}
			else
			{
				// A bad number never reaches the server; the user stays on this page to fix it.
				ToastUtil.showLENGTH_SHORT("手机格式错误");
			}
			break;
		case R.id.vgNavbarLeft:
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			AndroidPlatformUtil.hideSoftInput(this);
			finish();
			break;
		}
	}

	@Override
	public void onGettedFinished(boolean res, String verificationCodeHash, boolean isFrequent,
			String errorMessage)
	{
		// Dismissed first so that both outcomes leave the page usable.
		SDProgressHUD.dismiss(this);
		if (res)
		{
			// Passes the number the code was sent to, the hash the server returned, and the flow's
			// analytics event. The next step reports its own events under that event.
			ActivityInputVertifyCode.open(this, phone, verificationCodeHash, kReqVerifyCode,
					GetVerifyCodeTask.KVerifyCodeType.kFindPassword,
					UMAnalyticsHelper.kEventResetPasswordFlow);
		}
		else
		{
			// A failed request only shows the server's message; the user can press Next again.
			ToastUtil.showLENGTH_SHORT(errorMessage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful answer from the verify-code step closes this page. Backing out of that
		// step returns here with the number still typed.
		if (requestCode == kReqVerifyCode && resultCode == RESULT_OK)
		{
			finish();
		}
	}
}
