package ru.dalnoto.shapes;

import android.widget.RelativeLayout;

/**
 * Calls the game makes into the Android side: screen size, ad visibility, and ad placement or
 * scaling.
 */
public abstract interface IActivityRequestHandler {
    public abstract CPoint getScreenSize();
    public abstract CPoint advSize();
    public abstract void changeMargin(int m1, int m2, int m3, int m4);
    public abstract void showAds(boolean show);
    public abstract void changeAdEnabled2(boolean enabled);
    public abstract void changeAdsLayout();
    public abstract void changeAdsLayout(RelativeLayout.LayoutParams layoutParams);
    public abstract void changeAdsGravity(int m);
    public abstract void changeAdsScale(int m);
    public abstract void showAdMob(int m, RelativeLayout.LayoutParams layoutParams, int m2, int[] a);
}
