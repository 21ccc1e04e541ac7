/*
 * Shows comments as bullets that slide right to left across a parent frame, in three rows. A build
 * turns each comment not yet built into a TextView and deals it to the rows in turn. It then asks
 * the server for comments newer than the last one in the list, and a response with items appends
 * the new ones and builds again, which asks again. Each row plays its list through a handler
 * chain: a posted run adds the next bullet, starts its slide and posts the next run after a delay
 * based on the bullet's width. onActivate starts the chains, and a stored switch decides whether
 * the rows play.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.LogEx;
import cn.galbelor.funny.R;
import cn.galbelor.funny.model.beans.Comment;
import cn.galbelor.funny.model.net.BulletCurtainsRequest;
import cn.galbelor.funny.model.net.JsonPostRequest;
import cn.galbelor.funny.model.net.NetService;
import cn.galbelor.funny.model.net.XCError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 构造函数 传递参数
// 构建第一波的bullet curtain
// 界面onActivte时候开启第一波  onPause时候关闭
public class BulletCurtains {

    private static final int sBulletFontSize = 14;// 弹幕 的字体大小(dp)
    private static final int sBulletBaseTopMargin = 140;// 弹幕 离父视图顶部的基本位置(dp)
    private static final int sBulletTxtVerticalSpace = 15;// 弹幕 字体之间的垂直间距(dp)
    /**
     * The time a bullet takes to slide across; delayTime paces each row with it.
     */
    private static final int sAnimationDuration = 4000;

    /**
     * The constructor replaces this with the caller's list. It grows as comments are inserted or
     * fetched, and the comment time of its last element is the cursor sent with each fetch.
     */
    private ArrayList<Comment> mBulletCurtains = new ArrayList<Comment>(); // 弹幕 评论队列 总的队列
    /**
     * Rows 0 to 2 map to the three row lists. mLastLine wraps to 0 when it reaches this count.
     */
    private int mBulletCurtainsLine = 3;  // 弹幕 行数
    /**
     * Each row's bullets, in build order. An entry plays once, when its row's index reaches it,
     * and no entry is ever removed.
     */
    private ArrayList<BulletProxy> firstLineViews = new ArrayList<BulletProxy>();
    private ArrayList<BulletProxy> secondLineViews = new ArrayList<BulletProxy>();
    private ArrayList<BulletProxy> thirdLineViews = new ArrayList<BulletProxy>();
    /**
     * Per-row delay computed from the last bullet played. The next run is posted with this delay,
     * and when that run fires, the same value becomes its bullet's start offset before it is
     * replaced.
     */
    private long mFirstLinePrevDelay = 0;
    private long mSecondLinePrevDelay = 0;
    private long mThirdLinePrevDelay = 0;
    /**
     * Index of the next bullet to play in each row. Nothing resets these, so a restarted row
     * carries on from where it stopped instead of replaying.
     */
    private int mPrevFirstLineBulletProxyIdx = 0;
    private int mPrevSecondLineBulletProxyIdx = 0;
    private int mPrevThirdLineBulletProxyIdx = 0;

    /**
     * Index of the first comment not yet turned into a bullet, so each build handles only the
     * comments appended since the last build.
     */
    private int mBulletPointerIdx;
    private FrameLayout mParentView;
    private Context mCtx;
    private long mArticleId;
    private int mLastLine;  // 下一条评论所在的行数
    /** Runs the rows' chains; onActivate drops the pending runs of an earlier start. */
    private Handler mHandler = new Handler();

    /**
     * Only requestBulletCurtains reads this: while it is false, a build sends no fetch. The row
     * chains do not check it.
     */
    private boolean isActivated;

    /**
     * Whether the rows play: onActivate sets it from the stored switch, and a row checks it before
     * each bullet, so switching off stops the rows and switching on starts them again.
     */
    private boolean mRowsPlaying;

    /**
     * Building here creates the bullets and sends the first fetch, but no row plays until
     * onActivate runs.
     */
    public BulletCurtains(FrameLayout parentView, ArrayList<Comment> bulletCurtains, long articleid) {

        mParentView = parentView;
        mCtx = parentView.getContext();
        mBulletCurtains = bulletCurtains;
        mArticleId = articleid;
        isActivated = true;
        buildBulletCurtains();
    }

    /**
     * Deals comments to the rows round robin: with three rows, comments 0, 1, 2 and 3 go to rows
     * 0, 1, 2 and 0.
     */
    private void buildBulletCurtains() {
        // Resumes at mBulletPointerIdx, which holds the index after the last comment built.
        for (int i = mBulletPointerIdx; i < mBulletCurtains.size(); i++) {
            if (mLastLine >= mBulletCurtainsLine) {
                mLastLine = 0;  // 一满行就重新来过
            }
            String comment = mBulletCurtains.get(i).getContent();
            // Estimated width is one font-size square per character, so 10 characters at density 3
            // give 10 x 42 = 420px.
            int bulletWidth = getBulletWidth(comment);
            TextView bulletTv = new TextView(mCtx);
            bulletTv.setText(comment);
            bulletTv.setTextSize(sBulletFontSize);
            bulletTv.setTextColor(Color.parseColor("#FFFFFF"));

            bulletTv.setBackgroundResource(R.drawable.bullet_curtain_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Row offset is 140dp plus 29dp (14dp of text and a 15dp gap) per row. At density 3,
            // row 2 gives 420 + 2 x 42 + 2 x 45 = 594px.
            int pxTopMargin = AndroidPlatformUtil.dpToPx(sBulletBaseTopMargin, mParentView.getContext()) +
                    mLastLine * AndroidPlatformUtil.dpToPx(sBulletFontSize, mCtx) + mLastLine * AndroidPlatformUtil.dpToPx(sBulletTxtVerticalSpace, mCtx);
            // Laid out at the parent's top left, so the slide's offsets alone place it on its row.

            bulletTv.setLayoutParams(params);

            // 将 弹幕 和 它的width分别 缓存起来 直接复用
            if (mLastLine == 0) {
                firstLineViews.add(new BulletProxy(bulletTv, pxTopMargin, bulletWidth));
            } else if (mLastLine == 1) {
                secondLineViews.add(new BulletProxy(bulletTv, pxTopMargin, bulletWidth));
            } else if (mLastLine == 2) {
                thirdLineViews.add(new BulletProxy(bulletTv, pxTopMargin, bulletWidth));
            }
            mLastLine++;
            // Advanced for each comment, so a later build, run after an insert or a fetch, starts
            // past the comments already dealt.
            mBulletPointerIdx = i + 1;
        }
        // Every build ends with a fetch, so a fetch that returns items leads to the next fetch.
        requestBulletCurtains();
    }

    /**
     * A comment already in the list (by equals) is ignored. Otherwise it goes last, so its comment
     * time becomes the cursor for the next fetch, and the rows start again to play it.
     */
    public void insertComment(Comment comment) {  // 用于外界插入评论
        if (!mBulletCurtains.contains(comment)) {
            mBulletCurtains.add(comment);
            buildBulletCurtains();
            // Calls onActivate instead of starting a single row, because a row whose index has
            // reached the end of its list has no run pending that could pick up the new bullet.
            onActivate();
        }
    }

    private int getBulletWidth(String comment) {
        return comment.length() * AndroidPlatformUtil.dpToPx(sBulletFontSize, mCtx);
    }

    private int getBulletHeight() {
        return AndroidPlatformUtil.dpToPx(19, mCtx);
    }

    public void onActivate() {
        isActivated = true;
        // A missing key counts as true, so the rows play unless the switch was stored as off.
        boolean bulletState = mCtx.getSharedPreferences("BULLET_CURTAINS_FILE", Context.MODE_PRIVATE).getBoolean("BULLET_CURTAINS_STATE", true);
        mRowsPlaying = bulletState;
        // The rows start afresh, so a chain still waiting from an earlier start does not run
        // beside the new one.
        mHandler.removeCallbacksAndMessages(null);
        // When the switch is off, no chain starts, and the cancel above leaves none running.
        if (bulletState) {
            firstLineAnimation();
            secondLineAnimation();
            thirdLineAnimation();
        }

    }

    public void onResume() {
        isActivated = true;
        // onActivate starts every row chain again, in place of the chains still waiting.
        onActivate();
        LogEx.e("bullet size:" + mBulletCurtains.size());
    }

    /**
     * Only stops further fetches. Runs already posted keep playing bullets, because they check
     * mRowsPlaying, which this leaves unchanged.
     */
    public void onPause() {
        isActivated = false;
    }

    public void onDestroy() {
        isActivated = false;
    }


    /**
     * Plays row 0. If a bullet is left, it posts a run after the current delay. The run adds the
     * bullet to the parent, starts its slide, computes the next delay and calls this method again.
     * Because onActivate cancels pending runs before it starts the chains, at most one run per row
     * waits at a time.
     */
    private void firstLineAnimation() {
        if (mPrevFirstLineBulletProxyIdx < (firstLineViews.size())) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked at run time, because the rows may have been switched off since the
                    // post.
                    if (mRowsPlaying && mPrevFirstLineBulletProxyIdx < firstLineViews.size()) {
                        final BulletProxy bulletProxy = firstLineViews.get(mPrevFirstLineBulletProxyIdx);
                        mParentView.addView(bulletProxy.getBulletTv());

                        // Slides along x from the screen's right edge to one bullet width past the
                        // left edge, at the row's fixed y. For a 420px bullet on a 1080px screen,
                        // x goes from 1080 to -420.
                        final TranslateAnimation translateAnimation =
                                new TranslateAnimation(
                                        AndroidPlatformUtil.getDeviceScreenWidth(mCtx),
                                        -bulletProxy.getBulletWidth(),
                                        bulletProxy.getTopMargin(), bulletProxy.getTopMargin());
                        translateAnimation.setStartOffset(mFirstLinePrevDelay);
                        translateAnimation.setDuration(sAnimationDuration);
                        // Fill-after keeps the bullet at its end point until the end listener
                        // removes it from the parent.
                        translateAnimation.setFillAfter(true);
                        // Linear, so each bullet moves at a steady (screen width + bullet width) /
                        // 4000 pixels per ms.
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 移除弹幕视图
                                mParentView.removeView(bulletProxy.getBulletTv());
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bulletProxy.getBulletTv().startAnimation(translateAnimation);
                        // Computed after this slide has started, so it sets the wait for the next
                        // bullet, while this bullet used the value left by the one before it.
                        mFirstLinePrevDelay = delayTime(bulletProxy.getBulletWidth());
                        mPrevFirstLineBulletProxyIdx++;
                        firstLineAnimation();
                    }
                }
            }, mFirstLinePrevDelay);
        }
    }

    /**
     * Same chain as firstLineAnimation, on row 1's list, index and delay.
     */
    private void secondLineAnimation() {
        if (mPrevSecondLineBulletProxyIdx < secondLineViews.size()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRowsPlaying && mPrevSecondLineBulletProxyIdx < secondLineViews.size()) {
                        final BulletProxy bulletProxy = secondLineViews.get(mPrevSecondLineBulletProxyIdx);
                        mParentView.addView(bulletProxy.getBulletTv());

                        final TranslateAnimation translateAnimation =
                                new TranslateAnimation(
                                        AndroidPlatformUtil.getDeviceScreenWidth(mCtx),
                                        -bulletProxy.getBulletWidth(),
                                        bulletProxy.getTopMargin(), bulletProxy.getTopMargin());
                        translateAnimation.setStartOffset(mSecondLinePrevDelay);
                        translateAnimation.setDuration(sAnimationDuration);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 移除弹幕视图
                                mParentView.removeView(bulletProxy.getBulletTv());
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bulletProxy.getBulletTv().startAnimation(translateAnimation);
                        mSecondLinePrevDelay = delayTime(bulletProxy.getBulletWidth());
                        mPrevSecondLineBulletProxyIdx++;
                        secondLineAnimation();
                    }
                }
            }, mSecondLinePrevDelay);
        }
    }

    /**
     * Same chain as firstLineAnimation, on row 2's list, index and delay.
     */
    private void thirdLineAnimation() {
        if (mPrevThirdLineBulletProxyIdx < thirdLineViews.size()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRowsPlaying && mPrevThirdLineBulletProxyIdx < thirdLineViews.size()) {
                        final BulletProxy bulletProxy = thirdLineViews.get(mPrevThirdLineBulletProxyIdx);
                        mParentView.addView(bulletProxy.getBulletTv());

                        final TranslateAnimation translateAnimation =
                                new TranslateAnimation(
                                        AndroidPlatformUtil.getDeviceScreenWidth(mCtx),
                                        -bulletProxy.getBulletWidth(),
                                        bulletProxy.getTopMargin(), bulletProxy.getTopMargin());
                        translateAnimation.setStartOffset(mThirdLinePrevDelay);
                        translateAnimation.setDuration(sAnimationDuration);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 移除弹幕视图
                                mParentView.removeView(bulletProxy.getBulletTv());
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bulletProxy.getBulletTv().startAnimation(translateAnimation);
                        mThirdLinePrevDelay = delayTime(bulletProxy.getBulletWidth());
                        mPrevThirdLineBulletProxyIdx++;
                        thirdLineAnimation();
                    }
                }
            }, mThirdLinePrevDelay);
        }
    }

    /**
     * The time the slide takes to cover the screen's width per pixel, times the bullet's width,
     * plus 100 ms. On a 1080px screen a 280px bullet gives 4000 × 280 / 1080 + 100 = 1137 ms.
     */
    private long delayTime(int bulletWidth) {
        // Integer arithmetic, so the quotient is truncated before the 100 ms is added.
        return sAnimationDuration * bulletWidth / AndroidPlatformUtil.getDeviceScreenWidth(mCtx) + 100;
    }

    private void requestBulletCurtains() {
        // With an empty list there is no cursor, so nothing is fetched until at least one comment
        // exists.
        if (mBulletCurtains.size() > 0 && isActivated) {
            // The comment time of the last element, in append order, is sent along with the
            // article id.
            long lastTime = mBulletCurtains.get(mBulletCurtains.size() - 1).getCommentTime();
            BulletCurtainsRequest request = new BulletCurtainsRequest(
                    BulletCurtainsRequest.createParams(mArticleId, lastTime),
                    new JsonPostRequest.PostSuccessListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray jsonArray = null;
                            try {
                                // A missing or malformed "list" leaves jsonArray null, and the
                                // response is then ignored.
                                jsonArray = response.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Type listType = new TypeToken<List<Comment>>() {
                            }.getType();
                            if (jsonArray != null) {
                                List<Comment> list = new Gson().fromJson(jsonArray.toString(), listType);
                                if (list != null) {
                                    for (Comment curComment : list) {
                                        // Comments already present (by equals) are skipped, so a
                                        // comment fetched again is not shown twice.
                                        if (!mBulletCurtains.contains(curComment)) {
                                            mBulletCurtains.add(curComment);
                                        }
                                    }
                                    // 获取最新的消息之后立即将这些消息绘制到界面上
                                    if (list.size() > 0) {
                                        // The test is on the fetched count, not the count added,
                                        // so a response holding only known comments still builds
                                        // and fetches again.
                                        buildBulletCurtains();
                                    }
                                }
                            }
                        }
                    }, new JsonPostRequest.PostErrorListener() {
                // Failures are dropped, which ends the fetch chain until the next build.
                @Override
                public void onErrorResponse(XCError error) {

                }
            }
            );
            NetService.getInstance(mCtx).addToRequestQueue(request);
        }
    }

    /**
     * One prepared bullet: its view, the y offset its slide runs at, and its estimated width,
     * which sets both the slide's end point and the next row delay.
     */
    private class BulletProxy {
        private TextView bulletTv;
        private int topMargin;
        private int bulletWidth;

        public BulletProxy(TextView bulletTv, int topMargin, int bulletWidth) {
            this.bulletTv = bulletTv;
            this.topMargin = topMargin;
            this.bulletWidth = bulletWidth;
        }

        public TextView getBulletTv() {
            return bulletTv;
        }

        public void setBulletTv(TextView bulletTv) {
            this.bulletTv = bulletTv;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        public int getBulletWidth() {
            return bulletWidth;
        }

        public void setBulletWidth(int bulletWidth) {
            this.bulletWidth = bulletWidth;
        }

    }

}
