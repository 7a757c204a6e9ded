package com.mivaro.mobile.life.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Lets the real ActivityGroup run over its LocalActivityManager (the app's screens are activity
 * groups), with the platform's managed dialogs.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ManagedDialogsShadow {
}
