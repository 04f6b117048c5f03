/**
 * Stand-in for the Facebook SDK's AccessTokenTracker; the project only declares a field of it.
 */
package com.facebook;

public abstract class AccessTokenTracker {
}
