/*
 * Shared constants: preference keys, background style IDs, native texture and parameter codes,
 * activity request codes and the fixed file location for a cropped background. ParticlesRenderer,
 * ParticlesSetting and the native calls all depend on these values matching.
 */
package com.kevin.particles;

public class ConstDef {
	/**
	 * Keys into the default SharedPreferences. ParticlesSetting also writes KEY_STYLE and
	 * KEY_CUSTOM_STYLE out as literal strings, so renaming a value here must be matched there.
	 */
	public static final String KEY_STYLE = "key_default_style";
	public static final String KEY_DEFAULT_COLOR = "key_default_color";
	public static final String KEY_COLOR = "key_color";
	public static final String KEY_RANDOM_COLOR = "key_random_color";
	public static final String KEY_SPEED = "key_speed";
	public static final String KEY_SIZE = "key_size";
	public static final String KEY_COUNT = "key_count";
	public static final String KEY_MORE = "more";
	public static final String KEY_MOVEDIR = "key_movedir";
	public static final String KEY_CUSTOM_STYLE = "key_style1";
	public static final String KEY_SELECT_BACKGROUND = "key_select_background";
	public static final String KEY_SELECT_TEXTURE = "key_select_texture";
	/**
	 * Stored as an int. 0 means LoadBitmapRes decodes the path saved under KEY_SELECT_BACKGROUND;
	 * 1, which is also the default when unset, means it decodes PICTURE_PATH plus PICTURE_NAME.
	 */
	public static final String KEY_PICTURE_SOURCE = "key_picture_source";
	public static final String KEY_SELECT_HIT_TEXTURE = "key_select_hit_texture";

	public static final int HEART_STYLE_CRYSTAL = 401;
	public static final int HEART_STYLE_2 = 402;
	public static final int HEART_STYLE_3 = 403;
	public static final int HEART_STYLE_4 = 404;
	public static final int HEART_STYLE_5 = 405;
	public static final int HEART_STYLE_6 = 406;
	public static final int HEART_STYLE_7 = 407;
	public static final int HEART_STYLE_8 = 408;
	
	public static final int HEART_STYLE_CUSTOM = 500;

	/**
	 * Texture slot codes given to Native_Particles.loadTextures. They share the values 100 to 102
	 * with the REQCODE constants, but the two sets are used in separate calls.
	 */
	public static final int BACKGROUND = 101;
	public static final int STAR = 100;
	public static final int HIT = 102;

	public static final int TYPE_PARTICLE_SPEED = 201;
	public static final int TYPE_PARTICLE_COLOR = 202;
	public static final int TYPE_PARTICLE_COUNT = 203;
	public static final int TYPE_PARTICLE_FIRST_X = 204;
	public static final int TYPE_PARTICLE_SECOND_X = 205;
	public static final int TYPE_PARTICLE_FIRST_Y = 206;
	public static final int TYPE_PARTICLE_SECOND_Y = 207;
	public static final int TYPE_PARTICLE_MOVEDIR = 208;
	public static final int TYPE_PARTICLE_MAXSIZE = 209;

	/**
	 * Only REQCODE_BACKGROUND is handled in onActivityResult; the other two codes are accepted
	 * there but store nothing.
	 */
	public static final int REQCODE_BACKGROUND = 100;
	public static final int REQCODE_TEXTURE = 101;
	public static final int REQCODE_HIT_TEXTURE = 102;
	
	/**
	 * Ends with a slash, so createFile and LoadBitmapRes join it to PICTURE_NAME by plain
	 * concatenation.
	 */
	public static final String PICTURE_PATH = "/sdcard/ValentineHeat_wallpaper/";
	public static final String PICTURE_NAME = "background.jpg";
}
