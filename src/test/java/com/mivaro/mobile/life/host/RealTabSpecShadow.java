package com.mivaro.mobile.life.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabSpec put its indicator in the TabWidget and its intent in the content. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
