/*
 * Login screen that checks the phone number and password formats, then hands both to the account
 * task, whose callback closes the screen with RESULT_OK on success or shows the error. It also
 * leads to registration, started for result so that a finished registration closes this screen
 * with RESULT_OK too, and to password recovery. Taps are reported to analytics under the
 * login-page event with a tag for each button, except taps the format checks reject.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.AccountTask;
import cn.galbelor.funny.background.account.UserLoginTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;

public class ActivityLogin extends ActivityBase implements View.OnClickListener,
		UserLoginTask.OnLoginFinishedListener
{
	/**
	 * Request code for the registration flow; onActivityResult acts only on this code.
	 */
	private static final int kReqRegister = 102;

	private NavigationBar navBar;
	private TextView tvRegister;
	private Button bnLogin;
	private EditText etUsername;
	private EditText etPassword;
	private TextView tvForgetPassword;

	public static void open(Activity context, int kRequestCode)
	{
		Intent intent = new Intent(context, ActivityLogin.class);
		context.startActivityForResult(intent, kRequestCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventLoginPage,
				UMAnalyticsHelper.kTagLoginPageEnter);// 登陆
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_login;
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
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		bnLogin = (Button) findViewById(R.id.bnLogin);
		etUsername = (EditText) findViewById(R.id.textUsername);
		etPassword = (EditText) findViewById(R.id.textPassword);
		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode)
	{
	}

	@Override
	protected void initViews()
	{
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	protected void registerListeners()
	{
		navBar.getLeftView().setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		bnLogin.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String tag = "";

		switch (v.getId())
		{
		case R.id.tvRegister:
			tag = UMAnalyticsHelper.kTagLoginPageRegisterButton;// 注册
			ActivityInputPhoneNumber.open(this, kReqRegister);
			break;
		case R.id.bnLogin:
			tag = UMAnalyticsHelper.kTagLoginPageLoginButton;// 登录
			final String userName = etUsername.getText().toString().trim();
			final String password = etPassword.getText().toString().trim();
			// A failed check returns before the analytics report at the end of the method, so
			// rejected login taps are not counted.
			if (!StringUtil.checkPhoneNum(userName))
			{
				ToastUtil.showLENGTH_SHORT("手机号码格式错误");
				etUsername.performClick();
				return;
			}
			if (!StringUtil.checkPassword(password))
			{
				ToastUtil.showLENGTH_SHORT("密码格式错误");
				etPassword.performClick();
				return;
			}
			tryLogin();
			break;
		case R.id.tvForgetPassword:
			tag = UMAnalyticsHelper.kTagLoginPageResetPasswordButton;// 重置密码
			// Started without a request code, so a completed recovery does not close this screen.
			ActivityFindPasswordInputPhoneNumber.open(this);
			break;
		case R.id.vgNavbarLeft:
			// Hides the keyboard before closing so it does not stay over the previous screen.
			AndroidPlatformUtil.hideSoftInput(this);
			finish();
			break;
		}

		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventLoginPage,
				tag);
	}

	private void tryLogin()
	{
		// Reads the fields again rather than reusing the values checked in onClick; both trim the
		// same way, so they match.
		final String username = etUsername.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		AndroidPlatformUtil.hideSoftInput(this);
		final AccountTask accountTask = AppInstances.getAccountTask();

		accountTask.userLogin(username, password, this);
	}

	@Override
	public void onLoginFinished(boolean res, int errorCode, String errorMessage)
	{
		// Runs when the login request finishes; success returns RESULT_OK to the screen that
		// called open.
		if (res)
		{
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A finished registration closes login as well with RESULT_OK, the same result as a
		// successful login.
		if (requestCode == kReqRegister && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

}
