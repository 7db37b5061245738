/*
 * Runs one location lookup each time it is started and stores the fix in Settings as latitude,
 * longitude, detailed address and city. The client is built once per service instance and reused;
 * the listener stops it after the first fix, so every later start asks for a new one.
 */
package com.lorsavex.oms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.utils.Settings;

/**
 * Each start asks the location client for a fix and stores it for login and the form.
 */
public class OmsSevice extends Service {

	private LocationClient locationClient;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Built once per service instance; a second start reuses it rather than registering
		// another listener.
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.setAK(Constant.BAIDU_LOCATION_API_KEY);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null) {
						return;
					}
					// Latitude and longitude are kept as text, since Settings is given strings
					// here.
					Settings.setString(Settings.PrivateProperty.LOCATION_LATITUDE, String.valueOf(location.getLatitude()), false);
					Settings.setString(Settings.PrivateProperty.LOCATION_LONGITUDE, String.valueOf(location.getLongitude()), false);
					Settings.setString(Settings.PrivateProperty.LOCATION_DETAIL_ADDRESS, location.getAddrStr(), false);
					Settings.setString(Settings.PrivateProperty.LOCATION_CITY, location.getCity(), false);
					// Stops after one fix; a null location returns before this line, so the client
					// keeps running until a real fix comes.
					locationClient.stop();
				}
			});
		}
		locationClient.start();
		// If the system kills the service it is not restarted; the next start triggers the next
		// lookup.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound, only started.
		return null;
	}
}
