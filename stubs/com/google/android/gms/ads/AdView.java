/*
 * Stand-in for Google Mobile Ads' AdView (banner ads): each load takes the next banner creative
 * (a Drawable) of its ad unit from the AdInventory and answers on the main looper: it shows the
 * creative at the banner's size and tells AdListener.onAdLoaded, or tells onAdFailedToLoad
 * "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AdView extends FrameLayout {
    private final Handler handler;
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        handler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            Drawable creative = AdInventory.take(adUnitId, adRequest, Drawable.class);
            if (creative == null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
                return;
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageDrawable(creative);
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(image, new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density)));
            adListener.onAdLoaded();
        });
    }
}
