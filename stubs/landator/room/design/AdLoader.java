/*
 * Stand-in for the ad service, which is not rebuilt here: the screens hand it their ad container,
 * and it shows no ad, leaving the container empty.
 */
package landator.room.design;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adContainer) {
    }

    public static void loadAd(Activity activity, LinearLayout adContainer, AdSettings.AdConfig placement) {
    }
}
