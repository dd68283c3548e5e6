/*
 * Runs a live wallpaper that draws particles with OpenGL, driven by the user's saved settings. One
 * ParticlesRenderer is created per service and shared by every engine. Each ParticlesEngine reads
 * SharedPreferences and pushes the style and numbered parameters to Native_Particles and the
 * renderer. It does this once in onCreate, again in onVisibilityChanged when the chosen style or
 * picture has changed, and per key in onSharedPreferenceChanged. Single taps and home-screen
 * offsets are forwarded to Native_Particles. Screen size is captured in onCreateEngine, before any
 * engine's onCreate reads mHeight.
 */
package com.kevin.particles;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

public class ParticlesWallpaperService extends GLWallpaperService {
	
	private static final String TAG = "Particles";
	// Style id used for the user-selected background picture
	private static final int CUSTOM_STYLE = ConstDef.HEART_STYLE_CUSTOM;
	/**
	 * Holds only the most recently created engine, until it is destroyed; earlier engines are not
	 * tracked here.
	 */
	public static ParticlesEngine mEngineInstance = null;
	private ParticlesRenderer mRenderer;
	private float mWidth;
	private float mHeight;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		Log.d(TAG, "ParticlesWallpaperService: onCreateEngine executed!");
		// Kept across engines so a preview and the real wallpaper reuse the same renderer and its
		// loaded bitmaps.
		if (mRenderer == null) {
			mRenderer = new ParticlesRenderer(this);
		}
		// The engine is built before the metrics below are read, which works because init, the
		// only reader of mHeight, runs later from the engine's onCreate.
		mEngineInstance = new ParticlesEngine(this);
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
		return mEngineInstance;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "ParticlesWallpaperService: onDestroy executed!");
		super.onDestroy();
	}

	class ParticlesEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener,
										GestureDetector.OnGestureListener{
		private static final String ENGINE_TAG = "Particles";
		private SharedPreferences sp;
		private int curStyle;
		private volatile MotionEvent mTapEvent;
		private GestureDetector mGestureDetector;  
		
		public ParticlesEngine(Context context) {
			super();
			Log.d(TAG, "ParticlesEngine: ParticlesEngine construct executed!");
			setRenderer(mRenderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			mContext = context;
			// Same file name that PreferenceManager uses for this package's default preferences,
			// so it sees values written by a preference screen.
			sp = getSharedPreferences("com.kevin.particles_preferences", Context.MODE_PRIVATE);
		}
		
		private Context mContext;
		private int pictureHash;
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			Log.d(TAG, "ParticlesEngine: onCreate executed!");		
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);  
		    mGestureDetector = new GestureDetector(this);  
		    
		    String str = sp.getString("key_select_background", "");
			// Only the hash of the picture path is kept; onVisibilityChanged compares it to detect
			// that a different picture was chosen.
			pictureHash = str.hashCode();
		    
			boolean isCustomStyle = sp.getBoolean("key_style1", false);
			int value = 0;
			// A true key_style1 overrides key_default_style; otherwise the stored string is
			// parsed, with "404" as the default.
			if (isCustomStyle) {
				value = CUSTOM_STYLE;
			} else { 
				value = Integer.valueOf(sp.getString("key_default_style",
						"404"));
			}
			if(init(value)){
			    initRenderer();
			}
		}
		
		/**
		 * Loads the style's bitmaps into the renderer, then copies every particle setting from the
		 * preferences into Native_Particles; it always returns true.
		 */
		private boolean init(int style){
			int value = style;
			// On a failed load, a toast is shown, the default style is loaded instead, and
			// key_style1 is cleared so later visibility checks stop retrying the custom picture.
			if(!mRenderer.LoadBitmapRes(value)){
				Toast.makeText(mContext, R.string.Picture_res_error, Toast.LENGTH_LONG).show();
				Log.d(TAG, "init: LoadBitmapRes failed! value == " + value);
				value = Integer.valueOf(sp.getString("key_default_style",
						"404"));
				mRenderer.LoadBitmapRes(value);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("key_style1",false);
				edit.commit();
			}
			// Records the style actually loaded, which may be the fallback, so onVisibilityChanged
			// compares against what is really shown.
			curStyle = value;
			Native_Particles.setStyle(value);
		    
			boolean movedir = sp.getBoolean("key_movedir", true);
			if (movedir) {
				Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_MOVEDIR, 0);
			} else {
				Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_MOVEDIR, 1);
			}
			
			boolean isCustomizeColor = sp.getBoolean("key_random_color", false);
			if(isCustomizeColor){
				Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_COLOR,
					sp.getInt("key_color", 0xffffffff));
			} else{
				Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_COLOR,
						0);
			}
			
			value = sp.getInt("key_speed", 2);
			if (value == 0) {
				// Zero means a random speed: Math.random() * 5 truncates to 0 to 4, e.g. 0.93 * 5
				// = 4.65 becomes 4.
				value = (int) (Math.random() * 5);
			}
			Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_FIRST_Y, 0);
			Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_SECOND_Y, (int) mHeight);
			Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_SPEED,
					value);
						
			value = sp.getInt("key_count", 15);
			Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_COUNT, value);
			
			value = sp.getInt("key_size", 180);
			Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_MAXSIZE, value);
			
			System.gc();
			
			return true;
		}
		
		/**
		 * Reads mTapEvent when it runs, not when it is queued, so it uses the most recent tap stored
		 * by onSingleTapUp.
		 */
		private final Runnable mTouchRunnable = new Runnable() {
			@Override
			public void run() {
				Native_Particles.onTouchEvent(Native_Particles.TOUCH_DOWN, mTapEvent.getX(),
						mTapEvent.getY());
			}
		};

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Settings changes to style are deferred to here, so a new style or picture takes
			// effect the next time visibility changes.
			boolean isCustomStyle = sp.getBoolean("key_style1", false);
			if (isCustomStyle) {
				Log.d(TAG, "onVisibilityChanged: isCustomStyle == true, curStyle = "+curStyle);
				
				String str = sp.getString("key_select_background", "");
				Log.d(TAG, str);

				int hash = str.hashCode();
				Log.d("ENGINE_TAP", "picturepath = " + str);
				Log.d(TAG, "pictureHash = "+String.format("%x",pictureHash) + ", hash = "+String.format("%x",hash));
				
				// Reloads when the custom picture is not the current style, or when the saved
				// path's hash differs from the one last loaded; pictureHash is updated only after
				// the reload.
				if (curStyle != CUSTOM_STYLE	|| hash != pictureHash) {
					init(CUSTOM_STYLE);		
					initRenderer();
					pictureHash = hash;
				}						
			} else {
				int value = Integer.valueOf(sp.getString("key_default_style",
						"404"));
				Log.d(TAG, "onVisibilityChanged: isCustomStyle == false, value = "+value+", curStyle = "+curStyle);				
				if (curStyle != value) {
					init(value);
					initRenderer();
				}
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onDestroy() {
			Log.d(TAG, "ParticlesEngine: onDestroy executed!");
			sp.unregisterOnSharedPreferenceChangeListener(this);
			if (mEngineInstance == this) {
				mEngineInstance = null;
			}
			super.onDestroy();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Log.d(TAG, "ParticlesEngine: onSurfaceChanged executed!");
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// In preview the x offset is pinned to 0.5 whatever the scroll position; the real
			// offsets are still passed to super.
			if (isPreview()) {
				Native_Particles.onOffsetsChanged(0.5f, yOffset, xOffsetStep,
						yOffsetStep, xPixelOffset, yPixelOffset);
			} else {
				Native_Particles.onOffsetsChanged(xOffset, yOffset, xOffsetStep,
						yOffsetStep, xPixelOffset, yPixelOffset);
			}
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Every touch goes through the gesture detector; of its callbacks, only onSingleTapUp
			// acts.
			mGestureDetector.onTouchEvent(event);			
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}


		@Override
		public void onShowPress(MotionEvent e) {
		}


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A copy, because the host recycles the event once onTouchEvent returns.
			mTapEvent = MotionEvent.obtain(e);
			// The tap is handed to sendMessage as a Runnable instead of calling Native_Particles
			// directly from this callback.
			sendMessage(mTouchRunnable);
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}


		@Override
		public void onLongPress(MotionEvent e) {
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			// Style keys are left to onVisibilityChanged, which also handles a changed picture
			// path.
			if(key.equals("key_style1")||key.equals("key_default_style")){
				// style changes are applied in onVisibilityChanged
			}  else if (key.equals("key_movedir")) {
				boolean movedir = sp.getBoolean("key_movedir", true);
				if (movedir) {
					Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_MOVEDIR, 0);
				} else {
					Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_MOVEDIR, 1);
				}
			} else if (key.equals("key_speed")) {
				int value = sp.getInt("key_speed", 2);
				// Same speed handling as in init, including the random choice for zero.
				if (value == 0) {
					value = (int) (Math.random() * 5);
				}
				Native_Particles.setParameter(
						ConstDef.TYPE_PARTICLE_FIRST_Y, 0);
				Native_Particles.setParameter(
						ConstDef.TYPE_PARTICLE_SECOND_Y, (int) mHeight);
				Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_SPEED,
						value);
			} else if (key.equals("key_count")) {
				int value = sp.getInt("key_count", 15);
				Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_COUNT, value);
				// Count and size changes also call Native_Particles.init(); the other settings
				// only set a parameter.
				Native_Particles.init();
			} else if (key.equals("key_random_color")){
				boolean isCustomizeColor = sp.getBoolean("key_random_color", false);
				if(isCustomizeColor){
					Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_COLOR,
							sp.getInt("key_color", 0xffffffff));
				} else{
					// With key_random_color false, TYPE_PARTICLE_COLOR is set to 0 and key_color is
					// ignored.
					Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_COLOR,
							0);
				}
			} else if (key.equals("key_color")){
				// As in init, the color is sent only while key_random_color is true.
				if (sp.getBoolean("key_random_color", false)) {
					Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_COLOR,
							sp.getInt("key_color", 0xffffffff));
				}
			} else if (key.equals("key_size")) {
				int value = sp.getInt("key_size", 180);
				Native_Particles.setParameter(ConstDef.TYPE_PARTICLE_MAXSIZE, value);
				Native_Particles.init();
			}
		}//end onSharedPreferenceChanged	  
	}   //end ParticlesEngine
}
