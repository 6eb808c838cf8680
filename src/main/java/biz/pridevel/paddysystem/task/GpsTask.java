/*
 * Looks up the device's last known position for one customer, first from the GPS provider and then
 * from the network provider, and records a marker in EncryptedPrefs when none is found. It is
 * built directly with a Context rather than started as a bound service. It registers itself for
 * updates from each provider it queries, but the update callbacks do nothing, so results come only
 * from getLastKnownLocation. Callers should call closeGps after getLocation to remove those
 * registrations, and can read locationFound for the outcome of the last call.
 */
package biz.pridevel.paddysystem.task;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class GpsTask extends Service implements LocationListener {

    /**
     * Class TAG Instance
     */

    private static final String TAG = GpsTask.class.getSimpleName();

    /**
     * Class Context
     */

    private final Context context;
    /**
     * Used only as the first argument to EncryptedPrefs when the fallback markers are stored.
     */
    private final String customerId;

    /**
     * Gps and Network status fields
     */

    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    protected LocationManager locationManager;

    /**
     * Location Fields
     */

    private Location lastLocation;
    /**
     * Set to true only when getLocation returns a location; every other exit from getLocation
     * resets it to false.
     */
    public boolean locationFound = false;

    /**
     * This is class constructor
     *
     * @param context
     */

    public GpsTask(Context context, String customerId) {

        this.logMethod(TAG + " constructor method");

        this.context = context;
        this.customerId = customerId;

        // All location queries go through this manager, which is obtained from the supplied
        // context rather than from the service itself.
        locationManager = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * This method is overridden from Service abstract class
     */

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null tells the system that no interface is offered.
        return null;
    }

    /**
     * Class getLocation method
     *
     * @return
     */

    public final Location getLocation() {

        this.logMethod(TAG + " getLocation() method");

        try {

            this.gpsEnabled = locationManager

                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (this.gpsEnabled) {

                // Registers this listener for updates at most every 30000 ms or 20 m. The
                // registration stays active until closeGps removes it, even when a location is
                // returned just below.
                locationManager.requestLocationUpdates(

                        LocationManager.GPS_PROVIDER,

                        30000, 20, this);

                if (locationManager != null) {

                    // A cached fix from the GPS provider is returned at once, so the network
                    // provider is then neither checked nor registered.
                    lastLocation = locationManager

                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (lastLocation != null) {

                        this.logMethod(TAG + " Location != null");

                        this.locationFound = true;

                        return lastLocation;

                    }

                }

            }

            // Reached when GPS is off or has no cached fix; the same steps are then repeated with
            // the network provider.
            this.networkEnabled = locationManager

                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (this.networkEnabled) {

                locationManager.requestLocationUpdates(

                        LocationManager.NETWORK_PROVIDER,

                        30000, 20, this);

                if (locationManager != null) {

                    lastLocation = locationManager

                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (lastLocation != null) {

                        this.logMethod(TAG + " Location != null");

                        this.locationFound = true;

                        return lastLocation;

                    }

                }

            }

            // Neither provider gave a fix in this call. lastLocation is null here unless an
            // earlier call stored one, in which case control skips this block.
            if (locationManager == null || lastLocation == null) {

                this.logMethod(TAG + " Location == null");

                // Writes the marker "t" under both coordinate keys, the same values the exception
                // path writes, so these two failures leave identical stored values.
                EncryptedPrefs.saveEncrypted(this.customerId,
                        this.context, "customer_gps_latitude", "t");
                EncryptedPrefs.saveEncrypted(this.customerId,
                        this.context, "customer_gps_longitude", "t");

                this.locationFound = false;

                return null;

            }

        } catch (Exception e) {

            this.logMethod(TAG + " : Exception");

            Log.getStackTraceString(e);

            EncryptedPrefs.saveEncrypted(this.customerId,
                    this.context, "customer_gps_latitude", "t");
            EncryptedPrefs.saveEncrypted(this.customerId,
                    this.context, "customer_gps_longitude", "t");

            this.locationFound = false;

            return null;

        }

        // Reached when a location stored by an earlier call is still present

        EncryptedPrefs.saveEncrypted(this.customerId,
                this.context, "customer_gps_latitude", "d");
        EncryptedPrefs.saveEncrypted(this.customerId,
                this.context, "customer_gps_longitude", "d");

        // Even while a stale location is held in lastLocation, the method reports failure and
        // returns null. Only the stored marker differs from the other failure paths: "d" instead
        // of "t".
        this.locationFound = false;

        return null;

    }

    /**
     * Class closeGps method
     */

    public final void closeGps() {

        this.logMethod(TAG + " closeGPS() method");

        // Removes the update registrations that getLocation made for this listener. It can be
        // called whether or not getLocation registered anything.
        if (locationManager != null)
            locationManager.removeUpdates(this);

    }

    /**
     * Class onLocationChanged method (Method overridden from LocationListener
     * Interface)
     */

    @Override
    public void onLocationChanged(Location arg0) {

    }

    /**
     * This method is overridden from LocationListener interface
     */

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * This method is overridden from LocationListener interface
     */

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * This method is overridden from LocationListener interface
     */

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Method for logging (messages are built but not written out)
     *
     * @param logMessage
     */

    private void logMethod(String logMessage) {

    }

}
