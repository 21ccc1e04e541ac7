/*
 * Binds an article's like and dislike views and lets each instance send at most one accepted up or
 * down vote. The constructor finds the count labels and icons and registers itself as click
 * listener on the two containers and two labels. onClick asks hasAction whether a vote is already
 * recorded, then toggleAction dispatches to upArticle or downArticle, which queue a network
 * request. On success the callback bumps the article's count, records the action and marks the
 * matching views selected; on failure it only toasts the error. mActionType is the shared state
 * that blocks later votes.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.model.beans.Article;
import cn.galbelor.funny.model.net.DownArticleRequest;
import cn.galbelor.funny.model.net.JsonPostRequest;
import cn.galbelor.funny.model.net.NetService;
import cn.galbelor.funny.model.net.UpArticleRequest;
import cn.galbelor.funny.model.net.XCError;

import org.json.JSONObject;

public class UpDownArticle implements View.OnClickListener {

    public enum ActionType {
        None, Up, Down
    }

    private TextView mUpArticleTv;
    private TextView mDownArticleTv;
    private ImageView mUpArticleIv;
    private ImageView mDownAricleIv;

    private Context mCtx;
    private Article mArticle;

    /**
     * Starts as None and changes only through setActionType, which both success callbacks call.
     * Any other value makes every later click show a toast instead of sending a request.
     */
    private ActionType mActionType = ActionType.None;

    public UpDownArticle(View v, Article article) {
        mCtx = v.getContext();
        mArticle = article;
        // Clicks arrive from the containers and labels only; the icons are looked up just to
        // toggle their selected state.
        v.findViewById(R.id.linear_dislike).setOnClickListener(this);
        v.findViewById(R.id.linear_like).setOnClickListener(this);
        mUpArticleTv = (TextView) v.findViewById(R.id.upArticleTv);
        mDownArticleTv = (TextView) v.findViewById(R.id.downArticleTv);
        mUpArticleTv.setOnClickListener(this);
        mDownArticleTv.setOnClickListener(this);
        mUpArticleIv = (ImageView) v.findViewById(R.id.upArticleIv);
        mDownAricleIv = (ImageView) v.findViewById(R.id.downArticleIv);
    }

    public void setUpText(int upCount) {
        // Concatenating with an empty string turns the count into text, because setText with a
        // bare int would treat it as a resource id.
        mUpArticleTv.setText("" + upCount);
    }

    public void setDownText(int downCount) {
        mDownArticleTv.setText("" + downCount);
    }

    public void setActionType(ActionType actionType) {
        this.mActionType = actionType;
    }

    @Override
    public void onClick(View v) {
        // A vote proceeds only when none is recorded. Otherwise hasAction has already shown the
        // toast and reselected the views.
        if (!hasAction()) {
            // Defaults to Up, so a click from any view id not listed below counts as an up vote.
            ActionType actionType = ActionType.Up;
            switch (v.getId()) {
                case R.id.linear_like:
                    actionType = ActionType.Up;
                    break;
                case R.id.upArticleTv:
                case R.id.upArticleIv:
                    actionType = ActionType.Up;
                    break;
                case R.id.linear_dislike:
                    actionType = ActionType.Down;
                    break;
                case R.id.downArticleTv:
                case R.id.downArticleIv:
                    actionType = ActionType.Down;
                    break;
            }
            toggleAction(actionType);
        }

    }

    private void toggleAction(ActionType actionType) {
        if (actionType == ActionType.Up) {
            upArticle();
        } else if (actionType == ActionType.Down) {
            downArticle();
        }
    }

    private void upArticle() {
        UpArticleRequest req = new UpArticleRequest(UpArticleRequest.createParams(mArticle.getArticleId()),
                new JsonPostRequest.PostSuccessListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The new count is computed locally from the cached article rather than
                        // read from the response. For example, 7 becomes 8 and the label shows 8.
                        mArticle.setUpCount(mArticle.getUpCount() + 1);
                        // The action is recorded only after the server accepts it, so a failed
                        // request leaves the state None and the user can click again.
                        setActionType(ActionType.Up);
                        setUpText(mArticle.getUpCount());

                        mUpArticleIv.setSelected(true);
                        mUpArticleTv.setSelected(true);

                    }
                },
                new JsonPostRequest.PostErrorListener() {
                    @Override
                    public void onErrorResponse(XCError error) {
                        // Failure changes no state; only the error message is shown.
                        ToastUtil.showLENGTH_SHORT(error.getMessage());
                    }
                });
        // Queued on the shared NetService instance; the listeners above run when the request
        // completes.
        NetService.getInstance(mCtx).addToRequestQueue(req);
    }

    /**
     * Mirrors upArticle with the down request, down count and down views.
     */
    private void downArticle() {
        DownArticleRequest req = new DownArticleRequest(DownArticleRequest.createParams(mArticle.getArticleId()),
                new JsonPostRequest.PostSuccessListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mArticle.setDownCount(mArticle.getDownCount() + 1);
                        setActionType(ActionType.Down);
                        setDownText(mArticle.getDownCount());

                        mDownAricleIv.setSelected(true);
                        mDownArticleTv.setSelected(true);

                    }
                },
                new JsonPostRequest.PostErrorListener() {
                    @Override
                    public void onErrorResponse(XCError error) {
                        ToastUtil.showLENGTH_SHORT(error.getMessage());
                    }
                });
        NetService.getInstance(mCtx).addToRequestQueue(req);
    }

    /**
     * Returns true when a vote is recorded. It also toasts and reselects that vote's views, so a
     * view rebound through setActionType(Up) shows as selected after the next click.
     */
    private boolean hasAction() {
        boolean hasAction = false;
        if (mActionType == ActionType.Up) {
            ToastUtil.showLENGTH_SHORT("您已经顶过");
            mUpArticleIv.setSelected(true);
            mUpArticleTv.setSelected(true);
            hasAction = true;
        } else if (mActionType == ActionType.Down) {
            ToastUtil.showLENGTH_SHORT("您已经踩过");
            mDownAricleIv.setSelected(true);
            mDownArticleTv.setSelected(true);
            hasAction = true;
        }
        return hasAction;
    }

}
