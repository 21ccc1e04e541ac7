/*
 * Supplies directory paths inside an app folder on external storage named after the package. Each
 * path is built and created on first request and then cached. Each getter reaches checkStorageDir,
 * which sets up that root folder; if the root cannot be made, a toast is shown and the getter
 * returns null. A null result is not cached, so a later call tries again. Picture subfolders hang
 * off pictureDir, the data, download and app folders hang directly off the root, and getSavePicUrl
 * builds its folder beside the app folder rather than inside it.
 */
package cn.galbelor.funny.background.manager;

import android.os.Environment;
import android.widget.Toast;

import cn.galbelor.funny.background.AppController;

import java.io.File;

public class PathManager {

    //app存储的根路径
    private String _storageDir;

    //pic下载的路径
    private String _downloadPicDir;

    //下载的路径
    private String _downloadDir;

    //图片的路径
    private String _pictureDir;

    //网页小图
    private String _webPicDirSmall;
    //网页大图
    private String _webPicDirBig;

    private String _pubAvatar;
    private String _pubAvatar_120;

    private String _articleListPicDir;

    private String _categoryCoverDir;

    private String _avatarDir;

    private String _dataDir;

    private String _appDir;

    private String _saveRecommendListPath;

    /**
     * Builds "<external storage>/<package name>/", adding a slash where the storage path lacks
     * one. If no storage directory is returned, or the folder is missing and mkdirs fails, the
     * root goes back to null, a long toast is shown and false is returned.
     */
    private boolean initStorageDir() {
        boolean bRet = true;
        File dir = Environment.getExternalStorageDirectory();
        if (dir != null) {
            _storageDir = dir.getPath();
            if (!_storageDir.endsWith("/")) {
                _storageDir += "/";
            }

            _storageDir += AppController.instance().getPackageName() + "/";
            File storageDir = new File(_storageDir);
            if (!storageDir.exists()){
                bRet = storageDir.mkdirs();
                if (bRet == false){
                    _storageDir = null;
                }
            }
        } else {
            _storageDir = null;
        }
        if (_storageDir == null) {
            AppController.instance().showToast("SD卡不可用，请检查！", Toast.LENGTH_LONG);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Returns at once when the root is known; otherwise it retries initStorageDir, which shows the
     * toast again on each failure.
     */
    private boolean checkStorageDir() {
        if (_storageDir != null) {
            return true;
        }

        return initStorageDir();
    }

    // 保存图片指定的路径
    public String getSavePicUrl() {
        if (_downloadPicDir == null) {
            boolean bExist = checkStorageDir();
            if (bExist) {
                // The path is built from the storage directory itself, not from _storageDir, so
                // the folder is "<external storage>/wread/"; the root check above only decides
                // whether to try.
                File dir = Environment.getExternalStorageDirectory();
                if (dir != null) {
                    _downloadPicDir = dir.getPath();
                    if (!_downloadPicDir.endsWith("/")) {
                        _downloadPicDir += "/";
                    }

                    _downloadPicDir +="wread/";
                    File savePicDir = new File(_downloadPicDir);
                    if (!savePicDir.exists()){
                        boolean mkdirs = savePicDir.mkdirs();
                        // The field is cleared and null returned, so the next call retries.
                        if (!mkdirs){
                            _downloadPicDir = null;
                            return null;
                        }
                    }
                }
            }
        }

        return _downloadPicDir;
    }

    public String pictureDir() {
        if (_pictureDir == null) {
            boolean bExist = checkStorageDir();
            if (bExist) {
                _pictureDir = _storageDir + "pic/";
                // The path is cached whether or not mkdirs reports creating the folder; mkdirs
                // also reports false when the folder already exists.
                new File(_pictureDir).mkdirs();
            }
        }
        return _pictureDir;
    }

    public String webPicDirSmall() {
        // pictureDir caches its own result, so calling it twice does no extra work. With root
        // "<root>/", this becomes "<root>/pic/webpic/smallpic/". If pictureDir is null, this field
        // stays null too.
        if (_webPicDirSmall == null && pictureDir() != null) {
            _webPicDirSmall = pictureDir() + "webpic/smallpic/";
            new File(_webPicDirSmall).mkdirs();
        }
        return _webPicDirSmall;
    }

    public String webPicDirBig() {
        if (_webPicDirBig == null && pictureDir() != null) {
            _webPicDirBig = pictureDir() + "webpic/bigpic/";
            new File(_webPicDirBig).mkdirs();
        }
        return _webPicDirBig;
    }

    public String pubAvatar(){
        if (_pubAvatar == null && pictureDir() != null) {
            _pubAvatar = pictureDir() + "pubavatar/";
            new File(_pubAvatar).mkdirs();
        }
        return _pubAvatar;
    }

    public String pubAvatar_120(){
        if (_pubAvatar_120 == null && pictureDir() != null) {
            _pubAvatar_120 = pictureDir() + "pubavatar120/";
            new File(_pubAvatar_120).mkdirs();
        }
        return _pubAvatar_120;
    }


    public String articleListPic(){
        if (_articleListPicDir == null && pictureDir() != null) {
            _articleListPicDir = pictureDir() + "articlelist_pic/";
            new File(_articleListPicDir).mkdirs();
        }
        return _articleListPicDir;
    }

    public String categoryCoverDir(){
        if (_categoryCoverDir == null && pictureDir() != null){
            _categoryCoverDir = pictureDir() + "category_cover/";
            new File(_categoryCoverDir).mkdirs();
        }
        return _categoryCoverDir;
    }

    public String avatarDir(){
        if (_avatarDir == null && pictureDir() != null){
            _avatarDir = pictureDir() + "avatar/";
            new File(_avatarDir).mkdirs();
        }
        return _avatarDir;
    }

    /**
     * Appends a fixed file name, so every caller gets the same temp path.
     */
    public String avatarTempPath(){
        return avatarDir() + "avatar_temp";
    }

    public String dataDir(){
        // Hangs directly off the root, not off pictureDir; FollowListManager appends its cache
        // file name to this path.
        if (_dataDir == null && checkStorageDir()){
            _dataDir = _storageDir + "data/";
            new File(_dataDir).mkdirs();
        }
        return _dataDir;
    }

    public String downloadDir(){
        if (_downloadDir == null && checkStorageDir()){
            _downloadDir = _storageDir + "download/";
            new File(_downloadDir).mkdirs();
        }
        return _downloadDir;
    }

    public String appDir(){
        if (_appDir == null && checkStorageDir()){
            _appDir = _storageDir + "app/";
            new File(_appDir).mkdirs();
        }
        return _appDir;
    }

}
