/*
 * Shows an article's hot and new comment lists and keeps the comment counter label, passed in from
 * outside, in step with them. The constructor builds both lists and their adapters, inflates the
 * layout and registers list and skin listeners. initViewWhenUpdateDataBy then adds the load-more
 * footers, attaches the adapters and sets the section titles. Posting, replying and deleting go
 * through the shared CommentTaskManager, which calls back into postFinished, replyFinished and
 * deleteFinished. Those callbacks change the new list and _reviewCount. clear() undoes the
 * listener registrations made at construction and releases the rows.
 */
package cn.galbelor.funny.ui.read;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.data.list.BaseList;
import cn.cydevex.data.list.QueryList;
import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.headfooterlistview.ViewLoadMoreFooter;
import cn.cydevex.ui.widget.list.ListViewInScrollView;
import cn.cydevex.util.LogEx;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.Account;
import cn.galbelor.funny.background.comment.CommentTaskManager;
import cn.galbelor.funny.background.comment.HotCommentList;
import cn.galbelor.funny.background.comment.NewCommentList;
import cn.galbelor.funny.background.data.Comment;
import cn.galbelor.funny.background.data.article.ArticleDetail;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 阅读页面评论部分
 */
public class ViewArticleComment extends LinearLayout implements
        View.OnClickListener, AdapterView.OnItemLongClickListener, CommentTaskManager.OnDeleteFinishedListener,
        CommentTaskManager.OnPostFinishedListener, CommentTaskManager.OnReplyFinishedListener, AppAttriManager.OnChangeSkinModeListener, Clearable {
    private Context _context;
    private long _articleID;
    private TextView _tvArticleNum;
    /**
     * Counter shown in _tvArticleNum: seeded from the detail, raised by each successful post or
     * reply, lowered by each delete, and floored at zero.
     */
    private int _reviewCount;

    private HotCommentList _hotList;
    private NewCommentList _newList;
    private CommentAdapter _hotAdapter;
    private CommentAdapter _newAdapter;
    private CommentTaskManager _commentTaskManager;
    private AppAttriManager _appAttriManager;

    private ListViewInScrollView lvHotComment;
    private ListViewInScrollView lvNewComment;
    /**
     * Set to null by initHotCommentViewBy when the hot list reports nothing more at start.
     */
    private View hotCommentFooter; // 热门评论Footer
    /**
     * Set to null by initNewCommentViewBy when the new list has no more pages, which
     * tryLoadMoreNewComments checks before loading.
     */
    private ViewLoadMoreFooter newCommentFooter;  // 最新评论Footer
    private LinearLayout linearRoot;

    private Button bnMore;
    private View divide1;
    private View divide2;
    private View vHotTitle;
    private View vNewTitle;

    private ViewCommentItem.OnClickReplyListener _replyListener;

    public interface OnCommentListener{
        public void commentBack(Comment comment);
    }

    private OnCommentListener mCommentListener;

    public void setOnCommentListener(OnCommentListener listener){
        mCommentListener = listener;
    }

    public ViewArticleComment(Context context, long articleID, TextView tvArticleNum) {
        super(context);
        _context = context;
        _articleID = articleID;
        _tvArticleNum = tvArticleNum;
        commentInit();
    }

    /**
     * getData must run first, because registerListeners needs both lists and changeSkinModeTo
     * needs _appAttriManager; registerListeners also needs the views from getViews.
     */
    private void commentInit(){
        getData();
        getViews();
        registerListeners();
        changeSkinModeTo(_appAttriManager.getCurrentSkinMode());
    }

    private void getData() {
        _hotList = new HotCommentList(_articleID);
        _newList = new NewCommentList(_articleID);
        _hotAdapter = new CommentAdapter(_hotList);
        _newAdapter = new CommentAdapter(_newList);
        _commentTaskManager = AppInstances.getCommentTaskManager();
        _appAttriManager = AppInstances.getAppAttriManager();
    }

    private void getViews(){
        LayoutInflater inflater = LayoutInflater.from(_context);
        inflater.inflate(R.layout.view_article_comment , this);
        lvHotComment = (ListViewInScrollView) findViewById(R.id.lvHotComment);
        lvNewComment = (ListViewInScrollView) findViewById(R.id.lvNewComment);
        // Inflated with no parent so it can be handed to the hot list as a footer instead of being
        // attached to this layout.
        hotCommentFooter = inflater.inflate(R.layout.view_hot_comment_footer , null);
        bnMore = (Button) hotCommentFooter.findViewById(R.id.bnMore);
        newCommentFooter = new ViewLoadMoreFooter(_context);
        linearRoot = (LinearLayout) findViewById(R.id.linearRoot);
        divide1 = findViewById(R.id.divide1);
        divide2 = findViewById(R.id.divide2);

        vHotTitle = findViewById(R.id.tvHotTitle);
        vNewTitle = findViewById(R.id.tvNewTitle);
    }

    private void registerListeners(){
        bnMore.setOnClickListener(this);
        _hotList.registerOnListUpdateListener(_hotListUpdateListener);
        _newList.registerOnListUpdateListener(_newListUpdateListener);
        // Only the hot list gets a shared query listener; new-list paging passes its own callback
        // in tryLoadMoreNewComments.
        _hotList.registerOnQueryFinishListener(_hotListQueryFinishListener);
        // Long press is wired only on the new list, because onItemLongClick looks the row up in
        // _newList by position.
        lvNewComment.setOnItemLongClickListener(this);
        _appAttriManager.registerOnChangeSkinModeListener(this);
    }

    public void setOnClickReplyListener(ViewCommentItem.OnClickReplyListener listener){
        _replyListener = listener;
    }

    /**
     * Each footer is added before setAdapter on its list, because older ListView versions reject
     * footers added after an adapter is set. Call this once per view, since each call adds the
     * footers again. The count starts at the detail's comment count, or at zero without a detail.
     */
    public void initViewWhenUpdateDataBy(ArticleDetail articleDetail){
        if(articleDetail != null){
            initCommentCountViewBy(articleDetail);
        }
        initHotCommentViewBy(articleDetail);
        initNewCommentViewBy(articleDetail);
        initCommentTitleVisibility();
    }

    private void initCommentCountViewBy(ArticleDetail articleDetail){
        _reviewCount = articleDetail.getNewCommentCount();
        // A zero count leaves the label's visibility untouched; for example a count of 3 makes the
        // label visible and shows "3".
        if(_reviewCount > 0){
            _tvArticleNum.setVisibility(VISIBLE);
            _tvArticleNum.setText(_reviewCount + "");
        }
    }

    private void initHotCommentViewBy(ArticleDetail articleDetail){
        if(_hotList.getInitMore()){
            // The false flag makes the footer row unselectable, so only its More button reacts.
            lvHotComment.addFooterView(hotCommentFooter , null , false);
        }else{
            hotCommentFooter = null;
        }
        lvHotComment.setAdapter(_hotAdapter);
    }

    private void initNewCommentViewBy(ArticleDetail articleDetail){
        if(_newList.hasMore()){
            lvNewComment.addFooterView(newCommentFooter , null , false);
        }else{
            newCommentFooter = null;
        }
        lvNewComment.setAdapter(_newAdapter);
    }

    private void initCommentTitleVisibility(){
        if(_hotList.itemCount()>0){
            vHotTitle.setVisibility(VISIBLE);
            divide1.setVisibility(VISIBLE);
        }else{
            vHotTitle.setVisibility(GONE);
            divide1.setVisibility(GONE);
        }
        initNewCommentTitleVisibility();

    }

    private void initNewCommentTitleVisibility(){
        if(_newList.itemCount()>0){
            vNewTitle.setVisibility(VISIBLE);
            divide2.setVisibility(VISIBLE);
        }else{
            vNewTitle.setVisibility(GONE);
            divide2.setVisibility(GONE);
        }
    }

    public void tryLoadMoreNewComments(){
        // Loads the next page only while a footer exists and is visible, so a list that started
        // with no more pages never queries.
        if (newCommentFooter != null && newCommentFooter.getVisibility() == View.VISIBLE){
            _newList.queryMore(new NewCommentList.OnQueryFinishedListener() {
                @Override
                public void onQueryFinished(boolean res, boolean more, String errorMsg) {
                    // On a successful query that reports no further pages, the footer is hidden
                    // and removed; a failed query keeps it so the next call can retry.
                    if (res && !more && newCommentFooter != null){
                        newCommentFooter.setVisibility(View.GONE);
                        lvNewComment.removeFooterView(newCommentFooter);
                    }
                }
            });
        }
    }

    public void postComment(String commentContent){
        _commentTaskManager.postComment(_articleID, commentContent, this);
    }

    public void replyComment(long sourceCommentID , String commentContent){
        _commentTaskManager.replyComment(_articleID, sourceCommentID, commentContent , this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bnMore:
                // Only bnMore registers this listener, so it is the only id handled.
                _hotList.queryMore();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Comment comment = _newList.itemAt(position);
        Account account = AppInstances.getAccount();
        // Only the comment's own writer may delete it; any other user gets a toast and no dialog.
        if(comment._writerID!=account.getUserId()){
            ToastUtil.showLENGTH_SHORT("无权删除别人评论");
        }else{
            // The anonymous dialog listener can capture only final locals, so the position is
            // copied here.
            final int positionTemp = position;
            SDAlertDlg.showDlg("提示" , "确定要删除这条评论?" ,
                    (Activity) _context, new SDAlertDlg.SDAlertDlgClickListener() {
                        @Override
                        public void onAlertDlgClicked(boolean isConfirm) {
                            if (isConfirm) {
                                // The position goes to the delete task and comes back in
                                // deleteFinished, which removes that row from the new list.
                                _commentTaskManager.deleteComment(comment._id, positionTemp, ViewArticleComment.this);
                            }
                        }
                    });
        }

        // Returning true consumes the long press so no normal item click follows it.
        return true;
    }

    @Override
    public void postFinished(boolean res, String message, Comment comment) {
        if(res){
            LogEx.e("current time : " +  System.currentTimeMillis());
            LogEx.e("comment pt : " + comment._publishTime);
            _newList.insertItem(comment);
            if (mCommentListener != null){
                mCommentListener.commentBack(comment);
            }
            if (_tvArticleNum.getVisibility() == View.GONE){
                _tvArticleNum.setVisibility(VISIBLE);
            }
            // Pre-increment so the label shows the new total, for example 4 becomes "5".
            _tvArticleNum.setText((++_reviewCount) + "");
        }else{
            ToastUtil.showLENGTH_SHORT(message);
        }
    }

    /**
     * A reply counts toward the same total as a post, shows the counter label in the same way, and
     * goes into the new list.
     */
    @Override
    public void replyFinished(boolean res, String message, Comment comment) {
        if(res){
            _newList.insertItem(comment);
            if (_tvArticleNum.getVisibility() == View.GONE){
                _tvArticleNum.setVisibility(VISIBLE);
            }
            _tvArticleNum.setText((++_reviewCount) + "");
            if (mCommentListener != null){
                mCommentListener.commentBack(comment);
            }
        }else{
            ToastUtil.showLENGTH_SHORT(message);
        }
    }

    @Override
    public void deleteFinished(boolean res, int position, String message) {
        if(res){
            _newList.deleteComment(position);
            // Decrement, then floor: a count of 1 drops to 0 and hides the label, and a count
            // already at 0 would go to -1 and is reset to 0.
            if(--_reviewCount<=0){
                _reviewCount = 0;
                _tvArticleNum.setVisibility(View.GONE);
            }else
                _tvArticleNum.setText(_reviewCount + "");
        }else{
            ToastUtil.showLENGTH_SHORT(message);
        }
    }

    /**
     * Refreshes the new-comment rows and re-checks the title, so the section title shows once the
     * list holds a comment and hides when it is empty.
     */
    private BaseList.OnListUpdateListener _newListUpdateListener = new BaseList.OnListUpdateListener() {
        @Override
        public void onListUpdate() {
            _newAdapter.notifyDataSetChanged();
            initNewCommentTitleVisibility();
        }
    };

    /**
     * Only the rows are refreshed; the hot title's visibility is set once, in
     * initCommentTitleVisibility.
     */
    private BaseList.OnListUpdateListener _hotListUpdateListener = new BaseList.OnListUpdateListener() {
        @Override
        public void onListUpdate() {
            _hotAdapter.notifyDataSetChanged();
        }
    };
    /**
     * After a More query succeeds and the hot list has nothing further, the footer is hidden and
     * removed; a failure shows the error as a toast.
     */
    private QueryList.OnQueryFinishListener _hotListQueryFinishListener = new QueryList.OnQueryFinishListener() {
        @Override
        public void onQueryFinish(boolean res, boolean queryMore, String errorMsg) {
            if(res){
                if(!_hotList.hasMore()){
                    hotCommentFooter.setVisibility(View.GONE);
                    lvHotComment.removeFooterView(hotCommentFooter);
                }
            }else{
                ToastUtil.showLENGTH_SHORT(errorMsg);
            }
        }
    };

    /**
     * Rows are read straight from the backing list in getView, so getItem and getItemId return
     * fixed values.
     */
    private class CommentAdapter extends BaseAdapter{
        private BaseList<Comment> _list;
        /**
         * Holds every row this adapter has created so clear can release them; reused rows are not
         * added again.
         */
        private ArrayList<ViewCommentItem> _views = new ArrayList<ViewCommentItem>();

        public CommentAdapter(BaseList<Comment> list) {
            _list = list;
        }

        @Override
        public int getCount() {
            return _list.itemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewCommentItem view;
            // A recycled row is reused and only given new data, so each list creates only as many
            // rows as it has on screen at once.
            if(convertView != null){
                view = (ViewCommentItem) convertView;
            }else {
                view = new ViewCommentItem(_context, _replyListener);
                _views.add(view);
            }
            view.setData(_list.itemAt(position));
            return view;
        }

        public void clear(){
            for(ViewCommentItem view : _views){
                view.clear();
            }
            _views.clear();
        }
    }

    @Override
    public void changeSkinModeTo(AppAttriManager.SkinModeType mode) {
    }

    /**
     * Detaches this view from the hot and new comment lists and the skin manager so they no longer
     * call back into it, and clears the rows of both lists.
     */
    @Override
    public void clear() {
        // Removes the listeners added in registerListeners so the lists and the skin manager stop
        // calling into this view.
        _hotList.unregisterOnListUpdateListener(_hotListUpdateListener);
        _hotList.unregisterOnQueryFinishedListener(_hotListQueryFinishListener);
        _newList.unregisterOnListUpdateListener(_newListUpdateListener);
        _appAttriManager.unregisterOnChangeSkinModeListener(this);
        _hotAdapter.clear();
        _newAdapter.clear();
    }
}
