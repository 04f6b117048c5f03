/*
 * Relays the game activity's lifecycle, back key, URL, orientation and touch events to native
 * code, and handles the surface and frame calls from the view. Lifecycle, input and URL events are
 * wrapped in Runnables and handed to mHandle.queueEvent instead of calling native code directly.
 * Surface creation, resizing, per-frame stepping and memory warnings call native code at once on
 * the caller's thread. Android orientation constants are mapped to the native numbering before
 * they are sent.
 */
package com.drarivia;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import com.drarivia.gl.GLView;

public class NativeContext {
		
	/**
	 * Each queued event goes through this view's queueEvent.
	 */
	private GLView mHandle;
	private GameActivity mGameActivity;
	
	public NativeContext(GLView  v, Context context) {
		this.mHandle = v;
		// The cast throws ClassCastException if the context is not a GameActivity.
		this.mGameActivity = (GameActivity)context;
	}

	public void onCreate(final AssetManager assetManager, final AndroidInfo androidInfo, final int vmVersion, final String libZipPath, final String cachePath, final String extrnalCachePath, final String pathLocalStorage, final int defOrient, final boolean iscreated ) {
		mHandle.queueEvent( new Runnable(){
			public void run(){
				// The orientation is converted inside the queued task, while the task runs.
				nativeOnCreate( assetManager, androidInfo, vmVersion, libZipPath, cachePath, extrnalCachePath, pathLocalStorage, convertOrientation(defOrient), iscreated );
			}
		});
	}

	public void onStart(){
		mHandle.queueEvent( onStartRunnable );
	}

	public void onResume(){
		mHandle.queueEvent( onResumeRunnable );
	}

	public void onPause(){
		mHandle.queueEvent( onPauseRunnable );
	}

	public void onStop(){
		mHandle.queueEvent( onStopRunnable );
	}

	public void onDestroy(){
		mHandle.queueEvent( onDestroyRunnable );
	}

	public void onBackPressed(){
		mHandle.queueEvent( onBackRunnable );
	}
	
	public void onOpenUrl( final String url, final String source ){
		mHandle.queueEvent( new Runnable(){
			public void run(){
				nativeOnOpenUrl(url, source);
			}
		});
	}

	public void onOrientationChanged( final int defOrient ){
		// Unlike onCreate, this converts on the caller's thread and queues only the resulting int.
		final int nativeOrient = convertOrientation(defOrient);
		mHandle.queueEvent( new Runnable(){
			public void run(){
				nativeOnOrientationChanged(nativeOrient);
			}
		});
	}

	public void surfaceCreated(){
		nativeSurfaceCreated();
	}

	public void surfaceChanged( int w, int h ){
		nativeSurfaceChanged(w, h);
		// The splash screen is hidden only after native code has received the surface size.
		mGameActivity.hideSplashScreen();
	}

	public void step(){
		nativeStep();
	}

	public void onMemmoryWarning(){
		nativeOnMemoryWarning();
	}

	//Multitouch
	public void touchesBegin(final int pID, final float pX, final float pY) {
		mHandle.queueEvent( new Runnable() {
			public void run(){
				nativeTouchesBegin(pID, pX, pY);
			}
		});
	}

	public void touchesEnd(final int pID, final float pX, final float pY) {
		mHandle.queueEvent( new Runnable() {
			public void run(){
				nativeTouchesEnd(pID, pX, pY);
			}
		});
	}

	/**
	 * The queued task keeps references to these arrays, so callers must not reuse or change them
	 * until native code has consumed the event.
	 */
	public void touchesMove(final int[] pIDs, final float[] pXs, final float[] pYs) {
		mHandle.queueEvent( new Runnable() {
			public void run(){
				nativeTouchesMove(pIDs, pXs, pYs);
			}
		});
	}

	public void touchesCancel(final int[] pIDs, final float[] pXs, final float[] pYs) {
		mHandle.queueEvent( new Runnable() {
			public void run(){
				nativeTouchesCancel(pIDs, pXs, pYs);
			}
		});
	}

	private int convertOrientation(int jOrient) {
		// Example: ORIENTATION_LANDSCAPE gives 0, ORIENTATION_PORTRAIT gives 1, and any other
		// value, such as ORIENTATION_UNDEFINED, stays 2.
		int nativeOrient = 2; //invalid
		if(jOrient == Configuration.ORIENTATION_LANDSCAPE) { //java LANDSCAPE
			nativeOrient = 0; //native LANDSCAPE
		} else
		if(jOrient == Configuration.ORIENTATION_PORTRAIT) { //java PORTRAIT
			nativeOrient = 1; //native PORTRAIT
		}
		return nativeOrient;
	}

	private static native void nativeOnCreate( Object assetMgr, Object info, int vmVersion, String libZipPath, String chachePath, String extrnalCachePath, String pathLocalStorage, int defOrient, boolean iscreated );
	private static native void nativeSurfaceCreated();
	private static native void nativeSurfaceChanged( int w, int h );
	private static native void nativeStep();

	private static native void nativeOnStart();
	private static native void nativeOnResume();
	private static native void nativeOnPause();
	private static native void nativeOnStop();
	private static native void nativeOnDestroy();
	private static native void nativeOnOrientationChanged( int defOrient );
	private static native void nativeTouchesBegin(int pID, float pX, float pY);
	private static native void nativeTouchesMove(int[] pIDs, float[] pXs, float[] pYs);
	private static native void nativeTouchesCancel(int[] pIDs, float[] pXs, float[] pYs);
	private static native void nativeTouchesEnd(int pID, float pX, float pY);
	private static native void nativeOnOpenUrl( String url, String source );
	private static native void nativeOnBackPressed();
	public static native void nativeOnMemoryWarning();
	public static native void nativeInputResult( String str );
	
	/**
	 * One shared Runnable per event that takes no arguments, so repeated lifecycle calls queue the
	 * same object instead of allocating a new one each time.
	 */
	private Runnable onStartRunnable = new Runnable(){	
		public void run(){
			nativeOnStart();
		}
	};

	private Runnable onResumeRunnable = new Runnable(){
		public void run(){
			nativeOnResume();
		}
	};

	private Runnable onPauseRunnable = new Runnable() {
		public void run() {
			nativeOnPause();
		}
	};

	private Runnable onStopRunnable = new Runnable() {
		public void run() {
			nativeOnStop();
		}
	};

	private Runnable onDestroyRunnable = new Runnable() {
		public void run() {
			nativeOnDestroy();
		}
	};

	private Runnable onBackRunnable = new Runnable() {
		public void run() {
			nativeOnBackPressed();
		}
	};
}
