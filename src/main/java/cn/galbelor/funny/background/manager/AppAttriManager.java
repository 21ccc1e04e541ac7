/*
 * Declares the contract for app-wide display settings: a day or night skin, plus a font mode and
 * an image mode kept as plain ints. Callers read the current values through the getters and change
 * them through the change methods. They learn of changes through the three listener types, each
 * with its own register and unregister pair.
 */
package cn.galbelor.funny.background.manager;

public interface AppAttriManager {

    public enum SkinModeType {
        Day,
        Night
    }

    public interface OnChangeSkinModeListener {
        public void changeSkinModeTo(SkinModeType skinMode);
    }

    public interface OnChangeDataFontListener {
        public void changeFontSize();
    }

    public interface OnChangeImageModeListener {
        public void changeImageMode();
    }

    public int getCurrentDataFontMode();

    public int getCurrentDataImageMode();

    public int getCurrentSkinTheme();

    public SkinModeType getCurrentSkinMode();

    public boolean currentSkinIsDayMode();

    /**
     * Takes no argument: the skin flips between the two modes rather than being set to a chosen
     * one.
     */
    public void changeSkin();

    public void changeDataFontMode(int dataModeFlag);

    public void changeDataImageMode(int imageModeFlag);

    public void registerOnChangeSkinModeListener(OnChangeSkinModeListener listener);

    public void unregisterOnChangeSkinModeListener(OnChangeSkinModeListener listener);

    public void registerOnChangeFontSizeListener(OnChangeDataFontListener listener);

    public void unRegisterOnChangeFontSizeListener(OnChangeDataFontListener listener);

    public void registerOnChangeImageModeListener(OnChangeImageModeListener listener);

    public void unRegisterOnChangeImageModeListener();
}
