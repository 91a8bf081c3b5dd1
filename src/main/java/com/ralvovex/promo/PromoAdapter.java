/*
 * Supplies the rows of a promo list. The constructor builds a fixed, ordered list of PromoItem
 * entries from string and drawable resources, and getView binds one entry to a row layout. Each
 * bound row gets a PromoClickListener carrying the entry's market URL, which the listener opens
 * through the adapter's activity. The first entry is included only when AppConfig.enableDebugView
 * is false.
 */
package com.ralvovex.promo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovex.photoillusion.PromoActivity;
import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.R;

import java.util.Vector;

public final class PromoAdapter extends BaseAdapter {
    /**
     * Package-visible so PromoClickListener can start activities through it; it is also used here
     * for resources and inflation.
     */
    PromoActivity activity;
    private Vector<PromoItem> items;

    public PromoAdapter(PromoActivity activity) {
        this.activity = activity;
        items = new Vector<PromoItem>();
        // Add the photo illusion's PRO promo
        if (!AppConfig.enableDebugView) {
            // Skipped when enableDebugView is set, which shifts every later entry down one
            // position and lowers the count by one.
            items.add(new PromoItem(
                    this,
                    false,
                    activity.getString(R.string.title_photo_illusion_pro),
                    activity.getString(R.string.description_photo_illusion_pro),
                    R.drawable.photo_illusion_pro_192,
                    activity.getString(R.string.market_photo_illusion_pro)));
        }
        // Add the videocam illusion promos
        items.add(new PromoItem(
                this,
                true,
                activity.getString(R.string.title_videocam_illusion),
                activity.getString(R.string.description_videocam_illusion),
                R.drawable.videocam_illusion_192,
                activity.getString(R.string.market_videocam_illusion)));
        // Entries alternate free (true) and pro (false) through the second argument, which selects
        // the price label and colour in getView.
        items.add(new PromoItem(
                this,
                false,
                activity.getString(R.string.title_videocam_illusion_pro),
                activity.getString(R.string.description_videocam_illusion_pro),
                R.drawable.videocam_illusion_pro_192,
                activity.getString(R.string.market_videocam_illusion_pro)));
        // Add the camera illusion promos
        items.add(new PromoItem(
                this,
                true,
                activity.getString(R.string.title_camera_illusion),
                activity.getString(R.string.description_camera_illusion),
                R.drawable.camera_illusion_192,
                activity.getString(R.string.market_camera_illusion)));
        items.add(new PromoItem(
                this,
                false,
                activity.getString(R.string.title_camera_illusion_pro),
                activity.getString(R.string.description_camera_illusion_pro),
                R.drawable.camera_illusion_pro_192,
                activity.getString(R.string.market_camera_illusion_pro)));
        // Add the gallery illusion HD promo
        items.add(new PromoItem(
                this,
                true,
                activity.getString(R.string.title_gallery_illusion_hd),
                activity.getString(R.string.description_gallery_illusion_hd),
                R.drawable.gallery_illusion_hd_192,
                activity.getString(R.string.market_gallery_illusion_hd)));
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns no item object because rows are read from items inside getView; callers of
        // getItem get null.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PromoItem pi = items.get(position);
        // A recycled row keeps its old contents, so every field below, including the click
        // listener, is set on each call to avoid showing a previous entry's data.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.promo_selector, null);
        }
        TextView price = (TextView) convertView.findViewById(R.id.price);
        // Free and pro rows get different label text and fixed text colours.
        if (pi.free) {
            price.setText(activity.getText(R.string.promo_free));
            price.setTextColor(-5978567);
        } else {
            price.setText(activity.getText(R.string.promo_pro));
            price.setTextColor(-29405);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(pi.iconRes);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(pi.title);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        description.setText(pi.description);
        // A new listener per bind keeps the URL in step with the entry now shown in this possibly
        // recycled view.
        convertView.setOnClickListener(new PromoClickListener(this, pi.marketUrl));
        return convertView;
    }
}
