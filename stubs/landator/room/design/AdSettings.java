/*
 * Stand-in for the ad service's settings, which is not rebuilt here: only the placements that
 * the screens name.
 */
package landator.room.design;

public final class AdSettings {

    private AdSettings() {
    }

    public enum AdConfig {
        BANNER,
        CONTENT
    }
}
