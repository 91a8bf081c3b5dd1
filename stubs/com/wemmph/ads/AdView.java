// Stand-in for the ad SDK's banner view: an empty, see-through view that loads and shows no ad.
package com.wemmph.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

    public AdView(Activity activity, f size, String adUnitId) {
        super(activity);
    }

    /** Would load an ad for the request; the stand-in loads nothing. */
    public void a(c request) {
    }
}
