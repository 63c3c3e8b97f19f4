/*
 * Lets the user capture or adjust a geographic point for a form field and returns it to the
 * calling activity. Intent extras supply the caption, the field position, a stored "lat;long"
 * value, a drag flag, and an optional zoom and map type. A stored value is shown at once;
 * otherwise updates are requested from the enabled providers, and only fixes more accurate than
 * the best so far are kept. endTimer fires 5 s after each fix or 90 s after the request. It stops
 * the updates, shows the coordinates and a reverse-geocoded address, and places the marker and
 * camera. The value 400 in both lat and longi means "no position" everywhere, and sendMyData sends
 * it back as ";".
 */
package com.drataro.pellefen;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.util.List;
import java.util.Locale;

public class GeolocActivity extends Activity implements
		LocationListener, GoogleMap.OnMarkerDragListener {

	private static final String LOG_TAG = "GeolocActivity";	
	protected static final int INTERNET_LOCATION_ACTIVATION = 2;
	protected static final int GPS_ACTIVATION = 1;
	/**
	 * 400 lies outside every valid latitude (±90) and longitude (±180), so it cannot be mistaken
	 * for a real fix.
	 */
	double lat = 400;
	double longi = 400;
	/**
	 * Accuracy is a radius in metres. Starting at 10000 means nearly any first fix is accepted.
	 */
	private float bestAccuracy = 10000;

	private ProgressDialog progress;
	TextView latitude;
	TextView longitude;
	TextView adresse;
	private LocationManager mLocationManager;
	private GoogleMap GeolocGoogleMap; 
	private Marker currentMarker;
	private boolean canDrag;
	
	private  MapView GeolocMapView;
	/**
	 * 0 means frame a small bounding box instead of using a fixed zoom level.
	 */
	private float zoom_map = 0;
	private String type_map;
	
	private String caption;
	private String value;
	/**
	 * Sent back unchanged in the result so the caller knows which form field to update.
	 */
	private int position;
	
	/**
	 * Création de l'activité
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(LOG_TAG, " OnCreate ");

		Bundle rec = this.getIntent().getExtras();
		caption = rec.getString("caption");
		position = rec.getInt("position");
		value = rec.getString("value");
		canDrag = rec.getBoolean("canDrag");

		
		 // fonction pour recup zoom demandée
	      if (this.getIntent().hasExtra("zoom_map") && (rec.getInt("zoom_map") != 0))
	    	  zoom_map = rec.getInt("zoom_map");
	      
	      if (this.getIntent().hasExtra("type_map"))
	    	  type_map = rec.getString("type_map");
	      else type_map = "";

		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.geoloc, caption);
		
		// Connection au service de localisation
		mLocationManager = (LocationManager) getSystemService("location");

		try {

			GeolocMapView = (MapView) findViewById(R.id.map);
			// A MapView must receive the activity's lifecycle calls. onCreate here, plus onResume,
			// onPause and onDestroy below, forward them.
			GeolocMapView.onCreate(savedInstanceState);
			GeolocMapView.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
                    Log.w("kf_mapview"," in onMapReady");
					try {
						int resultCode =
						        GoogleApiAvailability.getInstance()
						        .isGooglePlayServicesAvailable(GeolocActivity.this.getApplicationContext());
				         Log.w("kf_mapview","onMapReady ready resultCode =  "+ resultCode );
				         // When Play services are unavailable, GeolocGoogleMap stays null, and the
				         // marker, camera and menu code all skip their map work.
				         if (resultCode  == ConnectionResult.SUCCESS) {
				        	 Log.w("kf_mapview","onMapReady ready resultCode == ConnectionResult.SUCCESS  " + ConnectionResult.SUCCESS);

					// Loads the map: 
					GeolocGoogleMap = googleMap;
					GeolocGoogleMap.clear();
					GeolocGoogleMap.setOnMarkerDragListener(GeolocActivity.this);
					// The map arrives after onCreate may already have parsed a stored position, so
					// the marker is placed here once the map exists.
					if (lat != 400 || longi != 400)
						setUpMarker();
					Log.w("kf_mapview","onMapReady is ready GeolocGoogleMap = "+ GeolocGoogleMap);
					GeolocMapView.onResume();
				         }
				         
					} catch (Exception ex) {
						Log.w("kf_mapview", "onMapReady failed error : " + ex);
					}
				}
			});

			Log.w("kf_mapview", "trying getMapAsync ");

		} catch (Exception e) {
			Log.w("kf_mapview", "getMapAsync failed error : " + e);

		}
		Button validateButton = (Button) findViewById(R.id.button1);
		Button changeButton = (Button) findViewById(R.id.maj);
		Button suppButton = (Button) findViewById(R.id.erase);
		latitude = (TextView) findViewById(R.id.latitude);
		latitude.setTextColor(FormActivity.textColor);

		longitude = (TextView) findViewById(R.id.longitude);
		longitude.setTextColor(FormActivity.textColor);

		adresse = (TextView) findViewById(R.id.adresse);		
		adresse.setTextColor(FormActivity.textColor);

		// The casts depend on the layout: latitude's parent is a LinearLayout inside a
		// RelativeLayout, and that LinearLayout's children 0 and 3 are section-header TextViews.
		LinearLayout mInnerLayout = (LinearLayout) latitude.getParent();

		((RelativeLayout) mInnerLayout.getParent())
		.setBackgroundColor(FormActivity.backgroundColor);		

		TextView v;

		v = (TextView) mInnerLayout.getChildAt(0);
		v.setBackgroundColor(FormActivity.sectionColor);
		v.setTextColor(FormActivity.sectionTextColor);

		v = (TextView) mInnerLayout.getChildAt(3);
		v.setBackgroundColor(FormActivity.sectionColor);
		v.setTextColor(FormActivity.sectionTextColor);

		// Restauration valeur enregistré
		if (!value.equals(";")) {
			String[] location = value.split(";", -1);
			
			if (location[0].isEmpty() || location[1].isEmpty() )
				setUpLocalization();
			else {
				lat = Double.valueOf(location[0]);
				longi = Double.valueOf(location[1]);
	
				displayInfos();
				setUpMarker();
			}
		} else {
			setUpLocalization();
		}

		changeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// reset si des infos etait deja la
				latitude.setText("");
				longitude.setText("");
				setUpLocalization();
			}
		});

		suppButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eraseGeoloc();
			}
		});

		validateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is set before finish so the caller receives it.
				sendMyData();
				finish();
			}
		});

	}

	/**
	 * Appelé quand l'activité est détruite
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On désactive la demande de localisation

		mLocationManager.removeUpdates(this);
		GeolocMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GeolocMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GeolocMapView.onPause();
	}

	/**
	 * Reset des coordonnées et des affichages
	 */
	private void eraseGeoloc() {

		// Resetting bestAccuracy lets the next fix be accepted whatever its accuracy. The marker
		// is not removed here.
		bestAccuracy = 10000;
		lat = 400;
		longi = 400;

		latitude.setText(R.string.geoloc_latitude);
		longitude.setText(R.string.geoloc_longitude);
		adresse.setText(R.string.geoloc_address);
	}

	private boolean displayInfos() {

		boolean result = true;

		// Both coordinates must hold the sentinel for the position to count as absent. In that
		// case the result is false and the caller skips the marker and camera.
		if (lat == 400 && longi == 400) {

			latitude.setText(getText(R.string.geoloc_latitude).toString());
			longitude.setText(getText(R.string.geoloc_longitude).toString());

			result = false;
		}

		if (result) {

			latitude.setText(getText(R.string.geoloc_latitude).toString() + " "
					+ lat);
			longitude.setText(getText(R.string.geoloc_longitude).toString()
					+ " " + longi);

			// Geocoder permet une pré-traduction des coord en adresse
			try {
				// Reverse geocoding needs a network and a device geocoder; if either is missing
				// only the coordinates are shown. The lookup waits on the network, so it runs on a
				// worker thread, and its address is shown only if the position has not changed.
				if (Geocoder.isPresent() && DrataroLibrary.isOnline(this)) {
					final double fixLat = lat, fixLongi = longi;
					new Thread() {
						public void run() {
							try {
								Geocoder coder = new Geocoder(getApplicationContext(),
										Locale.getDefault());
								List<Address> addresses = coder
										.getFromLocation(fixLat, fixLongi, 1);
								if (addresses != null && addresses.size() > 0) {
									// getFromLocation was asked for at most one result; its first
									// address line and locality form the label.
									final Address address = addresses.get(0);
									runOnUiThread(new Runnable() {
										public void run() {
											if (lat == fixLat && longi == fixLongi)
												adresse.setText(getText(R.string.geoloc_address)
														.toString()
														+ " "
														+ address.getAddressLine(0)
														+ ", "
														+ address.getLocality());
										}
									});
								}
							} catch (Exception e) {
								Log.w("GeolocActivity", e.getMessage());
							}
						}
					}.start();
				}
			} catch (Exception e) {				
				Log.w("GeolocActivity", e.getMessage());
			}

		}

		return result;
	}

	
	/**
	 * Bouton back de l'activité
	 */
	@Override
	public void onBackPressed() {

		// Back returns the current value exactly as the validate button does, so leaving never
		// discards the position.
		sendMyData();
		finish();
	}


	private void setUpCamera() {    

		try{
			MapsInitializer.initialize(this);

			// The box spans ±0.0025° around the point. For example, lat 48.0 gives 47.9975 to
			// 48.0025, framed with 30 px of padding.
			LatLng southwest = new LatLng(lat-0.0025,longi-0.0025);
			LatLng northeast = new LatLng(lat+0.0025,longi+0.0025);

			if (zoom_map != 0)
			{
				if (GeolocGoogleMap  != null)
					GeolocGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,longi),zoom_map));
			}
			else {
				if (GeolocGoogleMap  != null)
					GeolocGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest,northeast), 30));

			}      
			//Set type of map
			if (!type_map.isEmpty())
			{
				SetMapType(type_map);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (GeolocGoogleMap != null) {
				// Removing the listener makes the camera adjust once for each listener that
				// setUpMarker installs.
				GeolocGoogleMap.setOnCameraChangeListener(null);
			}
		} 
	}


	private void setUpMarker() {
		try{		

			// The first call with a map creates the marker, draggable when canDrag is set; later
			// calls only move it.
			if (currentMarker == null && GeolocGoogleMap != null) {                   
				currentMarker = GeolocGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lat,longi)));

				if (canDrag)
				{
					currentMarker.setTitle(getString(R.string.can_drag));
					currentMarker.setDraggable(true);
				}				
			}
			else 
			{
				currentMarker.setPosition(new LatLng(lat,longi));					
			}

			if (GeolocGoogleMap != null) {
				// The camera is framed on the next camera change, once the map can lay out the
				// bounds. setUpCamera then removes this listener again.
				GeolocGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition cameraPosition) {


						setUpCamera();

					}
				});
			}

			Log.w(LOG_TAG," kf_mapview trying setUpMarker  GeolocGoogleMap = " + GeolocGoogleMap);
		} catch (Exception e) {

			Log.w(LOG_TAG," setUpMarker KO "+e.getMessage());
		}
	}



	private void setUpLocalization(){

		// From Android M on, missing location permissions are requested and this call returns
		// without locating.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			String[] permissions =	{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
			if (!PelleFenLibrary.hasPermissions(getApplicationContext(), permissions)) {
				ActivityCompat.requestPermissions(this, permissions, 1);
				return;
			}
		}

		try {	
			Log.w(LOG_TAG," Try SetupLocalization OK ");

			eraseGeoloc();

			// Only enabled providers are listed.
			final List<String> providers = mLocationManager.getProviders(true);

			// require network or gps !
			for(int i=0 ; i<providers.size() ; i++){
				String p = providers.get(i);
				// The passive provider only relays fixes that other requests produce, so it is not
				// counted as a usable source.
				if (p.equals("passive")){
					providers.remove(i);
				}
			}

			if (providers.size() == 0)// pas de liaison
			{
				// on demande d'activer les moyens de localisation
				DrataroLibrary.activateGps(this);
			}
			else {

				progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.geoloc_geolocation_progress));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				// Both the cancel button and a back-press cancel stop the updates, but endTimer
				// still runs when its timers fire.
				progress.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.form_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mLocationManager.removeUpdates(GeolocActivity.this);
							}
						});

				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						mLocationManager.removeUpdates(GeolocActivity.this);
					}
				});

				progress.show();

				boolean gps_enabled = false;
				boolean network_enabled = false;

				for (final String provider : providers) {

					Log.e("DRATARO provider available", provider);

					if (provider.equals(LocationManager.GPS_PROVIDER))
						gps_enabled = true;
					if (provider.equals(LocationManager.NETWORK_PROVIDER))
						network_enabled = true;
				}

				final String lastProvider = getLastProvider(gps_enabled,
						network_enabled);
				for (final String  provider : providers) {
					// A minimum time and distance of 0 deliver every fix, and bestLocation keeps
					// the most accurate one.
					mLocationManager.requestLocationUpdates(provider, 0, 0,
							this);					
				}

				final Handler callHandler2 = new Handler();
				// A 90 s limit ends acquisition even if no fix ever arrives.
				callHandler2.postDelayed(new Runnable() {
					public void run() {
						endTimer();
					}
				}, 90000);
			}
		} catch (Exception e) {

			Log.w(LOG_TAG," Try SetupLocalization FAILED ");	
			Log.w(LOG_TAG," error :"+ e.getMessage());
		}
	};

	
	/**
	 * Trouve la meilleur location.
	 * @param location : la dernier location reçu
	 */
	private void bestLocation(Location location) {
		

		if (location != null) {
			float accuracy1 = location.getAccuracy();
			// A smaller radius is better. For example, network at 1200 m and then GPS at 15 m
			// keeps GPS; a later 40 m fix is ignored.
			if (accuracy1 < bestAccuracy) {
				Log.e("DRATARO", "Best location " + location.toString()+ " " +  location.getProvider());
				bestAccuracy = accuracy1;
				lat = location.getLatitude();
				longi = location.getLongitude();
			}
		}
	}
	
	/**
	 * Reception du resultat d'une activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Runs for any request code and retries when either GPS or network is now enabled.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			// GPS activé : on peut se géolocaliser
			setUpLocalization();
		}

	}
	
	/**
	 * Envoie les données saisie à l'appelant.
	 */
	public void sendMyData() {
		Intent intent = new Intent();

		// Ajout de la position du champs
		intent.putExtra("position", position);
		// création de la valeur à enregistrer

		if (lat == 400 && longi == 400)
			intent.putExtra("value", ";");
		else
			intent.putExtra("value", lat + ";" + longi);

		// Result code 1 is the code this activity uses for its returned value.
		setResult(1, intent);

	}

	
	/**
	 * Création du menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.geoloc_menu, menu);
		return true;
	}
	
	/**
	 * Handle des menus.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.normal:
			// Menu choices do nothing until the map has loaded.
			if (GeolocGoogleMap  != null)GeolocGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			return true;
		case R.id.satellite:
			if (GeolocGoogleMap  != null)GeolocGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			return true; 
		case R.id.hybrid:
			if (GeolocGoogleMap  != null)GeolocGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			return true;	
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
    	
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

		// A drag replaces the coordinates directly, regardless of accuracy, then refreshes the
		// labels and address.
		lat =marker.getPosition().latitude;
		longi =marker.getPosition().longitude;
		displayInfos();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	
	
	/**
	 * Calback de la localisation. Relancé par la android à chaque 
	 * changement de position du mobile.
	 */
	@Override
	public void onLocationChanged(Location location) {

		Log.e("DRATARO", "location changed " + location.getAccuracy()+ " " +  location.getProvider());

		// Each fix schedules its own 5 s timer, so endTimer can run several times; each run shows
		// the current best position.
		final Handler timerHander = new Handler();
		timerHander.postDelayed(new Runnable() {
			public void run() {
				endTimer();
			}
		}, 5000);
		
		bestLocation(location);
	}

	
	/**
	 * Fin du timer d'acquisition de la position géographique.
	 */
	private void endTimer() {

		mLocationManager.removeUpdates(this);
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	
		
		// The marker and camera are set up only when a real position exists.
		if (displayInfos()) {
			setUpMarker();
			setUpCamera();
		}

	}
	
	@Override
	public void onProviderDisabled(String provider) {

		// The disabled-provider message appears in the latitude label, whichever provider was
		// turned off.
		latitude.setText(getText(R.string.geoloc_latitude).toString() + " "
				+ getText(R.string.geoloc_gps_unactivated_Android).toString());
	}

	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){        
        
    }	
	/**
     * Changement des type de map si demandé
     * @param type_map : map_type_normal, map_type_satellite, map_type_hybrid
     */
	public void SetMapType (String type_map){
	// Unknown type strings leave the map type unchanged.
	if (GeolocGoogleMap != null)
		if (type_map.equals("map_type_normal"))
			GeolocGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		else if (type_map.equals("map_type_satellite"))
			GeolocGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		else if (type_map.equals("map_type_hybrid"))
			GeolocGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	}

	private String getLastProvider(boolean gps_enabled, boolean network_enabled) {
		String provider = "";

		// GPS is preferred over network; with neither, the result is an empty string.
		if (gps_enabled) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (network_enabled) {
			provider = LocationManager.NETWORK_PROVIDER;
		} 

		return provider;
	}

	
}
