/*
 * Final step of password recovery: shows the phone number taken from the intent extras in a
 * disabled field, takes a new password, and on submit checks it with StringUtil.checkPassword
 * before sending phone, verify code and password through the account task's findPassword. The task
 * answers in onFindTaskFinished, which dismisses the progress HUD shown at submit. On success the
 * screen finishes with RESULT_OK for the opener that started it with open; on failure it stays
 * open and shows the message. initViews and registerListeners use the fields that getViews fills,
 * so they rely on it running first.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.FindPasswordTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.widget.NavigationBar;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

/**
 * Last step of finding the password: a new password for the verified phone number.
 */
public class ActivitySetPassword extends ActivityVerifiedPhone implements View.OnClickListener,
		FindPasswordTask.OnFindTaskFinishedListener
{
	private NavigationBar navBar;
	private EditText etAccount;
	private EditText etPassword;
	private Button bnSubmit;

	/**
	 * Starts this screen for a result with the number and code as extras; requestCode comes back
	 * to the caller's onActivityResult.
	 */
	public static void open(Activity context, String phoneNum, String verifyCode, int requestCode)
	{
		openFor(context, ActivitySetPassword.class, phoneNum, verifyCode, requestCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reported on every resume, so coming back to this screen from another counts as entering
		// step 3 again.
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventResetPasswordFlow,
				UMAnalyticsHelper.kTagResetPasswordFlow3Enter);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_set_password;
	}

	@Override
	protected void getViews()
	{
		navBar = (NavigationBar) findViewById(R.id.navBar);
		etAccount = (EditText) findViewById(R.id.etSubmitAccount);
		etPassword = (EditText) findViewById(R.id.etPassWord);
		bnSubmit = (Button) findViewById(R.id.bnSubmit);
	}

	@Override
	protected void initViews()
	{
		// The account whose password is set: shown, not edited.
		etAccount.setText(phone);
		etAccount.setEnabled(false);
		// Masks the typed characters; the password variation only takes effect combined with the
		// TYPE_CLASS_TEXT class.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	protected void registerListeners()
	{
		navBar.getLeftView().setOnClickListener(this);
		bnSubmit.setOnClickListener(this);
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
		case R.id.bnSubmit:
			// The finish tag is reported on every tap, before the password is checked, so rejected
			// attempts are counted too.
			UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventResetPasswordFlow,
					UMAnalyticsHelper.kTagResetPasswordFlow3Finish);
			// Leading and trailing spaces are dropped, so " abc123 " is checked and sent as
			// "abc123".
			final String password = etPassword.getText().toString().trim();
			if (StringUtil.checkPassword(password))
			{
				AndroidPlatformUtil.hideSoftInput(this);
				// The HUD stays up until onFindTaskFinished dismisses it, whatever the result.
				SDProgressHUD.showProgressHUB(this);
				// Passing this as the listener routes the answer to onFindTaskFinished.
				AppInstances.getAccountTask().findPassword(phone, verifyCode, password, this);
			}
			else
			{
				// A rejected password sends nothing and leaves the field as typed.
				ToastUtil.showLENGTH_SHORT("密码格式错误");
			}
			break;
		// The navigation bar's left view closes the screen with no result set here.
		case R.id.vgNavbarLeft:
			AndroidPlatformUtil.hideSoftInput(this);
			finish();
			break;
		}
	}

	@Override
	public void onFindTaskFinished(boolean res, String errorMessage)
	{
		SDProgressHUD.dismiss(this);
		if (res)
		{
			ToastUtil.showLENGTH_SHORT("密码设置成功，请用新密码登录");
			// RESULT_OK tells the opener that the new password is in place.
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			// Shows the task's message as given; the screen stays open for another try.
			ToastUtil.showLENGTH_SHORT(errorMessage);
		}
	}
}
