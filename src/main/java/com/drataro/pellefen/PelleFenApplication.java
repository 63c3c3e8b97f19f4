/*
 * Application subclass that keeps the application context in a static field for code without its
 * own context. It gets the location service and creates three singletons when the process starts.
 * The last latitude, longitude and a position count are held in static fields, so every caller
 * shares one copy.
 */
package com.drataro.pellefen;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.drataro.pellefen.utilities.SelectSingleton;
import com.drataro.pellefen.utilities.ServiceSingleton;
import com.pellefen.models.SubformSingleton;

public class PelleFenApplication extends Application {

    private static Context mContext;

    public LocationManager mLocationManager;
    private static double mCurrentLatitude;
    private static double mCurrentLongitude;
    private static int mNumberPosition = 0;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext(){
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        this.initSingletons();
    }

    protected void initSingletons()
    {
        SubformSingleton.initInstance();
        ServiceSingleton.initInstance();
        SelectSingleton.initInstance();
    }


    public String getCurrentLatitude() {
        // Zero stands for unknown: an unset value and an exact 0.0 both return an empty string,
        // and the longitude getter behaves the same way.
        return mCurrentLatitude != 0 ? String.valueOf(mCurrentLatitude) : "";
    }

    public void setCurrentLatitude(double currentLatitude) {
        mCurrentLatitude = currentLatitude;
    }

    public String getCurrentLongitude() {
        return mCurrentLongitude != 0 ? String.valueOf(mCurrentLongitude) : "";
    }

    public void setCurrentLongitude(double currentLongitude) {
        mCurrentLongitude = currentLongitude;
    }

    public int getNumberPosition() {
        return mNumberPosition;
    }

    public void setNumberPosition(int position) {
        mNumberPosition = position;
    }

}
