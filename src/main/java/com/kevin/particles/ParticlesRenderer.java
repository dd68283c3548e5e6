/*
 * Drives the native particle engine from the wallpaper Renderer callbacks and prepares its three
 * texture slots: slot 0 holds the 1024x512 background, and slots 1 and 2 hold the 128x128 star and
 * hit images. The constructor fills slots 1 and 2 from drawables, LoadBitmapRes fills slot 0, and
 * init uploads all three before starting the engine. Until slot 0 is loaded, its width and height
 * stay 0.
 */
package com.kevin.particles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ParticlesRenderer implements GLWallpaperService.Renderer {
	int[] Height;
	int[] Width;
	int[][] pixels = null;
	private static final String RENDERER_TAG = "Particles";
	private Context mContext;
	/**
	 * Minimum milliseconds per frame: a 15 ms draw is followed by a 25 ms sleep, which caps output
	 * at about 25 frames per second.
	 */
	private static final int MIN_FRAME_TIME = 40;

	public ParticlesRenderer(Context context) {
		Log.d(RENDERER_TAG, "ParticlesRenderer: ParticlesRenderer construct executed!");
		mContext = context;
		pixels = new int[3][];
		// Sized to the exact shape Bitmap2Pixels forces on each slot: 1024*512 = 524288 ints here,
		// and 128*128 = 16384 for the other two.
		pixels[0] = new int[1024 * 512];
		pixels[1] = new int[128 * 128];
		pixels[2] = new int[128 * 128];
		Width = new int[3];
		Height = new int[3];
		Bitmap2Pixels(1, R.drawable.heart, null);
		Bitmap2Pixels(2, R.drawable.hit, null);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(RENDERER_TAG, "ParticlesRenderer: onSurfaceCreated executed!");
		Native_Particles.onSurfaceCreated(gl, config, 0, 0);
	}

	@Override
	public void init(GL10 gl) {
		rendererInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(RENDERER_TAG, "ParticlesRenderer: onSurfaceChanged executed!");
		Native_Particles.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long t = System.currentTimeMillis();
		Native_Particles.onDrawFrame(gl);
		t = System.currentTimeMillis() - t;

		if (t < MIN_FRAME_TIME) {
			try {
				Thread.sleep(MIN_FRAME_TIME - t);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void rendererInit() {

		// GL setup comes first, then the three uploads under their ConstDef codes, and only then
		// native init.
		Native_Particles.initGL();
		Native_Particles.loadTextures(pixels[0], Width[0], Height[0],
				ConstDef.BACKGROUND);
		Native_Particles.loadTextures(pixels[1], Width[1], Height[1],
				ConstDef.STAR);
		Native_Particles.loadTextures(pixels[2], Width[2], Height[2],
				ConstDef.HIT);
		Native_Particles.init();

		System.gc();

	}

	public boolean LoadBitmapRes(int style) {
		System.gc();
		// For each of the eight built-in styles the result of Bitmap2Pixels is ignored, so true
		// only means the style was recognised.
		switch (style) {
		case ConstDef.HEART_STYLE_CRYSTAL:
			Bitmap2Pixels(0, R.drawable.background1, null); // heart
			return true;
		case ConstDef.HEART_STYLE_2:
			Bitmap2Pixels(0, R.drawable.background2, null); // heart
			return true;
		case ConstDef.HEART_STYLE_3:
			Bitmap2Pixels(0, R.drawable.background3, null); // heart
			return true;
		case ConstDef.HEART_STYLE_4:
			Bitmap2Pixels(0, R.drawable.background4, null); // heart
			return true;
		case ConstDef.HEART_STYLE_5:
			Bitmap2Pixels(0, R.drawable.background5, null); // heart
			return true;
		case ConstDef.HEART_STYLE_6:
			Bitmap2Pixels(0, R.drawable.background6, null); // heart
			return true;
		case ConstDef.HEART_STYLE_7:
			Bitmap2Pixels(0, R.drawable.background7, null); // heart
			return true;
		case ConstDef.HEART_STYLE_8:
			Bitmap2Pixels(0, R.drawable.background8, null); // heart
			return true;
		case ConstDef.HEART_STYLE_CUSTOM:
			// This file name is the one PreferenceManager uses for default preferences, so it
			// reads the values ParticlesSetting writes.
			SharedPreferences sp = mContext.getSharedPreferences(
					mContext.getPackageName() + "_preferences",
					Context.MODE_PRIVATE);
			int picSrc = sp.getInt(ConstDef.KEY_PICTURE_SOURCE, 1);
			if (picSrc == 0) {
				String strFileName = sp.getString(
						ConstDef.KEY_SELECT_BACKGROUND, "");
				// Strip any URI prefix so only the file path remains
				if (strFileName.contains("/sdcard")) {
					strFileName = strFileName.substring(strFileName
							.indexOf("/sdcard", 0));
					Log.d(RENDERER_TAG, strFileName);
				}
				return Bitmap2Pixels(0, 0, strFileName);
			} else if (picSrc == 1){
				return Bitmap2Pixels(0, 0, ConstDef.PICTURE_PATH
						+ ConstDef.PICTURE_NAME);
			}
			
			// A source value other than 0 or 1 loads nothing but still reports success.
			return true;

		}

		return false;
	}

	/**
	 * Decodes one image into slot num. When the size differs from the slot's fixed size, it
	 * reshapes the image with Util.FormatBitmap and shows a toast. It then stores the size and the
	 * converted pixels, and returns false if decoding or reshaping yields null.
	 */
	private boolean Bitmap2Pixels(int num, int ImageID, String filePath) {
		if (num < 0 || num > Width.length)
			return false;

		Bitmap Img = GetBitmap(mContext, ImageID, filePath);
		if (Img == null)
			return false;

		Width[num] = Img.getWidth();
		Height[num] = Img.getHeight();
		
		if( num == 0 ){
			if( Width[num] != 1024 || Height[num] != 512 ){
				// Example: an 800x600 picture is passed to FormatBitmap for 1024x512, and the
				// sizes are then taken from the returned bitmap.
				Img = Util.FormatBitmap( Img , 1024, 512, 0);
				if( Img != null){
					Width[num] = Img.getWidth();
					Height[num] = Img.getHeight();					
				}else{
					return false;
				}
				
				Toast.makeText( 
						mContext, mContext.getResources().getString( R.string.picture_clip), 
						Toast.LENGTH_SHORT).show();
			}		
		}
		
		if( num == 1 || num == 2 ){
			if( Width[num] != 128 || Height[num] != 128 ){
				Img = Util.FormatBitmap( Img , 128, 128, 0);
				if( Img != null){
					Width[num] = Img.getWidth();
					Height[num] = Img.getHeight();					
				}else{
					return false;
				}
				
				Toast.makeText( 
						mContext, mContext.getResources().getString( R.string.picture_clip), 
						Toast.LENGTH_SHORT).show();
			}		
		}
		
		// Copies with stride Width[num], so row y starts at index y*Width[num]. The bitmap is
		// recycled right after because only the array is used from here on.
		Img.getPixels(pixels[num], 0, Width[num], 0, 0, Width[num], Height[num]);
		Img.recycle();
		pixels[num] = Util.ARGB2ABGR(pixels[num]);
		return true;
	}

	private Bitmap GetBitmap(Context context, int ImageID, String filePath) {
		Bitmap bitmap = null;
		// ImageID is used only when filePath is null; decodeFile yields null for a missing or
		// unreadable file.
		if (filePath != null) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath);
			} catch(Exception e){
				e.printStackTrace();
			}
		} else {
			InputStream is = context.getResources().openRawResource(ImageID);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}

}
