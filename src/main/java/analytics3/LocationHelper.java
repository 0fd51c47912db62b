/*
 * Returns the device's last cached location, trying the GPS provider first and then the network
 * provider; it requests no new fix.
 */
package analytics3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.util.AppLog;

class LocationHelper
{
	private final LocationManager locationManager;

	LocationHelper(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns null when the provider is disabled or has no cached fix, and also when a
	 * SecurityException from missing location permission is logged.
	 */
	@SuppressLint("MissingPermission")
	private Location getProviderLocation(String provider)
	{
		Location location = null;
		try
		{
			if (locationManager.isProviderEnabled(provider))
			{
				location = locationManager.getLastKnownLocation(provider);
			}
		}
		catch (SecurityException ex)
		{
			AppLog.error("ORALocationManager", "Permissions required android.permission.ACCESS_COARSE_LOCATION or android.permission.ACCESS_FINE_LOCATION",
					null);
		}
		return location;
	}

	Location getBestLocation()
	{
		Location ll = getProviderLocation(LocationManager.GPS_PROVIDER);
		// The network provider is asked only when GPS gave null; null comes back if both give
		// null.
		return  ll != null ? ll :  getProviderLocation(LocationManager.NETWORK_PROVIDER);
	}
}
