/*
 * Robolectric tests that drive ParticlesEngine through wallpaper callbacks and compare the ordered
 * native calls it logs under the Native_Particles tag. Calls made on the test thread are checked
 * at once, while GL-thread calls are polled with await for up to five seconds; sleep gaps check
 * that no frame arrives while invisible or after destroy. Preferences go to the file
 * PreferenceManager uses by default, before or between callbacks, and tearDown destroys any engine
 * still held.
 */
package com.kevin.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class ParticlesWallpaperServiceTest {
	private SharedPreferences sp;
	private ParticlesWallpaperService.ParticlesEngine engine;

	/** The native stand-in's log, one line a call. */
	static List<String> nativeLog() {
		List<String> calls = new ArrayList<String>();
		// Rebuilt on each call from ShadowLog, so a list taken earlier does not grow;
		// ShadowLog.clear() empties the source.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Native_Particles")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Waits up to five seconds for the GL thread to get there. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// 500 polls 10 ms apart; on timeout the assertion message prints the log.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(nativeLog().toString(), done.getAsBoolean());
	}

	private static void awaitNative(String call) throws InterruptedException {
		await(() -> nativeLog().contains(call));
	}

	@Before
	public void setUp() {
		sp = context().getSharedPreferences(
				"com.kevin.particles_preferences", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		if (engine != null) {
			engine.onDestroy();
		}
	}

	private void startEngine() {
		ParticlesWallpaperService service = Robolectric.setupService(ParticlesWallpaperService.class);
		engine = (ParticlesWallpaperService.ParticlesEngine) service.onCreateEngine();
		// The engine's own holder is passed to every surface callback here and in showSurface.
		engine.onCreate(engine.getSurfaceHolder());
	}

	private void showSurface() {
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// A visible 480 by 800 surface satisfies readyToDraw, so the GL thread creates its EGL
		// surface and starts drawing.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
	}

	@Test
	public void startSendsStyleAndParametersThenGlThreadInitialisesAndDraws() throws Exception {
		sp.edit().putInt("key_count", 30).putBoolean("key_random_color", true)
				.putInt("key_color", 0xff00ff00).commit();
		startEngine();
		int height = context().getResources().getDisplayMetrics().heightPixels;
		// -16711936 is the saved 0xff00ff00 read as a signed int; the 207 value is the display
		// height read above.
		assertEquals(List.of("setStyle(404)", "setParameter(208, 0)", "setParameter(202, -16711936)",
				"setParameter(206, 0)", "setParameter(207, " + height + ")", "setParameter(201, 2)",
				"setParameter(203, 30)", "setParameter(209, 180)"), nativeLog());

		// Clearing here leaves only GL-thread calls, so the list below starts at onSurfaceCreated.
		ShadowLog.clear();
		showSurface();
		awaitNative("onDrawFrame()");
		engine.onVisibilityChanged(false);
		// The first sleep lets a frame already under way finish; the second must add nothing.
		Thread.sleep(100);
		int frames = nativeLog().size();
		Thread.sleep(100);
		assertEquals("no frame while invisible", frames, nativeLog().size());
		engine.onVisibilityChanged(true);
		await(() -> nativeLog().size() > frames);
		engine.onDestroy();
		List<String> gl = nativeLog();
		// Nulled so tearDown does not destroy the engine a second time.
		engine = null;
		// background4 is solid 0xff401060, handed on as ABGR
		assertEquals(List.of("onSurfaceCreated(0, 0)", "initGL()", "loadTextures(101, 1024, 512, ff601040)",
				"loadTextures(100, 128, 128, 00000000)", "loadTextures(102, 128, 128, 00000000)", "init()",
				"onSurfaceChanged(480, 800)", "onDrawFrame()"), gl.subList(0, 8));
		Thread.sleep(100);
		assertEquals("no frame after destroy", gl.size(), nativeLog().size());
	}

	@Test
	public void styleChangeReloadsOnVisibilityOnlyWhenChanged() throws Exception {
		startEngine();
		showSurface();
		awaitNative("onDrawFrame()");
		ShadowLog.clear();
		// Visibility with the saved style unchanged must not resend setStyle.
		engine.onVisibilityChanged(true);
		assertFalse(nativeLog().contains("setStyle(404)"));

		sp.edit().putString("key_default_style", "402").commit();
		engine.onVisibilityChanged(true);
		assertTrue(nativeLog().contains("setStyle(402)"));
		// The new style's background reaches the GL thread as a new texture load.
		awaitNative("loadTextures(101, 1024, 512, ff205010)");
	}

	@Test
	public void customPictureIsFittedAndAFailingOneFallsBack() throws Exception {
		File picture = File.createTempFile("picture", ".png");
		picture.deleteOnExit();
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff112233);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		startEngine();
		showSurface();
		// Changed while the engine runs; the next onVisibilityChanged(true) reads them and shows
		// the clip toast.
		sp.edit().putBoolean("key_style1", true).putInt("key_picture_source", 0)
				.putString("key_select_background", picture.getPath()).commit();
		engine.onVisibilityChanged(true);
		assertTrue(nativeLog().contains("setStyle(500)"));
		assertEquals(context().getString(R.string.picture_clip), ShadowToast.getTextOfLatestToast());
		// The 200 by 100 picture of 0xff112233 is loaded at 1024 by 512 and handed on swapped, as
		// ff332211.
		awaitNative("loadTextures(101, 1024, 512, ff332211)");

		ShadowLog.clear();
		// A path that does not exist makes the engine fall back to the default style and switch
		// key_style1 off in the saved preferences.
		sp.edit().putString("key_select_background", picture.getPath() + ".missing").commit();
		engine.onVisibilityChanged(true);
		assertEquals(context().getString(R.string.Picture_res_error), ShadowToast.getTextOfLatestToast());
		assertTrue(nativeLog().contains("setStyle(404)"));
		assertFalse(sp.getBoolean("key_style1", true));
	}

	@Test
	public void singleTapReachesEngineOnGlThread() throws Exception {
		startEngine();
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at one point make a single tap; awaitNative waits because the
		// call is made on the GL thread.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		awaitNative("onTouchEvent(310, 100.0, 200.0)");
	}

	@Test
	public void offsetsReachEngineWithXPinnedInPreview() throws Exception {
		startEngine();
		setPreview(false);
		// Outside preview x 0.25 passes unchanged; in preview 0.75 is logged as 0.50 while the
		// pixel offset -360 still passes.
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -120, 0);
		setPreview(true);
		engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, -360, 0);
		List<String> log = nativeLog();
		assertEquals(List.of("onOffsetsChanged(0.25, 0.00, 0.25, 0.00, -120, 0)",
				"onOffsetsChanged(0.50, 0.00, 0.25, 0.00, -360, 0)"), log.subList(log.size() - 2, log.size()));
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** What the host sets when it attaches the engine: isPreview() reads it. */
	private void setPreview(boolean preview) throws Exception {
		// allocateInstance builds the host's wrapper without running its constructor; only
		// mIsPreview is set on it before it replaces the engine's field.
		Field wrapperField = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
		Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object wrapper = ((Unsafe) unsafeField.get(null)).allocateInstance(wrapperField.getType());
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
	}
}
