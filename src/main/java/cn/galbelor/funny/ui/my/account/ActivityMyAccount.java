/*
 * Shows the current account's phone number and opens the phone and password change screens.
 * initData takes the Account from AppInstances, initViews writes its number into tvPhoneNumber,
 * and registerListeners sends taps on the back button, the phone row and the password text to
 * onClick. The phone change is started for a result, and a RESULT_OK reply makes onActivityResult
 * run initViews again, which re-reads the number from the held Account object. The password change
 * is started without a request code, so its outcome never comes back here.
 */
package cn.galbelor.funny.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.Account;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;

public class ActivityMyAccount extends ActivityBase implements View.OnClickListener {

    private NavigationBar navBar;
    private TextView tvPhoneNumber;
    private TextView tvModifyPassword;
    private RelativeLayout relaPhoneNumber;

    private Account account;
    /**
     * Must match the value checked in onActivityResult; the phone screen passes RESULT_OK back
     * only for this request.
     */
    private final int REQUEST_CODE_MODIFY_PHONE_NUMBER = 25;

    @Override
    public void onClick(View v) {
        // Stays empty for the back button and any unmatched id, and that empty tag is still
        // reported below.
        String umTag = "";
        switch (v.getId()) {
            case R.id.vgNavbarLeft:
                this.finish();
                break;
            case R.id.relaPhoneNumber:
                umTag = UMAnalyticsHelper.kTagMyAccountPhone;
                ActivityModifyPhoneNumber.open(this, REQUEST_CODE_MODIFY_PHONE_NUMBER);
                break;
            case R.id.tvModifyPassword:
                umTag = UMAnalyticsHelper.kTagMyAccountChangePassword;
                // Started with plain startActivity, so nothing on this screen refreshes when it
                // closes.
                ActivityModifyPassword.open(this);
                break;
            default:
                break;
        }
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyAccount, umTag);
    }

    public static void open(Activity activity) {
        Intent i = new Intent(activity, ActivityMyAccount.class);
        activity.startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from either child screen, so the enter event is counted
        // each time, not just on first open.
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventMyAccount, UMAnalyticsHelper.kTagMyAccountEnter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType skinMode) {

    }

    @Override
    protected boolean initData() {
        // Kept for the life of the activity; initViews reads the phone number from this object
        // each time it runs.
        account = AppInstances.getAccount();
        return true;
    }

    @Override
    protected void getViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        relaPhoneNumber = (RelativeLayout) findViewById(R.id.relaPhoneNumber);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        this.tvModifyPassword = (TextView) findViewById(R.id.tvModifyPassword);
    }

    @Override
    protected void initViews() {
        String phoneNumber = this.account.getPhoneNumber();
        tvPhoneNumber.setText(phoneNumber);
    }

    @Override
    protected void registerListeners() {
        navBar.getLeftView().setOnClickListener(this);
        relaPhoneNumber.setOnClickListener(this);
        tvModifyPassword.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MODIFY_PHONE_NUMBER && resultCode == RESULT_OK) {
            // Calls only initViews to refresh the number text; listeners are already attached and
            // are not registered again.
            this.initViews();
        }
    }
}
