/*
 * Shows the account's avatar and nickname. The avatar row opens the system picker, and the
 * nickname row opens ActivityModifyNickName, both for a result. A picked picture is copied to the
 * avatar temp file and uploaded through the account task. A progress HUD stays up until
 * onSetAvatarFinish, which then shows the new avatar. The static pickPicture and pickedPictureFile
 * are also used by the registration page. The avatar Picture is kept so its download listener can
 * be removed when it is swapped or the activity is destroyed.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.Account;
import cn.galbelor.funny.background.account.SetAvatarTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.picture.Picture;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;
import cn.galbelor.funny.ui.widget.SDProgressHUD;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 我的信息: the member's avatar and nickname, each opening its editor.
 */
public class ActivityAvatarAndNickName extends ActivityBase implements View.OnClickListener,
		SetAvatarTask.OnSetAvatarFinishListener, Picture.PictureDownloadListener
{
	/**
	 * Request codes that onActivityResult uses to tell the picker's answer from the nickname
	 * editor's.
	 */
	private static final int kReqPickAvatar = 101;
	private static final int kReqNickName = 102;

	private NavigationBar navBar;
	private RelativeLayout relaAvatar;
	private RelativeLayout relaNickName;
	private ImageView ivAvatar;
	private TextView tvNickName;

	private Account account;
	/**
	 * The picture shown in ivAvatar; its download listener is this activity.
	 */
	private Picture avatar;

	/**
	 * Started for a result, but this activity never calls setResult, so the caller gets its
	 * default result.
	 */
	public static void open(Activity context, int requestCode)
	{
		Intent intent = new Intent(context, ActivityAvatarAndNickName.class);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Lets the user choose a picture from the gallery or the files; the answer comes to
	 * onActivityResult with requestCode.
	 */
	static void pickPicture(Activity activity, int requestCode)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Copies the picture that a pick returned into the avatar temp file.
	 *
	 * @return the file's path, or null when the picture can't be read
	 */
	static String pickedPictureFile(Activity activity, Intent data)
	{
		// Every pick writes to this one path from PathManager, so a new pick overwrites the
		// previous copy.
		String path = AppInstances.getPathManager().avatarTempPath();
		try
		{
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(path);
			// Reads the whole picture into memory and then writes it in one go.
			out.write(FileEx.readBytes(in));
			out.close();
		}
		catch (IOException e)
		{
			// Any read or write IOException gives null. Both callers show a toast for that and go
			// no further.
			return null;
		}
		return path;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reported on every resume, including returns from the picker and the nickname editor.
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyInfo,
				UMAnalyticsHelper.kTagMyInfoEnter);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_my_avatar_nickname;
	}

	@Override
	protected boolean initData()
	{
		account = AppInstances.getAccount();
		return true;
	}

	@Override
	protected void getViews()
	{
		navBar = (NavigationBar) findViewById(R.id.navBar);
		relaAvatar = (RelativeLayout) findViewById(R.id.relaAvatar);
		relaNickName = (RelativeLayout) findViewById(R.id.relaNickName);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
	}

	@Override
	protected void initViews()
	{
		tvNickName.setText(account.getNickName());
		showAvatar();
	}

	/**
	 * Shows the account's avatar, downloading it when it isn't cached.
	 */
	private void showAvatar()
	{
		// The old picture's listener is removed before the field changes. Otherwise, after an
		// upload, a late download of the old avatar could still call onPictureDownloadFinish.
		if (avatar != null)
		{
			avatar.unregisterPictureDownloadListener(this);
		}
		avatar = account.getAvatar();
		// A bitmap that is already held is shown at once, with no download or listener.
		Bitmap bitmap = avatar.getBitmap();
		if (bitmap != null)
		{
			ivAvatar.setImageBitmap(bitmap);
		}
		else
		{
			// The listener is registered before download starts, so a download that finishes
			// quickly still reaches this activity.
			avatar.registerPictureDownloadListener(this);
			avatar.download(false);
		}
	}

	@Override
	protected void registerListeners()
	{
		navBar.getLeftView().setOnClickListener(this);
		relaAvatar.setOnClickListener(this);
		relaNickName.setOnClickListener(this);
	}

	@Override
	protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode)
	{
	}

	@Override
	public void onClick(View v)
	{
		// Each case below sets the tag for its item. A click that matches no case reports the
		// event with the tag as set here.
		String tag = "";
		switch (v.getId())
		{
		case R.id.relaAvatar:
			tag = UMAnalyticsHelper.kTagMyInfoAvatar;
			pickPicture(this, kReqPickAvatar);
			break;
		case R.id.relaNickName:
			tag = UMAnalyticsHelper.kTagMyInfoNickname;
			ActivityModifyNickName.open(this, account.getNickName(), kReqNickName);
			break;
		case R.id.vgNavbarLeft:
			finish();
			break;
		}
		// Runs after the switch for every click, including the back item.
		UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyInfo, tag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a cancelled nickname edit changes nothing on the page.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		if (requestCode == kReqNickName)
		{
			// The editor's result holds no name, so the name is read back from the account.
			tvNickName.setText(account.getNickName());
		}
		else if (requestCode == kReqPickAvatar)
		{
			// Reported as soon as a picture comes back, even if it turns out to be unreadable.
			UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyInfo,
					UMAnalyticsHelper.kTagMyInfoAvatarFromPhoto);
			String path = pickedPictureFile(this, data);
			if (path == null)
			{
				ToastUtil.showLENGTH_SHORT("读取图片失败");
				return;
			}
			// The HUD blocks the page until onSetAvatarFinish dismisses it, on success or failure.
			SDProgressHUD.showProgressHUB(this);
			AppInstances.getAccountTask().setAvatar(path, this);
		}
	}

	@Override
	public void onSetAvatarFinish(boolean res, String errorMessage)
	{
		SDProgressHUD.dismiss(this);
		if (res)
		{
			// Calls account.getAvatar() again, so the page picks up the Picture the account holds
			// after the upload rather than the old one.
			showAvatar();
		}
		else
		{
			ToastUtil.showLENGTH_SHORT(errorMessage);
		}
	}

	@Override
	public void onPictureDownloadFinish(Picture pic, boolean res, String tips)
	{
		if (res)
		{
			// Only a successful download changes the image; a failed one leaves whatever was shown
			// before.
			ivAvatar.setImageBitmap(pic.getBitmap());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// avatar was set by showAvatar from initViews, and its listener is removed so a download
		// that finishes later does not reach a destroyed activity.
		avatar.unregisterPictureDownloadListener(this);
	}
}
