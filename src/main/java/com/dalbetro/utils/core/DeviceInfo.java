/*
 * Captures the screen size in pixels, the x and y dpi, the density, the SDK level and a
 * manufacturer-plus-model string, and exposes them through getters. getInstance reads
 * DeviceInfoHolder.instance, so the constructor runs on the first call. That call takes its
 * metrics from whatever activity OOActivity.getInstance returns at that moment.
 */
package com.dalbetro.utils.core;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.dalbetro.utils.OOActivity;

/**
 * Singleton stores device specific configuration data
 *
 */
public final class DeviceInfo extends Item {
	private int screenWidth;
	private int screenHeight;
	private float xdpi;
	private float ydpi;
	private float density;
	private TextBuilder systemVersion;
	private TextBuilder deviceModel;
	
	/**
	 * Every field is set only here and no setters exist, so later display changes are not
	 * reflected in the stored values.
	 */
	DeviceInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = OOActivity.getInstance();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		xdpi = metrics.xdpi;
		ydpi = metrics.ydpi;
		density = metrics.density;
		
		String message = "Resolution("+this.screenWidth+","+this.screenHeight+") dpi("+xdpi+","+ydpi+") density:"+density;
		
		// The SDK level is stored as its decimal text, e.g. 30 becomes "30".
		systemVersion = new TextBuilder(Build.VERSION.SDK_INT+"");
		deviceModel = new TextBuilder(Build.MANUFACTURER+" "+Build.MODEL);

		message = "Sys Vers = "+this.systemVersion +"; _deviceModel = "+this.deviceModel;
	}

	public final int getScreenWidth() {
		return screenWidth;
	}

	public final int getScreenHeight() {
		return screenHeight;
	}

	public final float getDensity() {
		return density;
	}

	public final TextBuilder getSystemVersion() {
		return systemVersion;
	}

	public final TextBuilder getDeviceModel() {
		return deviceModel;
	}

	public static DeviceInfo getInstance(){
		return DeviceInfoHolder.instance;
	}

}
