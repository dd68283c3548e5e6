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

/**
 * Guide screen that sends the user to the live wallpaper chooser, or shows a no-support layout
 * when no activity handles that action.
 */
public class HowToActivity extends Activity implements OnClickListener {
	private static final String WALLPAPER_CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";
	private Button b1 = null;
	private Button b2 = null;
	private TextView tv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the chooser is missing, b1 and tv stay null and only the close button is wired.
		boolean hasWallpaperFeature = isIntentAvailable(this, WALLPAPER_CHOOSER);

		if (hasWallpaperFeature) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.howto_landscape);
			} else {
				setContentView(R.layout.howto);
			}

			b1 = (Button) this.findViewById(R.id.button_takeme);
			b2 = (Button) this.findViewById(R.id.button_close);
			tv = (TextView) this.findViewById(R.id.upgrade_link);

			b1.setOnClickListener(this);
			b2.setOnClickListener(this);
			tv.setOnClickListener(this);
		} else {
			setContentView(R.layout.howto_nosupport);
			b2 = (Button) this.findViewById(R.id.button_close);
			b2.setOnClickListener(this);
		}
	}

	/**
	 * True only if at least one activity resolves the action with the default category.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager pm = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Every click, including close, finishes this activity after launching any target.
	 */
	public void onClick(View v) {
		if (v == b1) {
			Intent intent = new Intent(
					WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
		} else if (v == tv) {
			Uri uri = Uri.parse("market://search?q=pub:\"Sample Studio\"");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		finish();
	}
}
