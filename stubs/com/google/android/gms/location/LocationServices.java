// Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the fused last
// location is the platform LocationManager's newest last known location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        /** null when no provider knows a location or the permission is missing. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            } catch (SecurityException e) {
                // Missing permission gives null here, whereas Play services throws the
                // SecurityException.
                return null;
            }
            return best;
        }
    }
}
