/*
 * Binds one Comment to a row inflated from view_comment_item. setData fills avatar, name, time,
 * like count and text, and marks the like view selected when LikeManager already holds the
 * comment's id. onClick reads the comment stored by setData, so setData must run before any tap. A
 * like tap adds the id to LikeManager and raises the count on the Comment object itself, so a
 * later setData with the same object shows the new count. A reply tap hands the comment to the
 * listener given at construction.
 */
package cn.galbelor.funny.ui.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.Clearable;
import cn.cydevex.util.TimeUtil;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.Comment;
import cn.galbelor.funny.background.manager.LikeManager;
import cn.galbelor.funny.background.picture.Picture;
import cn.galbelor.funny.ui.widget.PictureView;

/**
 * One comment row: the writer, the time, the likes, a reply button and the text, with the comment
 * it answers when it is a reply. A like is kept on this device by LikeManager, once per comment.
 */
public class ViewCommentItem extends LinearLayout implements View.OnClickListener, Clearable {

    /**
     * Receives the comment whose reply button was tapped.
     */
    public interface OnClickReplyListener {
        void onClickReplyButton(Comment sourceComment);
    }

    private PictureView userAvatar;
    private TextView tvUserName;
    private TextView tvCommentTime;
    private View vLike;
    private TextView tvLikeCount;
    private View bnReply;
    private TextView tvComment;

    private Comment _comment;
    private OnClickReplyListener _replyListener;
    /**
     * Held from construction; it decides both the selected state at bind time and whether a like
     * tap still counts.
     */
    private LikeManager _likeManager;

    public ViewCommentItem(Context context, OnClickReplyListener replyListener) {
        super(context);
        _replyListener = replyListener;
        _likeManager = AppInstances.getLikeManager();
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_comment_item, this);
        userAvatar = (PictureView) findViewById(R.id.userAvatar);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvCommentTime = (TextView) findViewById(R.id.tvCommentTime);
        vLike = findViewById(R.id.vLike);
        tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);
        bnReply = findViewById(R.id.bnReply);
        tvComment = (TextView) findViewById(R.id.tvComment);
        vLike.setOnClickListener(this);
        bnReply.setOnClickListener(this);
    }

    public void setData(Comment comment) {
        _comment = comment;
        Picture avatar = AppInstances.getPictureManager().getPicture(Picture.Type.kAvatar, comment._writerAvatar);
        userAvatar.setData(avatar, ImageView.ScaleType.CENTER_CROP, true);
        tvUserName.setText(comment._writerName);
        // _publishTime is scaled by 1000, from seconds to milliseconds, before formatting;
        // 1765900000 becomes 1765900000000.
        tvCommentTime.setText(TimeUtil.getDateXCFormat(comment._publishTime * 1000));
        tvLikeCount.setText(String.valueOf(comment._likeCount));
        // Set both ways on each bind, so a row bound again to another comment does not keep the
        // previous like state.
        vLike.setSelected(_likeManager.containID(comment._id));
        // A nonzero _sourceID marks a reply, and the answered comment follows after " //@", e.g.
        // "ok //@writer:text".
        if (comment._sourceID != 0) {
            tvComment.setText(comment._content + " //@" + comment._sourceWriterName + ":" + comment._sourceContent);
        } else {
            tvComment.setText(comment._content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vLike:
                // A like counts once per comment: taps on an already liked comment do nothing, and
                // there is no unlike.
                if (!_likeManager.containID(_comment._id)) {
                    _likeManager.addID(_comment._id);
                    // The count is raised on the Comment object itself, so it survives a rebind of
                    // the same object.
                    _comment._likeCount++;
                    tvLikeCount.setText(String.valueOf(_comment._likeCount));
                    vLike.setSelected(true);
                }
                break;
            case R.id.bnReply:
                _replyListener.onClickReplyButton(_comment);
                break;
            default:
                break;
        }
    }

    @Override
    public void clear() {
        userAvatar.clear();
    }
}
