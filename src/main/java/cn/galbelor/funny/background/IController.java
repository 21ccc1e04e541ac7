package cn.galbelor.funny.background;

/**
 * Lifecycle hooks for app startup, entry and exit.
 */
public interface IController {
    /**
     * Work done before the app is entered.
     */
    public void preloadBeforeEnterApp();

    /*
     * Init services after app's start.
     */
    public void initWhenEnterApp();

    /*
     * Do clear work when exit the app.
     */
    public void clearWhenExitApp();
}
