/*
 * Receives Android location updates and passes each accepted fix to the GpsReader's callback as
 * latitude, longitude, km/h speed, a true flag and the source "internal". A fix from the "gps"
 * provider stamps reader.lastFixTime. A fix from any other provider is dropped while the last gps
 * fix is under 15 seconds old. The provider and status callbacks do nothing beyond their null
 * checks.
 */
package app.obd;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class GpsListener implements LocationListener {
   public final GpsReader reader;

   public GpsListener(GpsReader reader) {
      this.reader = reader;
   }

   @Override
   public void onLocationChanged(Location loc) {
      Intrinsics.checkNotNullParameter(loc, "loc");

      boolean fromGps = Intrinsics.areEqual(loc.getProvider(), "gps");
      if(fromGps) {
         this.reader.lastFixTime = System.currentTimeMillis();
      } else if(System.currentTimeMillis() - this.reader.lastFixTime < 15000L) {
         // Ignora outros provedores enquanto houver fix recente do GPS.
         return;
      }

      // Only gps fixes that carry a speed report one; m/s times 3.6 gives km/h, so 10 m/s becomes
      // 36 km/h.
      double speedKmh = fromGps && loc.hasSpeed() ? loc.getSpeed() * 3.6D : 0.0;

      this.reader.callback.sendGps(loc.getLatitude(), loc.getLongitude(), speedKmh, Boolean.TRUE, "internal");
   }

   @Override
   public void onProviderDisabled(String provider) {
      Intrinsics.checkNotNullParameter(provider, "provider");
   }

   @Override
   public void onProviderEnabled(String provider) {
      Intrinsics.checkNotNullParameter(provider, "provider");
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
   }
}
