/*
 * A list row for an official account showing its cover, name, brief, subscriber count and a follow
 * toggle. setData binds an account and takes the toggle state from the shared FollowListManager.
 * Tapping the toggle asks that manager to follow or unfollow, reports an analytics event under the
 * event id given at construction, and on success updates the count and the toggle. getTag returns
 * the bound account, and setSkinMode applies day or night colours.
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
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.manager.FollowListManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.widget.PictureView;

public class OfficialAccountListItem extends LinearLayout implements
        Clearable, View.OnClickListener {

    private PictureView viewAlbumCover;
    private TextView textAlbumName;
    private TextView textFavorCount;
    private TextView textBreif;

    private ImageView viewFavorState;
    private OfficialAccountBaseInfo _officialAccount;
    private Context _context;
    private FollowListManager _attsManager;
    /**
     * Analytics event id; it also picks the subscribe or unsubscribe tag.
     */
    private String _eventId;
    private View coverBg;
    private LinearLayout linearItem;
    private View line_split;

    public OfficialAccountListItem(Context context, String eventId) {
        super(context);
        _context = context;
        _eventId = eventId;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_official_account_list_item, this);
        coverBg = findViewById(R.id.coverBg);
        viewAlbumCover = (PictureView) findViewById(R.id.officialAccountCover);
        textAlbumName = (TextView) findViewById(R.id.textArticleTitle);
        textFavorCount = (TextView) findViewById(R.id.textOrderCount);
        textBreif = (TextView) findViewById(R.id.tvPTime);
        viewFavorState = (ImageView) findViewById(R.id.viewFavorState);
        linearItem = (LinearLayout) findViewById(R.id.linear_item);
        line_split = findViewById(R.id.line_split);
        viewFavorState.setOnClickListener(this);
        _attsManager = AppInstances.getFollowListManager();
        setSkinMode();
    }

    /**
     * officialAccount must not be null. With showFavor true the toggle is selected when the
     * manager holds the account's id; with false the toggle is hidden.
     */
    public void setData(OfficialAccountBaseInfo officialAccount,
                        boolean showFavor) {
        _officialAccount = officialAccount;
        viewAlbumCover.setData(officialAccount.getCover(),
                ImageView.ScaleType.CENTER_CROP, true);
        textAlbumName.setText(_officialAccount._name);
        textBreif.setText(_officialAccount._brief);

        updateFavorCount();

        if (showFavor) {
            boolean followState = _attsManager
                    .containValue(_officialAccount._id);
            viewFavorState.setSelected(followState);
        } else {
            viewFavorState.setVisibility(GONE);
        }
    }

    private void updateFavorCount() {
        // Shows the locally held count, so a count of 12 reads "订阅 12".
        textFavorCount.setText("订阅 " + _officialAccount._subsCount);
    }

    @Override
    public Object getTag() {
        return _officialAccount;
    }

    @Override
    public void onClick(View v) {
        // Only the toggle has this row as its click listener.
        switch (v.getId()) {
            case R.id.viewFavorState:
                onClickViewFollowState();
                break;
            default:
                break;
        }
    }

    private void onClickViewFollowState() {
        // Stays empty when the event id matches neither known event, and the event is then
        // reported with an empty tag.
        String tag = "";
        // The row may be bound to another account by the time the answer comes.
        final OfficialAccountBaseInfo account = _officialAccount;

        // A selected toggle means the account is already followed, so this branch unfollows.
        if (viewFavorState.isSelected()) {
            if (UMAnalyticsHelper.kEventSubjectlist.equals(_eventId)) {
                tag = UMAnalyticsHelper.kTagSubjectlistUnSubscription;
            } else if (UMAnalyticsHelper.kEventDiscoverySearch
                    .equals(_eventId)) {
                tag = UMAnalyticsHelper.kTagDiscoverySearchUnSubscription;
            }

            _attsManager.cancelFocus(_officialAccount,
                    new FollowListManager.FollowTaskListener() {
                        @Override
                        public void result(boolean succ, String errMessage) {
                            // On success the tapped account's count changes by one locally, and the
                            // row's count and toggle follow while it still shows that account. On
                            // failure the error is shown as a toast and nothing else changes.
                            if (succ) {
                                account._subsCount--;
                                if (account == _officialAccount) {
                                    updateFavorCount();
                                    viewFavorState.setSelected(false);
                                }
                            } else {
                                ToastUtil.showLENGTH_SHORT(errMessage);
                            }
                        }
                    });
        } else {
            if (UMAnalyticsHelper.kEventSubjectlist.equals(_eventId)) {
                tag = UMAnalyticsHelper.kTagSubjectlistSubscription;
            } else if (UMAnalyticsHelper.kEventDiscoverySearch
                    .equals(_eventId)) {
                tag = UMAnalyticsHelper.kTagDiscoverySearchSubscription;
            }

            _attsManager.fouces(_officialAccount,
                    new FollowListManager.FollowTaskListener() {
                        @Override
                        public void result(boolean succ, String errMessage) {
                            // Mirrors the unfollow branch: the count goes up by one, and the
                            // toggle is selected only while the row still shows this account.
                            if (succ) {
                                account._subsCount++;
                                if (account == _officialAccount) {
                                    updateFavorCount();
                                    viewFavorState.setSelected(true);
                                }
                            } else {
                                ToastUtil.showLENGTH_SHORT(errMessage);
                            }
                        }
                    });
        }
        // Reported on every tap, whatever the outcome of the request.
        UMAnalyticsHelper.reportEvent(_context, _eventId, tag);
    }

    @Override
    public void clear() {
        // Releases the cover picture.
        viewAlbumCover.clear();
    }

    /**
     * Besides the name and divider colours, day and night use different toggle images and cover
     * backgrounds, and the count is gray 80 by day and gray 50 at night.
     */
    public void setSkinMode() {
        if (AppInstances.getAppAttriManager().currentSkinIsDayMode()) {
            textAlbumName.setTextColor(getResources().getColor(R.color.text_color_gray_22));
            line_split.setBackgroundColor(getResources().getColor(R.color.divide_line_day));
            linearItem.setBackgroundResource(R.drawable.common_item_click_selector);
            viewFavorState.setImageResource(R.drawable.favor_state_selector);
            coverBg.setBackgroundResource(R.drawable.cover_bg);
            textFavorCount.setTextColor(getResources().getColor(R.color.text_color_gray_80));
        } else {
            textAlbumName.setTextColor(getResources().getColor(R.color.text_color_gray_80));
            line_split.setBackgroundColor(getResources().getColor(R.color.divide_line_night));
            linearItem.setBackgroundResource(R.drawable.item_click_selector_night);
            viewFavorState.setImageResource(R.drawable.favor_state_selector_night);
            coverBg.setBackgroundResource(R.drawable.cover_bg_night);
            textFavorCount.setTextColor(getResources().getColor(R.color.text_color_gray_50));
        }
    }
}
