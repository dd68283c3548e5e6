/*
 * Stand-in for the device's OpenGL ES binding, on the test class path only: EGL10's own constants
 * construct one, and the real class needs the device's GL driver.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
