/*
 * Creates an EGL window surface with no attribute list, swallowing any exception and polling every
 * 10 ms until the call returns non-null. Surfaces are destroyed with eglDestroySurface.
 */
package com.kevin.particles;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        // The method returns only once a surface exists, so it never hands back null, but it
        // blocks the calling thread for as long as creation keeps failing.
        EGLSurface result = null;
        // Keep retrying until a window surface is created; interrupts are ignored
        while (result == null) {
            try {
                result = egl.eglCreateWindowSurface(display, config,
                        nativeWindow, null);
            } catch (Throwable t) {
            }
            if (result == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        return result;
    }

    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
