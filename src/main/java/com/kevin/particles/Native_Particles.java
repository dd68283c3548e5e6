/*
 * Binds the Java side to the Native_Particles JNI library. Every method is a static native entry
 * point for surface setup, drawing, input, texture upload or parameters, and the library is loaded
 * when the class is first initialized.
 */
package com.kevin.particles;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Native_Particles {
	static final int TOUCH_DOWN = 310;
	static final int TOUCH_UP = 311;
	static final int DIR_LEFT = 301;
	static final int DIR_RIGHT = 302;
	static final int DIR_UP = 303;
	static final int DIR_DOWN = 304;

	public static native void onSurfaceCreated(GL10 gl, EGLConfig config,
			int max_width, int max_height);

	public static native void onSurfaceChanged(GL10 gl, int width, int height);

	public static native void onDrawFrame(GL10 gl);

	public static native void init();

	public static native void initGL();

	public static native void onTouchEvent(int touchType, float X, float Y);

	public static native void onFliing(int direction, float from_x, float from_y,
			float to_x, float to_y, float velocity_x, float velocity_y);

	public static native void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset);

	public static native void OnDestroy();

	public static native void setSpeedMod(float mod);

	/**
	 * ParticlesRenderer passes a row-major pixel array already run through Util.ARGB2ABGR, its
	 * width and height, and a ConstDef texture code such as BACKGROUND as TextureNo.
	 */
	public static native void loadTextures(int[] bitmap, int width, int height,
			int TextureNo);

	public static native void setStyle(int styleID);

	public static native void setParameter(int type, int value);

	static {
		System.loadLibrary("Native_Particles");
	}

}
