/*
 * Wallpaper service whose engines draw with OpenGL ES. Each GLEngine runs one GLThread, which owns
 * the EGL display, context and window surface and calls its Renderer: onSurfaceCreated for a new
 * surface, init when initRenderer() asked for it, onSurfaceChanged for a new size, then onDrawFrame
 * followed by eglSwapBuffers. Runnables given to sendMessage run on that thread. The thread draws
 * only while the engine is visible and has a sized surface, and ends when the engine is destroyed.
 */
package com.kevin.particles;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * The calls of GLSurfaceView.Renderer, plus init, made once after each initRenderer() request
	 * with the GL context current.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);

		void init(GL10 gl);
	}

	public class GLEngine extends Engine {
		private GLThread mGLThread;

		/**
		 * Must run before any other GLEngine method, since each one calls straight into mGLThread;
		 * the thread starts at once and waits until a surface, a size and visibility arrive.
		 */
		public void setRenderer(Renderer renderer) {
			mGLThread = new GLThread(renderer);
			mGLThread.start();
		}

		public void setRenderMode(int renderMode) {
			mGLThread.setRenderMode(renderMode);
		}

		public void sendMessage(Runnable r) {
			mGLThread.queueEvent(r);
		}

		public void initRenderer() {
			mGLThread.requestInit();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLThread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mGLThread.onWindowResize(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Called before super, so the wait for the GL thread happens while the holder's
			// surface still exists.
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mGLThread.setVisible(visible);
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Runs after super and joins the GL thread, so on return its context is destroyed and
			// the display terminated.
			mGLThread.requestExitAndWait();
		}
	}

	static class GLThread extends Thread {
		private final Renderer mRenderer;
		private final EGLConfigChooser mConfigChooser = new DefaultConfigChooser();
		private final EGLContextFactory mContextFactory = new DefaultContextFactory();
		private final EGLWindowSurfaceFactory mSurfaceFactory = new DefaultWindowSurfaceFactory();
		/**
		 * Guarded by this thread's monitor, like the fields below it; runnables run in arrival
		 * order, one per loop pass, ahead of any frame.
		 */
		private final ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
		private SurfaceHolder mHolder;
		private EGLSurface mEglSurface;
		/**
		 * In any other mode a frame is drawn only while a resize or init request is pending, one
		 * frame per request.
		 */
		private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private int mWidth;
		private int mHeight;
		private boolean mVisible;
		/**
		 * Set by engine threads and cleared by the GL thread in the same locked block that reads
		 * them, so a request made during a frame is kept for the next pass.
		 */
		private boolean mSizeChanged;
		private boolean mInit;
		/**
		 * Set by requestExitAndWait and again when run ends for any reason, so a caller waiting in
		 * surfaceDestroyed returns.
		 */
		private boolean mDone;

		GLThread(Renderer renderer) {
			super("GLThread");
			mRenderer = renderer;
		}

		@Override
		public void run() {
			// Display, config and context are made once per thread and kept until it ends; only
			// the window surface is rebuilt as the holder comes and goes.
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig config = mConfigChooser.chooseConfig(egl, display);
			EGLContext context = mContextFactory.createContext(egl, display, config);
			GL10 gl = (GL10) context.getGL();
			try {
				while (true) {
					Runnable event = null;
					boolean created = false;
					boolean init = false;
					boolean changed = false;
					int width;
					int height;
					synchronized (this) {
						while (!mDone && mEventQueue.isEmpty() && !readyToDraw()) {
							// Releasing the surface while nothing else is due is what lets a
							// surfaceDestroyed caller return, since destroySurface notifies.
							if (mHolder == null && mEglSurface != null) {
								destroySurface(egl, display);
							}
							wait();
						}
						if (mDone) {
							return;
						}
						if (!mEventQueue.isEmpty()) {
							event = mEventQueue.remove(0);
						} else {
							if (mEglSurface == null) {
								// Built on the first pass that can draw, then made current;
								// created also forces onSurfaceChanged, so a new surface always
								// gets its size.
								mEglSurface = mSurfaceFactory.createWindowSurface(egl, display, config, mHolder);
								egl.eglMakeCurrent(display, mEglSurface, mEglSurface, context);
								created = true;
							}
							init = mInit;
							changed = mSizeChanged || created;
							mInit = false;
							mSizeChanged = false;
						}
						width = mWidth;
						height = mHeight;
					}
					// Events and renderer calls run outside the lock, so engine callbacks can set
					// flags while a frame is drawn.
					if (event != null) {
						event.run();
						continue;
					}
					// The first frame after a 480 by 800 surface appears with an init pending
					// calls onSurfaceCreated, init and onSurfaceChanged(480, 800), in that order,
					// before onDrawFrame.
					if (created) {
						mRenderer.onSurfaceCreated(gl, config);
					}
					if (init) {
						mRenderer.init(gl);
					}
					if (changed) {
						mRenderer.onSurfaceChanged(gl, width, height);
					}
					mRenderer.onDrawFrame(gl);
					egl.eglSwapBuffers(display, mEglSurface);
				}
			} catch (InterruptedException e) {
				// ends the thread
			} finally {
				synchronized (this) {
					if (mEglSurface != null) {
						destroySurface(egl, display);
					}
					// Set under the lock after the surface is gone, so every waiter sees the end;
					// the context is destroyed only afterwards.
					mDone = true;
				}
				mContextFactory.destroyContext(egl, display, context);
				egl.eglTerminate(display);
			}
		}

		/**
		 * Visible, holder set and 480 by 800, but not continuous with no flag pending gives false,
		 * and the thread waits for requestInit or a resize.
		 */
		private boolean readyToDraw() {
			return mHolder != null && mVisible && mWidth > 0 && mHeight > 0
					&& (mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || mSizeChanged || mInit);
		}

		/**
		 * Callers hold the monitor, which notifyAll needs; the surface is unbound from the context
		 * before it is destroyed.
		 */
		private void destroySurface(EGL10 egl, EGLDisplay display) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			mSurfaceFactory.destroySurface(egl, display, mEglSurface);
			mEglSurface = null;
			notifyAll();
		}

		synchronized void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
			notifyAll();
		}

		synchronized void queueEvent(Runnable r) {
			mEventQueue.add(r);
			notifyAll();
		}

		synchronized void requestInit() {
			mInit = true;
			notifyAll();
		}

		synchronized void surfaceCreated(SurfaceHolder holder) {
			mHolder = holder;
			notifyAll();
		}

		synchronized void onWindowResize(int width, int height) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			notifyAll();
		}

		/**
		 * Returns once the GL thread has let go of the EGL surface, which must not outlive the
		 * holder's surface.
		 */
		synchronized void surfaceDestroyed() {
			mHolder = null;
			notifyAll();
			// Also stops once mDone is set, since a finished thread will not release the surface;
			// an interrupt restores the flag and returns without waiting.
			while (mEglSurface != null && !mDone) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		synchronized void setVisible(boolean visible) {
			mVisible = visible;
			notifyAll();
		}

		void requestExitAndWait() {
			synchronized (this) {
				mDone = true;
				notifyAll();
			}
			try {
				// join runs outside the lock, so the GL thread can take the monitor in its finally
				// block.
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
