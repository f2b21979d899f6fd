/*
 * Stand-in for the Google Mobile Ads banner view: no ad network is reachable here, so it is an
 * empty frame that never loads an ad and so takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Does nothing here; the real AdView destroys its ad.
     */
    public void destroy() {
    }
}
