/*
 * Stand-in for the Mapbox GL renderer's MapView (its native library can't load here): a plain
 * view that draws nothing. It owns one MapboxMap, hands it out on the main looper, and turns a
 * touch that ends on it (ACTION_UP) into a map click at that point.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap();

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(new PointF(event.getX(), event.getY()));
        }
        return true;
    }
}
