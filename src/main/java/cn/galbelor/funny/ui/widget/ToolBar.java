/*
 * Binds the comment, show-comments, save, share and bullet-curtain buttons of an article toolbar
 * view to one click handler. Each click is mapped to an ActionType and passed to the listener;
 * save and curtain clicks first do their own work. Save toggles the article in the favourites held
 * by FavouriteListManager, disabling the button until the result callback runs and mirroring
 * membership in the button's selected state. The curtain button's selected state mirrors a boolean
 * in SharedPreferences, which is read at construction and again in onResume and flipped on each
 * click.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.FavouriteListManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.model.beans.Article;
import cn.galbelor.funny.ui.homepage.ArticleDetailFragment;
import cn.galbelor.funny.ui.my.account.ActivityLogin;

public class ToolBar implements View.OnClickListener {
    private Context mCtx;
    private Article mArticle;
    private View mRootView;
    private Button mToggleCurtainBtn;
    private Button mSaveArticleBtn;
    private ToolBarActionListener mActionListener;
    /**
     * The fragment that launches login, so its onActivityResult receives the result.
     */
    private Fragment mFragment;
    private FavouriteListManager mFavouriteListManager;

    public interface ToolBarActionListener {
        void actionHappened(ActionType actionType);
    }

    public enum ActionType {
        None,
        Comment,
        ShowComment,
        SaveArticle,
        Share,
        ToggleBulletCurtain
    }

    /**
     * The article must be non-null.
     */
    public ToolBar(
            View toolBarRootView,
            ToolBarActionListener actionListener,
            Article article,
            Fragment targetFragment,
            Fragment currentFragment
    ) {
        // The context comes from the toolbar view and serves both the SharedPreferences reads and
        // the login intent.
        mCtx = toolBarRootView.getContext();
        mFragment = currentFragment;
        mRootView = toolBarRootView;
        mArticle = article;
        mActionListener = actionListener;
        mFavouriteListManager = AppInstances.getFavouriteListManager();
        commonInit();
    }

    private void commonInit() {
        mSaveArticleBtn = (Button) mRootView.findViewById(R.id.saveArticle);
        mToggleCurtainBtn = (Button) mRootView.findViewById(R.id.toggleCurtain);

        mRootView.findViewById(R.id.writeComment).setOnClickListener(this);
        mRootView.findViewById(R.id.showComment).setOnClickListener(this);
        mRootView.findViewById(R.id.saveArticle).setOnClickListener(this);
        mRootView.findViewById(R.id.share).setOnClickListener(this);
        mRootView.findViewById(R.id.toggleCurtain).setOnClickListener(this);

        // When the key has never been written the curtain counts as on.
        SharedPreferences settings = mCtx.getSharedPreferences("BULLET_CURTAINS_FILE", Context.MODE_PRIVATE);
        boolean bulletState = settings.getBoolean("BULLET_CURTAINS_STATE", true);
        mToggleCurtainBtn.setSelected(bulletState);

        // The save button starts selected only when the article is already a favourite; otherwise
        // it keeps its layout state.
        if (mFavouriteListManager.containValue(mArticle.getArticleId())) {
            mSaveArticleBtn.setSelected(true);
        }
    }

    /**
     * Re-reads the stored curtain flag, defaulting to true like commonInit, so the button reflects
     * any change made since.
     */
    public void onResume() {
        SharedPreferences settings = mCtx.getSharedPreferences("BULLET_CURTAINS_FILE", Context.MODE_PRIVATE);
        boolean bulletState = settings.getBoolean("BULLET_CURTAINS_STATE", true);
        mToggleCurtainBtn.setSelected(bulletState);
    }

    @Override
    public void onClick(View v) {

        // Ids not listed leave None, which is still sent to the listener.
        ActionType actionType = ActionType.None;
        switch (v.getId()) {
            case R.id.writeComment:
                actionType = ActionType.Comment;
                break;
            case R.id.showComment:
                actionType = ActionType.ShowComment;
                break;
            case R.id.saveArticle:
                actionType = ActionType.SaveArticle;

                // The local work runs before the listener is told, though a favourite change is
                // reported separately through its own callback.
                saveArticle();
                break;
            case R.id.share:
                actionType = ActionType.Share;
                break;
            case R.id.toggleCurtain:
                actionType = ActionType.ToggleBulletCurtain;

                toggleBulletCurtain();
                break;
            default:
                break;
        }
        if (mActionListener != null) {
            mActionListener.actionHappened(actionType);
        }
    }

    public void saveArticle() {
        // Guests are sent to login instead of saving, with the request code that the host
        // fragment's onActivityResult matches.
        if (AppInstances.getAccount().isGuest()) {
            Intent intent = new Intent(mCtx, ActivityLogin.class);
            mFragment.startActivityForResult(intent, ArticleDetailFragment.SAVE_ARTICLE_ACTION);
            ToastUtil.showLENGTH_SHORT("请先登录！");
            return;
        }

        // Membership decides the direction: a saved article is removed and an unsaved one is
        // added.
        if (mFavouriteListManager.containValue(mArticle.getArticleId())) {
            doRemoveFavouriteTask();
        } else {
            doAddFavouriteTask();
        }
    }

    private void doAddFavouriteTask() {
        // Disabled so repeated taps cannot start a second request before result re-enables it; the
        // button becomes selected only on success.
        mSaveArticleBtn.setEnabled(false);
        mFavouriteListManager.addFavourite(mArticle.convertToDataArticle(), new FavouriteListManager.FavouriteTaskListener() {
            @Override
            public void result(boolean succ, String errMessage) {
                if (succ) {
                    ToastUtil.showLENGTH_SHORT("收藏成功");
                    mSaveArticleBtn.setSelected(true);
                } else {
                    ToastUtil.showLENGTH_SHORT(errMessage);
                }
                // Re-enabled after both success and failure.
                mSaveArticleBtn.setEnabled(true);
            }
        });
    }

    private void doRemoveFavouriteTask() {
        // Mirror of the add path: success clears the selected state, while failure shows
        // errMessage and leaves the state unchanged.
        mSaveArticleBtn.setEnabled(false);
        mFavouriteListManager.removeFavourite(mArticle.convertToDataArticle(), new FavouriteListManager.FavouriteTaskListener() {
            @Override
            public void result(boolean succ, String errMessage) {
                if (succ) {
                    ToastUtil.showLENGTH_SHORT("取消收藏成功");
                    mSaveArticleBtn.setSelected(false);
                } else {
                    ToastUtil.showLENGTH_SHORT(errMessage);
                }
                mSaveArticleBtn.setEnabled(true);
            }
        });
    }

    private void toggleBulletCurtain() {
        SharedPreferences settings = mCtx.getSharedPreferences("BULLET_CURTAINS_FILE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // The default of true matches the other reads; for example, a stored false makes the
        // button selected and stores true.
        boolean bulletState = settings.getBoolean("BULLET_CURTAINS_STATE", true);
        mToggleCurtainBtn.setSelected(!bulletState);

        editor.putBoolean("BULLET_CURTAINS_STATE", !bulletState);
        // commit writes synchronously, so a following onResume or commonInit reads the new value.
        editor.commit();
    }
}
