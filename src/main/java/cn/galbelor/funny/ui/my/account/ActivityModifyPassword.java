/*
 * Password change screen on the shared single-input editor. A new password that passes the format
 * check is sent to the account task while a progress overlay is shown. The callback dismisses the
 * overlay, then closes the screen on success or shows the server error. It is started without a
 * request code, so it returns no result to its caller.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.ModifyPassWordTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.my.ActivityEditText;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

public class ActivityModifyPassword extends ActivityEditText implements
		ModifyPassWordTask.OnPasswordModifiedListener
{

	public static void open(Activity activity)
	{
		Intent intent = new Intent(activity, ActivityModifyPassword.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyAccount,
				UMAnalyticsHelper.kTagMyAccountChangePasswordEnter);// 我的账户-进入修改密码
	}

	@Override
	protected boolean initData()
	{
		_title = "修改密码";
		_nextText = "完成";
		_hintInput = "请输入新密码";
		return true;
	}

	@Override
	protected void initViewVisibleAndOthers()
	{
		tvDesc.setVisibility(View.GONE);
		// The visible-password type shows the characters as typed, unlike the masked field on the
		// login screen.
		etInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}

	@Override
	protected void trySubmit(String input)
	{
		// Reported before validation, so a rejected password still counts as a finish tap.
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyAccount,
				UMAnalyticsHelper.kTagMyAccountChangePasswordFinish);// 我的账户-修改密码-完成
		if (StringUtil.checkPassword(input))
		{
			SDProgressHUD.showProgressHUB(this);
			AppInstances.getAccountTask().modifyPassword(input, this);
		}
		else
		{
			ToastUtil.showLENGTH_SHORT("密码格式错误");
		}
	}

	@Override
	public void OnPasswordModified(boolean res, String errorMessage)
	{
		// Dismissed in both branches so the overlay opened in trySubmit never stays up after a
		// reply.
		SDProgressHUD.dismiss(this);
		if (res)
		{
			Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode)
	{
	}
}
