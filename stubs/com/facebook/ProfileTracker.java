/**
 * Stand-in for the Facebook SDK's ProfileTracker. The stand-in keeps no profile, so no change is
 * ever reported and there is nothing to stop.
 */
package com.facebook;

public abstract class ProfileTracker {

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
	}
}
