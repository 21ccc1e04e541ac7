/*
 * Keeps the app's skin, font mode and image mode in memory, loading them once from the common
 * preferences at construction and writing each change back with a synchronous commit. Each change
 * method updates the field first, then persists it, then calls listeners, so a listener that reads
 * the getters sees the new value. Skin changes go out to a set of listeners, while font and image
 * changes each go to a single listener slot that a new registration replaces.
 */
package cn.galbelor.funny.background.manager;

import android.content.SharedPreferences;

import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;

import java.util.HashSet;

public class AppAttriManagerImpl implements AppAttriManager {

    private static final String KEY_SAVE_MODE = "key_save_mode";
    private static final String KEY_HTML_DATA_FONT = "key_html_data_font";
    private static final String KEY_HTML_DATA_IMAGE = "key_html_data_image";

    /**
     * Skin is stored as 1 for Day and 2 for Night; changeSkin writes those same two values.
     */
    private static final int kDefaultSkinMode = 1; //1: Day, 2: Night
    private static final int kDefaultDataFontMode = 2;
    private static final int kDefaultDataImageMode = 3;

    private SkinModeType currentSkinMode = SkinModeType.Day;
    private int currentDataFontMode;
    private int currentDataImageMode;

    private SharedPreferences _prefs;
    private OnChangeDataFontListener dataFontListener;
    private OnChangeImageModeListener imageModeListener;
    private HashSet<OnChangeSkinModeListener> listeners = new HashSet<>();

    public AppAttriManagerImpl() {
        this._prefs = AppInstances.getCommonPreference();

        loadDataFromLocal();
    }

    /**
     * Any stored skin value other than 1 loads as Night, so a stored 2 or any unexpected number
     * gives Night. Font and image modes are taken as stored, with no range check.
     */
    private void loadDataFromLocal() {

        int skinModeFlag = this._prefs.getInt(KEY_SAVE_MODE, kDefaultSkinMode);
        if (skinModeFlag == 1) {
            this.currentSkinMode = SkinModeType.Day;
        } else {
            this.currentSkinMode = SkinModeType.Night;
        }

        this.currentDataFontMode = this._prefs.getInt(KEY_HTML_DATA_FONT, kDefaultDataFontMode);
        this.currentDataImageMode = this._prefs.getInt(KEY_HTML_DATA_IMAGE, kDefaultDataImageMode);

    }

    @Override
    public int getCurrentDataFontMode() {
        return this.currentDataFontMode;
    }

    @Override
    public int getCurrentDataImageMode() {
        return this.currentDataImageMode;
    }

    @Override
    public int getCurrentSkinTheme() {
        // Day gives R.style.DefaultTheme and Night gives R.style.NightTheme.
        return (this.currentSkinMode == SkinModeType.Day) ? R.style.DefaultTheme : R.style.NightTheme;
    }

    @Override
    public boolean currentSkinIsDayMode() {
        return (SkinModeType.Day == this.currentSkinMode);
    }

    @Override
    public void changeSkin() {
        if (this.currentSkinMode == SkinModeType.Day) {
            this.currentSkinMode = SkinModeType.Night;
        } else {
            this.currentSkinMode = SkinModeType.Day;
        }

        // Persists after the toggle, so the stored value matches the new mode; commit writes
        // synchronously, before any listener runs.
        if (this.currentSkinMode == SkinModeType.Day) {
            this._prefs.edit().putInt(KEY_SAVE_MODE, 1).commit();
        } else {
            this._prefs.edit().putInt(KEY_SAVE_MODE, 2).commit();
        }

        // Listeners live in a HashSet, so call order is unspecified, and a listener registered
        // twice is still called once.
        for (OnChangeSkinModeListener listener : listeners) {
            listener.changeSkinModeTo(this.currentSkinMode);
        }
    }

    @Override
    public void changeDataFontMode(int dataModeFlag) {
        // Setting the value already held does nothing: no write and no listener call. For example,
        // with current 2, flag 2 is a no-op, while flag 3 stores 3 and calls the font listener.
        if (this.currentDataFontMode != dataModeFlag) {
            this.currentDataFontMode = dataModeFlag;
            this._prefs.edit().putInt(KEY_HTML_DATA_FONT, this.currentDataFontMode).commit();
            if (this.dataFontListener != null) {
                this.dataFontListener.changeFontSize();
            }
        }
    }

    @Override
    public void changeDataImageMode(int imageModeFlag) {
        if (this.currentDataImageMode != imageModeFlag) {
            this.currentDataImageMode = imageModeFlag;
            this._prefs.edit().putInt(KEY_HTML_DATA_IMAGE, this.currentDataImageMode).commit();
            if (this.imageModeListener != null) {
                this.imageModeListener.changeImageMode();
            }
        }
    }

    @Override
    public void registerOnChangeSkinModeListener(OnChangeSkinModeListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void unregisterOnChangeSkinModeListener(OnChangeSkinModeListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void registerOnChangeFontSizeListener(OnChangeDataFontListener listener) {
        // Holds one listener; a second registration replaces the first.
        this.dataFontListener = listener;
    }

    @Override
    public void unRegisterOnChangeFontSizeListener(OnChangeDataFontListener listener) {
        // Clears the single slot; the argument is not compared with the held listener.
        this.dataFontListener = null;
    }

    @Override
    public void registerOnChangeImageModeListener(OnChangeImageModeListener listener) {
        this.imageModeListener = listener;
    }

    @Override
    public void unRegisterOnChangeImageModeListener() {
        this.imageModeListener = null;
    }

    @Override
    public SkinModeType getCurrentSkinMode() {
        return currentSkinMode;
    }
}
