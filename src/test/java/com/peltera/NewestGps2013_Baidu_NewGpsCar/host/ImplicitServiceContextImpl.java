package com.peltera.NewestGps2013_Baidu_NewGpsCar.host;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host support: Android refuses implicit service intents only from targetSdkVersion 21 on;
 * Robolectric refuses them always. This keeps the platform's rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceContextImpl extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below 21 the check is skipped, so the app's action-only service intents, such as the
		// tone service's, can start.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
