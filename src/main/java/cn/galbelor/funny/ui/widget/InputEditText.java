/*
 * Styles a single-line text field at construction: the text, hint and background follow the
 * current skin, and the text size and padding come from dimension resources.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;

public class InputEditText extends EditText {

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // Night styling applies only outside the layout editor and when the skin is not day mode,
        // so the editor always shows the day styling.
        if (!isInEditMode() && !AppInstances.getAppAttriManager().currentSkinIsDayMode()) {
            setTextColor(getResources().getColor(R.color.gray_b2));
            setHintTextColor(getResources().getColor(R.color.text_color_gray_50));
            setBackgroundResource(R.drawable.et_bg_blue_selector_night);
        } else {
            setTextColor(getResources().getColor(R.color.text_color_gray_22));
            setHintTextColor(getResources().getColor(R.color.gray_b2));
            setBackgroundResource(R.drawable.et_bg_blue_selector);
        }

        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16));

        int l = getResources().getDimensionPixelSize(R.dimen.divide_space_10);
        // No top padding, together with bottom gravity, keeps the text at the field's lower edge,
        // just above the bottom padding.
        setPadding(l, 0, l, l);
        setGravity(Gravity.BOTTOM);
    }

}
