/*
 * Static helpers for reordering the bytes of packed 32-bit colors and for resizing a Bitmap to an
 * exact size. The color helpers work on arrays in place and return the same array.
 */
package com.kevin.particles;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class Util {
	static int ReverseAlpha(int color) {
		// Moves the top (alpha) byte to the bottom. For example, 0x80112233 becomes 0x11223380;
		// the mask after the shift removes sign-extended bits.
		int temp = color & 0xff000000;
		temp = temp >> 24;
		temp = temp & 0xff;
		color = color << 8;
		color = color & 0xffffff00;
		color = color | temp;
		return color;
	}
	
	static int ReverseRGBA(int color){
	    return Integer.reverseBytes(color);
	}
	
	/**
	 * Rotating alpha to the end and then reversing all four bytes turns ARGB into ABGR. For
	 * example, 0x80112233 becomes 0x11223380, then 0x80332211.
	 */
	static int[] ReverseColor(int colArr[]) {
	    int len = colArr.length;
	    int temp = 0;
	    for (int i = 0; i < len; i++) {
	        temp = ReverseAlpha(colArr[i]);
	        temp = ReverseRGBA(temp);
	        colArr[i] = temp;
	    }
	    return colArr;
	}
	
	static int[] ARGB2ABGR(int colArr[]) {
	    int len = colArr.length;
	    for (int i = 0; i < len; i++) {	      
	    	// swap the red and blue bytes
	    	colArr[i] = (0xff00ff00 & colArr[i] | (0xff0000 & colArr[i]) >> 16 | (0xff & colArr[i]) << 16);
	     }
	    return colArr;
	}
	
	/**
	 * Returns null for a null bitmap and the same object when the size already matches. Type 0
	 * scales both axes by the larger ratio and crops the top-left corner; any other type stretches
	 * each axis separately. For example, 1000x500 scaled to 480x800 uses a factor of 1.6, giving
	 * 1600x800, which is then cropped to 480x800.
	 */
	static Bitmap FormatBitmap(Bitmap bitmap, int desWidth, int desHeight, int type){
		if(bitmap == null){
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Log.d("Util", "srcBitmap: width = "+width+", height = "+height);
        if (width == desWidth && height == desHeight) {
           return bitmap;
        }
        Matrix matrix = new Matrix();
        int count = 0;
        Bitmap resizeBitmap = null;
        do{
        	count++;
        	Log.d("Util", "count = "+count);
            if(type == 0){// uniform scale to fill, then crop
	           float scaleWidth = ((float) desWidth) / width; 
	           float scaleHeight = ((float) desHeight) / height; 
	           float scale = scaleWidth < 0 ? (scaleWidth < scaleHeight ? scaleWidth : scaleHeight)
			                                       : (scaleWidth > scaleHeight ? scaleWidth : scaleHeight);
	
	           matrix.postScale(scale, scale); 
            } else{
            	float scaleWidth = ((float) desWidth) / width; 
 	            float scaleHeight = ((float) desHeight) / height;
 	            matrix.postScale(scaleWidth, scaleHeight); 
            } 
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
            if(resizeBitmap == null){
            	return null;
            }
            width = resizeBitmap.getWidth();
            height = resizeBitmap.getHeight();
	        Log.d("Util", "resizeBitmap after scal: width = "+width+", height = "+height);
        }while(width < desWidth || height < desHeight);
        if(height != desHeight || width != desWidth){
	        bitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, desWidth, desHeight);
	        height = bitmap.getHeight();
	        width = bitmap.getWidth();
	        Log.d("Util", "after scal: not equal");
        }else{
        	bitmap = resizeBitmap;
        }
        Log.d("Util", "bitmap: width = "+width+", height = "+height);
        return bitmap;
	}
}
