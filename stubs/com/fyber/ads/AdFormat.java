// Stand-in for Fyber's ad formats (see README).
package com.fyber.ads;

public enum AdFormat {
	REWARDED_VIDEO
}
