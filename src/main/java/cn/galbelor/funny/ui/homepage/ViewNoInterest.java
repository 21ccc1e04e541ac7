package cn.galbelor.funny.ui.homepage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.article.DisLikeArticleManager;
import cn.galbelor.funny.background.manager.AppAttriManager;

public class ViewNoInterest extends FrameLayout  implements AppAttriManager.OnChangeSkinModeListener,View.OnClickListener{
    private ImageView ivNoInterestCancel;
    private TextView tvNoInterest;
    private View viewDivideNointerest;
    private int _right;
    private int _bottom;
    /**
     * 0 means no article id has been set yet.
     */
    private long _articleID = 0l;//文章的id

    private DisLikeArticleManager _disLikeArticleManager;
    private Context _context;
    public ViewNoInterest(Context context) {
        super(context);
        _context = context;
        commentInit();
    }

    public ViewNoInterest(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        commentInit();
    }

    private void commentInit(){
        _disLikeArticleManager = AppInstances.getDisLikeArticleManager();
        LayoutInflater.from(_context).inflate(R.layout.view_no_interest,this);
        tvNoInterest = (TextView)findViewById(R.id.tvNoInterest);
        viewDivideNointerest = findViewById(R.id.viewDivideNointerest);
        ivNoInterestCancel = (ImageView)findViewById(R.id.ivNoInterestCancel);
        ivNoInterestCancel.setOnClickListener(this);
        tvNoInterest.setOnClickListener(this);
        // The current skin is applied once when the view is built. Later switches arrive through
        // changeSkinModeTo.
        changeSkinModeTo(AppInstances.getAppAttriManager().getCurrentSkinMode());
    }



    //设置
    public void setArticleID(long id){
        _articleID = id;
    }


    /**
     * The coordinates are only applied in onLayout. invalidate() triggers a redraw, not a layout
     * pass.
     */
    public void setPosition(int right,int bottom){
        _right = right;
        _bottom = bottom;
        invalidate();
    }


    /**
     * Places the single child so its bottom-right corner sits at the point given to setPosition.
     * For example, a 200x80 child at (500, 900) spans 300..500 by 820..900. Views with more than
     * one child are not laid out here.
     */
    @Override
    protected void onLayout(boolean changed,int left,int top,int right,int bottom){
        int count = getChildCount();
        if(count == 0){
            super.onLayout(changed,left, top, right, bottom);
        }else if(count == 1){
            View child = getChildAt(0);//只有一个childView
            int childLeft = _right-child.getMeasuredWidth();
            int childRight =_right;
            int childTop = _bottom-child.getMeasuredHeight();
            int childBottom = _bottom;
            child.layout(childLeft,childTop,childRight,childBottom);
        }
    }

    /**
     * 夜间模式
     * @param targetSkinMode
     */
    @Override
    public void changeSkinModeTo(AppAttriManager.SkinModeType targetSkinMode) {
        Resources res = getResources();
        if(targetSkinMode == AppAttriManager.SkinModeType.Night){
            tvNoInterest.setTextColor(res.getColorStateList(R.color.no_interest_tv_color_selector_night));//设置不感兴趣的文本的颜色
            viewDivideNointerest.setBackgroundResource(R.color.text_color_gray_50);//不感兴趣底下的分割线
        }else{
            tvNoInterest.setTextColor(res.getColorStateList(R.color.no_interest_tv_color_selector));//设置不感兴趣的文本的颜色
            viewDivideNointerest.setBackgroundResource(R.color.gray_b2);//不感兴趣底下的分割线
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvNoInterest:{
                ActivityHomePage.disableNoInterestView();
                /**
                 * 设置为不喜欢这篇文章
                 */
                if(0l != _articleID){
                    _disLikeArticleManager.disLikeArticleBy(_articleID);
                }
            }

            break;
            // Cancel only hides the panel; nothing is recorded.
            case R.id.ivNoInterestCancel:{
                ActivityHomePage.disableNoInterestView();
            }
            default:
                break;
        }
    }
}
