/*
 * Shows setup instructions for the live wallpaper. On creation it asks the package manager whether
 * any activity answers the live wallpaper chooser action. If one does, it shows an
 * orientation-specific layout with a button that opens the chooser and a store link; otherwise it
 * shows a layout with only a close button. Every click finishes the activity, after first
 * launching the chooser or the store when one of those views was clicked.
 */
package com.kevin.particles;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class HowToActivity extends Activity implements OnClickListener {
	/**
	 * The same action string as WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, so the
	 * availability probe checks the same intent that onClick later starts.
	 */
	private static final String WALLPAPER_CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";
	private Button takeMeButton = null;
	private Button closeButton = null;
	private TextView upgradeLink = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the chooser is missing, takeMeButton and upgradeLink stay null and only the close
		// button is wired.
		boolean hasWallpaperFeature = isIntentAvailable(this, WALLPAPER_CHOOSER);

		if (hasWallpaperFeature) {
			// Window features must be requested before setContentView, so this call has to stay
			// ahead of the layout choice.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.howto_landscape);
			} else {
				setContentView(R.layout.howto);
			}

			takeMeButton = this.findViewById(R.id.button_takeme);
			closeButton = this.findViewById(R.id.button_close);
			upgradeLink = this.findViewById(R.id.upgrade_link);

			takeMeButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			upgradeLink.setOnClickListener(this);
		} else {
			setContentView(R.layout.howto_nosupport);
			closeButton = this.findViewById(R.id.button_close);
			closeButton.setOnClickListener(this);
		}
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager pm = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY keeps only activities carrying CATEGORY_DEFAULT, which are the ones
		// startActivity can resolve for an implicit intent.
		List<ResolveInfo> list = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public void onClick(View v) {
		if (v == takeMeButton) {
			Intent intent = new Intent(
					WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
		} else if (v == upgradeLink) {
			Uri uri = Uri.parse("market://search?q=pub:\"Sample Studio\"");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		finish();
	}
}
