/*
 * Title bar that inflates its layout into itself, looks up its child views and configures them
 * from XML attributes. The attributes set the left text with an optional back icon, an optional
 * message icon, and a right side showing an image, text or nothing. When attributes are present
 * outside the layout editor, it applies the current skin and registers for skin changes, which
 * repaint its backgrounds and the left text color. clear unregisters that listener, and setters
 * change the left text and right image later.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ui.Clearable;
import cn.cydevex.util.AndroidPlatformUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.AppAttriManager;

public class NavigationBar extends LinearLayout implements AppAttriManager.OnChangeSkinModeListener, Clearable {

    private TextView tvLeft;
    private TextView tvRight;
    private ImageView ivBackIcon;
    private ImageView ivRight;
    private View vgLeft;
    private View vgRight;
    private RelativeLayout relativeRoot;
    private ImageView ivRightSecondIcon;

    private View rightTextDivider;

    /**
     * Set only when attributes were given outside the layout editor; clear relies on it.
     */
    private AppAttriManager _appAttriManager;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        commitInit(context, attrs);
    }


    public View getLeftView() {
        return vgLeft;
    }

    public View getRightView() {
        return vgRight;
    }

    private void commitInit(Context context, AttributeSet attrs) {
        // Inflating with this view as the root attaches the layout's views here, so getViews must
        // run after this call.
        LayoutInflater.from(context).inflate(R.layout.view_navigationbar, this);
        getViews();
        // Without attributes, the views keep the layout's defaults and no skin listener is
        // registered.
        if (attrs != null) {
            initViews(context, attrs);
            if (!isInEditMode()) {
                _appAttriManager = AppInstances.getAppAttriManager();
                changeSkinModeTo(_appAttriManager.getCurrentSkinMode());
                _appAttriManager.registerOnChangeSkinModeListener(this);
            }
        }
    }

    private void getViews() {
        vgLeft = findViewById(R.id.vgNavbarLeft);
        vgRight = findViewById(R.id.vgNavbarRight);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tv_nbar_right_text);
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivRight = (ImageView) findViewById(R.id.iv_nbar_right_icon);
        ivRightSecondIcon = (ImageView) findViewById(R.id.ivRightSecondIcon);
        rightTextDivider = findViewById(R.id.rightTextDivider);
        relativeRoot = (RelativeLayout) findViewById(R.id.relativeRoot);
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.navigationBar);
        String left = mTypedArray.getString(R.styleable.navigationBar_nBarLeftText);
        String right = mTypedArray.getString(R.styleable.navigationBar_nBarRightText);
        // -1 marks that no image was given, and initRightView tests for it.
        int iconId = mTypedArray.getResourceId(R.styleable.navigationBar_nBarRightImage, -1);
        boolean isBackVisible = mTypedArray.getBoolean(R.styleable.navigationBar_nBarCanBack, false);
        boolean isIvRightSecondVisible = mTypedArray.getBoolean(R.styleable.navigationBar_nBarShowMessage, false);


        initLeftView(left, isBackVisible);
        initMessageIcon(isIvRightSecondVisible);
        initRightView(iconId, right);

        // Recycled only after all values are read; the typed array must not be used after this.
        mTypedArray.recycle();
    }

    private void initLeftView(String leftLabel, boolean isVisible) {
        tvLeft.setText(leftLabel);
        // With the back icon shown, the label moves 5dp to its right. Without it, the left group
        // stops taking clicks.
        if (isVisible) {
            ivBackIcon.setVisibility(View.VISIBLE);
            int l = AndroidPlatformUtil.dpToPx(5, AppController.instance());
            tvLeft.setPadding(l, 0, 0, 0);
        } else {
            vgLeft.setClickable(false);
        }
    }

    private void initMessageIcon(boolean isVisible) {
        if (isVisible) {
            ivRightSecondIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the label only; the back icon and padding stay as they are.
     */
    public void setLeftTextView(String msg) {
        tvLeft.setText(msg);
    }

    private void initRightView(int iconID, String rightLabel) {
        // The image takes precedence: given both, only the icon shows, and given neither, the
        // right group stops taking clicks. Text alone shows together with its divider.
        if (iconID == -1 && rightLabel == null) {
            vgRight.setClickable(false);
        } else if (iconID == -1) {
            rightTextDivider.setVisibility(VISIBLE);
            tvRight.setVisibility(VISIBLE);
            tvRight.setText(rightLabel);
        } else {
            ivRight.setVisibility(VISIBLE);
            ivRight.setImageResource(iconID);
        }
    }

    /**
     * Shows the icon without hiding any right text or divider that is already visible.
     */
    public void setRightImageView(Drawable drawable) {
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageDrawable(drawable);
    }

    @Override
    public void changeSkinModeTo(AppAttriManager.SkinModeType skinMode) {
        // Any mode other than Night gets the day backgrounds and white left text.
        if (skinMode == AppAttriManager.SkinModeType.Night) {
            relativeRoot.setBackgroundResource(R.drawable.bg_title_bar_night);
            tvLeft.setTextColor(getResources().getColor(R.color.gray_b2));
            vgLeft.setBackgroundResource(R.drawable.title_nbar_click_selector_night);
            vgRight.setBackgroundResource(R.drawable.title_nbar_click_selector_night);
        } else {
            relativeRoot.setBackgroundResource(R.drawable.bg_title_bar);
            tvLeft.setTextColor(getResources().getColor(R.color.white));
            vgLeft.setBackgroundResource(R.drawable.title_nbar_click_selector);
            vgRight.setBackgroundResource(R.drawable.title_nbar_click_selector);
        }
    }


    @Override
    public void clear() {
        // Pairs with the registration in commitInit, so the bar stops receiving skin changes.
        _appAttriManager.unregisterOnChangeSkinModeListener(this);
    }
}
