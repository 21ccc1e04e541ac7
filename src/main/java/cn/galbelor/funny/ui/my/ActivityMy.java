/*
 * Builds the personal page: a header with avatar and nickname, plus rows for favourites, feedback,
 * app recommendations and settings. The header has a guest look and a logged-in look, and
 * initViewsByLoginStateBy picks one from account.isGuest(). It runs from initViews, onResume, the
 * settings result and the login-state callback, so the header follows the account however it
 * changed. The account, account task and follow list manager are fetched in initData and read by
 * nearly every other method, so initData has to run first. A logged-in account triggers a
 * member-info refresh whose callback redraws the header, and listeners added in registerListeners
 * and initAvatar are removed in onDestroy.
 */
package cn.galbelor.funny.ui.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.data.list.BaseList;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.Account;
import cn.galbelor.funny.background.account.AccountTask;
import cn.galbelor.funny.background.account.UpdateMemberInfoTask;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.manager.FollowListManager;
import cn.galbelor.funny.background.picture.Picture;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.my.account.ActivityAvatarAndNickName;
import cn.galbelor.funny.ui.my.account.ActivityLogin;
import cn.galbelor.funny.ui.widget.NavigationBar;

import com.umeng.fb.FeedbackAgent;

/**
 * 我的
 */
public class ActivityMy extends ActivityBase implements UpdateMemberInfoTask.OnUpdateMemeberInfoListener, View.OnClickListener, Picture.PictureDownloadListener, BaseList.OnListUpdateListener, Account.OnLoginedStateChangedListener {
    /**
     * Request codes passed to the screens this page opens; onActivityResult switches on them to
     * decide which part of the header to refresh.
     */
    private static final int kReqLogin = 101;
    private static final int kAvatarAndNickName = 102;
    private static final int kSetting = 103;
    private TextView tvName;
    private ImageView ivAvatar;
    /**
     * Overlay on the avatar that is shown only in the night skin and hidden in the day skin.
     */
    private ImageView ivAvatar_mask;
    private LinearLayout linearAvatarAndNickName;

    private TextView tvMyFavoutite;
    private TextView tvFeedback;
    private TextView tvAppRecommend;
    private RelativeLayout linearLogined;

    private TextView tvNull;
    private NavigationBar navBar;

    /**
     * Shared account from AppInstances; its guest flag decides which header look and which name
     * colour are shown.
     */
    private Account account;
    private AccountTask accountTask;
    private FollowListManager _attsManager;
    /**
     * Divider views with no behaviour of their own; they are only recoloured when the skin
     * changes.
     */
    private View line1, line3, line4;
    private View lineEnd;

    /**
     * Recolours dividers, backgrounds and texts for the day or night skin. The name colour also
     * depends on guest state and uses the same pairs as initLoginedViews and initUnLoginedViews
     * (day: gray_b2 for a guest, gray_22 for a member; night: gray_50 and gray_80). That way a
     * skin switch keeps the guest prompt dimmer than a real nickname.
     */
    @Override
    protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType mode) {
        if (mode == AppAttriManager.SkinModeType.Day) {
            line1.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            lineEnd.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            line3.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            line4.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            tvNull.setBackgroundColor(getResources().getColor(R.color.bg_f0));
            linearLogined.setBackgroundColor(getResources().getColor(R.color.bg_f8));
            linearAvatarAndNickName.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_item_click_selector));
            tvFeedback.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            tvAppRecommend.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            if (account.isGuest()){
                tvName.setTextColor(getResources().getColor(R.color.gray_b2));
            } else {
                tvName.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            }
            tvMyFavoutite.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            tvMyFavoutite.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_item_click_selector));
            tvFeedback.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_item_click_selector));
            tvAppRecommend.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_item_click_selector));

            // The default avatar goes in as the background, so it stays behind any bitmap that
            // initAvatar or the download callback sets as the image.
            ivAvatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.avatar_default));
            navBar.setRightImageView(getResources().getDrawable(R.drawable.set_icon));
            ivAvatar_mask.setVisibility(View.GONE);
        } else {
            line1.setBackgroundColor(getResources().getColor(R.color.divide_line_night));
            lineEnd.setBackgroundColor(getResources().getColor(R.color.divide_line_night));
            line3.setBackgroundColor(getResources().getColor(R.color.divide_line_night));
            line4.setBackgroundColor(getResources().getColor(R.color.divide_line_night));
            tvNull.setBackgroundColor(getResources().getColor(R.color.bg_22));
            linearLogined.setBackgroundColor(getResources().getColor(R.color.bg_22));

            linearAvatarAndNickName.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_click_selector_night));
            tvMyFavoutite.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_click_selector_night));
            tvFeedback.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_click_selector_night));
            tvAppRecommend.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_click_selector_night));
            tvMyFavoutite.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            if (account.isGuest()){
                tvName.setTextColor(getResources().getColor(R.color.text_color_gray_50));
            } else {
                tvName.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            }
            tvFeedback.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            tvAppRecommend.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            ivAvatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.avatar_default_night));
            navBar.setRightImageView(getResources().getDrawable(R.drawable.set_icon_night));
            ivAvatar_mask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_info;
    }


    /**
     * Re-evaluates the header on every return to the page, so a login or logout done in another
     * screen shows up even without a result code; then it reports the page-enter event.
     */
    protected void onResume() {
        super.onResume();
        initViewsByLoginStateBy(account.isGuest());
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyProfile, UMAnalyticsHelper.kTagMyProfileEnter);
    }

    /**
     * 真正初始化加载数据方法
     *
     * @return 是否加载成功
     */
    public boolean initData() {
        account = AppInstances.getAccount();
        accountTask = AppInstances.getAccountTask();
        _attsManager = AppInstances.getFollowListManager();

        // Guests have nothing to refresh, so the member-info request is sent only for logged-in
        // accounts; its outcome arrives in onMemberInfoUpdateFinished.
        if (!account.isGuest()) {
            updateMemberInfo();
        }
        return true;
    }

    /**
     * 更新用户信息
     */
    private void updateMemberInfo() {
        // Passes this page as the listener, so the task's callback redraws the logged-in header or
        // shows the error in a toast.
        accountTask.updateMemberInfo(account.getToken(), this);
    }

    /**
     * 取得页面控件
     */
    @Override
    public void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        // Only the navigation bar is found here directly; all other widgets come from
        // getLoginedViews, which must run before any skin, click or login-state code touches those
        // fields.
        getLoginedViews();

    }

    /**
     * 取得登录后的页面控件
     */
    private void getLoginedViews() {
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        ivAvatar_mask= (ImageView) findViewById(R.id.ivAvatar_mask);
        linearLogined = (RelativeLayout) findViewById(R.id.linearLogined);
        tvName = (TextView) findViewById(R.id.tvBaseName);
        linearAvatarAndNickName = (LinearLayout) findViewById(R.id.linearAvatarAndNickName);
        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        tvMyFavoutite = (TextView) findViewById(R.id.tvFavoutite);

        tvNull = (TextView) findViewById(R.id.tvNull);

        tvAppRecommend = (TextView) findViewById(R.id.tvAppRecommend);

        line1 = findViewById(R.id.line1);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        lineEnd = findViewById(R.id.line_end);

    }

    /**
     * Makes the same guest/member decision as onResume, so the header is right on first display.
     */
    public void initViews() {
        initViewsByLoginStateBy(account.isGuest());
    }

    /**
     * 注册事件监听器
     */
    protected void registerListeners() {
        // The settings icon is the navigation bar's right view; onClick expects it to carry the id
        // vgNavbarRight.
        navBar.getRightView().setOnClickListener(this);
        linearAvatarAndNickName.setOnClickListener(this);
        tvMyFavoutite.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvAppRecommend.setOnClickListener(this);
        _attsManager.registerOnListUpdateListener(this);
        // The account keeps this page as its login-state listener until onDestroy sets the
        // listener back to null.
        account.setOnLoginedStateChangedListener(this);

    }

    /**
     * 初始化视图数据通过判断登录状态
     */
    private void initViewsByLoginStateBy(boolean isGuest) {
        // true (guest) shows the login prompt and the default avatar; false shows the nickname and
        // the account's own avatar.
        if (isGuest) {
            initUnLoginedViews();
        } else {
            initLoginedViews();
        }
    }

    /**
     * 初始化登录后的界面
     */
    private void initLoginedViews() {
        // Called for first display, after a member-info refresh and on login; it reads the skin
        // from AppAttriManager directly because it runs outside changeViewsSkinModeTo.
        linearLogined.setVisibility(View.VISIBLE);
        String nickName = account.getNickName();
        tvName.setText(nickName);
        if (AppInstances.getAppAttriManager().currentSkinIsDayMode()) {
            tvName.setTextColor(getResources().getColor(R.color.text_color_gray_22));
        } else {
            tvName.setTextColor(getResources().getColor(R.color.text_color_gray_80));
        }
        initAvatar();
    }

    /**
     * 初始化未登录后的界面
     */
    private void initUnLoginedViews() {
        // The login prompt takes the nickname's place while the user is a guest.
        tvName.setText("登录后可同步您的订阅");

        if (AppInstances.getAppAttriManager().currentSkinIsDayMode()) {
            tvName.setTextColor(getResources().getColor(R.color.gray_b2));
        } else {
            tvName.setTextColor(getResources().getColor(R.color.text_color_gray_50));
        }

        // Guests always get the picture's default bitmap; nothing is downloaded for them.
        Picture picture = account.getAvatar();
        Bitmap bitmap = picture.getDefaultBitmap();
        ivAvatar.setImageBitmap(bitmap);
    }

    /**
     * 初始化头像
     */
    private void initAvatar() {
        // A loaded bitmap is shown at once. Otherwise this page registers for the download result
        // and starts the download, and onPictureDownloadFinish sets the image later.
        Picture picture = account.getAvatar();
        Bitmap bitmap = picture.getBitmap();
        if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        } else {
            picture.registerPictureDownloadListener(this);
            picture.download(false);
        }

    }

    @Override
    public void onClick(View view) {
        // Each branch picks the analytics tag, and the single report after the switch sends it for
        // whichever row was tapped; the guest favourites branch and feedback set no tag.
        String tag="";
        switch (view.getId()) {
            case R.id.linearAvatarAndNickName:
                // A header tap depends on state: guests go to login with kReqLogin, members go to
                // the avatar and nickname editor with kAvatarAndNickName, and both return through
                // onActivityResult.
                if (account.isGuest()) {
                    //如果当前用户是游客 则跳转到登录界面
                    tag = UMAnalyticsHelper.kTagMyProfileLogin;
                    ActivityLogin.open(this, kReqLogin);
                } else {
                    //如果是登录用户  跳转到修改界面
                    tag = UMAnalyticsHelper.kTagMyProfileMyInfo;
                    ActivityAvatarAndNickName.open(this, kAvatarAndNickName);
                }
                break;
            case R.id.tvFavoutite:
                // 我的收藏
                if (AppInstances.getAccount().isGuest()) {
                    ActivityLogin.open(this, 123);
                } else {
                    tag = UMAnalyticsHelper.kTagMyProfileMyCollection;

                    ActivityMyFavourite.open(this);
                }

                break;
            case R.id.tvFeedback:
                //意见反馈界面
                new FeedbackAgent(this).startFeedbackActivity();

                break;
            case R.id.tvAppRecommend:
                tag = UMAnalyticsHelper.kTagMyProfileAppRecommend;
                //应用推荐界面
                ActivityAppRecomment.open(this);
                break;
            case R.id.vgNavbarRight:
                //设置界面
                tag=UMAnalyticsHelper.kTagMyProfileSetting;
                ActivitySetting.open(this, kSetting);
                break;
        }
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyProfile, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any resultCode, so returning from a cancelled screen also triggers the refresh.
        switch (requestCode) {
            case kReqLogin:
                // After login only the avatar is reloaded here; the name and its colour come from
                // onResume or the login-state callback.
                initAvatar();
                break;
            case kSetting:
                // The login state may differ after settings, so the whole header is chosen again.
                initViewsByLoginStateBy(account.isGuest());
                break;
            case kAvatarAndNickName:
                // After editing, the nickname and avatar are read again from the account.
                String nickName = account.getNickName();
                tvName.setText(nickName);
                initAvatar();
                break;
        }
    }

    @Override
    public void onMemberInfoUpdateFinished(boolean res, String errorMessage) {
        // On failure the task's error message is shown and the header keeps what it already
        // displayed.
        if (res) {
            initLoginedViews();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPictureDownloadFinish(Picture pic, boolean res, String tips) {
        // A failed download leaves the view's current image in place.
        if (res) {
            ivAvatar.setImageBitmap(pic.getBitmap());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the three registrations so the shared avatar, follow list manager and account
        // stop calling into this destroyed page.
        account.getAvatar().unregisterPictureDownloadListener(this);
        _attsManager.unregisterOnListUpdateListener(this);
        account.setOnLoginedStateChangedListener(null);
    }

    /**
     * Empty: follow list updates change nothing on this page.
     */
    @Override
    public void onListUpdate() {

    }

    /**
     * Called by the account when the login state flips; it redraws the header without waiting for
     * onResume.
     */
    @Override
    public void onLoginedStateChanged(boolean isLogined) {
        if (isLogined) {
            initLoginedViews();
        } else {
            initUnLoginedViews();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
