/*
 * Lets a user build the photo list for one form entry. It shows thumbnails of photos already
 * stored in the app's private medias folder, adds new photos from the camera or the gallery, and
 * lets each photo be deleted, replaced or zoomed. Each new photo is resized and written as a JPEG
 * named from the customer, form and user ids. It is recorded in four parallel lists of names, file
 * times, latitudes and longitudes, which must keep the same length and order. Camera and gallery
 * results reach onActivityResult, pass through the showOneOrMultiPhoto task, and end in
 * resizeImage and copyImage on the UI thread. On leaving, sendMyData joins the lists with
 * semicolons and returns them with the given position and the names of files to delete.
 */
package com.drataro.pellefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class PhotoActivity extends Activity
{
	/**
	 * Container of the thumbnail ImageViews; addImageInLayout, copyImage and removeImage look it
	 * up again by its id.
	 */
	private LinearLayout ll;

	/**
	 * Supplies the current latitude and longitude recorded for new photos when
	 * get_geolocation_special_fields is set.
	 */
	protected PelleFenApplication app;

	/**
	 * Largest dimension passed to DrataroLibrary.resizeImage for each new photo, taken from the
	 * max_dim extra.
	 */
	private int maxDim;

	/**
	 * Request codes matched in onActivityResult; PHOTO is also the request code of both permission
	 * requests.
	 */
	protected static final int PHOTO = 1;
	protected static final int GALLERY = 2;
	protected static final int SEE_PHOTO = 2;

	/**
	 * Absolute path of the file the camera writes into; kept in the saved instance state because
	 * the activity may be recreated while the camera app is in front.
	 */
	private String pathImage;

	private String caption;

	/**
	 * Returned unchanged as the position extra of the result.
	 */
	private int position;

	/**
	 * Image names without the .jpg suffix, each naming a file in the private medias folder; index
	 * i here matches index i of listUpdateTime, listLatitude and listLongitude.
	 */
	private ArrayList<String> listImage = new ArrayList<String>();

	/**
	 * Absolute paths of the images loaded in onCreate, joined by semicolons, used when a preloaded
	 * thumbnail is tapped in preview mode; it is built once and not changed when photos are added
	 * or removed.
	 */
	private String photos_multiple_paths = "";
	/**
	 * Semicolon-joined image names received in the value extra.
	 */
	private String value;

	private SharedPreferences sp;

	private String customerId;
	private String userId;
	private String formId;

	private LayoutInflater inflater;

	// Liste des photos à effacer
	private ArrayList<String> mediaToDelete = new ArrayList<String>();

	/**
	 * Parallel to listImage: the time of each image, or an empty string when unknown; updateTime,
	 * latitude and longitude hold the raw semicolon-joined extras the three lists are split from.
	 */
	private ArrayList<String> listUpdateTime = new ArrayList<String>();
	private String updateTime;
	private ArrayList<String> listLatitude = new ArrayList<String>();
	private ArrayList<String> listLongitude = new ArrayList<String>();
	private String latitude;
	private String longitude;

	private static final String LOG_TAG = "DRATARO:" + PhotoActivity.class.getSimpleName();

	/**
	 * Counts thumbnails added through addImageInLayout, giving each new view the temporary tag
	 * iv1, iv2 and so on that copyImage looks up.
	 */
	private int nbImage = 0;

	/**
	 * When set, each new photo records the application's current position; otherwise its latitude
	 * and longitude are empty strings.
	 */
	private boolean get_geolocation_special_fields;

	/**
	 * When set, the source file is deleted once its copy is written to the medias folder.
	 */
	private boolean dont_save_in_gallery;

	/**
	 * Read-only mode: hides all three buttons, opens the zoom view on taps of preloaded
	 * thumbnails, and sets no result on back.
	 */
	private boolean formIsPreview = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.app = (PelleFenApplication) this.getApplication();
		// getDimension returns pixels as a float and the cast truncates it; this replaces the
		// default 70 before any thumbnail is decoded.
		this.REQUIRED_SIZE = (int) this.getResources().getDimension(R.dimen.photoMultipleSize);
		// Restores the camera output path, so a photo taken before the activity was recreated can
		// still be read in onActivityResult.
		if (savedInstanceState != null) this.pathImage = savedInstanceState.getString("pathImage");


		this.sp = DrataroLibrary.getSharedPreferences(this);
		// Ids stored as longs become strings, 0 when absent, and are used in new file names.
		this.customerId = String.valueOf(this.sp.getLong("customerId", 0));
		this.userId = String.valueOf(this.sp.getLong("userId", 0));

		Bundle extras = this.getIntent().getExtras();
		this.caption = extras.getString("caption");
		this.position = extras.getInt("position");
		this.value = extras.getString("value");
		this.formId = extras.getString("formId");
		this.updateTime = extras.getString("updateTime");
		this.latitude = extras.getString("latitude");
		this.longitude = extras.getString("longitude");
		this.formIsPreview = extras.getBoolean("formIsPreview");
		this.maxDim = extras.getInt("max_dim");
		this.get_geolocation_special_fields = extras.getBoolean("get_geolocation_special_fields");
		this.dont_save_in_gallery = extras.getBoolean("dont_save_in_gallery");

		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.photomultiple, this.caption);

		this.ll = (LinearLayout) this.findViewById(R.id.container);
		this.inflater = LayoutInflater.from(this);

		this.bfo.inPurgeable = true;
		this.bfo.inInputShareable = true;
		this.bfo2.inJustDecodeBounds = true;

		Button buttonKO = (Button) this.findViewById(R.id.button1);
		Button photoButton = (Button) this.findViewById(R.id.photo);
		Button galleryButton = (Button) this.findViewById(R.id.gallery);

		((RelativeLayout) buttonKO.getParent().getParent()).setBackgroundColor(FormActivity.backgroundColor);

		// Each name in value becomes a thumbnail and one entry in each of the four parallel lists.
		if (value.length() > 0)
		{
			// String.split drops trailing empty strings, so "a;b;" gives two names.
			String[] images = value.split(";");
			File myDir = this.getDir("medias", Context.MODE_PRIVATE);
			String[] listUpdates = null;
			// A missing times, latitudes or longitudes string becomes an array of nulls as long as
			// images, so each entry below falls back to an empty string; for value "a;b" and no
			// latitude, listLatitude becomes two empty strings.
			if (this.updateTime == null || this.updateTime.length() == 0) listUpdates = new String[images.length];
			else listUpdates = this.updateTime.split(";");
			String[] listLat = null;
			if (this.latitude == null || this.latitude.length() == 0) listLat = new String[images.length];
			else listLat = this.latitude.split(";");
			String[] listLong = null;
			if (this.longitude == null || this.longitude.length() == 0) listLong = new String[images.length];
			else listLong = this.longitude.split(";");
			for (int i = 0; i < images.length; i++)
			{
				this.listImage.add(images[i]);
				// An empty string is added whenever isElementExists rejects index i or the element
				// is null, keeping all four lists as long as listImage.
				if (DrataroLibrary.isElementExists(listUpdates, i))
				{
					if (listUpdates[i] != null)
					{
						this.listUpdateTime.add(listUpdates[i]);
					}
					else
					{
						this.listUpdateTime.add("");
					}
				}
				else
				{
					this.listUpdateTime.add("");
				}
				if (DrataroLibrary.isElementExists(listLat, i))
				{
					if (listLat[i] != null)
					{
						this.listLatitude.add(listLat[i]);
					}
					else
					{
						this.listLatitude.add("");
					}
				}
				else
				{
					this.listLatitude.add("");
				}
				if (DrataroLibrary.isElementExists(listLong, i))
				{
					if (listLong[i] != null)
					{
						this.listLongitude.add(listLong[i]);
					}
					else
					{
						this.listLongitude.add("");
					}
				}
				else
				{
					this.listLongitude.add("");
				}
				// The file for name n is medias/n.jpg in private storage; its absolute path is
				// appended to photos_multiple_paths, with a semicolon between entries.
				String imagePath = new File(myDir, images[i] + ".jpg").getAbsolutePath();
				this.photos_multiple_paths = this.photos_multiple_paths + imagePath;
				if (i < images.length - 1) this.photos_multiple_paths = this.photos_multiple_paths + ";";

				// Reads only the size, then doubles the sample size while both halved sides stay
				// at least REQUIRED_SIZE; for a 4000 by 3000 image and 70, scale goes 1, 2, 4, 8,
				// 16, 32 and stops since 4000/32/2 is 62, decoding about 125 by 93.
				BitmapFactory.decodeFile(imagePath, this.bfo2);
				this.scale = 1;
				while (this.bfo2.outWidth / this.scale / 2 >= this.REQUIRED_SIZE
						&& this.bfo2.outHeight / this.scale / 2 >= this.REQUIRED_SIZE)
					this.scale *= 2;
				this.bfo.inSampleSize = this.scale;

				Bitmap bmp = BitmapFactory.decodeFile(imagePath, this.bfo);
				final ImageView iv = (ImageView) this.inflater.inflate(R.layout.photomultipleimage, this.ll, false);
				iv.setImageBitmap(bmp);
				// The tag is the image name, which removeImage reads to find the file and the list
				// entries.
				iv.setTag(images[i]);
				// Captured so the zoom view opens at this thumbnail's place in
				// photos_multiple_paths.
				final int listenerPosition = i;
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						if (!formIsPreview)
						{
							removeImage(v);
						}
						else
						{
							PelleFenLibrary.startImageZoomActivity(getApplicationContext(), photos_multiple_paths, listenerPosition);
						}
					}
				});
				this.ll.addView(iv);
			}

		}

		photoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				try
				{
					// SI SDK >= 23
					if (Build.VERSION.SDK_INT >= 23)
					{
						// All three permissions are needed; if any is missing the user is asked,
						// and this click returns without opening the camera.
						String[] perms = { "android.permission.READ_EXTERNAL_STORAGE",
								"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };

						// SI LES PERMISSIONS NE SONT PAS ACCEPTEES
						if (!PelleFenLibrary.hasPermissions(getApplicationContext(), perms))
						{
							// ON DEMANDE LES PERMISSIONS AU UTILISATEUR
							ActivityCompat.requestPermissions(PhotoActivity.this, perms, PHOTO);
							return;
						}
					}

					// TOUT EST OK ON APPELLE L'ACTIVITE PHOTO
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera gets a new empty file named from the current time as
					// EXTRA_OUTPUT, and pathImage keeps its path for onActivityResult.
					String imageDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					String imgName = "IMG_" + imageDate + ".jpg";

					// On cree un dossier PelleFenApp pour y stocker les photos
					File updatedFilePICTUREFOLDER = new File(Environment.getExternalStorageDirectory(),
							"PelleFenApp");
					if (!updatedFilePICTUREFOLDER.exists())
					{
						updatedFilePICTUREFOLDER.mkdirs();
					}

					// On cree une image dans le dossier PelleFenApp
					File updatedFile = new File(updatedFilePICTUREFOLDER, imgName);
					updatedFile.createNewFile();

					pathImage = updatedFile.getAbsolutePath();

					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(updatedFile));

					startActivityForResult(intent, PHOTO);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// SI SDK >= 23
				if (Build.VERSION.SDK_INT >= 23)
				{
					// Same check for the gallery without the camera permission; the request also
					// uses the PHOTO code.
					String[] perms = { "android.permission.READ_EXTERNAL_STORAGE",
							"android.permission.WRITE_EXTERNAL_STORAGE" };

					// SI LES PERMISSIONS NE SONT PAS ACCEPTEES
					if (!PelleFenLibrary.hasPermissions(getApplicationContext(), perms))
					{
						// ON DEMANDE LES PERMISSIONS AU UTILISATEUR
						ActivityCompat.requestPermissions(PhotoActivity.this, perms, PHOTO);
						return;
					}
				}

				// TOUT EST OK ON APPELLE L'ACTIVITE GALERIE
				Intent intent = new Intent();

				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Multiple selection exists from API 18; the chosen items then arrive as ClipData
				// in showOneOrMultiPhoto.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				}

				startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY);
			}
		});

		buttonKO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Sets the result before finishing; this button is hidden in preview mode.
				sendMyData();
				PhotoActivity.this.finish();
			}
		});

		if (this.formIsPreview)
		{
			photoButton.setVisibility(View.INVISIBLE);
			galleryButton.setVisibility(View.INVISIBLE);
			buttonKO.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Appends an empty placeholder and tags it iv plus the incremented nbImage, so copyImage finds
	 * it by the same number and resizeImage later retags it with the stored name.
	 */
	private ImageView addImageInLayout()
	{
		this.ll = (LinearLayout) this.findViewById(R.id.container);
		final ImageView iv = (ImageView) this.inflater.inflate(R.layout.photomultipleimage, this.ll, false);

		this.ll.addView(iv);
		this.nbImage++;
		iv.setTag("iv" + String.valueOf(this.nbImage));
		return iv;
	}

	/*
	 * L'objectif c'est d'afficher visuellement les photos
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results add nothing.
		if (resultCode != RESULT_OK) return;
		try
		{
			switch (requestCode)
			{
				case PHOTO:
				{
					if (resultCode == RESULT_OK)
					{
						// Processing of the camera file starts before the media broadcast. From
						// KitKat only that one file is scanned; older versions get a media-mounted
						// broadcast for the whole PelleFenApp folder.
						new showOneOrMultiPhoto(this.pathImage).execute();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							File f = new File(this.pathImage);
							Uri contentUri = Uri.fromFile(f);
							mediaScanIntent.setData(contentUri);
							this.sendBroadcast(mediaScanIntent);
						}
						else
						{
							this.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED,
									Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/PelleFenApp")));
						}
					}
					break;
				}
				case GALLERY:
				{
					if (resultCode == RESULT_OK)
					{
						// data carries either one Uri or, after a multiple selection, ClipData
						// items.
						new showOneOrMultiPhoto(data).execute();
					}
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog while one camera path or one gallery result is handled; each
	 * constructor sets one of mData and mPathImage. The resizing is posted with runOnUiThread, so
	 * only path lookup and logging run on the worker thread.
	 */
	private class showOneOrMultiPhoto extends AsyncTask<Void, Void, Void>
	{

		private Intent mData = null;
		private String mPathImage = null;
		private ProgressDialog dialog;

		public showOneOrMultiPhoto(Intent mData)
		{
			this.mData = mData;
		}

		public showOneOrMultiPhoto(String pathImage)
		{
			this.mPathImage = pathImage;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			this.dialog.cancel();
		}

		@Override
		protected void onPreExecute()
		{
			this.dialog = new ProgressDialog(PhotoActivity.this);
			this.dialog.setCancelable(true);
			this.dialog.setMessage(getText(R.string.photo_is_recording));
			this.dialog.show();
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... params)
		{
			Log.w("photoActivity", "showOneOrMultiPhoto doInBackGround called");
			try
			{
				if (this.mPathImage != null)
				{
					Log.w("photoActivity", "showOneOrMultiPhoto mPathImage != null");
					runOnUiThread(new Runnable() {
						public void run()
						{
							Log.w("photoActivity", "showOneOrMultiPhoto mPathImage != null -> running resizeImage");
							// addImageInLayout runs before resizeImage's body, so nbImage already
							// counts the new placeholder; a camera photo always uses iterator 0,
							// giving suffix 000.
							resizeImage(mPathImage, addImageInLayout(), 0);
						}
					});
				}
				else if (this.mData != null)
				{
					Log.w(LOG_TAG, "showOneOrMultiPhoto mData != null");
					// With multiple selection the Uri is null and the items come as ClipData; item
					// i gets suffix 000, 001 and so on, so names made within the same second stay
					// distinct.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
							&& this.mData.getData() == null)
					{
						Log
								.w(LOG_TAG,
										"showOneOrMultiPhoto mData != null -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ");
						ClipData clipdata = this.mData.getClipData();

						Log.w(LOG_TAG, "showOneOrMultiPhoto mData != null -> clipdata =  " + clipdata + " clipdata.getItemCount() = "
								+ clipdata.getItemCount());

						for (int i = 0; i < clipdata.getItemCount(); i++)
							DisplayImage(clipdata.getItemAt(i).getUri(), i);
					}
					else
					{
						// A single pick gets index 0.
						Uri uri = this.mData.getData();
						Log.w(LOG_TAG, " uri = " + uri);
						DisplayImage(uri, 0);
					}

				}
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "showOneOrMultiPhoto doInBackground failed");
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Resolves the Uri to a path on the worker thread. On the UI thread it then fills a new
		 * thumbnail, or shows the wrong_image toast when the path is null or the file is empty or
		 * absent, since File.length gives 0 then.
		 */
		private void DisplayImage(Uri uri, final int i)
		{
			final String selectedImagePath = DrataroLibrary.getPath(uri, PhotoActivity.this);
			runOnUiThread(new Runnable() {
				public void run()
				{
					File sourceFile = null;
					if (selectedImagePath != null)
					{
						sourceFile = new File(selectedImagePath);
					}
					if (sourceFile != null && sourceFile.length() > 0)
					{
						resizeImage(selectedImagePath, addImageInLayout(), i);

					}
					else
					{
						Toast.makeText(getApplicationContext(),
								PhotoActivity.this.getApplication().getResources().getString(R.string.wrong_image),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed()
	{

		// In preview mode no result is set before finishing.
		if (!this.formIsPreview) this.sendMyData();
		PhotoActivity.this.finish();
	}

	/**
	 * Joins the four lists index by index with semicolons, so entry k of each extra describes the
	 * same photo; names a and b with times t1 and t2 give value "a;b" and updateTime "t1;t2". The
	 * result code is 1, and mediaToDelete holds file names with .jpg.
	 */
	public void sendMyData()
	{
		Intent intent = new Intent();
		String condensedValue = "";
		String condensedUpdateTime = "";
		String condensedLatitude = "";
		String condensedLongitude = "";
		intent.putExtra("position", this.position);

		for (int i = 0; i < this.listImage.size(); i++)
		{
			if (condensedValue.length() == 0)
			{
				condensedValue = this.listImage.get(i);
				condensedUpdateTime = this.listUpdateTime.get(i);
				condensedLatitude = this.listLatitude.get(i);
				condensedLongitude = this.listLongitude.get(i);
			}
			else
			{
				condensedValue = condensedValue + ";" + this.listImage.get(i);
				condensedUpdateTime = condensedUpdateTime + ";" + this.listUpdateTime.get(i);
				condensedLatitude = condensedLatitude + ";" + this.listLatitude.get(i);
				condensedLongitude = condensedLongitude + ";" + this.listLongitude.get(i);
			}
		}
		intent.putExtra("value", condensedValue);
		intent.putExtra("mediaToDelete", this.mediaToDelete);
		intent.putExtra("updateTime", condensedUpdateTime);
		intent.putExtra("latitude", condensedLatitude);
		intent.putExtra("longitude", condensedLongitude);
		this.setResult(1, intent);
	}

	/**
	 * Reused decode options: bfo decodes sampled thumbnails, bfo2 reads bounds only and decides
	 * bfo's inSampleSize.
	 */
	BitmapFactory.Options bfo = new BitmapFactory.Options();
	BitmapFactory.Options bfo2 = new BitmapFactory.Options();

	/**
	 * Smallest side a thumbnail keeps when its sample size is chosen; onCreate replaces the 70.
	 */
	int REQUIRED_SIZE = 70;
	/**
	 * Shared across every decode; each decode resets it to 1 first.
	 */
	int scale = 1;

	/**
	 * Compresses the bitmap at JPEG quality 100, recycles it, writes medias/name.jpg, copies the
	 * orientation and puts a thumbnail into the view tagged iv plus tag. The name is c,
	 * customerId, f, formId, fileType, u, userId, an underscore, the yyyyMMddHHmmss time, an
	 * underscore and the iterator in three digits. Customer 12, form 7, type p, user 3 and
	 * iterator 2 give c12f7pu3_, the time and _002. Returns the name, or an empty string after an
	 * IOException.
	 */
	private String copyImage(final String fileType, final int tag, long len, Bitmap bmp, String orientation, int iterator)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String imgName = "";
		final GregorianCalendar gc = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		try
		{
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			bmp.recycle();

			LinearLayout rideauRootLayout = (LinearLayout) this.findViewById(R.id.container);
			final ImageView iv = (ImageView) rideauRootLayout.findViewWithTag("iv" + tag);

			imgName = "c" + customerId + "f" + this.formId + fileType + "u" + this.userId + "_" + sdf.format(gc.getTime())
					+ "_" + String.format("%03d", iterator);
			File myDir = this.getDir("medias", Context.MODE_PRIVATE);
			File newFile = new File(myDir, imgName + ".jpg");
			newFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(newFile);
			try
			{
				fos.write(out.toByteArray());
			}
			finally
			{
				fos.close();
			}

			// Bitmap.compress writes no EXIF data, so the source's orientation tag is copied to
			// keep the photo rotated as taken.
			ExifInterface exifInterface = new ExifInterface(newFile.getAbsolutePath());
			if (orientation != null) exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exifInterface.saveAttributes();

			// load the image dimensions without loading the bitmap itself
			this.bfo2.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(newFile.getAbsolutePath(), this.bfo2);
			// Same sample size rule as in onCreate, applied to the new file.
			this.scale = 1;
			while (this.bfo2.outWidth / this.scale / 2 >= this.REQUIRED_SIZE
					&& this.bfo2.outHeight / this.scale / 2 >= this.REQUIRED_SIZE)
				this.scale *= 2;
			this.bfo.inSampleSize = this.scale;

			final Bitmap displayIm = BitmapFactory.decodeFile(newFile.getAbsolutePath(), this.bfo);

			// copyImage is called from resizeImage on the UI thread, so runOnUiThread runs this at
			// once.
			this.runOnUiThread(new Runnable() {
				public void run()
				{
					iv.setImageBitmap(displayIm); // display the thumbnail
				}
			});

		}
		catch (IOException e)
		{
			e.printStackTrace();
			imgName = "";
		}
		return imgName;
	}

	/**
	 * Opens a dialog with a preview of the tapped photo, found as medias/tag.jpg, offering delete,
	 * replace and view.
	 */
	private void removeImage(final View v)
	{
		LinearLayout rideauRootLayout = (LinearLayout) this.findViewById(R.id.container);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.photoalert, rideauRootLayout, false);
		ImageView displayNew = (ImageView) layout.findViewById(R.id.imageView1);
		final String imgName = (String) v.getTag();
		File myDir = this.getDir("medias", Context.MODE_PRIVATE);
		final File mediaFile = new File(myDir, imgName + ".jpg");

		String desImagePath = mediaFile.getAbsolutePath();
		BitmapFactory.Options options = DrataroLibrary.calcBitmapFactoryOptionsScale(140, desImagePath);
		displayNew.setImageBitmap(BitmapFactory.decodeFile(desImagePath, options));

		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoActivity.this);
		builder.setTitle(R.string.form_dialog_title);
		builder.setView(layout);
		builder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					// The index is read before listImage.remove(Object), so the other three lists
					// drop the same position. The file stays on disk; only its name with .jpg is
					// queued in mediaToDelete for the caller.
					LinearLayout ll2 = (LinearLayout) v.getParent();
					int index = PhotoActivity.this.listImage.indexOf(imgName);
					ll2.removeView(v);
					PhotoActivity.this.listImage.remove(imgName);
					PhotoActivity.this.listUpdateTime.remove(index);
					PhotoActivity.this.listLatitude.remove(index);
					PhotoActivity.this.listLongitude.remove(index);
					if (mediaFile.exists())
					{
						PhotoActivity.this.mediaToDelete.add(imgName + ".jpg");
					}
				}
				catch (Exception e)
				{

				}
				return;
			}
		});
		// Replace removes the photo exactly as delete does, then clicks the gallery or camera
		// button, so the new photo is appended at the end of the lists.
		builder.setNeutralButton(R.string.button_replace_Android, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PhotoActivity.this);
					builder.setTitle(PhotoActivity.this.caption);
					builder.setMessage(R.string.form_choose_photo);
					builder.setPositiveButton(R.string.button_gallery, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							try
							{
								LinearLayout ll2 = (LinearLayout) v.getParent();
								int index = PhotoActivity.this.listImage.indexOf(imgName);
								ll2.removeView(v);
								PhotoActivity.this.listImage.remove(imgName);
								PhotoActivity.this.listUpdateTime.remove(index);
								PhotoActivity.this.listLatitude.remove(index);
								PhotoActivity.this.listLongitude.remove(index);
								if (mediaFile.exists())
								{
									PhotoActivity.this.mediaToDelete.add(imgName + ".jpg");
								}

								Button galleryButton = (Button) PhotoActivity.this.findViewById(R.id.gallery);
								galleryButton.performClick();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							return;
						}
					});
					builder.setNeutralButton(R.string.button_photo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							LinearLayout ll2 = (LinearLayout) v.getParent();
							int index = PhotoActivity.this.listImage.indexOf(imgName);
							ll2.removeView(v);
							PhotoActivity.this.listImage.remove(imgName);
							PhotoActivity.this.listUpdateTime.remove(index);
							PhotoActivity.this.listLatitude.remove(index);
							PhotoActivity.this.listLongitude.remove(index);
							if (mediaFile.exists())
							{
								PhotoActivity.this.mediaToDelete.add(imgName + ".jpg");
							}
							Button photoButton = (Button) PhotoActivity.this.findViewById(R.id.photo);
							photoButton.performClick();
							return;
						}
					});
					builder.setNegativeButton(R.string.form_cancel, null);
					builder.show();
				}
				catch (Exception e)
				{

				}
			}
		});

		builder.setNegativeButton(R.string.see_data, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					// The paths of the photos as they stand now, so that the index matches.
					String paths = "";
					for (String name : listImage)
						paths += (paths.length() > 0 ? ";" : "") + new File(getDir("medias", Context.MODE_PRIVATE), name + ".jpg").getAbsolutePath();
					// indexOf gives the tapped photo's place in these paths, so the zoom view
					// opens on it.
					PelleFenLibrary.startImageZoomActivity(getApplicationContext(), paths,
							listImage.indexOf(imgName));
				}
				catch(Exception e)
				{
					Log.w(LOG_TAG, " see photo -> failed to start ImageZoom ; photos_paths = " + photos_multiple_paths + " ; details : " + e.getMessage());
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Paired with the restore at the start of onCreate.
		outState.putString("pathImage", this.pathImage);
	}

	@Override
	protected void onDestroy()
	{
		// unbindDrawables walks the tree above scrollView1, detaching background callbacks and
		// removing every child, before the fields are dropped.
		super.onDestroy();
		// release the views and references to free memory:
		this.unbindDrawables((View) this.findViewById(R.id.scrollView1).getParent());
		this.value = null;
		this.caption = null;

		this.listImage = null;
		this.mediaToDelete = null;
		this.pathImage = null;
		this.sp = null;
		this.customerId = null;
		this.userId = null;
		this.formId = null;
		this.bfo = null;
		this.bfo2 = null;
		System.gc();
	}

	/**
	 * Recursive: children are visited before their parent group removes them all.
	 */
	private void unbindDrawables(View view)
	{
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	// ==================================================================================
	// this method will scale down the images size
	// ==================================================================================
	@SuppressLint("SimpleDateFormat")
	private void resizeImage(String path, final ImageView im, int iterator)
	{
		// Times in listUpdateTime use this format, unlike the compact one in file names.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			File sourceFinal = null;
			File sourceFile = new File(path);
			// The recorded time is the source's last-modified time, read before the source may be
			// deleted.
			Date date = new Date(sourceFile.lastModified());
			System.gc();

			// This bitmap, scaled to maxDim, is what copyImage compresses.
			Bitmap bmpFinal = DrataroLibrary.resizeImage(path, this.maxDim);

			sourceFinal = new File(path);
			ExifInterface exifInterface = new ExifInterface(path);
			String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			// this.nbImage is the number addImageInLayout just gave the placeholder, so copyImage
			// finds view iv plus that number.
			final String dbImgName = copyImage("p", this.nbImage, sourceFinal.length(), bmpFinal, orientation, iterator);

			if (bmpFinal != null)
			{
				bmpFinal.recycle();
			}
			System.gc();
			// Retags the view with the stored name, so removeImage can find its file and list
			// entries.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					im.setTag(dbImgName);
					im.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v)
						{
							removeImage(v);
						}
					});
				}
			});
			// The source is deleted only when a copy was written, whether it is the camera file or
			// a file picked in the gallery.
			if (this.dont_save_in_gallery && dbImgName.length() > 0) sourceFinal.delete();
			// Appends to all four lists together, keeping them parallel.
			this.listImage.add(dbImgName);
			this.listUpdateTime.add(simpleDateFormat.format(date));
			if (this.get_geolocation_special_fields)
			{
				this.listLatitude.add(this.app.getCurrentLatitude());
				this.listLongitude.add(this.app.getCurrentLongitude());

			}
			else
			{
				this.listLatitude.add("");
				this.listLongitude.add("");
			}
		}
		catch (java.lang.OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
