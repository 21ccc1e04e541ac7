/*
 * Last registration step. It reads a password and nickname, and optionally a picked avatar, then
 * registers with the phone number and verify code that ActivityVerifiedPhone holds. The register
 * callback either ends the flow or first uploads the avatar. A progress HUD covers the page from
 * submit until onRegistered or a register failure. When registration succeeds, the page returns
 * RESULT_OK to the previous step and closes.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.StringUtil;
import cn.cydevex.util.image.Util;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.SetAvatarTask;
import cn.galbelor.funny.background.account.UserRegisterFields;
import cn.galbelor.funny.background.account.UserRegisterTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.widget.NavigationBar;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

/**
 * Last step of registering: password, nickname and an optional avatar for the verified phone
 * number. The avatar is uploaded once the new member is logged in.
 */
public class ActivityInputPasswordNicknameAvatar extends ActivityVerifiedPhone implements View.OnClickListener,
		UserRegisterTask.OnRegisterFinishedListener, SetAvatarTask.OnSetAvatarFinishListener
{
	/**
	 * Same value as in ActivityAvatarAndNickName; it only needs to be unique among this activity's
	 * own request codes.
	 */
	private static final int kReqPickAvatar = 101;

	private NavigationBar navBar;
	private ImageView ivAvatar;
	private EditText etNickname;
	private EditText etPassword;
	private Button bnSubmit;

	/**
	 * The chosen avatar's file, null until one is chosen.
	 */
	private String avatarPath;

	/**
	 * openFor passes the phone number and verify code into the intent for ActivityVerifiedPhone to
	 * read.
	 */
	public static void open(Activity context, String phoneNum, String verifyCode, int requestCode)
	{
		openFor(context, ActivityInputPasswordNicknameAvatar.class, phoneNum, verifyCode, requestCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventRegisterFlow,
				UMAnalyticsHelper.kTagRegisterFlow3Enter);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_input_password_nickname_avatar;
	}

	@Override
	protected void getViews()
	{
		navBar = (NavigationBar) findViewById(R.id.navBar);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		etNickname = (EditText) findViewById(R.id.titleEditNickname);
		etPassword = (EditText) findViewById(R.id.titleEditPassword);
		bnSubmit = (Button) findViewById(R.id.bnSubmit);
	}

	@Override
	protected void initViews()
	{
		// The password variation hides the typed characters.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	protected void registerListeners()
	{
		navBar.getLeftView().setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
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
		case R.id.ivAvatar:
			UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventRegisterFlow,
					UMAnalyticsHelper.kTagRegisterFlow3Avatar);
			ActivityAvatarAndNickName.pickPicture(this, kReqPickAvatar);
			break;
		case R.id.bnSubmit:
			UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventRegisterFlow,
					UMAnalyticsHelper.kTagRegisterFlow3Finish);
			trySubmit();
			break;
		case R.id.vgNavbarLeft:
			AndroidPlatformUtil.hideSoftInput(this);
			finish();
			break;
		}
	}

	private void trySubmit()
	{
		// Both fields are trimmed, so a nickname of only spaces counts as empty below.
		final String password = etPassword.getText().toString().trim();
		final String nickname = etNickname.getText().toString().trim();
		// The password is checked before the nickname, so a form with both wrong only reports the
		// password.
		if (!StringUtil.checkPassword(password))
		{
			ToastUtil.showLENGTH_SHORT("密码格式错误");
			return;
		}
		if (TextUtils.isEmpty(nickname))
		{
			ToastUtil.showLENGTH_SHORT("昵称不能为空");
			return;
		}
		AndroidPlatformUtil.hideSoftInput(this);
		SDProgressHUD.showProgressHUB(this);
		// phone and verifyCode come from ActivityVerifiedPhone, as passed to open.
		AppInstances.getAccountTask().userRegister(
				new UserRegisterFields(phone, verifyCode, nickname, password), this);
	}

	/**
	 * Registration reports back through this callback. On success the HUD is left up while the
	 * avatar, if any, uploads.
	 */
	@Override
	public void onLoginFinished(boolean res, int errorCode, String errorMessage)
	{
		if (!res)
		{
			SDProgressHUD.dismiss(this);
			ToastUtil.showLENGTH_SHORT(errorMessage);
		}
		else if (avatarPath != null)
		{
			// Uploads the file picked earlier; onSetAvatarFinish then ends the flow.
			AppInstances.getAccountTask().setAvatar(avatarPath, this);
		}
		else
		{
			onRegistered();
		}
	}

	@Override
	public void onSetAvatarFinish(boolean res, String errorMessage)
	{
		// The member is registered either way; a failed upload is only told.
		if (!res)
		{
			ToastUtil.showLENGTH_SHORT(errorMessage);
		}
		// Ends the flow with success after a successful or a failed upload.
		onRegistered();
	}

	private void onRegistered()
	{
		SDProgressHUD.dismiss(this);
		// RESULT_OK lets the verify-code step that opened this page close as well.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == kReqPickAvatar && resultCode == RESULT_OK)
		{
			UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventRegisterFlow,
					UMAnalyticsHelper.kTagRegisterFlow3AvatarFromPhoto);
			// Replaces any earlier choice. If the read fails it is null, and registering then
			// uploads no avatar.
			avatarPath = ActivityAvatarAndNickName.pickedPictureFile(this, data);
			if (avatarPath == null)
			{
				ToastUtil.showLENGTH_SHORT("读取图片失败");
				return;
			}
			// Shows a rounded preview of the copied file; nothing is uploaded until registration
			// succeeds.
			ivAvatar.setImageBitmap(Util.toRoundBitmap(Util.loadImage(avatarPath, 200), true));
		}
	}
}
