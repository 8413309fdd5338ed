/*
 * Relays app background and foreground transitions to ProtectionSettingsActivity, but only when
 * PinAccess.checkAccess returns without throwing. Going to background stores an elapsedRealtime
 * timestamp, and coming to foreground calls handleForeground.
 */
package ru.pelraro;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.mailbox.content.PinAccess;

public class PinProtectionCallbacks implements AppForegroundTracker.Listener {
	
	private final Context context;
	
	public PinProtectionCallbacks(Context context) {
		// Keeps the application context, so the listener does not hold on to a short-lived
		// activity context that was passed in.
		this.context = context.getApplicationContext();
	}
	
	@Override
	public void onBackground(Activity activity) {
		checkPinOnBackground();
	}
	
	@Override
	public void onForeground(Activity activity) {
		checkPinOnForeground();
	}
	
	private void checkPinOnForeground() {
		try {
			new PinAccess(context).checkAccess();
			ProtectionSettingsActivity.handleForeground(context);
		} catch (PinAccess.PinAccessException e) {
			// ignore
		}
	}
	
	private void checkPinOnBackground() {
		try {
			new PinAccess(context).checkAccess();
			// elapsedRealtime counts from boot and ignores wall-clock changes, so the stored time
			// stays comparable after a clock adjustment.
			ProtectionSettingsActivity.saveBackgroundTime(context, SystemClock.elapsedRealtime());
		} catch (PinAccess.PinAccessException e) {
			e.printStackTrace();
		}
	}
	
}
