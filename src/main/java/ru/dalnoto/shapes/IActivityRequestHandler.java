/*
 * Requests the game makes to its host activity: screen and ad sizes, margins, showing banners and
 * interstitials, and the banner's layout, gravity, scale and AdMob placement.
 */
package ru.dalnoto.shapes;

import android.widget.RelativeLayout;

public interface IActivityRequestHandler {
    public CPoint getScreenSize();
    public CPoint advSize();
    public void changeMargin(int top, int right, int bottom, int left);
    public void showAds(boolean show);
    public void changeInterstitialEnabled(boolean enabled);
    public void changeAdsLayout();
    public void changeAdsLayout(RelativeLayout.LayoutParams layoutParams);
    public void changeAdsGravity(int gravity);
    public void changeAdsScale(int scale);
    public void showAdMob(int bannerSize, RelativeLayout.LayoutParams adParams, int gravity, int[] margins);
}
