/*
 * Draws the cyclone layer's point icons as ARGB bitmaps: history dots in a given colour, plus the
 * current-position marker and forecast storm symbols coloured through colorOf. The two class-based
 * icons scale their stroke with screen density.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Resources;

/**
 * The point icons of the tropical cyclone layer, in the colour of the point's class
 * (Resources.hurricaneColors, else the layer's default blue).
 */
public class TropicalCycloneResources {
    /**
     * ARGB with alpha 0xC8 (200 of 255), so it is partly see-through, unlike the opaque class
     * colours.
     */
    public static final int DEFAULT_COLOR = 0xC82D71AD;

    /**
     * A dot with a dark rim.
     */
    public static Bitmap getHistoryPointBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The radius is a quarter of the shorter side, so the dot spans half of it: 40×30 gives a
        // radius of 7.5.
        float radius = Math.min(width, height) / 4f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        // The rim keeps the paint's default stroke width, a hairline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        return bitmap;
    }

    /**
     * The current position: a large dot with a white ring.
     */
    public static Bitmap getBasePointBitmap(Context context, int classificationValue, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 2 dp in pixels, e.g. 4 px at density 2.
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorOf(classificationValue));
        // The circle is inset by the stroke so that the ring stays inside the bitmap: size 48 at
        // density 2 gives a radius of 20.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke, paint);
        return bitmap;
    }

    /**
     * A forecast position: the storm symbol, a dot with two curved arms.
     */
    public static Bitmap getFanPointBitmap(Context context, int classificationValue, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorOf(classificationValue));
        canvas.drawCircle(size / 2f, size / 2f, size / 4f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The arms lie on a circle inset by the stroke; the arcs from 180° to 270° and from 0° to
        // 90° are opposite quarters.
        RectF arms = new RectF(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(arms, 180, 90, false, paint);
        canvas.drawArc(arms, 0, 90, false, paint);
        return bitmap;
    }

    private static int colorOf(int classificationValue) {
        // SparseIntArray.get returns 0 for a missing key, so 0 here means an unknown class.
        int color = Resources.hurricaneColors.get(classificationValue);
        return color != 0 ? color : DEFAULT_COLOR;
    }
}
