package com.kevin.particles;

import javax.microedition.khronos.opengles.GL;

/**
 * Hook for replacing the GL object handed to the renderer, for example with a logging wrapper.
 */
interface GLWrapper {
    /**
     * Wrap a gl interface in another gl interface.
     * @param gl a GL interface that is to be wrapped.
     * @return either the input argument or another GL object that wraps the input argument.
     */
    GL wrap(GL gl);
}
