/*
 * Adapts a BaseList of official-account entries into OfficialAccountListItem rows, binding each
 * row with the shared show-follow flag and event id. Each row view it creates is kept in _views,
 * so skin changes and clear() can reach rows the list is holding. The constructor registers with
 * the skin manager and the follow-list manager, and clear() removes both registrations, so owners
 * must call it when they are done. A follow-list update triggers notifyDataSetChanged, so rows are
 * re-bound.
 */
package cn.galbelor.funny.ui.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cydevex.data.list.BaseList;
import cn.cydevex.ui.Clearable;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.ui.view.OfficialAccountListItem;

import java.util.ArrayList;

/**
 * 官方帐号的数据适配器
 */
public class OfficialAccountListAdapter extends BaseAdapter implements
        Clearable, AppAttriManager.OnChangeSkinModeListener, BaseList.OnListUpdateListener {
    private Context _context;
    private BaseList<? extends OfficialAccountBaseInfo> _list;
    /**
     * Holds only views this adapter created; recycled views come from here already, so they are
     * never added twice.
     */
    private ArrayList<OfficialAccountListItem> _views = new ArrayList<OfficialAccountListItem>();
    private boolean _showFollow;
    private String _eventId;

    public OfficialAccountListAdapter(Context context,
                                      BaseList<? extends OfficialAccountBaseInfo> list, boolean showFollow,
                                      String eventId) {
        _context = context;
        _list = list;
        _showFollow = showFollow;
        _eventId = eventId;
        AppInstances.getAppAttriManager().registerOnChangeSkinModeListener(this);
        AppInstances.getFollowListManager().registerOnListUpdateListener(this);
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfficialAccountListItem view = null;
        // The cast holds because every convertView handed back is a view this adapter created.
        if (convertView != null) {
            view = (OfficialAccountListItem) convertView;
        } else {
            view = new OfficialAccountListItem(_context, _eventId);
            _views.add(view);
        }
        // Rebinds on every call because a recycled view may still show another position's data.
        view.setData(_list.itemAt(position), _showFollow);
        return view;
    }

    @Override
    public void clear() {
        // Clears each row, drops the references, then unregisters both listeners; the adapter is
        // not meant to be used afterward.
        for (OfficialAccountListItem view : _views) {
            view.clear();
        }
        _views.clear();
        AppInstances.getAppAttriManager().unregisterOnChangeSkinModeListener(this);
        AppInstances.getFollowListManager().unregisterOnListUpdateListener(this);
    }

    @Override
    public void changeSkinModeTo(AppAttriManager.SkinModeType mode) {
        for (OfficialAccountListItem view : _views) {
            view.setSkinMode();
        }
    }

    @Override
    public void onListUpdate() {
        notifyDataSetChanged();
    }
}
