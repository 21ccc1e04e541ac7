package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.funny.ui.ActivityBase;

/**
 * A screen opened after the verify code of a phone number was entered: it has the number and the
 * code.
 */
abstract class ActivityVerifiedPhone extends ActivityBase
{
	private static final String kKeyPhoneNum = "phone";
	private static final String kKeyVerifyCode = "code";

	protected String phone;
	protected String verifyCode;

	static void openFor(Activity context, Class<? extends ActivityVerifiedPhone> screen, String phoneNum,
			String verifyCode, int requestCode)
	{
		Intent intent = new Intent(context, screen);
		intent.putExtra(kKeyPhoneNum, phoneNum);
		intent.putExtra(kKeyVerifyCode, verifyCode);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected boolean initData()
	{
		phone = getIntent().getStringExtra(kKeyPhoneNum);
		verifyCode = getIntent().getStringExtra(kKeyVerifyCode);
		return true;
	}
}
