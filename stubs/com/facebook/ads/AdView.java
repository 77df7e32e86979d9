// Stand-in for Facebook Audience Network's banner: a plain grey bar of the size's height, since no ad
// service is reached here.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {

    private final int height;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        height = Math.round(size.height * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Does nothing here; the real banner requests an ad.
     */
    public void loadAd() {
    }
}
