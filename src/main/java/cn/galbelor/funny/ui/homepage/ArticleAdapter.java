/*
 * Adapts a BaseList of ArticleBaseInfo to list rows and picks one of three row layouts from each
 * article's image count. getView inflates a row only when no recycled view is given. It fills in
 * the title and publish time, then loads the pictures the layout has room for, through the picture
 * manager's list-size pictures. The row's tag holds the article for click handlers.
 */
package cn.galbelor.funny.ui.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.data.list.BaseList;
import cn.cydevex.util.TimeUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.picture.Picture;
import cn.galbelor.funny.ui.widget.PictureView;

/**
 * Rows of articles: no picture, one picture, or three pictures when the article has three or
 * more. A row's tag is its ArticleBaseInfo.
 */
public class ArticleAdapter extends BaseAdapter {
    /**
     * These values must stay in 0 to 2, because getViewTypeCount returns 3 and Android requires
     * types below that count.
     */
    private static final int kTypeNoImg = 0;
    private static final int kTypeOneImg = 1;
    private static final int kTypeThreeImg = 2;
    /**
     * Slots for the three-picture layout, filled in order from the article's first three images.
     */
    private static final int[] kPicIDs = {R.id.ivPic_0, R.id.ivPic_1, R.id.ivPic_2};

    private Context _context;
    private BaseList<ArticleBaseInfo> _list;

    public ArticleAdapter(Context context, BaseList<ArticleBaseInfo> list) {
        _context = context;
        _list = list;
    }

    @Override
    public int getCount() {
        return _list.itemCount();
    }

    @Override
    public Object getItem(int position) {
        return _list.itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return _list.itemAt(position)._id;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, 0 images gives kTypeNoImg, 1 or 2 gives kTypeOneImg, and 5 gives
        // kTypeThreeImg. The list must not be null.
        int imgCount = _list.itemAt(position)._imgList.size();
        if (imgCount == 0) {
            return kTypeNoImg;
        }
        return imgCount < 3 ? kTypeOneImg : kTypeThreeImg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleBaseInfo article = _list.itemAt(position);
        int type = getItemViewType(position);
        View view = convertView;
        // A recycled view is reused as is. This works because the ListView only passes back a view
        // of the same item type.
        if (view == null) {
            int layout = type == kTypeNoImg ? R.layout.view_article_item_no_img
                    : type == kTypeOneImg ? R.layout.view_article_item_one_img : R.layout.view_article_item_three_img;
            view = LayoutInflater.from(_context).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvTitle)).setText(article.getTitle());
        ((TextView) view.findViewById(R.id.tvPubTime)).setText(TimeUtil.getDateXCFormat(article.getPublishTime()));
        // No-image rows need nothing more. A one-image row shows only the first image, even when
        // the article has two.
        if (type == kTypeOneImg) {
            setPicture(view, R.id.ivPic1, article, 0);
        } else if (type == kTypeThreeImg) {
            for (int i = 0; i < kPicIDs.length; i++) {
                setPicture(view, kPicIDs[i], article, i);
            }
        }
        // The tag is reset every time, so a recycled row points at its current article and not its
        // earlier one.
        view.setTag(article);
        return view;
    }

    private void setPicture(View row, int viewID, ArticleBaseInfo article, int imgIndex) {
        // Looks the picture up by the image's own ID at the list size. The PictureView crops it to
        // fill the slot.
        Picture picture = AppInstances.getPictureManager().getPicture(Picture.Type.kArticleList,
                article._imgList.get(imgIndex)._id);
        ((PictureView) row.findViewById(viewID)).setData(picture, ImageView.ScaleType.CENTER_CROP, true);
    }
}
