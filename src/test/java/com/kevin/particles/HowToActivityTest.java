/*
 * Robolectric tests of HowToActivity: each builds a fresh activity, clicks one view, checks that
 * the activity finishes and inspects the intent it started. Whether the live wallpaper chooser
 * resolves decides which buttons exist, so installChooser must run before the activity is built;
 * the last check switches to landscape qualifiers and expects a horizontal layout.
 */
package com.kevin.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {

	private static HowToActivity open() {
		return Robolectric.buildActivity(HowToActivity.class).setup().get();
	}

	/** Clicks the view and returns the activity that the click started, or null. */
	private static Intent click(HowToActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Every button, close included, must finish the activity; a click that starts nothing
		// yields null.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Registers a resolver entry for ACTION_LIVE_WALLPAPER_CHOOSER with the shadow package
	 * manager, which is how the activity sees the chooser as present.
	 */
	private static void installChooser() {
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = "LiveWallpaperChooser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
	}

	@Test
	public void withChooserEachActionOpensItsTargetAndFinishes() {
		installChooser();
		HowToActivity activity = open();
		assertEquals(LinearLayout.VERTICAL,
				((LinearLayout) activity.findViewById(R.id.howto_linearlayout)).getOrientation());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				click(activity, R.id.button_takeme).getAction());

		// The previous click finished its activity, so each further button needs a new one from
		// open().
		Intent market = click(open(), R.id.upgrade_link);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:\"Sample Studio\"", market.getDataString());

		assertNull(click(open(), R.id.button_close));

		// New qualifiers apply to activities built afterwards, hence one more open().
		RuntimeEnvironment.setQualifiers("land");
		assertEquals(LinearLayout.HORIZONTAL,
				((LinearLayout) open().findViewById(R.id.howto_linearlayout)).getOrientation());
	}

	@Test
	public void withoutChooserShowsNoSupportAndCloseFinishes() {
		HowToActivity activity = open();
		assertNull(activity.findViewById(R.id.button_takeme));
		assertNull(click(activity, R.id.button_close));
	}
}
