/*
 * Stand-in for the Google Mobile Ads banner view: no ad network is reachable here, so it is an
 * empty view that never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
