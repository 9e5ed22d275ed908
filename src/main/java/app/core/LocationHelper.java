package app.core;

import android.location.Location;
import android.os.Build;

public final class LocationHelper
{

  /**
   * Get the vertical accuracy of a location, null if unavailable
   * @param location Location
   * @return Double, null if unavailable
   */
  public static final Double getVerticalAccuracy(LocationHelper helper, Location location)
  {
    // Vertical accuracy exists only from API 26 (O); older devices or fixes without it give null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy())
    {
      return Double.valueOf(location.getVerticalAccuracyMeters());
    }
    return null;
  }
}
