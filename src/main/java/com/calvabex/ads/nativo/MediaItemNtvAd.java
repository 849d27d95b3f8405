/*
 * getLayout names the layout for this template, and bindViews looks up the title, author, preview
 * text, date and image views in an inflated copy of it and keeps them. The getters then return
 * those kept views, and each is null until bindViews has run.
 */
package com.calvabex.ads.nativo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvabex.mflib_common.R;

import net.sydalor.sdk.injectable.NtvInjectable;

/**
 * Native ad template of a media item: a wide image over the title, author, preview text and date.
 */
public class MediaItemNtvAd implements NtvInjectable {
    private View view;
    private TextView titleLabel;
    private TextView authorLabel;
    private TextView previewTextLabel;
    private TextView dateLabel;
    private ImageView adImageView;

    @Override
    public int getLayout(Context context) {
        return R.layout.ntv_media_item_ad;
    }

    @Override
    public void bindViews(View v) {
        // The root is kept so getView returns the whole ad, not just one label.
        view = v;
        titleLabel = v.findViewById(R.id.ntv_title);
        authorLabel = v.findViewById(R.id.ntv_author);
        previewTextLabel = v.findViewById(R.id.ntv_preview_text);
        dateLabel = v.findViewById(R.id.ntv_date);
        // Every layout a subclass returns must carry these ids, because subclasses reuse this
        // method; a missing id leaves its getter returning null.
        adImageView = v.findViewById(R.id.ntv_image);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public TextView getTitleLabel() {
        return titleLabel;
    }

    @Override
    public TextView getAuthorLabel() {
        return authorLabel;
    }

    @Override
    public TextView getPreviewTextLabel() {
        return previewTextLabel;
    }

    @Override
    public TextView getDateLabel() {
        return dateLabel;
    }

    @Override
    public ImageView getAdImageView() {
        return adImageView;
    }
}
