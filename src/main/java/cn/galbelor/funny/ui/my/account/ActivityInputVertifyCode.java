/*
 * Screen where the user enters the SMS verification code sent to a phone during registration,
 * password recovery or a phone-number change. The caller starts it through open, which packs the
 * phone, the code hash and the code type into the intent, and initData unpacks them. A handler
 * ticks every 500 ms to count down the 60-second wait before the resend button is enabled again. A
 * successful resend restarts that countdown and replaces the stored hash. Submitting checks the
 * typed code against the hash locally, then, by code type, opens the next step or asks the server
 * to change the number, returning RESULT_OK to the caller when that step succeeds.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.AccountTask;
import cn.galbelor.funny.background.account.GetVerifyCodeTask;
import cn.galbelor.funny.background.account.ModifyPhoneNumberTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

import java.lang.ref.WeakReference;

public class ActivityInputVertifyCode extends ActivityBase implements View.OnClickListener,
		GetVerifyCodeTask.OnGettedFinishedListener, ModifyPhoneNumberTask.OnPhoneNumberModifiedListener
{
	/**
	 * Intent extra keys written by initIntent and read back in initData, so the two must stay in
	 * step.
	 */
	protected static final String kKeyDesc = "desc";
	protected static final String kKeyVerificationCodeHash = "verification";
	protected static final String kKeyPhoneNum = "phone";
	protected static final String kKeyVerifyCodeType = "VerifyCodeType";
	/**
	 * Request codes for the follow-up screens; onActivityResult matches on them to pass a success
	 * back to this screen's caller.
	 */
	private static final int kKeyReqSetPassword = 101;
	private static final int kKeyReqSetNickNamePasswordAvatar = 102;

	// resend timer
	private static final long kResendSpace = 60;
	/**
	 * Countdown redraw period in milliseconds, so the shown seconds lag the real time by at most
	 * about half a second.
	 */
	private static final int kMessageDelay = 500;
	/**
	 * The only message 'what' value the handler acts on; any other value is ignored.
	 */
	private static final int kMessageUpdateTimer = 28;

	private EditText etVertifyCode;
	private Button bnResend;
	private TextView tvVerificationTip;
	private TextView tvDesc;
	private MyHandler handler;
	/**
	 * Wall-clock milliseconds when the current countdown began; updateBn measures elapsed time
	 * from it.
	 */
	private long resendStartTime;
	private NavigationBar navBar;
	private String desc;
	/**
	 * Hash of the code the user must type; it comes from the intent and is replaced after each
	 * successful resend.
	 */
	private String verificationCodeHash;
	private String phone;
	private GetVerifyCodeTask.KVerifyCodeType _verifyCodeType;

	/**
	 * Held in a static field, so every instance shares it and sees the value from the most recent
	 * open call.
	 */
	private static String _eventId;

	public static void open(Activity context, String phoneNum, String verificationCodeHash, int resultCode,
			GetVerifyCodeTask.KVerifyCodeType verifyCodeType, String theEventId)
	{
		_eventId = theEventId;

		Intent intent = new Intent(context, ActivityInputVertifyCode.class);

		initIntent(intent, phoneNum, verificationCodeHash, verifyCodeType);

		// resultCode is used as the request code, so the caller gets RESULT_OK back on that code
		// when a flow completes from here.
		context.startActivityForResult(intent, resultCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Screens opened without an event id report nothing.
		if (_eventId == null || "".equals(_eventId))
			return;

		// <!-- 注册流程 -- 填写验证码 -->
		if (UMAnalyticsHelper.kEventRegisterFlow.equals(_eventId))
		{
			UMAnalyticsHelper.reportEvent(this, _eventId,
					UMAnalyticsHelper.kTagRegisterFlow2Enter);
		}
		else if (UMAnalyticsHelper.kEventResetPasswordFlow.equals(_eventId)) // <!-- 找回密码流程 -- 填写验证码 -->
		{
			UMAnalyticsHelper.reportEvent(this, _eventId,
					UMAnalyticsHelper.kTagResetPasswordFlow2Enter);
		}
		else if (UMAnalyticsHelper.kEventChangePhoneFlow.equals(_eventId)) // <!-- 更换手机流程 -- 填写验证码 -->
		{
			UMAnalyticsHelper.reportEvent(this, _eventId,
					UMAnalyticsHelper.kTagChangePhoneFlow2Enter);
		}
	}

	@Override
	public void OnPhoneNumberModified(boolean res, String errorMessage)
	{
		// Success closes the screen with RESULT_OK; failure shows the server message and leaves
		// the user here to retry.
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

	private static void initIntent(Intent intent, String phoneNum, String verificationCodeHash,
			GetVerifyCodeTask.KVerifyCodeType verifyCodeType)
	{
		final String desc = "验证码已发送到(" + phoneNum + "),请输入。";
		intent.putExtra(kKeyDesc, desc);
		intent.putExtra(kKeyVerificationCodeHash, verificationCodeHash);
		intent.putExtra(kKeyPhoneNum, phoneNum);
		// The enum travels as an int and is turned back into the enum with valueOf in initData.
		intent.putExtra(kKeyVerifyCodeType, verifyCodeType.toInt());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Starts the countdown as soon as the screen is created, because a code has just been
		// sent; it needs handler and bnResend already assigned by initData and getViews.
		resetResendTimer();
	}

	static class MyHandler extends Handler
	{
		/**
		 * A weak reference, so delayed messages still queued do not keep a closed activity in
		 * memory; once it is collected, messages are dropped and the tick loop stops.
		 */
		WeakReference<ActivityInputVertifyCode> mActivity;

		MyHandler(ActivityInputVertifyCode activity)
		{
			mActivity = new WeakReference<ActivityInputVertifyCode>(activity);
		}

		@Override
		public void handleMessage(final Message msg)
		{
			ActivityInputVertifyCode theActivity = mActivity.get();

			if (theActivity == null)
			{
				return;
			}

			switch (msg.what)// 得到消息所包含的信息
			{
			case kMessageUpdateTimer:
				// Re-posts itself only while updateBn reports time left, so the loop ends once the
				// button is enabled again.
				if (theActivity.updateBn())
				{
					this.sendEmptyMessageDelayed(kMessageUpdateTimer, kMessageDelay);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_input_vertifycode;
	}

	@Override
	protected boolean initData()
	{
		final Intent intent = getIntent();
		desc = intent.getStringExtra(kKeyDesc);
		verificationCodeHash = intent.getStringExtra(kKeyVerificationCodeHash);
		_verifyCodeType = GetVerifyCodeTask.KVerifyCodeType.valueOf(intent.getIntExtra(kKeyVerifyCodeType, 0));
		phone = intent.getStringExtra(kKeyPhoneNum);
		this.handler = new MyHandler(this);
		return true;
	}

	@Override
	protected void getViews()
	{

		etVertifyCode = (EditText) findViewById(R.id.etVerificationCode);
		bnResend = (Button) findViewById(R.id.bnResend);
		tvVerificationTip = (TextView) findViewById(R.id.verificationTip);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		navBar = (NavigationBar) findViewById(R.id.navBar);
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode)
	{
	}

	@Override
	protected void initViews()
	{
		tvDesc.setText(desc);
	}

	@Override
	protected void registerListeners()
	{

		findViewById(R.id.bnNext).setOnClickListener(this);
		findViewById(R.id.bnResend).setOnClickListener(this);
		tvVerificationTip.setOnClickListener(this);
		navBar.getLeftView().setOnClickListener(this);
	}

	protected void resetResendTimer()
	{
		// The tick is queued rather than run inline, so it reads resendStartTime after the line
		// below has set it.
		this.handler.sendEmptyMessageDelayed(kMessageUpdateTimer, 0);
		resendStartTime = System.currentTimeMillis();
		bnResend.setEnabled(false);
	}

	private boolean updateBn()
	{
		boolean update = true;

		long current = System.currentTimeMillis();
		// Integer division truncates: 12,400 ms elapsed gives 12, so the button shows 48; once 60
		// or more seconds have passed, sec is 0 or less.
		long sec = (current - resendStartTime) / 1000;
		sec = kResendSpace - sec;

		// Returning false here tells the handler to stop re-posting the tick.
		if (sec <= 0)
		{
			bnResend.setEnabled(true);
			bnResend.setText("重新发送");
			update = false;
		}
		else
		{
			bnResend.setText("重新发送(" + sec + ")");
		}

		return update;
	}

	@Override
	public void onClick(View v)
	{
		// Set only in the next and resend branches, and only when _eventId matches one of the
		// three flows; it is reported after the switch.
		String tag = "";
		switch (v.getId())
		{
		case R.id.verificationTip:
			onVerificationTipClicked();
			break;
		case R.id.bnNext:// 点击下一步
			if (UMAnalyticsHelper.kEventRegisterFlow.equals(_eventId)) // <!-- 注册流程 -- 填写验证码 点击下一步 -->
			{
				tag = UMAnalyticsHelper.kTagRegisterFlow2Next;
			}
			else if (UMAnalyticsHelper.kEventResetPasswordFlow.equals(_eventId)) // <!-- 找回密码流程 -- 填写验证码 点击下一步 -->
			{
				tag = UMAnalyticsHelper.kTagResetPasswordFlow2Next;
			}
			else if (UMAnalyticsHelper.kEventChangePhoneFlow.equals(_eventId)) // <!-- 更换手机流程 --  填写验证码 完成 -->
			{
				tag = UMAnalyticsHelper.kTagChangePhoneFlow2Finish;
			}
			trySubmit();
			break;
		case R.id.bnResend:// 点击重新发送
			if (UMAnalyticsHelper.kEventRegisterFlow.equals(_eventId)) // <!-- 注册流程 -- 填写验证码 点击重新发送 -->
			{
				tag = UMAnalyticsHelper.kTagRegisterFlow2Resend;
			}
			else if (UMAnalyticsHelper.kEventResetPasswordFlow.equals(_eventId)) // <!-- 找回密码流程 --  填写验证码 点击重新发送 -->
			{
				tag = UMAnalyticsHelper.kTagResetPasswordFlow2Resend;
			}
			else if (UMAnalyticsHelper.kEventChangePhoneFlow.equals(_eventId)) // <!-- 更换手机流程 --  填写验证码 点击重新发送 -->
			{
				tag = UMAnalyticsHelper.kTagChangePhoneFlow2Resend;
			}
			// The progress overlay stays up until onGettedFinished dismisses it.
			SDProgressHUD.showProgressHUB(this);
			tryResendVerificationCode();
			break;
		case R.id.vgNavbarLeft:// 返回
			finish();
			break;
		}
		UMAnalyticsHelper.reportEvent(this, _eventId, tag);
	}

	private void tryResendVerificationCode()
	{
		final AccountTask accountTask = AppInstances.getAccountTask();

		// Requests a new code of the same type this screen was opened with; the answer arrives in
		// onGettedFinished.
		if (_verifyCodeType.equals(GetVerifyCodeTask.KVerifyCodeType.kFindPassword))
		{
			accountTask.getVertifyCode(phone, GetVerifyCodeTask.KVerifyCodeType.kFindPassword, this);
		}
		else if (_verifyCodeType.equals(GetVerifyCodeTask.KVerifyCodeType.kRegister))
		{
			accountTask.getVertifyCode(phone, GetVerifyCodeTask.KVerifyCodeType.kRegister, this);
		}
		else if (_verifyCodeType.equals(GetVerifyCodeTask.KVerifyCodeType.kModifyPhoneNumber))
		{
			accountTask.getVertifyCode(phone, GetVerifyCodeTask.KVerifyCodeType.kModifyPhoneNumber, this);
		}
	}

	private void onVerificationTipClicked()
	{
	}

	private void trySubmit()
	{
		// Trimmed so stray spaces from typing or pasting do not fail the comparison.
		final String userInput = etVertifyCode.getText().toString().trim();

		// The check is local, against the stored hash and phone, with no network call.
		boolean isCorrect = AppInstances.getAccount().verificationCodeCompare(verificationCodeHash, phone,
				userInput);

		if (isCorrect)
		{
			// Recovery and registration go on to further screens started for result, whose
			// RESULT_OK returns through onActivityResult; a phone change ends with a server call
			// answered in OnPhoneNumberModified.
			if (_verifyCodeType.equals(GetVerifyCodeTask.KVerifyCodeType.kFindPassword))
			{
				ActivitySetPassword.open(this, phone, userInput, kKeyReqSetPassword);
			}
			else if (_verifyCodeType.equals(GetVerifyCodeTask.KVerifyCodeType.kRegister))
			{
				ActivityInputPasswordNicknameAvatar.open(this, phone, userInput,
						kKeyReqSetNickNamePasswordAvatar);
			}
			else if (_verifyCodeType.equals(GetVerifyCodeTask.KVerifyCodeType.kModifyPhoneNumber))
			{
				AppInstances.getAccountTask().modifyPhoneNumber(phone, userInput, this);
			}
			
		}
		else
		{
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGettedFinished(boolean res, String verificationCode, boolean hasBindByOther,
			String errorMessage)
	{
		// Closes the overlay opened by the resend tap, whether or not the request worked.
		SDProgressHUD.dismiss(this);
		if (res)
		{
			// Restarts the 60-second wait and swaps in the new hash, so a code from an earlier
			// message no longer matches.
			resetResendTimer();
			verificationCodeHash = verificationCode;
		}
		else
		{
			ToastUtil.showLENGTH_SHORT(errorMessage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both follow-up screens end the flow the same way: on RESULT_OK this screen also closes
		// with RESULT_OK so the result reaches its own caller, while a cancel leaves the user
		// here.
		switch (requestCode)
		{
		case kKeyReqSetNickNamePasswordAvatar:
		{
			if (RESULT_OK == resultCode)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
			break;
		case kKeyReqSetPassword:
		{
			if (RESULT_OK == resultCode)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
			break;
		default:
			break;
		}
	}
}
