package com.kevin.particles;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Takes the first configuration that EGL offers with a 16-bit depth buffer.
 */
class DefaultConfigChooser implements EGLConfigChooser {

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attributes = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        egl.eglChooseConfig(display, attributes, configs, 1, count);
        return configs[0];
    }
}
