/*
 * Stand-in for the device's EGL driver, on the test class path only, ahead of android-all. getEGL()
 * hands out an EGL10 whose calls succeed on plain objects, and each context's getGL() a GL10 that
 * does nothing, so that a GL thread can run without a device.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
	private static final EGL sEgl = (EGL) proxy(EGL10.class, (self, method, args) -> {
		switch (method.getName()) {
		case "eglGetDisplay":
			return new EGLDisplay() {};
		case "eglChooseConfig":
			if (args[2] != null) {
				((EGLConfig[]) args[2])[0] = new EGLConfig() {};
			}
			((int[]) args[4])[0] = 1;
			return true;
		case "eglCreateContext":
			return new EGLContext() {
				private final GL gl = (GL) proxy(GL10.class, (glSelf, glMethod, glArgs) ->
						glMethod.getReturnType() == int.class ? 0 : null);

				@Override
				public GL getGL() {
					return gl;
				}
			};
		case "eglCreateWindowSurface":
			return new EGLSurface() {};
		default:
			return method.getReturnType() == boolean.class ? true : null;
		}
	});

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public static EGL getEGL() {
		return sEgl;
	}

	public abstract GL getGL();
}
