/*
 * Tracks the device position through Android's LocationManager using the network provider, for
 * either an Activity/Fragment host or a Service host. initLocation first releases any earlier
 * registration, checks runtime permissions on the activity path, seeds the coordinates from the
 * last known fix or from values saved in SharedPreferences, then registers MyLocationListener.
 * Each live fix updates the fields and the saved preferences and is forwarded to an optional
 * LocationListenerUtils. The host must forward onActivityResult and onRequestPermissionsResult so
 * the flow resumes after the permission prompt or a settings screen, and must call onDestroy to
 * stop updates. Static helpers read the saved coordinates, measure distances, reverse-geocode and
 * open map directions.
 */
package com.lanratro.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanratro.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GetLocationUtils {
    private static final String TAG = "com.lanratro.location.GetLocationUtils";

    public static final double TEST_LAT = 10.73774;
    public static final double TEST_LONG = 106.72958;

    public static final boolean LOCATION_TEST_ENABLE = false;

    /**
     * Name of the private preferences file where coordinates are stored as strings under
     * KEY_LATITUDE and KEY_LONGITUDE.
     */
    public static final String SHAREDPREFERENCES = "LocationSharedpreferences";
    /**
     * Zero means updates are not filtered by distance moved, so only the minimum time throttles
     * them.
     */
    public static final float LOCATIONMANAGER_MINDISTANCE = 0;
    /**
     * Minimum interval between updates in milliseconds; the constructors set 100 for UI hosts and
     * 5000 for services, and the value is only read when AddLocationManager registers the
     * listener.
     */
    private long LOCATIONMANAGER_MINTIME = 100;//100ms


    /**
     * These request codes are matched in onRequestPermissionsResult and onActivityResult to resume
     * initLocation after the permission prompt or a settings screen.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUESTCODE = 900;
    private static final int LOCATION_ENABLE_REQUESTCODE = 901;
    private static final int LOCATION_PERMISSION_ENABLE_REQUESTCODE = 902;
    /**
     * initLocation takes the service branch only when activity is null and service is non-null;
     * otherwise it works through activity, and fragment, when set, is preferred for launching
     * requests so the results arrive at the fragment.
     */
    private Service service = null;
    private Activity activity = null;
    private Fragment fragment = null;

    /**
     * When true, declining or cancelling either dialog finishes the activity.
     */
    private boolean mustLocationEnable = false;
    /**
     * When false, the listener unregisters itself after delivering the first fix.
     */
    private boolean continueFetchlocation = false;
    /**
     * When true, a provider-disabled event re-runs initLocation.
     */
    private boolean locationalwaysenable = false;

    private LocationListenerUtils locationListenerUtils = null;
    /**
     * Set once the first fix arrives; LocationUpdateRequest re-initialises only after that.
     */
    private boolean IsLocationChangedCalled = false;

    private LocationManager locationManager = null;
    /**
     * Static so the static getDistanceInMeters can use it as the provider label of its Location
     * objects.
     */
    private static String provider = LocationManager.NETWORK_PROVIDER;
    private LocationListener locationListener = null;

    /**
     * The 0.0 defaults double as "no fix yet" for isLocationAvailable.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;

    /**
     * Activity host with a 100 ms update interval; permission and settings requests go through
     * fragment when one is given.
     */
    public GetLocationUtils(Activity activity, Fragment fragment, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable) {
        this.activity = activity;
        this.fragment = fragment;
        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        this.IsLocationChangedCalled = false;
        this.LOCATIONMANAGER_MINTIME = 100;
    }

    /**
     * Service host: no permission prompts or dialogs are shown, and updates arrive at most every
     * 5000 ms.
     */
    public GetLocationUtils(Service service, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable) {
        this.service = service;
        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        this.IsLocationChangedCalled = false;
        this.LOCATIONMANAGER_MINTIME = 5000;
    }

    /**
     * Optional; when null, fixes are still stored in the fields and preferences, just not
     * forwarded.
     */
    public void setLocationListenerUtils(LocationListenerUtils locationListenerUtils) {
        this.locationListenerUtils = locationListenerUtils;
    }


    /**
     * Prefers activity, then service, then the fragment's activity, and returns null when none is
     * set.
     */
    private Context getContext() {
        Context context = null;
        if (activity != null)
            context = activity;
        else if (service != null)
            context = service;
        else if (fragment != null)
            context = fragment.getActivity();
        return context;
    }

    /**
     * Takes effect at the next registration, that is after onCreate or a later re-initialisation.
     */
    public void setLocationMinTime(long LOCATIONMANAGER_MINTIME) {
        this.LOCATIONMANAGER_MINTIME = LOCATIONMANAGER_MINTIME;
    }

    /**
     * Returns String.valueOf(value) with no rounding or padding, e.g. 10.5 gives "10.5" and
     * 10.737745 gives "10.737745".
     */
    public static final String ConvertToSixDigitFormat(double value) {
        return String.valueOf(value);
    }


    /**
     * Entry point the host calls to start the permission check and the update registration.
     */
    public void onCreate() {
        initLocation();
    }

    /**
     * Re-registers only after at least one fix has been delivered, so it does nothing while the
     * flow is still waiting for permission or a first fix.
     */
    public void LocationUpdateRequest() {
        if (IsLocationChangedCalled) {
            initLocation();
        }
    }

    /**
     * Takes one of three paths: service, activity on API 23 and up with runtime permission checks,
     * or activity on older APIs where permissions are granted at install. Each path registers only
     * while locationManager is null, which keeps repeated calls from adding a second listener.
     */
    private void initLocation() {
        // When a listener is registered, this clears locationManager, which the null checks below
        // need before a new registration can happen.
        RemoveLocationManager();
        // Service path: no prompt or dialog is possible here, so a disabled provider just leaves
        // the instance idle until initLocation runs again.
        if (activity == null && service != null) {
            if (locationManager == null) {
                locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
                MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);
                // Checks that the network provider is enabled on the freshly obtained manager.
                if (getLocationManager_Status()) {
                    MyBugfender.Log.d(TAG, "GPS is ON");
                    // Seeds the fields from the last known fix and saves it, so callers have
                    // coordinates before the first live update.
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        MyBugfender.Log.d(TAG, "getLastKnownLocation Latitude => " + location.getLatitude() + " LastKnown Longitude => " + location.getLongitude());
                        setLatitude(location.getLatitude());
                        setLongitude(location.getLongitude());
                        SharedPreferences.Editor editor = getSharedPreferences(getContext()).edit();
                        editor.putString(KEY_LATITUDE, String.valueOf(location.getLatitude()));
                        editor.putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                        editor.commit();
                    } else {
                        // With no cached fix, falls back to coordinates saved earlier; empty
                        // strings mean nothing was saved, and the fields keep their current
                        // values.
                        String latitude = getSharedPreferences(getContext()).getString(KEY_LATITUDE, "");
                        String longitude = getSharedPreferences(getContext()).getString(KEY_LONGITUDE, "");
                        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                            setLatitude(Double.parseDouble(latitude));
                            setLongitude(Double.parseDouble(longitude));
                        }
                    }
                    // Registers for live updates only when the provider is enabled.
                    AddLocationManager();
                } else {
                    // Clearing the manager lets the next initLocation start again from scratch.
                    this.locationListener = null;
                    this.locationManager = null;
                    MyBugfender.Log.d(TAG, "GPS is OFF");
                }
            }
        } else {
            // Runtime permissions exist from API 23 on; both fine and coarse must be granted
            // before LocationManager is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int FineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                int CoarseLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Requesting ends this call; onRequestPermissionsResult re-enters initLocation
                // once the user grants access.
                if (FineLocationPermission != PackageManager.PERMISSION_GRANTED || CoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    List<String> listPermissionsNeeded = new ArrayList<>();
                    if (FineLocationPermission != PackageManager.PERMISSION_GRANTED)
                        listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

                    if (CoarseLocationPermission != PackageManager.PERMISSION_GRANTED)
                        listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (!listPermissionsNeeded.isEmpty()) {
                        // With a fragment present, the request goes through it so the fragment
                        // receives the result callback.
                        if (fragment != null)
                            fragment.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                        else
                            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                    }
                } else if (locationManager == null) {
                    // Permissions already held: same sequence as the service path, except that a
                    // disabled provider shows the settings dialog.
                    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);
                    if (getLocationManager_Status()) {
                        MyBugfender.Log.d(TAG, "GPS is ON");
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            MyBugfender.Log.d(TAG, "getLastKnownLocation Latitude => " + location.getLatitude() + " LastKnown Longitude => " + location.getLongitude());
                            setLatitude(location.getLatitude());
                            setLongitude(location.getLongitude());
                            SharedPreferences.Editor editor = getSharedPreferences(getContext()).edit();
                            editor.putString(KEY_LATITUDE, String.valueOf(location.getLatitude()));
                            editor.putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                            editor.commit();
                        } else {
                            String latitude = getSharedPreferences(getContext()).getString(KEY_LATITUDE, "");
                            String longitude = getSharedPreferences(getContext()).getString(KEY_LONGITUDE, "");
                            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                setLatitude(Double.parseDouble(latitude));
                                setLongitude(Double.parseDouble(longitude));
                            }
                        }
                        AddLocationManager();
                    } else {
                        locationListener = null;
                        locationManager = null;
                        MyBugfender.Log.d(TAG, "GPS is OFF");
                        // Returning from the location settings screen reaches onActivityResult,
                        // which retries initLocation.
                        showLocationDialog();
                    }
                }
            } else if (locationManager == null) {
                // Below API 23 permissions are granted at install, so this goes straight to the
                // provider check.
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);
                if (getLocationManager_Status()) {
                    MyBugfender.Log.d(TAG, "GPS is ON");
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        MyBugfender.Log.d(TAG, "getLastKnownLocation Latitude => " + location.getLatitude() + " LastKnown Longitude => " + location.getLongitude());
                        setLatitude(location.getLatitude());
                        setLongitude(location.getLongitude());
                        SharedPreferences.Editor editor = getSharedPreferences(getContext()).edit();
                        editor.putString(KEY_LATITUDE, String.valueOf(location.getLatitude()));
                        editor.putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                        editor.commit();
                    } else {
                        String latitude = getSharedPreferences(getContext()).getString(KEY_LATITUDE, "");
                        String longitude = getSharedPreferences(getContext()).getString(KEY_LONGITUDE, "");
                        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                            setLatitude(Double.parseDouble(latitude));
                            setLongitude(Double.parseDouble(longitude));
                        }
                    }
                    AddLocationManager();
                } else {
                    locationListener = null;
                    locationManager = null;
                    MyBugfender.Log.d(TAG, "GPS is OFF");
                    showLocationDialog();
                }
            }
        }

    }

    /**
     * Plain AlertDialog subclass, needed because AlertDialog's constructor is protected and cannot
     * be called directly.
     */
    class NewAlertDialog extends AlertDialog {
        protected NewAlertDialog(Context context) {
            super(context);
        }
    }

    /**
     * Offers to open the system location settings; declining or cancelling finishes the activity
     * when mustLocationEnable is set. It dereferences activity, so it belongs to the activity
     * paths only.
     */
    private void showLocationDialog() {
        try {
            NewAlertDialog alertDialog = new NewAlertDialog(activity);
            alertDialog.setTitle(activity.getString(R.string.location_title));
            alertDialog.setMessage(activity.getString(R.string.location_message));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The settings result comes back to the fragment when present, otherwise
                        // to the activity, tagged with LOCATION_ENABLE_REQUESTCODE.
                        if (fragment != null)
                            fragment.startActivityForResult(mIntent, LOCATION_ENABLE_REQUESTCODE);
                        else
                            activity.startActivityForResult(mIntent, LOCATION_ENABLE_REQUESTCODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing())
                            activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing())
                            activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The back button cancels and fires the cancel listener, while touches outside the
            // dialog leave it open.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resultCode is ignored for both settings screens; initLocation re-checks permissions and
     * provider state itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyBugfender.Log.d(TAG, "GetLocationUtils onActivityResult requestCode => " + requestCode);
        if (requestCode == LOCATION_ENABLE_REQUESTCODE)
            initLocation();
        else if (requestCode == LOCATION_PERMISSION_ENABLE_REQUESTCODE)
            initLocation();
    }

    /**
     * Results with an empty grant array are ignored. Any denied location permission stops the
     * loop, opens the app-details dialog and skips re-initialisation, so initLocation runs only
     * when at least one location permission was granted and none was denied; e.g. fine granted and
     * coarse denied leaves allowUpdate false.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MULTIPLE_PERMISSIONS_REQUESTCODE && grantResults != null && grantResults.length > 0) {
            boolean allowUpdate = false;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_DENIED");
                        askAppDetailsPermission();
                        allowUpdate = false;
                        break;
                    } else {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                        allowUpdate = true;
                    }
                } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_DENIED");
                        askAppDetailsPermission();
                        allowUpdate = false;
                        break;
                    } else {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_GRANTED");
                        allowUpdate = true;
                    }
                }
            }
            if (allowUpdate)
                initLocation();
        }
    }

    /**
     * Explains that permission is needed and opens this app's system details page, where the user
     * can grant it manually; the result comes back with LOCATION_PERMISSION_ENABLE_REQUESTCODE.
     */
    private void askAppDetailsPermission() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.permissions_title));
            builder.setMessage(activity.getString(R.string.permissions_message));
            builder.setPositiveButton(activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // These flags keep the settings page out of the back stack and the recents
                        // list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (fragment != null)
                            fragment.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                        else
                            activity.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the details page cannot be launched, a toast asks the user to enable
                        // location themselves.
                        Toast.makeText(activity, activity.getString(R.string.location_services_enable_message), Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing())
                            activity.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing())
                            activity.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no manager is set, otherwise whether NETWORK_PROVIDER is currently
     * enabled.
     */
    public boolean getLocationManager_Status() {
        if (locationManager != null) {
            return locationManager.isProviderEnabled(provider);
        } else {
            this.locationManager = null;
            return false;
        }
    }

    /**
     * Creates a fresh listener on each call; on API 23 and up with an activity host it skips
     * registration only when both fine and coarse permission are missing, and service hosts are
     * not checked here.
     */
    private void AddLocationManager() {
        if (locationManager != null) {
            locationListener = new MyLocationListener();
            if (Build.VERSION.SDK_INT >= 23) {
                if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Updates are limited by LOCATIONMANAGER_MINTIME with a zero distance threshold and go
            // to MyLocationListener.
            locationManager.requestLocationUpdates(provider, LOCATIONMANAGER_MINTIME, LOCATIONMANAGER_MINDISTANCE, locationListener);
        } else {
            this.locationManager = null;
        }
    }

    /**
     * Unregisters and clears both the listener and the manager so initLocation can rebuild them;
     * does nothing when either is null, or when an activity host holds neither location
     * permission.
     */
    private void RemoveLocationManager() {
        if (locationListener != null && locationManager != null) {

            if (Build.VERSION.SDK_INT >= 23) {
                if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            locationManager = null;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public static final String KEY_LATITUDE = "sp_latitude";

    /**
     * Static read of the saved value, returning "0" when nothing was saved, so
     * getLatitude(Context) yields 0.0 in that case.
     */
    public static final String getLatitudeText(Context context) {
        return getSharedPreferences(context).getString(KEY_LATITUDE, "0");
    }

    public static final double getLatitude(Context context) {
        return Double.parseDouble(getLatitudeText(context));
    }

    /**
     * Formats the in-memory field, not the saved preference.
     */
    public String getLatitudeText() {
        return ConvertToSixDigitFormat(this.latitude);
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * One private preferences file, shared by the instance writers and the static readers.
     */
    private static final SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
    }

    public static final String KEY_LONGITUDE = "sp_longitude";

    /**
     * Same defaults as the latitude helpers: "0", and so 0.0, when nothing was saved.
     */
    public static final String getLongitudeText(Context context) {
        return getSharedPreferences(context).getString(KEY_LONGITUDE, "0");
    }

    public static final double getLongitude(Context context) {
        return Double.parseDouble(getLongitudeText(context));
    }

    public String getLongitudeText() {
        return ConvertToSixDigitFormat(this.longitude);
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Any zero coordinate, including the initial 0.0 defaults, counts as unavailable; e.g.
     * latitude 10.7 with longitude 0.0 returns false.
     */
    public boolean isLocationAvailable() {
        if (getLatitude() == 0.0 || getLongitude() == 0.0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The host calls this on teardown to stop location updates.
     */
    public void onDestroy() {
        RemoveLocationManager();
    }

    /**
     * Builds two Location objects and returns Location.distanceTo in metres, or 0 on any
     * exception. Static synchronized methods share the class lock, so concurrent calls to these
     * helpers run one at a time.
     */
    public static final synchronized float getDistanceInMeters(double lat1, double lon1, double lat2, double lon2) {
        try {
            Location locA = new Location(provider);
            locA.setLatitude(lat1);
            locA.setLongitude(lon1);
            Location locB = new Location(provider);
            locB.setLatitude(lat2);
            locB.setLongitude(lon2);
            return locA.distanceTo(locB);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Reverse-geocodes to the first match with English locale; returns "" when there is no result
     * or the geocoder throws, for example without a network backend.
     */
    public static final synchronized String getCompleteAddressString(Context context, double lat, double log) {
        String strAdd = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            List<Address> addresses = geocoder.getFromLocation(lat, log, 1);
            if (addresses != null) {
                if (addresses.size() > 0) {
                    Address returnedAddress = addresses.get(0);
                    if (returnedAddress != null) {
                        StringBuilder strReturnedAddress = new StringBuilder("");
                        // Runs up to the maximum index inclusive, adding newlines only between
                        // lines; e.g. lines "A" and "B" give "A\nB", and an index of -1 leaves the
                        // result empty.
                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                            if (i == returnedAddress.getMaxAddressLineIndex())
                                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                            else
                                strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                        }

                        strAdd = strReturnedAddress.toString();

                        MyBugfender.Log.d(TAG, "" + strReturnedAddress.toString());
                    }
                }
            } else
                MyBugfender.Log.d(TAG, "No Address returned!");

        } catch (Exception e) {
            e.printStackTrace();
            MyBugfender.Log.d(TAG, "Canont get Address!");
        }
        return strAdd;
    }

    public static final synchronized void MapDirection(Context context, double startLat, double startLan, double endLat, double endLan) {
        try {
            // %s formats the doubles through their toString form, so the decimal point stays a dot
            // in every locale.
            String url = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", startLat, startLan, endLat, endLan);
            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-activity context, such as a service, start the viewer.
            gmmIntentUri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gmmIntentUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional host callback that mirrors the platform listener events, without status changes.
     */
    public interface LocationListenerUtils {
        void onLocationChanged(Location location);

        void onProviderDisabled(String provider);

        void onProviderEnabled(String provider);
    }

    /**
     * Receives platform updates; each fix updates the fields and preferences before notifying the
     * host.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                MyBugfender.Log.d(TAG, "onLocationChanged Latitude => " + location.getLatitude() + "  Longitude => " + location.getLongitude());
                setLatitude(location.getLatitude());
                setLongitude(location.getLongitude());
                // Saving every fix lets a later initLocation or the static getters fall back to
                // it.
                SharedPreferences.Editor editor = getSharedPreferences(getContext()).edit();
                editor.putString(KEY_LATITUDE, String.valueOf(location.getLatitude()));
                editor.putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                editor.commit();
                if (locationListenerUtils != null)
                    locationListenerUtils.onLocationChanged(location);
                // From now on LocationUpdateRequest may re-register.
                IsLocationChangedCalled = true;
                // One-shot mode: stops updates after the first fix.
                if (!continueFetchlocation)
                    RemoveLocationManager();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            MyBugfender.Log.d(TAG, "onProviderDisabled => " + provider);
            if (locationListenerUtils != null)
                locationListenerUtils.onProviderDisabled(provider);
            // Re-initialising shows an activity host the enable-location dialog again, while a
            // service host just goes idle.
            if (locationalwaysenable) {
                RemoveLocationManager();
                initLocation();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            MyBugfender.Log.d(TAG, "onProviderEnabled => " + provider);
            if (locationListenerUtils != null)
                locationListenerUtils.onProviderEnabled(provider);
        }

        /**
         * Status changes are ignored.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
