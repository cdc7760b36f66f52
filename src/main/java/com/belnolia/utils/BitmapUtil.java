package com.belnolia.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 图片处理类
 */
public class BitmapUtil {

    /**
     * 加阴影: returns a copy radius pixels larger on each side, with a blurred dark shadow around
     * the picture.
     */
    public static Bitmap drawShadow(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + radius * 2, bitmap.getHeight() + radius * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(160, 0, 0, 0));
        shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(radius, radius, radius + bitmap.getWidth(), radius + bitmap.getHeight(), shadowPaint);
        canvas.drawBitmap(bitmap, radius, radius, null);
        return out;
    }

    /**
     * 转成圆形图片: the centred square of the picture cut to a circle. Picasso requires a
     * Transformation to recycle its input, so the source is recycled.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        bitmap.recycle();
        return out;
    }
}
