/*
 * Reading-settings panel that lies over the activity's rootView, offering night mode, four font
 * sizes and an entry to the network image settings. It is built hidden; show adds it to rootView
 * and dismiss removes it, and a touch outside the content area also dismisses it. Each choice is
 * written to the shared AppAttriManager and reported as an analytics event through MobclickAgent.
 * The panel listens for skin and image-mode changes to restyle itself and refresh the image-mode
 * label.
 */
package cn.galbelor.funny.ui.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.my.ActivityNetSetting;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 阅读页面的更多
 */
public class ViewArticleMoreActions extends FrameLayout implements View.OnClickListener,
        AppAttriManager.OnChangeSkinModeListener , AppAttriManager.OnChangeImageModeListener{
    private Context _context;
    private AppAttriManager _appAttriManager;

    private LinearLayout linearFonts;
    private View vNightMode;
    /**
     * Index i stands for font mode i+1, from small (1) to huge (4).
     */
    private TextView[] tvFontSize = new TextView[4];
    private View viewContainer;
    private View divide1;
    private View divide2;
    private View divide3;
    private TextView tvNightMode;
    private TextView tvFontMode;
    private TextView tv2G3G;
    private TextView tvImageMode;
    private FrameLayout frameChangeImageMode;
    private FrameLayout rootView;

    public ViewArticleMoreActions(Context context) {
        super(context);
        _context = context;
        commetInit();

    }

    /**
     * The layout is inflated before getViews looks up ids, and the panel ends hidden, which is the
     * state show checks before adding it to rootView.
     */
    private void commetInit(){
        LayoutInflater inflater = LayoutInflater.from(_context);
        inflater.inflate(R.layout.view_article_more_actions , this);
        getData();
        getViews();
        refreshViewFlag();
        registerListeners();
        changeSkinModeTo(_appAttriManager.getCurrentSkinMode());
        setVisibility(GONE);
    }

    private void getData(){
        _appAttriManager = AppInstances.getAppAttriManager();
    }
    private void getViews(){
        vNightMode = findViewById(R.id.vNightMode);
        tvFontSize[0] = (TextView) findViewById(R.id.tvFontSmall);
        tvFontSize[1] = (TextView) findViewById(R.id.tvFontMiddle);
        tvFontSize[2] = (TextView) findViewById(R.id.tvFontBig);
        tvFontSize[3] = (TextView) findViewById(R.id.tvFontHuge);
        viewContainer = findViewById(R.id.viewContainer);
        divide1 = findViewById(R.id.divide1);
        divide2 = findViewById(R.id.divide2);
        divide3 = findViewById(R.id.divide3);
        tvNightMode = (TextView) findViewById(R.id.tvNightMode);
        tvFontMode = (TextView) findViewById(R.id.tvFontMode);
        linearFonts = (LinearLayout) findViewById(R.id.linearFonts);
        frameChangeImageMode = (FrameLayout) findViewById(R.id.frameChangeImageMode);
        tvImageMode = (TextView) findViewById(R.id.tvImageMode);
        tv2G3G = (TextView) findViewById(R.id.tv2G3G);
    }

    /**
     * Syncs the selected states with the stored settings; for example font mode 3 selects
     * tvFontSize[2] only, and a mode outside 1 to 4 leaves no size selected.
     */
    public void refreshViewFlag(){
        AppAttriManager.SkinModeType skinType = _appAttriManager.getCurrentSkinMode();
        int fontMode = _appAttriManager.getCurrentDataFontMode();
        if(skinType == AppAttriManager.SkinModeType.Night){
            vNightMode.setSelected(true);
        }else{
            vNightMode.setSelected(false);
        }
        for(int i=0;i<4;++i){
            if(fontMode==i+1)
                tvFontSize[i].setSelected(true);
            else
                tvFontSize[i].setSelected(false);
        }
        refreshImageModeText();
    }

    private void  refreshImageModeText(){
        int imageMode = _appAttriManager.getCurrentDataImageMode();
        // Modes 1 and 2 get the two data-saving labels; any other value falls through to the
        // best-quality label.
        if (imageMode == 1){
            tvImageMode.setText("极省流量");
        }else if (imageMode == 2){
            tvImageMode.setText("较省流量");
        }else{
            tvImageMode.setText("最佳效果");
        }
    }

    private void registerListeners(){
        for(TextView tv : tvFontSize){
            tv.setOnClickListener(this);
        }
        vNightMode.setOnClickListener(this);
        frameChangeImageMode.setOnClickListener(this);
        _appAttriManager.registerOnChangeSkinModeListener(this);
        _appAttriManager.registerOnChangeImageModeListener(this);
    }

    public void show(Activity activity){
        rootView = (FrameLayout) activity.findViewById(R.id.rootView);
        // The visibility check keeps the panel from being added twice, since addView throws if the
        // child already has a parent.
        if(GONE==getVisibility()) {
            setVisibility(VISIBLE);
            rootView.addView(this);
        }
    }

    public void dismiss(){
        if(getVisibility()==VISIBLE){
            setVisibility(GONE);
            // Removes the panel from the rootView saved by the last show call.
            rootView.removeView(this);
        }
    }

    public boolean isShowing(){
        return getVisibility()==VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are compared with the content's global visible rect, so a press
        // anywhere outside viewContainer closes the panel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取触点坐标
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            // 判断是否点在了内容区域
            viewContainer.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                dismiss();
            }
        }
        // Always returns true, so the overlay takes every touch and nothing underneath receives it
        // while the panel is shown.
        return true;
    }

    @Override
    public void onClick(View v) {
        String value = "";
        switch (v.getId()){
            case R.id.vNightMode:
                // The selected flag is flipped locally, and the state before the click decides
                // whether the off or on tag is reported.
                _appAttriManager.changeSkin();
                if(v.isSelected()){
                    v.setSelected(false);
                    value = UMAnalyticsHelper.kTagArticleDetailNightOff;
                }else{
                    v.setSelected(true);
                    value = UMAnalyticsHelper.kTagArticleDetailNightOn;
                }
                break;
            case R.id.tvFontSmall:
                // The size buttons act as a radio group: all are cleared, the clicked one is
                // selected and its mode number (1 to 4) is stored.
                for(TextView tv : tvFontSize){
                    tv.setSelected(false);
                }
                v.setSelected(true);
                _appAttriManager.changeDataFontMode(1);
                value = UMAnalyticsHelper.kTagArticleDetailFontSmall;
                break;
            case R.id.tvFontMiddle:
                for(TextView tv : tvFontSize){
                    tv.setSelected(false);
                }
                v.setSelected(true);
                _appAttriManager.changeDataFontMode(2);
                value = UMAnalyticsHelper.kTagArticleDetailFontMid;
                break;
            case R.id.tvFontBig:
                for(TextView tv : tvFontSize){
                    tv.setSelected(false);
                }
                v.setSelected(true);
                _appAttriManager.changeDataFontMode(3);
                value = UMAnalyticsHelper.kTagArticleDetailFontBig;
                break;
            case R.id.tvFontHuge:
                for(TextView tv : tvFontSize){
                    tv.setSelected(false);
                }
                v.setSelected(true);
                _appAttriManager.changeDataFontMode(4);
                value = UMAnalyticsHelper.kTagArticleDetailFontBigger;
                break;
            case R.id.frameChangeImageMode:
                // This case sets no tag, so the event below is still sent with value at its
                // initial value.
                ActivityNetSetting.open(_context);
                break;
        }
        // Runs after every handled click, so each choice sends exactly one analytics event.
        reportEventRecommend(value);
    }

    @Override
    public void changeSkinModeTo(AppAttriManager.SkinModeType mode) {
        // Only Night gets the dark colors; every other skin mode takes the day styling in the else
        // branch.
        if(mode == AppAttriManager.SkinModeType.Night){
            frameChangeImageMode.setBackgroundResource(R.drawable.item_btn_click_selector_night);
            tvImageMode.setTextColor(getResources().getColor(R.color.text_color_gray_50));
            viewContainer.setBackgroundColor(getResources().getColor(R.color.bg_33));
            divide1.setBackgroundColor(getResources().getColor(R.color.text_color_gray_50));
            divide2.setBackgroundColor(getResources().getColor(R.color.text_color_gray_50));
            divide3.setBackgroundColor(getResources().getColor(R.color.text_color_gray_50));
            tvNightMode.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            tv2G3G.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            tvFontMode.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            linearFonts.setBackgroundColor(getResources().getColor(R.color.main_blue_night));
            for(TextView tv:tvFontSize) {
                tv.setTextColor(getResources().getColorStateList(R.color.tv_font_size_selector_night));
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bn_font_selector_night));
            }
        }else{
            frameChangeImageMode.setBackgroundResource(R.drawable.common_item_click_selector);
            tvImageMode.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            viewContainer.setBackgroundColor(getResources().getColor(R.color.bg_f8));
            divide1.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            divide2.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            divide3.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            tvNightMode.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            tv2G3G.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            tvFontMode.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            linearFonts.setBackgroundColor(getResources().getColor(R.color.main_blue));
            for(TextView tv:tvFontSize) {
                tv.setTextColor(getResources().getColorStateList(R.color.tv_font_size_selector));
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bn_font_selector));
            }
        }
    }

    /**
     * 友盟统计
     */
    public void reportEventRecommend(String value) {
        // Sends the given tag under the key "tag" with the article-detail event id.
        HashMap<String, String> reportMap = new HashMap<String, String>();
        reportMap.put("tag", value);
        MobclickAgent.onEvent(_context, UMAnalyticsHelper.kEventArticleDetail, reportMap);
    }

    @Override
    public void changeImageMode() {
        // Called by AppAttriManager when the image mode changes, so the label matches the new
        // stored mode.
        refreshImageModeText();
    }
}
