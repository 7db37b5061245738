package com.lorsavex.oms;

import android.app.Application;

import com.lorsavex.oms.utils.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: settings and the image loader are ready before any screen opens.
 */
public class OmsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Settings.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
