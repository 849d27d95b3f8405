package com.calvabex.ads.nativo;

import android.content.Context;

import com.calvabex.mflib_common.R;

/**
 * Native ad template of a small story (template 11): a small image beside the title and author.
 */
public class SmallStoryItemNtvAd extends MediaItemNtvAd {
    @Override
    public int getLayout(Context context) {
        return R.layout.ntv_small_story_ad;
    }
}
