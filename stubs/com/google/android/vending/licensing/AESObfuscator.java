// Stand-in for Google Play's licensing library (see README): the policy's obfuscator. The stand-in
// licence server stores no answer, so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
