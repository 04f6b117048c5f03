/*
 * A GLSurfaceView whose renderer hands each GL callback to a NativeContext made with the view:
 * surface creation, size changes and each frame's step run on the GL thread. Touches arrive on the
 * UI thread. Downs and ups report only the pointer that changed, while moves and cancels report
 * every pointer in the event as parallel id and coordinate arrays.
 */
package com.drarivia.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.drarivia.NativeContext;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL surface. Its renderer drives the native frame loop, and its touches go to the
 * native context by pointer id.
 */
public class GLView extends GLSurfaceView {

	private NativeContext mNativeContext;

	public GLView(Context context) {
		super(context);
		mNativeContext = new NativeContext(this, context);
		// GLSurfaceView needs the client version set before setRenderer; 2 asks for an OpenGL ES
		// 2.0 context.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				mNativeContext.surfaceCreated();
			}

			public void onSurfaceChanged(GL10 gl, int w, int h) {
				mNativeContext.surfaceChanged(w, h);
			}

			public void onDrawFrame(GL10 gl) {
				mNativeContext.step();
			}
		});
	}

	public NativeContext getNativeContext() {
		return mNativeContext;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For downs and ups this index names the pointer that changed; moves and cancels do not
		// use it.
		int aIndex = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mNativeContext.touchesBegin(event.getPointerId(aIndex), event.getX(aIndex), event.getY(aIndex));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mNativeContext.touchesEnd(event.getPointerId(aIndex), event.getX(aIndex), event.getY(aIndex));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			// New arrays each event: the context hands them to the GL thread by reference.
			int aCount = event.getPointerCount();
			int[] aIDs = new int[aCount];
			float[] aXs = new float[aCount];
			float[] aYs = new float[aCount];
			for (int i = 0; i < aCount; i++) {
				aIDs[i] = event.getPointerId(i);
				aXs[i] = event.getX(i);
				aYs[i] = event.getY(i);
			}
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
				mNativeContext.touchesMove(aIDs, aXs, aYs);
			else
				mNativeContext.touchesCancel(aIDs, aXs, aYs);
			break;
		}
		// Returning true claims the gesture, so later move and up events keep coming to this view.
		return true;
	}
}
