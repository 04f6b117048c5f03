// Stand-in for Chartboost's logging levels (see README).
package com.chartboost.sdk.Libraries;

public class CBLogging {
	public enum Level {
		ALL
	}
}
