/*
 * Hosts a drawing editor loaded from the app's assets in a WebView, and moves schema data between
 * that editor and the app's private storage. onCreate builds a SchemaModel on a worker thread that
 * it joins straight away. The model comes from a saved data JSON file, from a default image
 * encoded as a base64 JPEG data URI, or from blank screen-sized dimensions. It is then handed to a
 * SchemaAppInterface that the page sees as "Android". Save requests from OK or Back travel through
 * the page and return through that interface to okDoneHandler, which writes image and data files
 * and finishes with the new value. Camera and gallery results replace the model input and push it
 * again through init().
 */
package com.drataro.pellefen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.SchemaModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemaActivity extends Activity {
	/**
	 * Base name, without extension, of the current image in private "medias", or empty. copyImage
	 * replaces it, erase clears it, and okDoneHandler returns it to the caller.
	 */
	String value;
	private String pathImage;
	private Uri uriImage;

	/**
	 * The value received in the intent. It is returned unchanged when the user leaves without
	 * editing or erasing.
	 */
	String oldValue;
	private WebView wv;
	/**
	 * Set in onPageFinished. init() does nothing while this is false.
	 */
	private boolean wvIsReady = false;
	private Button okButton;
	private Button cancelButton;
	private Button eraseButton;
	File mediaFileForBroadcast;
	private SharedPreferences sp;
	String customerId;
	String userId;
	String formId;
	/**
	 * File name of a default image under private "mediaForm". When set, it is the background used
	 * at start and after an erase.
	 */
	private String defaultValue;
	/**
	 * Input JSON for the editor. Empty means no saved schema data was passed in.
	 */
	String drataroSchemaData;
	String oldDrataroSchemaData;
	/**
	 * Taken from the extras, used to build each SchemaModel, and sent back in the result.
	 */
	int position = -1;
	SchemaAppInterface schemaAppInterface;
	public SchemaModel schemaItem;

	/**
	 * Names, with ".jpg", of images superseded in this session. They are not deleted here; the
	 * list goes back to the caller under "mediaToDelete".
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<String>();
	/**
	 * Request codes that onActivityResult uses to tell camera capture from gallery pick.
	 */
	private static final int WIN_PHOTO_SIMPLE_TAKE = 0;
	private static final int WIN_PHOTO_SIMPLE_CHOSE = 1;
	/**
	 * Screen size in pixels. It sizes blank canvases and bounds every image shrink.
	 */
	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Set once the user confirms an erase. okDoneHandler then returns an empty value unless
	 * something new was drawn.
	 */
	private boolean eraseDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = DrataroLibrary.getSharedPreferences(getApplicationContext());
		final Bundle extras = getIntent().getExtras();

		setContentView(R.layout.schema_webview);

		wv = (WebView) findViewById(R.id.webview);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		layoutWidth = size.x;
		layoutHeight = size.y;

		// Bundle.getInt yields 0 when the key is absent.
		position = extras.getInt("position");

		// The ids are stored as longs, so a missing one becomes "0". Both strings become part of
		// the file name built in copyImage.
		customerId = String.valueOf(sp.getLong("customerId", 0));
		userId = String.valueOf(sp.getLong("userId", 0));
		formId = extras.getString("formId");

		value = extras.getString("value");
		oldValue = value;
		Log.i("drataro_amah", " onCreate value = " + value);
		Log.i("drataro_amah", "oldValue = " + oldValue);

		defaultValue = extras.getString("default");

		String drataroSchemaDataJsonFileNameWithoutExtension = extras
				.getString("drataroSchemaDataJsonFileNameWithoutExtension", "");

		drataroSchemaData = "";

		// Saved data is loaded only when a non-empty name is given. Otherwise the worker chooses
		// between the default image and a blank canvas.
		if (drataroSchemaDataJsonFileNameWithoutExtension != null
				&& !drataroSchemaDataJsonFileNameWithoutExtension.equals("")) {
			drataroSchemaData = SchemaModel.parseDataJsonFromFile(this,
					drataroSchemaDataJsonFileNameWithoutExtension);
		}
		schemaItem = new SchemaModel(position);

		Thread dataIniter;
		try {

			// The worker may reassign schemaItem. The join below makes onCreate wait, so the
			// interface built after it receives the final instance.
			dataIniter = new Thread() {
				public void run() {

					if (drataroSchemaData.equals("")) {

						Log.i("drataro_amah",
								"in schemaActivity initWithDimensions layoutWidth = "
										+ layoutWidth + " layoutHeight ="
										+ layoutHeight);

						if (defaultValue == null
								|| defaultValue.length() == 0) {
							schemaItem.initWithDimensions(layoutWidth,
									layoutHeight);
						}

						else {
							// chargement image par defaut dans le widget schema
							try {
								File appMedias = getDir("mediaForm",
										Context.MODE_PRIVATE);

								File defaultFile = new File(appMedias,
										defaultValue);
								// The default image is scaled to the screen, re-encoded as JPEG at
								// quality 70 and wrapped as
								// {"base64Input":"data:image/jpeg;base64,…"}, the input form the
								// editor's init receives. The same steps recur in erase and
								// onActivityResult.
								Bitmap bm = DrataroLibrary.shrinkBitmap(
										defaultFile.getAbsolutePath(),
										layoutWidth, layoutHeight, 0);
								Bitmap bmp = bm.copy(
										Bitmap.Config.ARGB_8888, true);
								ByteArrayOutputStream array = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.JPEG, 70, array);
								String s = Base64.encodeToString(
										array.toByteArray(), Base64.NO_WRAP);

								s = "{\"base64Input\":\"data:image/jpeg;base64,"
										+ s + "\"}";
								drataroSchemaData = s;
								schemaItem = new SchemaModel(position);
								schemaItem.setDataInputJson(drataroSchemaData);

								// The page is loaded only after the join, so wvIsReady is still
								// false and this call returns without effect. The data reaches the
								// editor when init() runs again once the page is ready.
								init();

							} catch (Exception e) {
								// On any failure, for example an unreadable default file, it falls
								// back to a fresh blank model sized to the screen.
								Log.e("drataro_amah",
										"default image load failed, using empty canvas", e);
								schemaItem = new SchemaModel(position);
								schemaItem.initWithDimensions(layoutWidth,
										layoutHeight);
							}

						}

					} else {

						schemaItem.init(drataroSchemaData);

					}

				}

			};

			dataIniter.start();
			// Blocks the UI thread until the model is ready. An InterruptedException skips all
			// WebView and button setup below.
			dataIniter.join();

			schemaAppInterface = new SchemaAppInterface(SchemaActivity.this,
					schemaItem);

			wv.clearCache(true);
			wv.clearHistory();
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setAllowFileAccessFromFileURLs(true);
			wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
			wv.setWebChromeClient(new WebChromeClient());
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webView, String url) {
					// The flag is set before pre_init, so any init() call from here on reaches the
					// page.
					wvIsReady = true;
					wv.loadUrl("javascript:android_connector_pre_init();");

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps every navigation inside this WebView rather than
					// handing it to another app.
					return false;
				}
			});

			// expose l'interface au js
			wv.addJavascriptInterface(schemaAppInterface, "Android");
			// The page is told through its query string that it runs with the Android connector.
			wv.loadUrl("file:///android_asset/" + "modules/svgedit-drataro/public/svg-editor.html?connector=android");

			okButton = (Button) findViewById(R.id.ok);
			eraseButton = (Button) findViewById(R.id.erase);
			okButton.setOnClickListener(okButtonHandler);
			eraseButton.setOnClickListener(eraseButtonHandler);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Sends the model's input JSON as an object literal argument to android_connector_init. It is
	 * posted to the WebView because callers include the JavaScript bridge thread and the worker,
	 * while WebView calls belong on the UI thread.
	 */
	public void init() {
		if (wvIsReady) {
			Log.i("drataro_amah", " wv init ");

			Log.i("drataro_amah",
					" wv init  schemaItem.getDataInputJson() =  "
							+ schemaItem.getDataInputJson());
			wv.post(new Runnable() {
				@Override
				public void run() {
					String s = "javascript:android_connector_init("
							+ schemaItem.getDataInputJson() + ")";
					wv.loadUrl(s);
				}
			});

		}

	}

	/**
	 * Back acts as save. The activity closes only when the page answers through
	 * SchemaAppInterface.save, not directly here.
	 */
	@Override
	public void onBackPressed() {

		do_save();

	}

	View.OnClickListener okButtonHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			do_save();
		}
	};

	/**
	 * After confirmation it clears the page canvas, queues the old image for deletion, and reloads
	 * either a blank model or the default image.
	 */
	View.OnClickListener eraseButtonHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					SchemaActivity.this);

			alert.setMessage(R.string.paint_confirm_erase);

			alert.setPositiveButton(R.string.subform_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					wv.post(new Runnable() {
						@Override
						public void run() {
							String s = "javascript:android_connector_do_erase()";
							wv.loadUrl(s);
						}
					});

					// The old file is queued only if it exists. Clearing value keeps okDoneHandler
					// from returning it.
					if (value.length() > 0) {

						File appMedias = getDir("medias",
								Context.MODE_PRIVATE);
						File file = new File(appMedias, value + ".jpg");

						if (file.exists()) {
							mediaToDelete.add(value + ".jpg");
						}
						value = "";

					}
					if (defaultValue == null || defaultValue.length() == 0) {

						// Resets the current model to a blank one sized to the screen, which
						// init() then pushes to the page.
						schemaItem.initWithDimensions(layoutWidth,
								layoutHeight);

						init();

					}

					else {
						try {
							File appMedias = getDir("mediaForm",
									Context.MODE_PRIVATE);

							File defaultFile = new File(appMedias,
									defaultValue);
							Bitmap bm = DrataroLibrary.shrinkBitmap(
									defaultFile.getAbsolutePath(), layoutWidth,
									layoutHeight, 0);
							Bitmap bmp = bm
									.copy(Bitmap.Config.ARGB_8888, true);
							ByteArrayOutputStream array = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.JPEG, 70, array);
							String s = Base64.encodeToString(
									array.toByteArray(), Base64.NO_WRAP);

							s = "{\"base64Input\":\"data:image/jpeg;base64,"
									+ s + "\"}";
							drataroSchemaData = s;
							schemaItem = new SchemaModel(position);
							schemaItem.setDataInputJson(drataroSchemaData);

							init();

						} catch (Exception e) {

						}

					}
					// Set even when the default image reload fails.
					eraseDone = true;
				}

			});
			alert.setNegativeButton(R.string.subform_no, null);
			alert.show();

		}
	};

	/**
	 * Asks the page to run its save. The result arrives asynchronously through
	 * SchemaAppInterface.save and then okDoneHandler.
	 */
	public void do_save() {
		wv.post(new Runnable() {
			@Override
			public void run() {
				String s = "javascript:android_connector_do_save()";
				wv.loadUrl(s);
			}
		});

	}

	/**
	 * The decoded image is written twice: once as a full-quality public copy under PelleFenApp
	 * with a timestamped DESSIN_ name, and once into private "medias" by copyImage. Returns true
	 * only if the whole chain completes. value is updated as a side effect.
	 */
	public boolean saveBase64OutputToFile(String base64Output) {
		boolean saved = false;
		if (base64Output != null) {

			FileOutputStream outputStream;
			File mediaFile = null;
			try {

				// The yyyyMMddHHmmss pattern gives 14 digits at one-second resolution.
				final String fileName = "DESSIN_"
						+ new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date()) + ".jpg";
				mediaFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "PelleFenApp" + File.separator
						+ fileName);
				mediaFile.getParentFile().mkdirs();

				outputStream = new FileOutputStream(mediaFile);

				try {
					// On extrait la chaine binaire de l'image
					byte[] decodedData = Base64.decode(base64Output,
							Base64.DEFAULT);
					// The input is the raw base64 part of the data URI. decodeByteArray returns
					// null for data it cannot decode, so the compress call throws, the inner catch
					// logs it, and saved stays false.
					Bitmap bmap = BitmapFactory.decodeByteArray(decodedData, 0,
							decodedData.length);
					bmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					// On copie l'image dans le répertoire media de l'app

					this.value = copyImage(
							bmap, "x",
							schemaItem != null ? schemaItem.getDataOutputJson()
									: ""

					);

					outputStream.close();
					// saved is true from here on, even if the gallery broadcast below throws.
					saved = true;

					// Mise à jour de la galerie

					if (Build.VERSION.SDK_INT >= 19) {
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

						Uri contentUri = Uri.fromFile(mediaFile);
						mediaScanIntent.setData(contentUri);
						this.sendBroadcast(mediaScanIntent);
					} else {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory()
										+ "/PelleFenApp")));
					}

				} catch (Exception ex) {
					Log.i("drataro_amah",
							" drataro_shema_okhandler_done saved_exception = "
									+ ex.getMessage());

				}

			} catch (Exception ex) {
				Log.i("drataro_amah",
						" drataro_shema_okhandler_done saved_exception = "
								+ ex.getMessage());
			}

		}

		return saved;
	}

	/**
	 * Compresses the bitmap at quality 100 in memory and queues the previous this.value for
	 * deletion. It writes the image to private "medias" under
	 * c{customer}f{form}{suffix}u{user}_{timestamp}; customerId 12, formId 7, suffix "x" and
	 * userId 3 give c12f7xu3_ followed by 14 digits. The local value and parameter shadow the
	 * fields.
	 */
	private String copyImage(Bitmap bmap, String suffixExt, String drataroSchemaData) {

		ByteArrayOutputStream fSaveBMP = new ByteArrayOutputStream();
		String value = "";
		GregorianCalendar gcal = new GregorianCalendar();
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
		try{

		bmap.compress(Bitmap.CompressFormat.JPEG, 100, fSaveBMP);

		if (this.value.length() > 0) {
			mediaToDelete.add(this.value + ".jpg");
		}

		value = "c" + customerId + "f" + formId + suffixExt + "u" + userId
				+ "_" + simpleDate.format(gcal.getTime());
		File appMedias = getDir("medias", Context.MODE_PRIVATE);
		File f = new File(appMedias, value + ".jpg");
		// A file with the same name is replaced, not appended to.
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(fSaveBMP.toByteArray());
		fos.flush();
		fos.close();

			// Les données du schéma sont enregistrées à côté de l'image, sous le même nom
			if (drataroSchemaData.length() > 0) {

				Log.i("drataro_amah",
						" drataro_shema drataroSchemaData not empty = "
								+ drataroSchemaData);
				// The .json shares the image's base name. okDoneHandler returns that base name as
				// the data file name.
				File drataroSchemaDrataroFile = new File(appMedias, value
						+ ".json");
				if (drataroSchemaDrataroFile.exists()) {
					drataroSchemaDrataroFile.delete();
				}
				drataroSchemaDrataroFile.createNewFile();
				byte[] bytes = drataroSchemaData.getBytes();
				FileOutputStream fosDrataro = new FileOutputStream(
						drataroSchemaDrataroFile);
				fosDrataro.write(bytes);
				fosDrataro.flush();
				fosDrataro.close();

				Log.i("drataro_amah",
						" drataro_shema drataroSchemaData file f = "
								+ drataroSchemaDrataroFile);
		}

		}  catch (IOException ioex) {
		
		}

		return value;
	}

	/**
	 * Called by SchemaAppInterface.save after the page output is stored on the model. A new image
	 * is written when the page reports an edit, or when an old value exists and no erase happened.
	 * Not edited after an erase returns "". Any other case returns oldValue.
	 */
	public void okDoneHandler(boolean edited) {

		schemaItem = schemaAppInterface.getSchemaItem();

		Intent intent = new Intent();

		if (edited
				|| (oldValue != null && !oldValue.equals("") && oldValue
						.length() != 0 && !eraseDone)
				|| (eraseDone && edited)) {

			try {
				JSONObject json = new JSONObject(
						schemaItem.getDataOutputJson());

				String data = json.getString("base64Output");
				// base64Output is a data URI such as "data:image/jpeg;base64,XXXX", and index 1 is
				// the payload. Without a comma nothing is written, and value keeps its previous
				// content.
				String[] dataParts = data.split(",");
				boolean saved_img = dataParts.length >= 2 ? saveBase64OutputToFile(dataParts[1])
						: false;
				Log.i("drataro_amah",
						" drataro_shema_okhandler_done saved_img = " + saved_img);
				intent.putExtra("value", value);
			} catch (JSONException e) {

				e.printStackTrace();
				// Invalid JSON or a missing base64Output key returns an empty value.
				intent.putExtra("value", "");
			}

			Log.i("drataro_amah", " drataro_shema_okhandler_done value = " + value);

		} else {

			if (eraseDone && !edited) {

				intent.putExtra("value", "");

			} else {
				intent.putExtra("value", oldValue);

			}

		}

		intent.putExtra("position", position);
		// The data file name equals the image name, since copyImage writes both under one base
		// name.
		intent.putExtra("drataroSchemaDataJsonFileNameWithoutExtension", intent.getStringExtra("value"));
		Log.i("drataro_amah", " drataro_shema_okhandler_done value = " + value);
		intent.putExtra("mediaToDelete", mediaToDelete);
		// The result code is 1, not RESULT_OK.
		setResult(1, intent);
		
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The camera wrote into pathImage, set before launch. The file's stored orientation is
		// applied while shrinking.
		case WIN_PHOTO_SIMPLE_TAKE:
			try {
				if (resultCode == RESULT_OK) {

					// Générer à partir d'une photo et/ou d'un image en bas
					// résolution pour control
					Bitmap bm;
					Bitmap btm2;
					int orientation = DrataroLibrary
							.getPictureOrientation(pathImage);

					bm = DrataroLibrary.shrinkBitmap(pathImage, layoutWidth,
							layoutHeight, orientation);
					btm2 = bm.copy(Bitmap.Config.ARGB_8888, true);

					// bm can be recycled because btm2 is a separate copy holding the pixels.
					bm.recycle();

					ByteArrayOutputStream array = new ByteArrayOutputStream();
					btm2.compress(Bitmap.CompressFormat.JPEG, 70, array);
					String s = Base64.encodeToString(array.toByteArray(),
							Base64.NO_WRAP);

					s = "{\"base64Input\":\"data:image/jpeg;base64," + s
							+ "\"}";
					drataroSchemaData = s;

					schemaItem = new SchemaModel(position);
					schemaItem.setDataInputJson(drataroSchemaData);

					// Pushes the photo into the editor, provided the page has finished loading.
					init();

					if (btm2.isMutable()) {

					}

					if (Build.VERSION.SDK_INT >= 19) {
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File f = new File(pathImage);
						Uri contentUri = Uri.fromFile(f);
						mediaScanIntent.setData(contentUri);
						this.sendBroadcast(mediaScanIntent);
					} else {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory()
										+ "/PelleFenApp")));
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case WIN_PHOTO_SIMPLE_CHOSE:
			try {
				if (resultCode == RESULT_OK) {
					// The returned Uri is turned into a path by DrataroLibrary.getPath, and that
					// path is used as a file path below.
					String Image = DrataroLibrary.getPath(data.getData(), this);
					int orientation = DrataroLibrary.getPictureOrientation(Image);

					Bitmap bm;
					Bitmap btm2;

					bm = DrataroLibrary.shrinkBitmap(Image, layoutWidth,
							layoutHeight, orientation);
					btm2 = bm.copy(Bitmap.Config.ARGB_8888, true);

					bm.recycle();

					ByteArrayOutputStream array = new ByteArrayOutputStream();
					btm2.compress(Bitmap.CompressFormat.JPEG, 70, array);
					String s = Base64.encodeToString(array.toByteArray(),
							Base64.NO_WRAP);

					s = "{\"base64Input\":\"data:image/jpeg;base64," + s
							+ "\"}";
					drataroSchemaData = s;

					schemaItem = new SchemaModel(position);
					schemaItem.setDataInputJson(drataroSchemaData);

					init();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.schema_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.photo) {
			String[] permission;

			try {

				// On Android M and later, missing permissions trigger a request, and the method
				// returns false without launching the camera.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					permission = new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA, };

					if (!PelleFenLibrary.hasPermissions(
							getApplicationContext(), permission)) {

						ActivityCompat.requestPermissions(this, permission,
								1);

						return false;
					}
				}

				// Locks the current orientation, allowing only sensor flips within it, before
				// leaving for the camera.
				blockOrientation();

				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				final String fileName = "IMG_"
						+ new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date()) + ".jpg";

				File mediaFile;

				File mediaDir = new File(Environment
						.getExternalStorageDirectory(), "PelleFenApp");
				if (!mediaDir.exists()) {
					mediaDir.mkdir();
				}

				mediaFile = new File(mediaDir, fileName);
				// The empty file is created first; the camera writes into it through EXTRA_OUTPUT.
				mediaFile.createNewFile();
				mediaFileForBroadcast = new File(mediaDir, fileName);

				pathImage = mediaFile.getAbsolutePath();
				uriImage = Uri.fromFile(mediaFile);

				// Définition de l'uri de chargement de la photo

				i.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);

				// Lancement de l'activité principale de capture d'image
				startActivityForResult(i, WIN_PHOTO_SIMPLE_TAKE);

			} catch (Exception e) {
				e.printStackTrace();

			}
			return true;
		} else if (id == R.id.gallery) {

			String[] permission;

			// Same permission gate as the camera, without CAMERA.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				permission = new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, };

				if (!PelleFenLibrary.hasPermissions(getApplicationContext(),
						permission)) {

					ActivityCompat.requestPermissions(this, permission,
							1);

					return false;
				}
			}

			blockOrientation();

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					WIN_PHOTO_SIMPLE_CHOSE);
			return true;
		}
		else if (id == R.id.paintchoices) {
			// nothing for the moment
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps the current configuration to sensor landscape or sensor portrait. The screen can still
	 * turn 180° but cannot switch between landscape and portrait.
	 */
	private void blockOrientation() {

		int orientation = this.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

	}

	/**
	 * Same lock chosen from dimensions. A square size (width equal to height) falls to portrait.
	 */
	private void blockOrientationWidthSize(int width, int height) {

		if (width > height) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

	}

	/**
	 * Lets the sensor choose any orientation again.
	 */
	private void unblockOrientation() {

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

	}

}
