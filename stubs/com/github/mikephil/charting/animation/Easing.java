// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.animation;

/** Easing curves for chart animations; the chart applies them. */
public final class Easing {

    private Easing() {
    }

    public enum EasingOption {
        /** Quartic ease-in, ease-out. */
        EaseInOutQuart
    }
}
