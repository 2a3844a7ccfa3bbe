package Solvalio.BeeDroid;

import android.content.Context;
import android.view.ViewGroup;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

/**
 * Class to manage Advertisement displays
 */
public final class AdManager
{
    /**
     * Every method is synchronized, so adView and adContainer always change together. A non-null
     * adContainer means adView is attached to it.
     */
    final BeeDroidStartActivity activity;

    private ViewGroup adContainer;
    private MobclixAdView adView;

    /**
     * Creates an instance of the ad manager
     * 
     * @param mainactivity	The activity that the ad manager belongs to
     */
    public AdManager(BeeDroidStartActivity mainactivity)
    {
        activity = mainactivity;
        adContainer = null;
        adView = null;
    }

    /**
     * Hides the ad view
     */
    public final synchronized void hideAd()
    {
        // Keeps adView so showAd can reattach it. Only destroyAd releases the view.
        if (adView == null || adContainer == null)
            return;
        adView.pause();
        adContainer.removeView(adView);
        adContainer = null;
    }

    /**
     * Creates the view which displays an ad (but is not attached to a view yet)
     * 
     * @param context		Context of the activity currently running
     */
    public final synchronized void createAdView(Context context)
    {
        // Creates the view once. Later calls reuse it, even with a different context.
        if (adView == null)
            adView = new MobclixMMABannerXLAdView(context);
    }

    /**
     * Shows the current ad
     * 
     * @param viewgroup				The view that contains the View that contains an ad
     * @param margins				The margins for the view that contains the ad view
     */
    public final synchronized void showAd(ViewGroup viewgroup, android.view.ViewGroup.MarginLayoutParams margins)
    {
        if (adView == null)
            return;
        // Detaches the view from the old container first, because a view can have only one parent.
        if (adContainer != null)
        {
            adView.pause();
            adContainer.removeView(adView);
        }
        adContainer = viewgroup;
        adContainer.addView(adView, margins);
    }
    
    /**
     * Hides the ad and destroy all related resources
     */
    public final synchronized void destroyAd()
    {
        // After this, createAdView must run again before showAd shows anything.
        if (adView == null)
            return;
        if (adContainer != null)
        {
            adView.pause();
            adContainer.removeView(adView);
            adContainer = null;
        }
        adView.destroy();
        adView = null;
    }
}
