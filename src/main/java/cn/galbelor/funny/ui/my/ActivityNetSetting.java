/*
 * Lets the user choose one of three image modes. initViews marks the row that matches
 * AppAttriManager's current mode. Tapping a row marks it, stores the matching mode and closes the
 * page. Every click, the back button included, sends one analytics report.
 */
package cn.galbelor.funny.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.ActivityBase;
import cn.galbelor.funny.ui.widget.NavigationBar;

public class ActivityNetSetting extends ActivityBase implements View.OnClickListener {

    private NavigationBar navBar;

    /**
     * The rows take the clicks; the image view paired with each row shows the selection mark
     * through setSelected.
     */
    private RelativeLayout relaBest,relaBetter,relaGood;
    private ImageView ivBest,ivBetter,ivGood;


    /**
     * Holds the stored image mode, which initViews reads and onClick writes.
     */
    private AppAttriManager appAttriManager;

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityNetSetting.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventSetting, UMAnalyticsHelper.kTagSettingWwanEnter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_net_setting;
    }

    @Override
    protected boolean initData() {
        appAttriManager=AppInstances.getAppAttriManager();
        return true;
    }

    @Override
    protected void getViews() {
        //获取页面头部
        navBar = (NavigationBar) findViewById(R.id.navBar);

        ivGood=(ImageView)findViewById(R.id.ivGood);
        ivBetter=(ImageView)findViewById(R.id.ivBetter);
        ivBest=(ImageView)findViewById(R.id.ivBest);

        relaBest=(RelativeLayout)findViewById(R.id.relaBest);
        relaBetter=(RelativeLayout)findViewById(R.id.relaBetter);
        relaGood=(RelativeLayout)findViewById(R.id.relaGood);

    }

    @Override
    protected void initViews() {
        //图片模式: 1 无图, 2 小图, 3 大图
        int type=appAttriManager.getCurrentDataImageMode();
        // Any mode other than 1 or 2 selects the Best row, so an unknown stored value is shown as
        // mode 3.
        if(type==1){
            setCurrentSelected(ivGood);
        }else if(type==2){
            setCurrentSelected(ivBetter);
        }else{
            setCurrentSelected(ivBest);
        }

    }

    @Override
    protected void registerListeners() {
        navBar.getLeftView().setOnClickListener(this);

        relaBest.setOnClickListener(this);
        relaBetter.setOnClickListener(this);
        relaGood.setOnClickListener(this);
    }

    @Override
    protected void changeViewsSkinModeTo(AppAttriManager.SkinModeType mode) {

    }

    @Override
    public void onClick(View v) {
        String tag = "";
        switch (v.getId()){
            // Rows map to modes as Best 3, Better 2, Good 1, the same mapping initViews reads
            // back. The page finishes right after saving, so the new mark is visible only for a
            // moment.
            case R.id.relaBest:
                tag = UMAnalyticsHelper.kTagSettingWwanBigImage;
                setCurrentSelected(ivBest);
                appAttriManager.changeDataImageMode(3);

                finish();
                break;
            case R.id.relaBetter:
                tag = UMAnalyticsHelper.kTagSettingWwanSmallImage;
                setCurrentSelected(ivBetter);
                appAttriManager.changeDataImageMode(2);
                finish();
                break;
            case R.id.relaGood:
                tag = UMAnalyticsHelper.kTagSettingWwanNoImage;
                setCurrentSelected(ivGood);
                appAttriManager.changeDataImageMode(1);
                finish();
                break;
            // Back closes the page without changing the mode and sets no tag.
            case R.id.vgNavbarLeft:
                finish();
                break;
            default:
                break;
        }
        // One report per click, carrying the tag chosen by the row that was tapped.
        UMAnalyticsHelper.reportEvent(this, UMAnalyticsHelper.kEventSetting, tag);
    }

    //设置当前选择
    private void setCurrentSelected(ImageView iv){
        // All three are cleared before one is marked, so exactly one row shows as selected.
        ivGood.setSelected(false);
        ivBetter.setSelected(false);
        ivBest.setSelected(false);
        iv.setSelected(true);
    }
}
