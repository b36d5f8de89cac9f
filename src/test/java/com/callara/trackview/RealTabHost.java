/*
 * Both shadows declare no @Implementation methods, so Robolectric lets every TabHost and TabSpec
 * call run the framework's own code.
 */
package com.callara.trackview;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's fake TabHost and TabSpec, so the marker info dialog's FragmentTabHost
 * runs the real framework code (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
