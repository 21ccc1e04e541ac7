/*
 * Contract for the home-page update count: checkFollow refreshes it, disableHomePageNotify resets
 * it, and registered listeners receive new counts.
 */
package cn.galbelor.funny.background.manager;

/**
 * 各种通知的改变的标识变量的获取与设置
 */
public interface NotifyManager {

    void registerNotifyFlagUpdateListener(HomePageNotifyUpdateListener homePageNotifyUpdateListener);

    void unRegisterNotifyFlagUpdateListener(HomePageNotifyUpdateListener homePageNotifyUpdateListener);

    /**
     * 检查是否有新的关注更新
     */
    void checkFollow();

    /**
     * 清除首页通知
     */
    void disableHomePageNotify();

    /**
     * 获取首页通知的更新数目
     */
    int getHomePageNotifyCount();

    /**
     * Receives the current count each time the implementation notifies.
     */
    public interface HomePageNotifyUpdateListener{
        void onHomePageNotifyFlagUpdate(int count);
    }

}
