/*
 * Paints the drawable as one circle filled by a BitmapShader, scaled so the picture covers the
 * padded box and centred in it. getBitmap supplies the pixels: a bitmap drawable's own bitmap, or
 * any other drawable rendered once into an ARGB bitmap and reused while that same drawable stays
 * set. onDraw never calls super, so ImageView's usual drawing is replaced entirely.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像：drawable 按 centerCrop 缩放后裁成圆形。
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Anti-aliasing smooths the circle's edge; a new shader is set on this paint at each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    // Bitmap drawn from the last non-bitmap drawable, reused while that drawable stays set.
    private Drawable cachedDrawable;
    /**
     * Kept after a bitmap drawable is set and replaced only when another non-bitmap drawable is
     * rendered.
     */
    private Bitmap cachedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The content box inside the padding; the scaling, centring and circle all fit to it.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = getBitmap(width, height);
        // Nothing is drawn without a drawable or with a content box of zero or negative size.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // The larger ratio makes the bitmap cover the box. Example: a 200x100 bitmap in a 100x100
        // box gives max(0.5, 1) = 1, so 100 px of width overflow and the circle cuts them off.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap; in that example the x offset is paddingLeft + (100 - 200) / 2
        // = paddingLeft - 50.
        matrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The radius is half the shorter side, so a non-square box gets a circle centred within
        // it.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, paint);
    }

    private Bitmap getBitmap(int width, int height) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Reuse depends on the same drawable instance still being set.
        if (drawable == cachedDrawable && cachedBitmap != null) {
            return cachedBitmap;
        }
        // A drawable with no intrinsic size, such as a colour drawable, is rendered at the
        // content-box size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are restored, so the view's own layout of it is unchanged.
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(old);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
