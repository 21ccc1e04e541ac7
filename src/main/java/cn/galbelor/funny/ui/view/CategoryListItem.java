/*
 * A list row showing a category's cover picture and name, coloured for the app's day or night
 * skin. The layout is inflated into the row in the constructor, setAlbum binds a category, getTag
 * returns the bound category, and clear releases the cover picture.
 */
package cn.galbelor.funny.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.Clearable;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.CategoryBaseInfo;
import cn.galbelor.funny.ui.widget.PictureView;

public class CategoryListItem extends LinearLayout implements Clearable{
    private PictureView viewCategoryCover;
    private TextView categoryName;
    private CategoryBaseInfo _category;
    private LinearLayout linearItem;
    private View line_split;

    public CategoryListItem(Context context) {
        super(context);
        init(context);
    }

    /**
     * setSkinMode comes after the view lookups because it styles those views.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_category_list_item, this);
        viewCategoryCover = (PictureView) findViewById(R.id.categoryCover);
        categoryName = (TextView) findViewById(R.id.categoryName);
        linearItem = (LinearLayout) findViewById(R.id.linear_item);
        line_split= findViewById(R.id.line_split);
        setSkinMode();
    }

    public void setAlbum(CategoryBaseInfo category) {
        _category = category;
        // Dereferences category, so it must not be null; the cover is fitted inside the view
        // without cropping.
        viewCategoryCover.setData(category.getCover(),
                ImageView.ScaleType.FIT_CENTER, false);
        categoryName.setText(_category.categoryName);
    }

    @Override
    public Object getTag() {
        return _category;
    }

    @Override
    public void clear() {
        viewCategoryCover.clear();
    }
    /**
     * Reads the current skin once and applies the matching name colour, divider colour and click
     * selector; it has to be called again after the skin changes.
     */
    public void setSkinMode() {
        if (AppInstances.getAppAttriManager().currentSkinIsDayMode()) {
            categoryName.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            line_split.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            linearItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_item_click_selector));
        } else {
            categoryName.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            line_split.setBackgroundColor(getResources().getColor(R.color.divide_line_night));
            linearItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_click_selector_night));
        }
    }

}
