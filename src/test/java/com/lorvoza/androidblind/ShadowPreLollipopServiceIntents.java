package com.lorvoza.androidblind;

import android.content.Intent;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's part, not the app's: a phone running an app that targets SDK 20 or lower lets an
 * implicit service intent through with a warning (the screen reader's TTS service); Robolectric
 * always throws. This applies the platform's pre-21 rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPreLollipopServiceIntents extends ShadowContextImpl {

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null) {
            Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
        }
    }
}
