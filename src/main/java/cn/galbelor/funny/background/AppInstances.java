/*
 * Creates and caches one shared instance of each background service and store, and hands them out
 * through static getters. Each getter checks its static field for null, builds the object on the
 * first call and returns that same object on later calls, so every caller in the process shares
 * it. The database, HTTP engine and preference getters reach the application through
 * AppController.instance(), so that instance must exist before they are first called. The user
 * preference and device-info getters are the exceptions: they do not cache anything in this class.
 */
package cn.galbelor.funny.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTaskManager;
import cn.galbelor.funny.background.account.Account;
import cn.galbelor.funny.background.account.AccountImpl;
import cn.galbelor.funny.background.account.AccountTask;
import cn.galbelor.funny.background.account.AccountTaskImp;
import cn.galbelor.funny.background.article.DisLikeArticleManager;
import cn.galbelor.funny.background.article.RecommendArticleList;
import cn.galbelor.funny.background.comment.CommentTaskManager;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.manager.AppAttriManagerImpl;
import cn.galbelor.funny.background.manager.CheckUpdateManager;
import cn.galbelor.funny.background.manager.FavouriteListManager;
import cn.galbelor.funny.background.manager.FollowListManager;
import cn.galbelor.funny.background.manager.LikeManager;
import cn.galbelor.funny.background.manager.NotifyManager;
import cn.galbelor.funny.background.manager.NotifyManagerImpl;
import cn.galbelor.funny.background.manager.PathManager;
import cn.galbelor.funny.background.manager.ReadFlagManager;
import cn.galbelor.funny.background.manager.UpLoadDeviceInfoManager;
import cn.galbelor.funny.background.picture.PictureManager;
import cn.galbelor.funny.background.picture.PictureManagerImpl;
import cn.galbelor.funny.background.utils.ArticleHtmlFormatTool;
import cn.galbelor.funny.background.utils.SocialShareManager;
import cn.galbelor.funny.background.utils.StatReport;
import cn.galbelor.funny.db.DBHelper;

/**
 * Every static field below stays null until its getter first runs; code should go through the
 * getters rather than reading the fields.
 */
public class AppInstances {

    /////////////////////////////////////////////////////////////
    //Class members                                            //
    private static SQLiteDatabase sDB;
    /**
     * File name for the shared, account-independent preferences, opened in private mode by
     * getCommonPreference.
     */
    final private static String kCommonPreference = "common";
    private static SharedPreferences commonPreference;

    private static AccountImpl sAccount;
    private static AccountTaskImp sAccountTask;
    private static PathManager sPathManager;
    private static HttpEngine sHttpEngine;
    private static PictureManagerImpl sPictureManager;
    private static FollowListManager sAttsManager;
    private static FavouriteListManager sFavouriteListManager;
    private static AppAttriManager sAppAttriManager;
    private static ArticleHtmlFormatTool sHtmlFormatTool;
    private static CommentTaskManager sCommentTaskManager;
    private static LikeManager sLikeManager;
    private static NotifyManager sNotifyManager;
    private static StatReport sStatReporter;
    private static CheckUpdateManager sCheckUpdateManager;
    private static RecommendArticleList sRecommendArticleList;
    private static SocialShareManager sSocialShareManager;
    private static ReadFlagManager sReadFlagManager;
    private static DisLikeArticleManager sDisLikeArticleManager;
    /////////////////////////////////////////////////////////////
    public static void clear() {

    }

    /**
     * Builds a DBHelper on the application object and keeps the writable database it returns, so
     * one open connection is reused for every later call.
     */
    public static SQLiteDatabase getDB() {
        if(sDB == null) {
            DBHelper dbHelper = new DBHelper(AppController.instance());
            sDB = dbHelper.getWritableDatabase();
        }
        return sDB;
    }

    public static Account getAccount() {
        if (sAccount == null) {
            sAccount = new AccountImpl();
        }
        return sAccount;
    }

    public static AccountTask getAccountTask() {
        if (sAccountTask == null) {
            sAccountTask = new AccountTaskImp();
        }
        return sAccountTask;
    }

    /**
     * The cast holds because getAccount only ever stores an AccountImpl in sAccount.
     */
    public static AccountImpl getAccountImpl() {
        return (AccountImpl) getAccount();
    }



    public static PathManager getPathManager() {
        if (sPathManager == null) {
            sPathManager = new PathManager();
        }
        return sPathManager;
    }

    public static HttpEngine getHttpEngine() {
        if (sHttpEngine == null) {
            // Hands the engine the application context, which lives as long as the process,
            // matching the lifetime of this cached engine.
            sHttpEngine = new HttpEngine(AppController.instance().getApplicationContext());
        }
        return sHttpEngine;
    }

    /**
     * Shares the sPictureManager field with getPictureDownloadManager.
     */
    public static PictureManager getPictureManager() {
        if (sPictureManager == null) {
            sPictureManager = new PictureManagerImpl();
        }
        return sPictureManager;
    }

    /**
     * Whichever of this getter and getPictureManager runs first creates the PictureManagerImpl, so
     * both return the same object, viewed once as a PictureManager and once as an HttpTaskManager.
     */
    public static HttpTaskManager getPictureDownloadManager() {
        if (sPictureManager == null) {
            sPictureManager = new PictureManagerImpl();
        }
        return sPictureManager;
    }

    public static FollowListManager getFollowListManager() {
        if (sAttsManager == null) {
            sAttsManager = new FollowListManager();
        }
        return sAttsManager;
    }

    public static FavouriteListManager getFavouriteListManager() {
        if (sFavouriteListManager == null) {
            sFavouriteListManager = new FavouriteListManager();
        }
        return sFavouriteListManager;
    }

    /**
     * The field is typed by the interface but always filled with the AppAttriManagerImpl
     * implementation.
     */
    public static AppAttriManager getAppAttriManager() {
        if (sAppAttriManager == null) {
            sAppAttriManager = new AppAttriManagerImpl();
        }
        return sAppAttriManager;
    }

    /**
     * Opened once and cached; the same preferences object serves every account.
     */
    public static SharedPreferences getCommonPreference() {
        if (commonPreference == null) {
            commonPreference = AppController.instance().getSharedPreferences(kCommonPreference, Context.MODE_PRIVATE);
        }
        return commonPreference;
    }
    /**
     * Not cached: each call reads the current account's user id and opens the file named "spref"
     * plus that id. For user id 42 the file is "spref42", so after the account changes, later
     * calls open the new user's file.
     */
    public static SharedPreferences getUserPreference() {
        Account acct = getAccount();
        return AppController.instance().getSharedPreferences("spref" + acct.getUserId(), Context.MODE_PRIVATE);
    }

    public static ArticleHtmlFormatTool getHtmlFormatTool() {
        if (sHtmlFormatTool == null) {
            sHtmlFormatTool = new ArticleHtmlFormatTool();
        }
        return sHtmlFormatTool;
    }

    public static CommentTaskManager getCommentTaskManager() {
        if (sCommentTaskManager == null) {
            sCommentTaskManager = new CommentTaskManager();
        }
        return sCommentTaskManager;
    }

    public static LikeManager getLikeManager() {
        if (sLikeManager == null) {
            sLikeManager = new LikeManager();
        }
        return sLikeManager;
    }
    /**
     * Like the attribute manager, the field is typed by the NotifyManager interface and filled
     * with NotifyManagerImpl.
     */
    public static NotifyManager getNotifyManager() {
        if (sNotifyManager == null) {
            sNotifyManager = new NotifyManagerImpl();
        }
        return sNotifyManager;
    }

    public static StatReport getStatReporter() {
        if (sStatReporter == null){
            sStatReporter = new StatReport();
        }
        return sStatReporter;
    }
    /**
     * The lowercase "s" after "get" in this getter's name must be kept by callers as written.
     */
    public static CheckUpdateManager getsCheckUpdateManager(){
        if (sCheckUpdateManager == null){
            sCheckUpdateManager = new CheckUpdateManager();
        }
        return sCheckUpdateManager;
    }
    public static RecommendArticleList getRecommendArticleList(){
        if(sRecommendArticleList == null){
            sRecommendArticleList = new RecommendArticleList();
        }
        return sRecommendArticleList;
    }
    public static SocialShareManager getsSocialShareManager(){
        if(sSocialShareManager==null){
            sSocialShareManager = new SocialShareManager();
        }
        return sSocialShareManager;
    }
    public static ReadFlagManager getReadFlagManager(){
        if(sReadFlagManager == null){
            sReadFlagManager = new ReadFlagManager();
        }
        return sReadFlagManager;
    }

    public static DisLikeArticleManager getDisLikeArticleManager(){
        if(sDisLikeArticleManager == null){
            sDisLikeArticleManager = new DisLikeArticleManager();
        }
        return sDisLikeArticleManager;
    }

    /**
     * Nothing is cached here; each call delegates to UpLoadDeviceInfoManager.getInstance with the
     * caller's context.
     */
    public static UpLoadDeviceInfoManager getUpLoadUserInfoManager(Context context) {
        return UpLoadDeviceInfoManager.getInstance(context);
    }


}
