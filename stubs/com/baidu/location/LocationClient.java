// Stand-in for the Baidu location SDK (not served by any registry): answers with Android's last
// known fix (LocationManager) and its address from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	/** Android's location needs no key; the key is accepted and not used. */
	public void setAK(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Calls the listeners at once with the last known fix; with no fix, calls nothing. */
	public void start() {
		Location fix = lastKnownFix();
		if (fix == null) {
			return;
		}
		String addrStr = null;
		String city = null;
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(
						fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					addrStr = address.getAddressLine(0);
					city = address.getLocality();
				}
			} catch (IOException e) {
				// no address: the position alone is reported
			}
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), addrStr, city);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	/** start() answers at once and leaves nothing running, so there is nothing to stop. */
	public void stop() {
	}

	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			} catch (SecurityException e) {
				// no permission for this provider: try the next
			}
		}
		return null;
	}
}
