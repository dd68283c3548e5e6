/*
 * Hosts the wallpaper settings screen. It registers the engine held in
 * ParticlesWallpaperService.mEngineInstance as a listener on the default preferences, so stored
 * changes reach that engine. It enables the style list only while the custom style box is off.
 * Choosing a background starts an image picker that crops into a fixed file, and onActivityResult
 * then records which source ParticlesRenderer.LoadBitmapRes should decode.
 */
package com.kevin.particles;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ParticlesSetting extends PreferenceActivity {

	private SharedPreferences sp;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		addPreferencesFromResource( R.xml.setting);
		sp = PreferenceManager.getDefaultSharedPreferences( this);
		sp.registerOnSharedPreferenceChangeListener( ParticlesWallpaperService.mEngineInstance);
		
	  //设置启用或禁止style设置
      ListPreference lp = (ListPreference)findPreference( "key_default_style");
      // "key_style1" is ConstDef.KEY_CUSTOM_STYLE. When unset it reads as false, and the style
      // list stays enabled.
      boolean isCustomStyle = sp.getBoolean("key_style1", false );
      if( isCustomStyle ){
    	  Log.d( "Particles", "ParticlesSetting: onCreate: isCustomStyle = true" );
    	  lp.setEnabled( false );
      }else{
    	  Log.d( "Particles", "ParticlesSetting: onCreate: isCustomStyle = false" );
    	  lp.setEnabled( true );
      }
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference){
	  final String key = preference.getKey();
	  if ( ConstDef.KEY_MORE.equals( key ) ) {

		  Uri uri = Uri.parse("market://details?id=com.example.home");
		  Intent it = new Intent(Intent.ACTION_VIEW,uri);
		  startActivity(it);

		  
	  } else if( key.equals( ConstDef.KEY_DEFAULT_COLOR ) ) {

		  // Sets the colour directly on the native side; nothing is written to preferences for
		  // this key.
		  Native_Particles.setParameter( ConstDef.TYPE_PARTICLE_COLOR, 0xffffffff );

	  } else if (key.equals( ConstDef.KEY_SELECT_BACKGROUND )) {
		  // Creates an empty target file first so the crop activity has somewhere to write its
		  // output; without storage the picker is opened with no output file.
		  File tempFile = createFile( ConstDef.PICTURE_PATH, ConstDef.PICTURE_NAME );
		  Intent intent = new Intent("android.intent.action.GET_CONTENT");
          intent.setType("image/*");
          intent.putExtra("crop", "true");
          // A 2:1 crop matches the ratio of the 1024x512 background slot that ParticlesRenderer
          // fills.
          intent.putExtra("aspectX", 2);
          intent.putExtra("aspectY", 1);
          intent.putExtra("scale", true);
          if( tempFile != null ){
        	  intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( tempFile ) );
          }
          intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		  // The result comes back to onActivityResult under REQCODE_BACKGROUND.
		  startActivityForResult( intent, ConstDef.REQCODE_BACKGROUND);
		  
	  } else if (key.equals( ConstDef.KEY_CUSTOM_STYLE )) {
		  //设置启用或禁止style设置
	      ListPreference lp = (ListPreference)findPreference( "key_default_style");
	      // Applies the same enabling rule as onCreate, rechecked whenever the custom style entry
	      // is clicked.
	      boolean isCustomStyle = sp.getBoolean("key_style1", false );
	      if( isCustomStyle ){
	    	  Log.d( "Particles", "ParticlesSetting: isCustomStyle = true" );
	    	  lp.setEnabled( false );
	      }else{
	    	  Log.d( "Particles", "ParticlesSetting: isCustomStyle = false" );
	    	  lp.setEnabled( true );
	      }
	  }

	  // The superclass still handles every click, including the keys acted on above.
	  return super.onPreferenceTreeClick( preferenceScreen, preference );
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( requestCode == ConstDef.REQCODE_BACKGROUND ||
			 requestCode == ConstDef.REQCODE_TEXTURE ||
			 requestCode == ConstDef.REQCODE_HIT_TEXTURE ) {
			if (resultCode == Activity.RESULT_OK)
			{
				SharedPreferences.Editor editor = sp.edit();
				switch (requestCode)
				{
				case ConstDef.REQCODE_BACKGROUND:
					// A returned URI is stored as its string with source 0; LoadBitmapRes later
					// keeps only the part from /sdcard onward.
					if (data != null && data.getData() != null) {
						editor.putString( ConstDef.KEY_SELECT_BACKGROUND, data.getDataString() );
						editor.putInt( ConstDef.KEY_PICTURE_SOURCE, 0);
						editor.commit();
						File dir = Environment.getExternalStorageDirectory();
						String path = dir.getAbsolutePath();
						Log.d("Particles", path);
						Log.d("Particles", "ParticlesSetting: " +  data.getDataString());
					} else {
				          // data.getData()为空的情况下则使用指定的临时存储文件 
						editor.putString( ConstDef.KEY_SELECT_BACKGROUND, String.valueOf( System.currentTimeMillis() ) );	
						// Source 1 makes the renderer read the fixed cropped file. The timestamp
						// stored just above differs on each result, so the background key always
						// changes and listeners are notified even when the same file is reused.
						editor.putInt( ConstDef.KEY_PICTURE_SOURCE, 1);
						editor.commit();
					}
					break;

				default: break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}
	
	/**
	 * Returns a new empty file at path+name after creating the directory and deleting any old
	 * file. Returns null when external storage is not mounted or when any step throws.
	 */
	private File createFile( String path, String name ){
        File f = null; 
        try{  
            if(Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() )){
        	    File filePath = new File(path);
        	    f = new File( path + name );
                if (!filePath.exists()) {
            	    filePath.mkdirs();
                }   if (f.exists()) {
            	    f.delete();
                }
                f.createNewFile();  	  
            }
        }catch (Exception e) {  
            e.printStackTrace();
            f = null;
        }
        return f;
    } 
}
