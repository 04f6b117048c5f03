/*
 * Holds one compile-time debug flag for the package.
 */
package com.drarivia;

public class GEConfig {
	public static final boolean DEBUG = true;
}
