/*
 * Base Runnable that keeps a bridge reference for subclasses; its own run does nothing.
 */
package com.torletor;

public class GameRunnable implements Runnable {
	
	protected SocialNetworkDaldaren mSocial;
	
	GameRunnable(SocialNetworkDaldaren socialNet) {
		mSocial = socialNet;
	}

	public void run() {
	
	}
}
