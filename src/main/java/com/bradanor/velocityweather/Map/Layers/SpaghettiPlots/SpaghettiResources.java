/*
 * Renders spaghetti plot labels as bitmaps sized to the measured text plus a halo margin.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class SpaghettiResources {
    /**
     * The text in the colour, bold, on a white halo so it reads over any map.
     */
    public static Bitmap getTextBitmap(int fontSize, int color, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(true);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The halo width scales with the font but is at least 2 px: fontSize 24 gives 4, and
        // fontSize 9 gives 2.
        int halo = Math.max(2, fontSize / 6);
        // One halo on each side plus a pixel; e.g. text bounds of 40×12 with halo 4 give a 49×21
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * halo + 1, bounds.height() + 2 * halo + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float x = halo - bounds.left;
        float y = halo - bounds.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(halo);
        paint.setColor(Color.WHITE);
        // The white stroke is drawn first so that the coloured fill lands on top of its inner
        // half.
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
