/*
 * A JNI bridge whose static block loads the native library "studio" when the class is first used.
 * Each Java method wraps a native one and passes any Context straight through. The static wrappers
 * need no instance, while the int getters need a Native object. ShaderRenderer takes its fragment
 * shader source from getIndicate and its vertex shader source from getLegalBuffer.
 */
package com.app.free.studio.libs;

import android.content.Context;

public class Native {

	static {
		// If loading fails, the error is raised on the first use of the class.
		System.loadLibrary("studio");
	}
	
	/**
	 * Package-private and without a wrapper, so only classes in this package can call it.
	 */
	static native String getIndicate(Context context, int i);
	
	public static String getLegalSign() {
		return getSign();
	}

	public static String getVis(Context context) {
		return getVi(context);
	}

	public static String getFis(Context context) {
		return getFi(context);
	}

	public static String getIntLet(){
		return getLet();
	}
	
	public static String getInTil(){
		return getTil();
	}
	
	static native String getSign();

	static native String getVi(Context context);

	static native String getFi(Context context);

	static native String getLet();

	static native String getTil();

	static native String getParvOne(Context context);

	static native String getBuffer(Context context);

	static native String getParFOne(Context context);

	public int getRFormat(Context context){
		return getFormat(context);
	}

	public int getRFlag1(Context context){
		return getFlag1(context);
	}

	public int getRFlag2(Context context){
		return getFlag2(context);
	}

	public int getRType(Context context){
		return getType(context);
	}

	public int getRFlag3(Context context){
		return getFlag3(context);
	}

	native int getFormat(Context context);

	native int getFlag1(Context context);

	native int getFlag2(Context context);

	native int getType(Context context);

	native int getFlag3(Context context);

	public static String getLegalBuffer(Context context) {
		return getBuffer(context);
	}

	public static String getLegalParv(Context context) {
		return getParvOne(context);
	}

	public static String getLegalParf(Context context) {
		return getParFOne(context);
	}
}
