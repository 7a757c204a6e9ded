package com.mivaro.mobile.life.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run: Robolectric's own shadow never starts the tab activities. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
