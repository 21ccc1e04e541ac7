package cn.cydevex.data.list;

import java.util.ArrayList;

/**
 * A list of items that tells its registered listeners when its content changes.
 */
public abstract class BaseList<T> {

    public interface OnListUpdateListener {
        void onListUpdate();
    }

    private final ArrayList<OnListUpdateListener> _listUpdateListeners = new ArrayList<OnListUpdateListener>();

    public abstract int itemCount();

    public abstract T itemAt(int index);

    public void registerOnListUpdateListener(OnListUpdateListener listener) {
        if (!_listUpdateListeners.contains(listener)) {
            _listUpdateListeners.add(listener);
        }
    }

    public void unregisterOnListUpdateListener(OnListUpdateListener listener) {
        _listUpdateListeners.remove(listener);
    }

    /**
     * Iterates a copy, so a listener may unregister itself from the callback.
     */
    protected void notifyListUpdate() {
        for (OnListUpdateListener listener : new ArrayList<OnListUpdateListener>(_listUpdateListeners)) {
            listener.onListUpdate();
        }
    }
}
