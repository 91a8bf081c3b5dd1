/*
 * Opens a promo entry's market URL as an ACTION_VIEW intent, started from the adapter's activity,
 * when its row is tapped.
 */
package com.ralvovex.promo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class PromoClickListener implements View.OnClickListener {
    final PromoAdapter adapter;
    private final String url;

    PromoClickListener(PromoAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
