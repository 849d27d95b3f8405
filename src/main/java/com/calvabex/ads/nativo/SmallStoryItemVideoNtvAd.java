package com.calvabex.ads.nativo;

import android.content.Context;

import com.calvabex.mflib_common.R;

/**
 * Video ad template of a small story (template 11): a small video beside the title and author.
 */
public class SmallStoryItemVideoNtvAd extends MediaItemVideoNtvAd {
    @Override
    public int getLayout(Context context) {
        return R.layout.ntv_small_story_video_ad;
    }
}
