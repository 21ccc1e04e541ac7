/*
 * Draws a NetworkImageView's bitmap clipped to a circle centred in the view, with an optional
 * stroke ring around it. The border width and colour are read once from XML attributes. onDraw
 * builds a shader scaled so that the bitmap's shorter side spans the circle's diameter. Drawables
 * that are not bitmaps, and a view not yet laid out, fall back to the plain ImageView drawing.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.galbelor.funny.R;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image drawn as a circle with a border (attrs border_width, border_color).
 */
public class CircleImageView extends NetworkImageView {
    private final Paint _bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Border width in pixels, 0 by default meaning no ring; it is taken off the radius so the ring
     * fits inside the view.
     */
    private final int _borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        _borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        _borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        // A TypedArray must be recycled once its values are read.
        a.recycle();
        _borderPaint.setStyle(Paint.Style.STROKE);
        _borderPaint.setStrokeWidth(_borderWidth);
    }

    /**
     * A picture set from a resource stays as the one shown while no image URL is set; the network
     * image view would otherwise clear it at layout.
     */
    @Override
    public void setImageResource(int resId) {
        setDefaultImageResId(resId);
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // A zero width or height would leave no circle to draw, so these cases take the normal
        // path.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 100×80 view with a border of 4 gives cx 50, cy 40 and radius 36.
        float radius = Math.min(cx, cy) - _borderWidth;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The shorter bitmap side is made to cover the diameter, as with a center crop: a 200×100
        // bitmap and radius 36 give scale 0.72, so the bitmap becomes 144×72.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap on the view: the 144×72 case at cx 50, cy 40 is moved to (-22,
        // 4).
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
        shader.setLocalMatrix(matrix);
        _bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, _bitmapPaint);
        if (_borderWidth > 0) {
            // A stroke is centred on its path, so radius plus half the width draws the ring from
            // 36 to 40 in the example, reaching the view's edge.
            canvas.drawCircle(cx, cy, radius + _borderWidth / 2f, _borderPaint);
        }
    }
}
