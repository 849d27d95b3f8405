/*
 * Adds video views to the media-item template: it swaps in a video layout and, after the parent's
 * bindViews has found the shared labels and image, also finds the video container, the play and
 * restart buttons and the progress bar, which the getters then return.
 */
package com.calvabex.ads.nativo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calvabex.mflib_common.R;

import net.sydalor.sdk.injectable.NtvVideoAdInjectable;

/**
 * Video ad template of a media item: the video with its controls over the title, author and
 * preview text.
 */
public class MediaItemVideoNtvAd extends MediaItemNtvAd implements NtvVideoAdInjectable {
    private ViewGroup videoContainer;
    private View playButton;
    private View restartButton;
    private ProgressBar progressBar;

    @Override
    public int getLayout(Context context) {
        return R.layout.ntv_media_item_video_ad;
    }

    @Override
    public void bindViews(View v) {
        // The parent binds first, from the same view, so the video layout must carry the text and
        // image ids too.
        super.bindViews(v);
        videoContainer = v.findViewById(R.id.ntv_video_container);
        playButton = v.findViewById(R.id.ntv_play);
        restartButton = v.findViewById(R.id.ntv_restart);
        progressBar = v.findViewById(R.id.ntv_progress);
    }

    @Override
    public ViewGroup getVideoContainer() {
        return videoContainer;
    }

    @Override
    public View getPlayButton() {
        return playButton;
    }

    @Override
    public View getRestartButton() {
        return restartButton;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
