/*
 * Nickname editor built on the shared single-input screen. It sets the title and button text,
 * preloads the current name, and on submit sends a non-empty name to the account task behind a
 * progress overlay. The callback dismisses the overlay and, on success, returns RESULT_OK so the
 * caller can refresh; on failure the user stays to retry.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.ModifyNickName;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.my.ActivityEditText;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

public class ActivityModifyNickName extends ActivityEditText implements
		ModifyNickName.OnNickNameModifiedListener
{
	private static final String KEY_NAME = "keyName";

	/**
	 * name must not be null, since its length places the cursor when the screen opens.
	 */
	public static void open(Activity context, String name, int requestCode)
	{
		Intent intent = new Intent(context, ActivityModifyNickName.class);
		intent.putExtra(KEY_NAME, name);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyInfo,
				UMAnalyticsHelper.kTagMyInfoNicknameEnter);//我的信息-进入修改昵称
	}

	@Override
	protected boolean initData()
	{
		_title = "设置名称";
		_nextText = "完成";
		return true;
	}

	@Override
	protected void initViewVisibleAndOthers()
	{
		// Caps the nickname at 10 characters as it is typed, so submit needs only the empty check.
		etInput.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(10) });
		etInput.setSingleLine();
		final String name = getIntent().getExtras().getString(KEY_NAME);
		etInput.setText(name);
		// Puts the cursor at the end of the preloaded name, e.g. after the 4th character for a
		// 4-character name.
		etInput.setSelection(name.length());
		tvDesc.setVisibility(View.GONE);
	}

	@Override
	protected void trySubmit(String input)
	{
		if (!TextUtils.isEmpty(input))
		{
			SDProgressHUD.showProgressHUB(this);
			AppInstances.getAccountTask().modifyNickName(input, this);

		}
		else
		{
			ToastUtil.showLENGTH_SHORT("昵称不能为空");
		}
		// Reported on every submit, including an empty one that sent no request.
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyInfo,
				UMAnalyticsHelper.kTagMyInfoNicknameFinish);//我的信息-修改昵称-完成
	}

	@Override
	public void OnNickNameModified(boolean res, String errorMessage)
	{
		SDProgressHUD.dismiss(this);
		if (res)
		{
			ToastUtil.showLENGTH_SHORT("昵称修改成功");
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			ToastUtil.showLENGTH_SHORT(errorMessage);
		}
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode)
	{
	}
}
