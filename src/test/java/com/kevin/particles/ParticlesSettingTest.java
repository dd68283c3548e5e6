/*
 * Robolectric tests of the ParticlesSetting screen: each opens the activity, clicks preferences
 * through the list adapter as a tap would, then checks SharedPreferences, started intents and the
 * native call log that ParticlesWallpaperServiceTest.nativeLog reads. The static engine instance
 * is reset before each test and destroyed after it, so only a test that creates an engine through
 * the service sees settings forwarded to it.
 */
package com.kevin.particles;

import static com.kevin.particles.ParticlesWallpaperServiceTest.nativeLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticlesSettingTest {
	private SharedPreferences sp;
	private ParticlesSetting activity;

	@Before
	public void setUp() {
		sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// mEngineInstance is static and outlives a test, so it is cleared here and destroyed in
		// tearDown.
		ParticlesWallpaperService.mEngineInstance = null;
	}

	@After
	public void tearDown() {
		if (ParticlesWallpaperService.mEngineInstance != null) {
			ParticlesWallpaperService.mEngineInstance.onDestroy();
		}
	}

	private void open() {
		activity = Robolectric.buildActivity(ParticlesSetting.class).setup().get();
	}

	/** Clicks the preference as its row in the list does. */
	private void click(String key) {
		// Going through onItemClick runs the same path as a tap, dialogs included; the row is
		// matched by identity with findPreference because onItemClick needs its adapter position.
		PreferenceScreen screen = activity.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == screen.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/**
	 * Depth-first in child order, so the color dialog yields red, green, blue as
	 * ColorPickerPreference added them.
	 */
	private static void seekBars(View view, List<SeekBar> found) {
		if (view instanceof SeekBar) {
			found.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				seekBars(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Opens the preference's dialog, moves its bars to the values and presses OK. */
	private void setInDialog(String key, int... values) {
		click(key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = new ArrayList<SeekBar>();
		seekBars(dialog.getWindow().getDecorView(), bars);
		// One value per bar: one for SeekBarPreference, three for ColorPickerPreference.
		assertEquals(values.length, bars.size());
		for (int i = 0; i < values.length; i++) {
			bars.get(i).setProgress(values[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the OK click posted, so onDialogClosed has persisted
		// the value before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void styleListIsDisabledWhileCustomStyleIsOn() {
		// With key_style1 saved as on, the style list starts disabled; each click on it toggles
		// the list.
		sp.edit().putBoolean("key_style1", true).commit();
		open();
		assertFalse(activity.findPreference("key_default_style").isEnabled());
		click("key_style1");
		assertTrue(activity.findPreference("key_default_style").isEnabled());
		click("key_style1");
		assertFalse(activity.findPreference("key_default_style").isEnabled());
	}

	@Test
	public void selectBackgroundStartsCropRequestAndStoresEachResult() {
		File picture = new File(ConstDef.PICTURE_PATH + ConstDef.PICTURE_NAME);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		// The click creates the picture file, so the check sits inside try and the file and its
		// two parent directories are removed even when it fails.
		try {
			click("key_select_background");
			assertTrue(picture.exists());
		} finally {
			picture.delete();
			picture.getParentFile().delete();
			picture.getParentFile().getParentFile().delete();
		}
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// Only the path is compared; the file itself is already gone.
		assertEquals(Uri.fromFile(picture), request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		// A cancelled result stores nothing.
		assertFalse(sp.contains("key_select_background"));

		String uri = "content://media/external/images/media/7";
		// A result with data stores its URI and source 0.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent(null, Uri.parse(uri)));
		assertEquals(uri, sp.getString("key_select_background", null));
		assertEquals(0, sp.getInt("key_picture_source", -1));

		long before = System.currentTimeMillis();
		// A result without data stores a millisecond time no earlier than before, and source 1.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(Long.parseLong(sp.getString("key_select_background", null)) >= before);
		assertEquals(1, sp.getInt("key_picture_source", -1));
	}

	@Test
	public void selectBackgroundStillOpensPickerWithoutStorage() {
		// With storage unmounted the picker still opens, only without an output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open();
		click("key_select_background");
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertFalse(request.hasExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void defaultColorSendsWhiteAndMoreOpensMarket() {
		open();
		click("key_default_color");
		// -1 is 0xffffffff read as a signed int; this click starts no activity.
		assertEquals("setParameter(202, -1)", nativeLog().get(nativeLog().size() - 1));
		assertNull(shadowOf(activity).getNextStartedActivity());

		click("more");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.home", market.getDataString());
	}

	@Test
	public void savedSettingsReachEngineThatScreenRegisters() {
		// An engine created through the service before the screen opens is what the saved settings
		// are forwarded to.
		Robolectric.setupService(ParticlesWallpaperService.class).onCreateEngine();
		open();
		setInDialog("key_count", 40);
		assertEquals(40, sp.getInt("key_count", 0));
		List<String> log = nativeLog();
		// Saving the count sends it and then re-initialises, the last two native calls.
		assertEquals(List.of("setParameter(203, 40)", "init()"), log.subList(log.size() - 2, log.size()));

		click("key_random_color");
		setInDialog("key_color", 0x12, 0x34, 0x56);
		// Bars 0x12, 0x34, 0x56 pack to 0xff123456, which concatenation prints as -15584170.
		String color = "setParameter(202, " + 0xff123456 + ")";
		assertEquals(color, nativeLog().get(nativeLog().size() - 1));

		click("key_movedir");
		assertEquals("setParameter(208, 1)", nativeLog().get(nativeLog().size() - 1));
		// Two toggles send 0 and then the saved color again, in that order.
		click("key_random_color");
		click("key_random_color");
		log = nativeLog();
		assertEquals(List.of("setParameter(202, 0)", color), log.subList(log.size() - 2, log.size()));
	}
}
