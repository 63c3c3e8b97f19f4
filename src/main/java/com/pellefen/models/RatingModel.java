/*
 * Holds one user rating with its comment, timestamps and device and location details, and converts
 * it to and from a JSON string. keepPhoneInfos fills userInfos from shared preferences and build
 * data. keepGeolocInfos creates the Geocoder that processLocationInfos then uses to turn a
 * Location into geolocInfos, so it has to run first. parseToJsonString writes the rating, comment,
 * both info strings and four dates, and initFromJsonString reads them back.
 */
package com.pellefen.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;

import com.drataro.pellefen.PelleFenApplication;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingModel {


    public int rate;
    public Date commentDate;
    public Date finishDate;

	PelleFenApplication app;
	/**
	 * Set by keepGeolocInfos and read by processLocationInfos.
	 */
	Geocoder myLocation;

    public Date rateDate;
    public Date startDate;


    public String comment = "";
    public String phoneLang = "";
    public String platform = "";

    /**
     * JSON text built by keepPhoneInfos; stays "" until that succeeds.
     */
    public String userInfos = "";
    /**
     * JSON text built by processLocationInfos; stays "" until that succeeds.
     */
    public String geolocInfos = "";


    public String parseToJsonString() {
        JSONObject jsonObject = new JSONObject();
        // Dates are written in the default time zone with no offset, and initFromJsonString parses
        // them with this same pattern.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            jsonObject.put("rate", this.rate);
            jsonObject.put("comment", this.comment);
            jsonObject.put("user_infos", this.userInfos);
            jsonObject.put("geolocInfos", this.geolocInfos);
            // An unset date is written as "" rather than omitted, and initFromJsonString reads ""
            // as "leave unchanged".
            jsonObject.put("start_date", this.startDate != null ? sdf.format(this.startDate): "");
            jsonObject.put("rate_date", this.rateDate != null ? sdf.format(this.rateDate): "");
            jsonObject.put("comment_date", this.commentDate != null ? sdf.format(this.commentDate): "");
            jsonObject.put("finish_date", this.finishDate != null ? sdf.format(this.finishDate): "");
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty string is returned if any put fails.
            return "";
        }

    }

    /**
     * Reads device_lang and platform when present; parseToJsonString never writes them, so for a
     * string produced there they are set to "".
     */
    public void initFromJsonString(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // getInt and getString throw on a missing key and abort the rest; fields assigned
            // before the failure keep their new values, e.g. a string with rate but no comment
            // updates rate and nothing else.
            this.rate = jsonObject.getInt("rate");
            this.comment = jsonObject.getString("comment");
            this.phoneLang = jsonObject.optString("device_lang", "");
            this.platform = jsonObject.optString("platform", "");
            // An empty date string means the date was unset, so it is skipped and left as is.
            try {
                // A ParseException stops the remaining dates: a malformed rate_date leaves
                // comment_date and finish_date untouched while start_date is already set.
                if (!jsonObject.getString("start_date").isEmpty())
                    this.startDate = sdf.parse(jsonObject.getString("start_date"));
                if (!jsonObject.getString("rate_date").isEmpty())
                    this.rateDate = sdf.parse(jsonObject.getString("rate_date"));
                if (!jsonObject.getString("comment_date").isEmpty())
                    this.commentDate = sdf.parse(jsonObject.getString("comment_date"));
                if (!jsonObject.getString("finish_date").isEmpty())
                    this.finishDate = sdf.parse(jsonObject.getString("finish_date"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void keepPhoneInfos(Context context) {
        SharedPreferences sharedPreferences = DrataroLibrary.getSharedPreferences(context);
        // Missing ids fall back to 0 and are stored as the text "0"; a missing token becomes "".
        String customerId = String.valueOf(sharedPreferences.getLong("customerId", 0));
        String userId = String.valueOf(sharedPreferences.getLong("userId", 0));
        String token = sharedPreferences.getString("token", "");

        JSONObject jsonInfosApp = new JSONObject();
        try {
            jsonInfosApp.put("app_version", DrataroLibrary.getVersionName(context));
            jsonInfosApp.put("app_version_code", String.valueOf(DrataroLibrary.getVersionCode(context)));
            jsonInfosApp.put("app_os", "Android " + Build.VERSION.RELEASE);
            // An Activity or the application context is a ContextWrapper; any other Context type
            // fails this cast with ClassCastException.
            jsonInfosApp.put("mobile_id", DrataroLibrary.getIdTel((ContextWrapper) context));
            jsonInfosApp.put("token", token);
            jsonInfosApp.put("user_id", userId);
            jsonInfosApp.put("customer_id", customerId);
            jsonInfosApp.put("device_os", "Android");
            jsonInfosApp.put("device_os_version", Build.VERSION.RELEASE);
            // This device_lang is nested inside the userInfos text, not a top-level key of the
            // rating JSON.
            jsonInfosApp.put("device_lang", Locale.getDefault().toString());
            jsonInfosApp.put("device_model", Build.MODEL);

            // userInfos is replaced only when every put above has succeeded.
            this.userInfos = jsonInfosApp.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void keepGeolocInfos(Context context) {
        // The application object must be a PelleFenApplication or the cast throws.
        this.app = (PelleFenApplication) context.getApplicationContext();
        this.myLocation = new Geocoder(this.app, Locale.getDefault());

        try {
            DrataroLibrary.isOnline(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void processLocationInfos(Context context, Location location) {
        try {
            // With no Geocoder backend, geolocInfos is left as it was, without even the
            // coordinates.
            if (Geocoder.isPresent()) {
                JSONObject jsonInfosGeoloc = new JSONObject();
                // Coordinates are stored as decimal strings, e.g. a latitude of 48.85 becomes
                // "48.85".
                String latitude = location.getLatitude() + "";
                String longitude = location.getLongitude() + "";

                jsonInfosGeoloc.put("latitude", latitude);
                jsonInfosGeoloc.put("longitude", longitude);


                // Coordinates keep double precision for the reverse-geocode lookup.
                double lati = Double.parseDouble(latitude);
                double longi = Double.parseDouble(longitude);


                // Requests at most one address; an IOException from the lookup goes to the catch
                // below, before geolocInfos is assigned.
                List<Address> geoResults = myLocation.getFromLocation(
                        lati, longi, 1);

                // With no results, only latitude and longitude are written.
                if (geoResults != null) {
                    if (geoResults.size() > 0) {
                        Address addr = geoResults.get(0);
                        String address = addr.getAddressLine(0);
                        String zip = addr.getPostalCode();
                        String city = addr.getLocality();
                        String country = addr.getCountryName();

                        // A null value passed to JSONObject.put removes the key, so an address
                        // without a postal code produces no zip entry.
                        jsonInfosGeoloc.put("address", address);
                        jsonInfosGeoloc.put("zip", zip);
                        jsonInfosGeoloc.put("city", city);
                        jsonInfosGeoloc.put("country", country);
                    }
                }

                this.geolocInfos = jsonInfosGeoloc.toString();


            }
        } catch (Exception e) {
            // Any failure, including a null location, leaves geolocInfos as it was.
            e.printStackTrace();
        }
    }
}
