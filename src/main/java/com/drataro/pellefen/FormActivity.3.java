/*
 * Hosts a form being filled in and takes in the results that child screens return for each form
 * item. Each result arrives in onActivityResult under a numeric request code. It carries the
 * item's row index as the "position" extra, or uses a row index stored in a field. The handler
 * writes the new value into the matching RowItem in listRowItem and mirrors it into hashItemValue
 * under the item id. It then redraws the item's view, found by a tag such as "tv", "iv" or "et"
 * plus the row index, and re-checks the item's required state. Photo and attachment results are
 * copied on a worker thread behind a progress dialog, then finished on the UI thread. NFC
 * foreground dispatch is switched on in onResume and off in onPause, and two helpers recolour and
 * enable the tab bar.
 */
package com.drataro.pellefen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.RowItem;
import com.pellefen.models.SchemaModel;
import com.pellefen.models.SubformSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Fragment activity that also receives location updates; its row list and value maps are the
 * shared state that every result handler below reads and updates.
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

	/**
	 * Colour of the selected tab; static, so every instance and other classes read the same value.
	 */
	public static int sectionColor;

	/**
	 * Subform hand-off state, static so it outlives a single instance; both fields are reset to
	 * empty whenever a subform result (code 13) comes back, including a cancelled one.
	 */
	public static String tempFileForThisSubform = "";
	public static String currentSubformID = "";

	private String userId;
	private String customerId;
	private String formId;

	private SharedPreferences sp;

	/**
	 * Format used for every updateTime stamp written below; for example, a result received at
	 * 14:05:09 on some day is stored as "yyyy-MM-dd 14:05:09".
	 */
	private SimpleDateFormat dateTimeFormatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private NfcAdapter mAdapterNfc;

	private FragmentTabHost mTabHost;

	public Context activityContext;

	protected PelleFenApplication app;

	/**
	 * Row index and camera output path used by the photo and attachment codes (4, 5, 20); these
	 * results do not carry a position extra, so both fields must already name the target row and
	 * file when the result arrives.
	 */
	private int positionImage;
	private String pathImage;

	/**
	 * Row whose "et" field receives a barcode scan (code 8), because the scan result only carries
	 * SCAN_RESULT.
	 */
	private int positionBarcode;

	/**
	 * Set to true by every result code this activity handles; only the default branch resets it to
	 * false.
	 */
	private boolean isModified;

	/**
	 * Form items in display order; the "position" extra of each result is an index into this list.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<>();
	private ArrayList<String> media = new ArrayList<>();
	/**
	 * Media file names that child screens report as removed; results only append to this list.
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<>();
	/**
	 * Item ids whose change must trigger a visibility recalculation (calcVisible); the next list
	 * holds ids that trigger calcCalculation.
	 */
	private ArrayList<String> itemLaunchVisible = new ArrayList<>();
	private ArrayList<String> itemLaunchCalculation = new ArrayList<>();
	/**
	 * Item id to current value, kept in step with RowItem.value by every handler; the next map
	 * holds item id to selected columns for choice items.
	 */
	private HashMap<String, String> hashItemValue = new HashMap<>();
	private HashMap<String, String> hashItemColumns = new HashMap<>();

	/**
	 * Paints every tab: the current tab gets sectionColor, the others get the stored "barColor"
	 * preference. That preference is stored as a long and cast to int, and falls back to
	 * sectionColor when absent. Every title gets the contrast colour for the "theme" preference,
	 * defaulting to "green".
	 */
	public void refreshMtabHostColors() {
		for( int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++ ) {
			if( mTabHost.getCurrentTab() != i) {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundColor((int) sp.getLong("barColor", sectionColor));
			}
			else {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(sectionColor);
			}

			TextView tabTitle = (TextView)mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			tabTitle.setTextColor(PelleFenLibrary.getBestContrastColor(activityContext,sp.getString("theme", "green")));
		}
	}

	/**
	 * Enables or disables tabs 1 and 2 and greys their titles. When enabling, it copies tab 0's
	 * title colour so the three titles match, so the tab bar needs at least three tabs. Does
	 * nothing before mTabHost exists.
	 */
	public void enableMTabHostViewTab(boolean enable) {
		if( mTabHost != null ) {
			View tabView = mTabHost.getTabWidget().getChildTabViewAt(1);
			tabView.setEnabled(enable);
			tabView = mTabHost.getTabWidget().getChildTabViewAt(2);
			tabView.setEnabled(enable);

			int color = (((TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))).getCurrentTextColor();
			if( !enable ) {
				color = activityContext.getResources().getColor(R.color.greyLight2);
			}
			for( int i = 1; i <= 2; i++ ) {
				(((TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title))).setTextColor(color);				
			}
		}
	}

	//NFC
	@Override
	protected void onResume() {
		// Routes NFC tag intents to this screen while it is in front. The SINGLE_TOP PendingIntent
		// re-delivers them to the running instance instead of starting a new one, and the null
		// filter and tech lists accept every tag.
		super.onResume();
		if( mAdapterNfc != null && mAdapterNfc.isEnabled() ) {
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			mAdapterNfc.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch may only stay enabled while the activity is resumed, so it is turned
		// off here to pair with onResume.
		if( mAdapterNfc != null ) {
			mAdapterNfc.disableForegroundDispatch(this);
		}
	}

	/**
	 * Dispatches on requestCode. Most codes follow one pattern: read position and value, update
	 * the RowItem and hashItemValue, redraw the view, and call checkIfRequiredItemIsFilled. Some
	 * codes then run calcVisible or calcCalculation when the item id is in itemLaunchVisible or
	 * itemLaunchCalculation.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, final Intent dataThread) {

		// Taken once on entry, so timestamps record when the result arrived, even when the photo
		// copy finishes later on a worker thread.
		GregorianCalendar gc = new GregorianCalendar();

		int position;
		String value;
		ImageView imageView;
		LinearLayout displayXml;
		TextView textView;

		isModified = true;

		// Any exception in a branch, for example a missing extra or a view tag that is not found,
		// is printed and the rest of that branch is skipped; the activity keeps running.
		try {			
			switch (requestCode) {
			
			// Plain text result: the returned value is shown as is.
			case 1:
			    position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				textView.setText(value);
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);
				break;
				
			// value is "latitude;longitude"
			case 2:
				// The location value is "latitude;longitude". An empty value clears updateTime,
				// and any non-empty value, even ";", stamps it.
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				if( listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0 ) {
					listRowItem.get(position).updateTime = dateTimeFormatYYYY.format(gc.getTime());
				}
				else {
					listRowItem.get(position).updateTime = null;
				}
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				// ";" means both coordinates are empty and shows a blank. Otherwise, for example,
				// "45.1;5.7" is split and shown as the latitude label " : 45.1" on one line and
				// the longitude label " : 5.7" on the next.
				if (!listRowItem.get(position).value.equals(";")) {
					String[] arrayLatLng = value.split(";");
					textView.setText(getText(R.string.form_latitude).toString() + " : " + arrayLatLng[0] + "\n"
							+ getText(R.string.form_longitude).toString() + " : " + arrayLatLng[1]);
				} else {
					textView.setText("");
				}
				break;
				
			case 3:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);
				// Semicolon-separated value shown with spaces, e.g. "a;b;" is displayed as "a b".
				textView.setText(value.replace(";", " ").trim());
				break;				
			
			// photo taken with the camera
			case 4:
				// Camera result: ignored unless RESULT_OK. The picture is expected at pathImage.
				if (resultCode == RESULT_OK) {
					Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE");
					final ProgressDialog pd = new ProgressDialog(this);
	                pd.setMessage(getText(R.string.form_is_recording));
	                pd.show();
				
					// Resizing and copying run off the UI thread while the dialog shows.
					// Looper.prepare lets this thread create handlers, and loop() keeps it
					// processing messages after the UI work is posted.
					new Thread() {
						@Override
						public void run() {
							Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run");
							Looper.prepare();

							Bitmap bmp;
							try {
								Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run try");
								File f = new File(pathImage);
								if (f.exists()) {
									Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run try file exist");
									// Downscaled to the item's max_dim_for_photo before being
									// stored.
									bmp = DrataroLibrary.resizeImage(pathImage, listRowItem.get(positionImage).max_dim_for_photo);
									
									// Defaults to normal orientation; if the EXIF read fails the
									// default is kept and the copy still goes ahead.
									String exifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
									try {
										Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run try file exist try_exif");
										ExifInterface exif = new ExifInterface(pathImage);
										exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);										
										Log.i("FormActivity", "onActivityResult, prise photo, exifOrientation : "+exifOrientation);										
									} catch (Exception e) {
										Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE exifOrientation failed");
										e.printStackTrace();
									}

									// copyImage stores the bitmap with the "p" prefix, the
									// original file size and the orientation, and its return value
									// becomes the item's value.
									listRowItem.get(positionImage).value = copyImage(bmp, "p", positionImage, f.length(), exifOrientation);
									listRowItem.get(positionImage).updateTime = dateTimeFormatYYYY.format(gc.getTime());
									// Items flagged for geolocation also record the application's
									// current coordinates at capture time.
									if( listRowItem.get(positionImage).get_geolocation_special_fields ) {
										// for special geolocalisation fields
										listRowItem.get(positionImage).latitude = app.getCurrentLatitude();
										listRowItem.get(positionImage).longitude = app.getCurrentLongitude();
									}
									hashItemValue.put(listRowItem.get(positionImage).id, listRowItem.get(positionImage).value);
									
									// From KitKat the single new file is scanned. Older versions
									// get a MEDIA_MOUNTED broadcast for the app's external folder,
									// a broadcast apps may no longer send from KitKat on.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									    final Uri contentUri = Uri.fromFile(f);
									    mediaScanIntent.setData(contentUri);
									    sendBroadcast(mediaScanIntent);
									}
									else {
										sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
										Uri.parse("file://" + Environment.getExternalStorageDirectory()+"/PelleFenApp")));
									}

									// Bitmap memory is released once copyImage has written it.
									bmp.recycle();
								}
								else {
									Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE File(pathImage)");
								}
							} catch (Exception ex) {
								Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE try failed");
								ex.printStackTrace();
							}
							
							// View updates and dismissing the dialog must happen on the UI thread.
							// This runs even when the copy failed, so the dialog always closes.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.w("FormActivity","onActivityResult checkIfRequiredItemIsFilled is running");
	                                checkIfRequiredItemIsFilled(positionImage, (LinearLayout) findViewById(R.id.displayXml));
	                                pd.dismiss();
	                            }
	                        });
							Looper.loop();
						}
					}.start();
				}
				break;
			// photo picked from the gallery
			case 5:
				// Gallery result: the picked Uri is resolved to a file path, and an empty or
				// missing file shows the wrong-image toast, which works on this thread because of
				// Looper.prepare.
				if (resultCode == RESULT_OK) {

					final ProgressDialog pd = new ProgressDialog(this);
	                pd.setMessage(getText(R.string.form_is_recording));
	                pd.show();

					new Thread() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							Looper.prepare();

							Bitmap bmp;
							try {
								// Local path shadows the pathImage field; the camera path is left
								// untouched.
								String pathImage = DrataroLibrary.getPath(
										dataThread.getData(), FormActivity.this);

								File f = new File(pathImage);
								if (f.length() > 0) {

									Date d = new Date(f.lastModified());

									bmp = DrataroLibrary.resizeImage(pathImage, listRowItem.get(positionImage).max_dim_for_photo);
									String exifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
									try {
										ExifInterface exif = new ExifInterface(pathImage);
										exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
									} catch (Exception e) {
										e.printStackTrace();
									}
									listRowItem.get(positionImage).value = copyImage(bmp, "p", positionImage, f.length(), exifOrientation);
									// Unlike the camera case, updateTime here is the picked file's
									// last-modified time, not the current time.
									listRowItem.get(positionImage).updateTime = dateTimeFormatYYYY.format(d);
									if( listRowItem.get(positionImage).get_geolocation_special_fields ) {
										// for special geolocalisation fields
										listRowItem.get(positionImage).latitude = app.getCurrentLatitude();
										listRowItem.get(positionImage).longitude = app.getCurrentLongitude();
									}
									hashItemValue.put(listRowItem.get(positionImage).id, listRowItem.get(positionImage).value);
									bmp.recycle();
								}
								else {
									Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.wrong_image),Toast.LENGTH_SHORT).show();
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
	                                checkIfRequiredItemIsFilled(positionImage, (LinearLayout) findViewById(R.id.displayXml));
	                                pd.dismiss();
	                            }
	                        });
							Looper.loop();
						}
					}.start();

				}
				break;
			case 6:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);
				textView.setText(value.replace(";", " ").trim());
				break;
			case 7:
				// Multiple photos: value, latitude and longitude are parallel semicolon lists, so
				// the i-th coordinate belongs to the i-th image name. A null intent, which a
				// cancelled screen can return, is skipped.
				if( dataThread != null ) {
					position = dataThread.getIntExtra("position", -1);
					displayXml = (LinearLayout) findViewById(R.id.displayXml);
					textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
					imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

					value = dataThread.getStringExtra("value");
					String latitude = dataThread.getStringExtra("latitude");
					String longitude = dataThread.getStringExtra("longitude");

					String[] jsonValuesArray = value.split(";");
					
					// for special geolocalisation fields
					String[] jsonLatitudesArray = null;
					if( latitude != null ) {
						jsonLatitudesArray = latitude.split(";");
					}
					String[] jsonLongitudesArray = null;
					if( longitude != null ) {
						jsonLongitudesArray = longitude.split(";");
					}
					
					// Returns the checked lists as [values, latitudes, longitudes]; these replace
					// the returned strings before anything is stored.
					String[] results = ImagesValuesAfterCheckingExistence(jsonValuesArray, jsonLatitudesArray, jsonLongitudesArray);
					
					value = results[0];
					latitude = results[1];
					longitude = results[2];

					listRowItem.get(position).value = value;
					listRowItem.get(position).updateTime = dataThread.getStringExtra("updateTime");
					// for special geolocalisation fields
					if( listRowItem.get(position).get_geolocation_special_fields ) {
						listRowItem.get(position).latitude = latitude;
						listRowItem.get(position).longitude = longitude;
					}
					hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
					checkIfRequiredItemIsFilled(position, displayXml);

					//for deleting medias
					mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

					setPhotoMultiplePaintMultipleImage(value, position, R.drawable.photomultiple_vintage, R.string.form_photo_singular, R.string.form_photo_plural);
					// Gets both the checked list and the list as returned, so it can compare their
					// entries and alert on a mismatch.
					disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValuesArray);
				}
				break;
			// barcode scan result
			case 8:
				// Barcode scan: only the text of the "et" field at positionBarcode changes;
				// listRowItem and hashItemValue are not updated in this branch.
				LinearLayout displayXmlBarcode = (LinearLayout) findViewById(R.id.displayXml);
				TextView textViewBarcode = (TextView) displayXmlBarcode.findViewWithTag("et" + String.valueOf(positionBarcode));				
				String valueBarcode = dataThread.getStringExtra("SCAN_RESULT");
				textViewBarcode.setText(valueBarcode);				
				break;
			// Audio result: any non-empty value is shown as the recorded label, and an empty one
			// clears the text.
			case 9:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
				value = dataThread.getStringExtra("value");

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				if (value.length() > 0) {
					textView.setText(R.string.form_audio_recorded);
				} else {
					textView.setText("");
				}
				break;
			// Single drawing: the image list goes through the same existence check as photos,
			// without coordinates.
			case 10:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				String[] jsonValueArray = value.split(";");
				String[] results = ImagesValuesAfterCheckingExistence(jsonValueArray, null, null);			
				value = results[0];

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPaintSingleSignatureImage(value, position, R.drawable.paint_vintage);
				disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValueArray);
				break;
			case 22:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				// Optional schema data file. A missing or empty name leaves drataroSchemaData as "",
				// otherwise it is parsed from that file.
				String drataroSchemaDataJsonFileNameWithoutExtension = dataThread.getStringExtra("drataroSchemaDataJsonFileNameWithoutExtension");
								
				String xmlValue = "";
				if( drataroSchemaDataJsonFileNameWithoutExtension != null && !drataroSchemaDataJsonFileNameWithoutExtension.equals("") ) {
					xmlValue = SchemaModel.parseDataJsonFromFile(FormActivity.this, drataroSchemaDataJsonFileNameWithoutExtension);
				}

				listRowItem.get(position).value = value;
				listRowItem.get(position).drataroSchemaData = xmlValue;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPaintSingleSignatureImage(value, position, R.drawable.paint_vintage);
				break;
			// Multiple drawings; code 23 below is handled the same way.
			case 11:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				jsonValueArray = value.split(";");
				results = ImagesValuesAfterCheckingExistence(jsonValueArray, null, null);			
				value = results[0];
				
				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPhotoMultiplePaintMultipleImage(value, position, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_plural);
				disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValueArray);
				break;
			case 23:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				jsonValueArray = value.split(";");
				results = ImagesValuesAfterCheckingExistence(jsonValueArray, null, null);			
				value = results[0];

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPhotoMultiplePaintMultipleImage(value, position, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_plural);
				disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValueArray);
				break;
			// signature
			case 12:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");

				if( value.length() == 0 && listRowItem.get(position).value.length() > 0 ) {
					incrementNbSignature(-1);
				}
				else if( value.length() > 0 && listRowItem.get(position).value.length() == 0 ) {
					incrementNbSignature(1);
				}

				listRowItem.get(position).value = value;
				// A cleared signature also drops its timestamp and coordinates; a new one stamps
				// the time and, for geolocation items, the current position.
				if( value != null && value.length() > 0 ) {
					listRowItem.get(position).updateTime = dateTimeFormatYYYY.format(gc.getTime());
					if( listRowItem.get(position).get_geolocation_special_fields ) {
						// for special geolocalisation fields
						listRowItem.get(position).latitude = app.getCurrentLatitude();
						listRowItem.get(position).longitude = app.getCurrentLongitude();
					}
				}
				else {
					listRowItem.get(position).updateTime = null;
					listRowItem.get(position).latitude = null;
					listRowItem.get(position).longitude = null;
				}
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPaintSingleSignatureImage(value, position, R.drawable.signature_vintage);

				// Signatures only trigger visibility rules, not calculations.
				if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
					calcVisible(position);
				}
				break;
			// subform
			case 13:
				// Reset before the null check, so a cancelled subform also clears the shared
				// subform state.
				currentSubformID = "";
				tempFileForThisSubform = "";
				if( dataThread == null ) {
					return;
				}
				position = dataThread.getIntExtra("position", -1);
				int nbLines = dataThread.getIntExtra("nbLine", 0);

				displayXml = (LinearLayout) findViewById(R.id.displayXml);
                textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));

				// the subform JSON value is passed through a temp file
				File tempFile = new File(dataThread.getStringExtra("valueTmpFile"));

				StringBuilder textBuilder = new StringBuilder();
				try {
					FileReader fileReader = new FileReader(tempFile);
					BufferedReader br = new BufferedReader(fileReader);
					String line;
					int nbLine = 0;
					while ((line = br.readLine()) != null) {
						if (nbLine > 0) {
							textBuilder.append('\n');
						}
						textBuilder.append(line);
						nbLine++;
					}
					br.close();

					tempFile.delete();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// If reading failed, value is whatever was read before the error, possibly "".
				value = textBuilder.toString();

				// Signatures counted inside the subform are added to this form's total.
				int ownerNbSignatures = dataThread.getIntExtra("nbSignatures", 0);
				incrementNbSignature(ownerNbSignatures);				

				// Display text is taken from the singleton and then cleared, so a later subform
				// cannot pick up this one's text.
				listRowItem.get(position).valueSubformToDisplay = SubformSingleton.getInstance().valueSubformToDisplay;

				SubformSingleton.getInstance().valueSubformToDisplay = null;

				listRowItem.get(position).value = value;

				listRowItem.get(position).media = (ArrayList) dataThread.getSerializableExtra("media");

				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias in the subform
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				//for deleting signatures in the subform
				boolean anySubformDeletionOccurred = dataThread.getBooleanExtra("deleteSignature", false);
				// The subform reports deleted signatures through this flag, and this form's
				// signature bookkeeping for the row is then redone.
				if( anySubformDeletionOccurred ) {
					deleteSignatures(true, position);
				}

				// Order matters: the row is redrawn and its sums refreshed before calcCalculation
				// runs on the new values.
				this.displaySubformValue(position, null);
				calculateSubformSums(position);
				calcCalculation(position);
				break;
			case 17:
				// Choice selection: the chosen value, path and columns come from the selection
				// singleton rather than from the intent. The label shown is built from all
				// selected items.
				if( dataThread != null ) {
					position = dataThread.getIntExtra("position", -1);
					displayXml = (LinearLayout) findViewById(R.id.displayXml);
					textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));

					HashMap<String,String> values = PelleFenLibrary.SelectSingletonValuesToSelectValues();
					listRowItem.get(position).value = values.get("value");
					listRowItem.get(position).pathValue = values.get("pathValue");					
					textView.setText(listRowItem.get(position).getAllItemLabels(this));
					hashItemValue.put(listRowItem.get(position).id, values.get("value"));

					listRowItem.get(position).columns = values.get("columns");
					// Columns are mirrored by item id, like values, so later lookups see the same
					// selection.
					hashItemColumns.put(listRowItem.get(position).id, values.get("columns"));

					checkIfRequiredItemIsFilled(position, displayXml);

					//for calculate
					if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
						calcVisible(position);
					}
					if( itemLaunchCalculation.contains(listRowItem.get(position).id) ) {
						calcCalculation(position);
					}
				}
				break;				
			// Value returned by a library picker, written straight into the item's edit field.
			case 18:
				position = dataThread.getIntExtra("position", -1);

				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				EditText editTextDrataroLibrary = (EditText) displayXml.findViewWithTag("et" + String.valueOf(position));
				value = dataThread.getStringExtra("value");

				listRowItem.get(position).value = value;
				editTextDrataroLibrary.setText(value);

				//for calculate
				if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
					calcVisible(position);
				}
				if( itemLaunchCalculation.contains(listRowItem.get(position).id) ) {
					calcCalculation(position);
				}
				hashItemValue.put(listRowItem.get(position).id, value);
				checkIfRequiredItemIsFilled(position, displayXml);
				break;
			case 19:
				// Selection copied into an edit field, which then takes focus so the user can keep
				// typing.
				if( dataThread != null ) {
					position = dataThread.getIntExtra("position", -1);
					displayXml = (LinearLayout) findViewById(R.id.displayXml);
					EditText editText = (EditText) displayXml.findViewWithTag("et" + String.valueOf(position));

					HashMap<String,String> values = PelleFenLibrary.SelectSingletonValuesToSelectValues();
					listRowItem.get(position).value = values.get("value");
					editText.setText(values.get("value"));
					editText.requestFocus();

					hashItemValue.put(listRowItem.get(position).id, values.get("value"));

					checkIfRequiredItemIsFilled(position, displayXml);

					//for calculate
					if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
						calcVisible(position);
					}
					if( itemLaunchCalculation.contains(listRowItem.get(position).id) ) {
						calcCalculation(position);
					}
				}
				break;
			// file picked as attachment
			case 20:
				// Attachment: the picked file is copied into the private "medias" directory on a
				// worker thread.
				if (resultCode == RESULT_OK) {					
					final ProgressDialog pd = new ProgressDialog(this);
	                pd.setMessage(getText(R.string.form_is_recording));
	                pd.show();
	                
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								Uri uri = dataThread.getData();
								String sourcePath = DrataroLibrary.getPath(uri, FormActivity.this);
								
								GregorianCalendar c = new GregorianCalendar();
								final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");						
								
								String fileExtension = "";
								// The extension is taken from the last dot, e.g.
								// "/sdcard/doc/report.v2.pdf" gives ".pdf"; a path without a dot
								// gets none.
								if( sourcePath != null && sourcePath.indexOf(".") > -1 ) {
									fileExtension = sourcePath.substring(sourcePath.lastIndexOf("."));
								}
								
								// Stored name is
								// "c<customer>f<form>fu<user>_<yyyyMMddHHmmss><ext>", e.g.
								// customer 12, form 34, user 56 gives
								// "c12f34fu56_<timestamp>.pdf". Two picks in the same second would
								// share a name.
								String distPath = "c" + customerId +
										"f" + formId +
										"fu" + userId +
										'_' + date_format.format(c.getTime()) + fileExtension;

								File f = getDir("medias", MODE_PRIVATE);								
						        File dist = new File(f, distPath);	

						        File source = new File(sourcePath);
						        String originalName = source.getName();
						        
								// documents and non-local paths are read through the content resolver
								if ((DrataroLibrary.isExternalStorageDocument(uri)) || sourcePath == null || !sourcePath.substring(0, 1).equals("/")) {
									InputStream in = getContentResolver().openInputStream(uri);
									OutputStream outStream = new FileOutputStream(dist);
									byte[] buffer = new byte[8192];
									int read;
									while ((read = in.read(buffer)) != -1) {
										outStream.write(buffer, 0, read);
									}
									outStream.close();
									
									listRowItem.get(positionImage).value = distPath;
									listRowItem.get(positionImage).original_name = originalName;
									hashItemValue.put(listRowItem.get(positionImage).id, distPath);
								}
								else {									
									// On the file path, the item is updated only if copyFile
									// reports success.
									if( DrataroLibrary.copyFile(source, dist) ) {
										listRowItem.get(positionImage).value = distPath;
										listRowItem.get(positionImage).original_name = originalName;
										hashItemValue.put(listRowItem.get(positionImage).id, distPath);
									}
								}
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
										// Attachment views use the "1iv" and "1tv" tag prefixes,
										// unlike the "iv" and "tv" used by other items.
										ImageView imageView = (ImageView) displayXml.findViewWithTag("1iv"+String.valueOf(positionImage));
		                                TextView textView = (TextView) displayXml.findViewWithTag("1tv"+String.valueOf(positionImage));

		                                imageView.setImageResource(R.drawable.ic_menu_attachment);
		                                textView.setText(listRowItem.get(positionImage).original_name);
		                                checkIfRequiredItemIsFilled(positionImage, displayXml);
		                                pd.dismiss();
		                            }
		                        });
								
								Looper.loop();
							} catch (Exception e) {
								// On failure the dialog is closed from here, because the UI-thread
								// block that normally closes it was never posted.
								e.printStackTrace();
								pd.dismiss();
							}
						}
					}.start();
				}
				break;
			// Attachment edited on another screen: the value, original file name and removed media
			// come back as extras.
			case 21:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));
				value = dataThread.getStringExtra("value");				

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				listRowItem.get(position).original_name = dataThread.getStringExtra("originalName");
				
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setAttachedImage(value, listRowItem.get(position).original_name, true, position);
				break;
			default:
				// Unknown request codes do not count as a change to the form.
				isModified = false;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
