/*
 * Shows a Picture's bitmap in an inflated image view. When no bitmap is loaded yet, it shows the
 * picture's default bitmap, starts a download and swaps in the result on success. In a night skin,
 * a mask view is laid over the image. clear drops both the download and skin listeners and forgets
 * the picture.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.ui.Clearable;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.background.picture.Picture;

public class PictureView extends FrameLayout implements Clearable, Picture.PictureDownloadListener, AppAttriManager.OnChangeSkinModeListener {
    private ImageView imgView;
    private View viewMask;
    private Picture _picture;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_picture, this);
        imgView = (ImageView) findViewById(R.id.imgView);
        viewMask = findViewById(R.id.viewMask);
    }

    public void setData(Picture picture, ImageView.ScaleType scaleType, boolean isSupportNight) {
        // Switching to another picture first detaches this view from the old one, so a late
        // download of the old picture cannot overwrite the new image.
        if (picture != _picture) {
            clear();
        }
        _picture = picture;
        imgView.setScaleType(scaleType);
        Bitmap bitmap = picture.getBitmap();
        if (bitmap == null) {
            imgView.setImageBitmap(picture.getDefaultBitmap());
            // Registered before the download call, so this view is already listening for any
            // finish the download reports.
            picture.registerPictureDownloadListener(this);
            picture.download(false);
        } else {
            imgView.setImageBitmap(bitmap);
        }
        if (isSupportNight) {
            AppInstances.getAppAttriManager().registerOnChangeSkinModeListener(this);
            changeSkinModeTo(AppInstances.getAppAttriManager().getCurrentSkinMode());
        }
    }

    @Override
    public void clear() {
        unregisterPictureDownloadListener();
        AppInstances.getAppAttriManager().unregisterOnChangeSkinModeListener(this);
    }

    private void unregisterPictureDownloadListener(){
        if (_picture != null) {
            _picture.unregisterPictureDownloadListener(this);
            _picture = null;
        }
    }

    @Override
    public void onPictureDownloadFinish(Picture pic, boolean success, String error) {
        // On failure, the default bitmap stays and the listener stays registered.
        if (success) {
            imgView.setImageBitmap(pic.getBitmap());
            unregisterPictureDownloadListener();
        }
    }

    @Override
    public void changeSkinModeTo(AppAttriManager.SkinModeType skinMode) {
        // Only Day hides the mask; any other mode shows it.
        if (AppAttriManager.SkinModeType.Day == skinMode) {
            viewMask.setVisibility(GONE);
        } else {
            viewMask.setVisibility(VISIBLE);
        }
    }
}
