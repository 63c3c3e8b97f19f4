/*
 * Edits a postal address split into sub-fields, one text row per entry of the "data" extra, and
 * returns the rows joined with semicolons as the activity result. The GPS button starts a
 * FetchCordinates task. That task registers MyLocationListener with the enabled non-passive
 * providers and waits off the UI thread until the shared lat field leaves its 400 sentinel.
 * MyLocationListener stores each fix, reverse-geocodes it on a worker thread and fills the rows
 * whose keys it knows on the UI thread. The incoming "value" string must hold at least one
 * semicolon-separated part per data key, in the same order.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.util.List;
import java.util.Locale;

public class AddressActivity extends Activity {
	private static final String LOG_TAG = "DRATARO:AdressActivity";
	/**
	 * Created anew in each FetchCordinates.onPreExecute; onCancelled, onPostExecute and onDestroy
	 * unregister it from the location manager.
	 */
	public MyLocationListener mMyLocationListener;
	private LocationManager mLocationManager;
	/**
	 * Field keys in row order. Row i is the EditText with id i and tag "et"+i, and the same index
	 * picks the i-th part of the value string.
	 */
	private String[] mData;
	private String caption;
	private int position;
	private String value;
	/**
	 * When true, the fields are read-only, the three buttons are hidden and back returns without
	 * setting a result.
	 */
	private boolean formIsPreview = false;

	/**
	 * 400 lies outside the valid latitude range, so lat == 400 means no fix yet. doInBackground
	 * spins while it holds, and onLocationChanged ends the wait by writing a real latitude.
	 */
	float lat = 400, longi = 400;
	LocationManager lm = null;
	ProgressDialog progDialog = null;
	FetchCordinates mFetchTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.w(LOG_TAG, "AdressActivity on create");

		Bundle extras = getIntent().getExtras();
		caption = extras.getString("caption");
		position = extras.getInt("position");
		value = extras.getString("value");

		mData = extras.getStringArray("data");
		formIsPreview = extras.getBoolean("formIsPreview");

		PelleFenLibrary.setContentViewBarColorsAndTitle(AddressActivity.this, R.layout.address, caption);

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		final LinearLayout ll = (LinearLayout) findViewById(R.id.content);
		LayoutInflater inflator = LayoutInflater.from(this);

		Button bValid = (Button) findViewById(R.id.button1);
		Button bGps = (Button) findViewById(R.id.gps);
		Button bErase = (Button) findViewById(R.id.erase);

		View mainLayout = findViewById(R.id.mainLayout);
		mainLayout.setBackgroundColor(FormActivity.backgroundColor);

		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE );

		// Example: value "1 Main St; ;Paris" with data {address, zip, city} gives three parts, and
		// the middle " " trims to an empty zip field.
		String[] valueList = value.split(";");

		for (int i = 0; i < mData.length; i++) {

			LinearLayout layout = (LinearLayout) inflator.inflate(R.layout.contentcontact, ll, false);
			layout.setBackgroundColor(FormActivity.backgroundColor);
			TextView tv = (TextView) layout.findViewById(R.id.textView1);
			tv.setTextColor(FormActivity.textColor);
			EditText et = (EditText) layout.findViewById(R.id.editText1);
			// Numeric ids 0..n-1 let bErase and sendMyData find rows with findViewById(i); the tag
			// is what the geocoding callback searches for.
			et.setId(i);
			et.setTag("et" + String.valueOf(i));
			et.setText(valueList[i].trim());
			et.setEnabled(!formIsPreview);

			// Only "address" gets a four-line, top-aligned field. A key other than the six listed
			// keeps the label text set in the layout.
			if (mData[i].equals("address")) {
				tv.setText(R.string.address_option);
				et.setLines(4);
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				et.setGravity(Gravity.TOP);
			} else {
				et.setInputType(InputType.TYPE_CLASS_TEXT);

				if (mData[i].equals("zip")) {
					tv.setText(R.string.zip);
				} else if (mData[i].equals("city")) {
					tv.setText(R.string.city);
				} else if (mData[i].equals("country")) {
					tv.setText(R.string.country);
				} else if (mData[i].equals("state")) {
					tv.setText(R.string.adrdessState);
				} else if (mData[i].equals("county")) {
					tv.setText(R.string.adrdessCounty);
				}
			}

			if (i == 0) {
				et.requestFocus();
			}
			ll.addView(layout);

		}

		bGps.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onClick(View v) {
				if (DrataroLibrary.isOnline(AddressActivity.this)) {
					// From API 23 location permission is granted at run time. When it is missing,
					// it is requested and this click ends, so a later tap proceeds once it is
					// granted.
					if (Build.VERSION.SDK_INT >= 23) {
						String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
						if (!PelleFenLibrary.hasPermissions(getApplicationContext(), PERMISSIONS)) {
							ActivityCompat.requestPermissions(AddressActivity.this, PERMISSIONS, 1);
							return ;
						}
					}
					// The passive provider is dropped before counting. With no other enabled
					// provider, DrataroLibrary.activateGps is called instead of starting a fetch.
					List<String> providers = mLocationManager.getProviders(true);
					for (int i = 0; i < providers.size(); i++) {
						if (providers.get(i).equals("passive")) {
							providers.remove(i);
						}
					}
					if (providers.size() == 0) {
						DrataroLibrary.activateGps(AddressActivity.this);
					} else {
						// Resetting the sentinel makes the new task wait for a fresh fix rather
						// than finishing at once on an earlier one.
						lat = 400;
						FetchCordinates fc = new FetchCordinates();
						// Kept so onDestroy can cancel a task that is still waiting.
						mFetchTask = fc;
						Log.w(LOG_TAG, "Providers tab-size > 0 , fetchCordinates");
						fc.execute();
					}
				} else {
					Toast.makeText(AddressActivity.this, R.string.address_no_connection, Toast.LENGTH_LONG).show();
				}
			}
		});

		bErase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the fields only; nothing is returned until validate or back.
				for (int i = 0; i < mData.length; i++) {
					EditText et = (EditText) ll.findViewById(i);
					et.setText("");
				}
			}
		});

		bValid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sendMyData();
				finish();
			}
		});

		if (formIsPreview) {
			bGps.setVisibility(View.INVISIBLE);
			bErase.setVisibility(View.INVISIBLE);
			bValid.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling ends the doInBackground wait loop, and removing the listener stops provider
		// updates once the activity is gone.
		if (mFetchTask != null) {
			mFetchTask.cancel(true);
		}
		if (progDialog != null) {
			progDialog.dismiss();
		}
		if (mMyLocationListener != null) {
			mLocationManager.removeUpdates(mMyLocationListener);
		}
	}

	/**
	 * Any returning activity, whatever its request or result code, starts a new fetch without
	 * resetting lat, so if a fix is already stored the task finishes at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FetchCordinates fc = new FetchCordinates();
		mFetchTask = fc;
		fc.execute();
	}

	@Override
	public void onBackPressed() {
		// In preview no result is set, so the caller receives the default cancelled result.
		if (!formIsPreview) {
			sendMyData();
		}
		finish();
	}

	/**
	 * Joins the rows in id order with ";" and returns them, with the caller's position, under
	 * result code 1.
	 */
	public void sendMyData() {
		Intent intent = new Intent();
		LinearLayout ll = (LinearLayout) findViewById(R.id.content);
		String v = "";
		intent.putExtra("position", this.position);

		for (int i = 0; i < mData.length; i++) {
			EditText et = (EditText) ll.findViewById(i);
			String tmp = et.getText().toString().trim();
			// An empty field becomes a single space so its slot survives. String.split drops
			// trailing empty strings, so "a;;" would read back as one part, while "a; ; " keeps
			// three parts that trim to empty on the next load.
			if (tmp.length() == 0) {
				tmp = " ";
			}
			if (v.length() == 0) {
				v = tmp;
			} else {
				v += ";" + tmp;
			}
		}
		intent.putExtra("value", v);
		this.setResult(1, intent);
	}

	/**
	 * Shows a cancelable progress dialog, then waits on a worker thread until MyLocationListener
	 * stores a fix.
	 */
	class FetchCordinates extends AsyncTask<String, Integer, String> {
		public FetchCordinates() {

		}

		@Override
		protected void onPreExecute() {
			Log.w(LOG_TAG, "FetchCordinates on pre Execute");
			mMyLocationListener = new MyLocationListener();
			// A failure here is only logged, so the task still runs its wait loop, possibly with
			// no dialog shown.
			try {
				List<String> providers = mLocationManager.getProviders(true);
				Log.w(LOG_TAG, "GEOLOC : Nombre de providers : " + providers.size());
				for (int i = 0; i < providers.size(); i++) {
					if (!providers.get(i).equals("passive")) {
						// A minimum time and distance of 0 ask for every update the provider
						// delivers.
						mLocationManager.requestLocationUpdates(providers.get(i), 0, 0, mMyLocationListener);
					}
				}

				progDialog = new ProgressDialog(AddressActivity.this);
				progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task, which makes the wait loop exit
						// and onCancelled run instead of onPostExecute.
						FetchCordinates.this.cancel(true);
					}
				});
				progDialog.setMessage(getString(R.string.address_search));
				progDialog.setIndeterminate(true);
				progDialog.setCancelable(true);
				progDialog.show();
			} catch (Exception e) {
				Log.w(LOG_TAG, "FetchCordinates on pre Execute FAILED , error : " + e.getMessage());
			}
		}

		@Override
		protected String doInBackground(String... voids) {
			// Wait until a location has been received or the task is cancelled
			while ((lat == 400) && !isCancelled()) {

			}
			return null;
		}

		/**
		 * Repeats the cleanup of onPostExecute, because a cancelled task does not reach
		 * onPostExecute.
		 */
		@Override
		protected void onCancelled() {
			System.out.println("Cancelled by user!");
			if (progDialog != null) {
				progDialog.dismiss();
			}
			if (mMyLocationListener != null) {
				mLocationManager.removeUpdates(mMyLocationListener);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (progDialog != null) {
				progDialog.dismiss();
			}
			if (mMyLocationListener != null) {
				mLocationManager.removeUpdates(mMyLocationListener);
			}
		}
	}

	/**
	 * Receives fixes from every provider registered in onPreExecute and writes them to the shared
	 * lat and longi fields that the wait loop reads.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			lat = (float) loc.getLatitude();
			longi = (float) loc.getLongitude();

			// Geocoding starts only when online. Either way, the progress dialog is closed right
			// after, before the address fields are filled.
			try {
				lat = (float) loc.getLatitude();
				longi = (float) loc.getLongitude();

				if (DrataroLibrary.isOnline(AddressActivity.this)) {
					final Geocoder geoCoder = new Geocoder(
							getApplicationContext(), Locale.getDefault());
					final float fixLat = lat, fixLongi = longi;
					// Reverse geocoding waits on the network, so it runs on a worker thread; the
					// fields are filled on the UI thread, from the latest fix only.
					new Thread() {
						public void run() {
							try {
								if (Geocoder.isPresent()) {
									// Asks for at most one address; a null or empty list leaves
									// the fields unchanged.
									final List<Address> addresses = geoCoder.getFromLocation(
											fixLat,
											fixLongi, 1);
									if (addresses != null && addresses.size() > 0) {
										runOnUiThread(new Runnable() {
											public void run() {
												if (lat != fixLat || longi != fixLongi)
													return;
												Address address = addresses.get(0);
												for (int i = 0; i < mData.length; i++) {
													LinearLayout ll = (LinearLayout) findViewById(R.id.content);
													EditText et = (EditText) ll
															.findViewWithTag("et" + String.valueOf(i));
													if (mData[i].equals("address")) {
														et.setText(address.getAddressLine(0));
													} else if (mData[i].equals("zip")) {
														et.setText(address.getPostalCode());
													} else if (mData[i].equals("city")) {
														et.setText(address.getLocality());
													} else if (mData[i].equals("country")) {
														et.setText(address.getCountryName());
													} else if (mData[i].equals("state")) {
														// State and county are written only when the
														// geocoder has them. Address, zip, city and country
														// are set even when the value is null, which empties
														// them.
														if (address.getAdminArea() != null) {
															et.setText(address.getAdminArea());
														}
													}else if (mData[i].equals("county")) {
														if (address.getSubAdminArea() != null) {
															et.setText(address.getSubAdminArea());
														}
													}
												}
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception from the lookup is reported with a toast posted to
								// the UI thread, since a Toast is shown from there.
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AddressActivity.this, R.string.address_cant_get_info_Android, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}.start();
				}

				if (progDialog != null) {
					progDialog.dismiss();
				}
			} catch (Exception e) {

				if (progDialog != null) {
					progDialog.dismiss();
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Shown for any provider turned off while updates are registered.
			Toast.makeText(AddressActivity.this, R.string.address_no_connection, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

}
