/*
 * Holds one promo row's data: whether it is free, its title, description, icon resource and market
 * URL, plus the adapter that owns it.
 */
package com.ralvovex.promo;

final class PromoItem {
    final PromoAdapter adapter;
    boolean free;
    String title;
    String description;
    int iconRes;
    String marketUrl;

    public PromoItem(PromoAdapter adapter, boolean free, String title, String description, int iconRes, String marketUrl) {
        this.adapter = adapter;
        this.free = free;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.marketUrl = marketUrl;
    }
}
