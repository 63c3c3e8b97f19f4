/*
 * Drawing screen that opens with a caption, field position, saved drawing name and optional
 * template, lets the user draw finger strokes on a blank, template, photo or gallery background,
 * and returns the result. The first canvas is built in onWindowFocusChanged, because paintLayout
 * has a real size only then. Erasing, taking a photo or picking an image replaces or reloads that
 * canvas. MyView burns each finished stroke into its own bitmap with the shared mPaint, whose
 * colour and width the choices dialog sets. OK and back both call sendMyData, which saves the
 * bitmap when isPaint is set and returns position, value and mediaToDelete.
 */
package com.drataro.pellefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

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

@SuppressLint("InflateParams")
public class PaintActivity extends Activity 
{
	/**
	 * Request code for the camera capture; onActivityResult reads the photo back from pathImage
	 * under this code.
	 */
	private static final int WIN_PHOTO_SIMPLE_TAKE = 0;
	/**
	 * Request code for the gallery picker, also passed as the request code of both the camera and
	 * the gallery permission requests.
	 */
	private static final int WIN_PHOTO_SIMPLE_CHOSE = 1;

	private SharedPreferences sp;
	/**
	 * Current drawing view, found in paintLayout by the tag "paintView"; loading a new background
	 * mostly swaps in a new instance rather than reusing it.
	 */
	MyView paintView;
	private AlertDialog paintChoicesDialog;
	/**
	 * File names with the .jpg suffix, filled when erasing or overwriting a saved drawing and
	 * returned under "mediaToDelete".
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<String>();
	/**
	 * Set by a finished stroke, a camera photo or a gallery image and cleared by erase; sendMyData
	 * writes files only while it is true.
	 */
	private boolean isPaint = false;

	private String formId;
	private String customerId;
	private String userId;
	/**
	 * Name without .jpg of the saved drawing in the private "medias" folder; an empty string means
	 * none, and sendMyData replaces it with the new copy's name.
	 */
	private String value;
	/**
	 * File name, used as given, of a template in the private "mediaForm" folder, shown when there
	 * is no saved drawing.
	 */
	private String defaultValue;

	private String caption;
	private int position;

	/**
	 * Measured size of paintLayout; zero until onWindowFocusChanged reads it, then used for blank
	 * bitmaps and as the target size when shrinking images.
	 */
	private int width;
	private int height;
	/**
	 * Width picked by the radio buttons, pending until the dialog's OK; lineThickness_old keeps
	 * the last confirmed width for Cancel.
	 */
	private int lineThickness = 8;
	private int lineThickness_old = 8;

	private Uri uriImage;
	private String pathImage;

	/**
	 * Last confirmed colour string and swatch drawable; Cancel puts chosenBgd back on the preview
	 * swatch.
	 */
	String chosenColor;
	Drawable chosenBgd;
	/**
	 * Stays true until a view's first onSizeChanged, so the first size pass keeps a loaded bitmap
	 * and the initial canvas is built on first focus.
	 */
	private boolean firstDisplay = true;
	/**
	 * True when the view holds a loaded image; onSizeChanged then keeps the bitmap instead of
	 * replacing it with a blank one.
	 */
	private boolean alreadyPaint = false;
	private Paint mPaint;
	File mediaFileForBroadcast;

	private LinearLayout paintLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Ids are stored as longs defaulting to 0 and turned into strings for copyImage's file
		// names.
		sp = DrataroLibrary.getSharedPreferences(this);
		customerId = String.valueOf((sp.getLong("customerId", 0)));
		userId = String.valueOf((sp.getLong("userId", 0)));

		// On récupère les paramètres.
		Bundle bundle = getIntent().getExtras();
		caption = bundle.getString("caption");
		position = bundle.getInt("position");
		value = bundle.getString("value");
		formId = bundle.getString("formId");
		defaultValue = bundle.getString("default");

		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.paint, caption);

		Button buttonOk = null;
		Button buttonErase = null;
		buttonOk = (Button)findViewById(R.id.ok);
		buttonErase= (Button) findViewById(R.id.erase);
		// The OK button's grandparent layout takes the form background colour.
		RelativeLayout rel = (RelativeLayout) buttonOk.getParent().getParent();
		rel.setBackgroundColor(FormActivity.backgroundColor);
		paintLayout = (LinearLayout) findViewById(R.id.paintLayout);
		// For an existing drawing, only its decoded proportions are used here: wider than tall
		// locks landscape, otherwise portrait.
		if (value != null && value.length() > 0)
		{
			File folder = this.getDir("medias",MODE_PRIVATE);
			File mediaFile = new File(folder,value+".jpg");
			Bitmap bitmap = DrataroLibrary.shrinkBitmap(mediaFile.getAbsolutePath(), width, height, 0);
			// A mutable ARGB_8888 copy is made; if the copy is not mutable, no lock is set.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
			if(bitmap.isMutable())
				blockOrientationWidthSize(bitmap.getWidth(),bitmap.getHeight());
		}

		// On instine un objet Paint que l'on paramètrera au fur et à mesure.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Width 8 matches the starting lineThickness and lineThickness_old, so a Cancel before any
		// OK keeps the same stroke.
		mPaint.setStrokeWidth(8);

		// The dialog is built once, so its swatch and radio choices persist between openings.
		initPaintChoicesDialog();

		buttonErase.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				AlertDialog.Builder paintConfirmEraseDialog = new AlertDialog.Builder(PaintActivity.this);
				paintConfirmEraseDialog.setMessage(R.string.paint_confirm_erase);
				paintConfirmEraseDialog.setPositiveButton(R.string.subform_yes, new DialogInterface.OnClickListener()
				{	
					public void onClick(DialogInterface dialog, int which) 
					{
						// With alreadyPaint cleared, the next onSizeChanged may blank the new
						// view, unless firstDisplay is set in the template branch below.
						alreadyPaint = false;
						unblockOrientation();
						Button buttonCancel = (Button) findViewById(R.id.cancel);
						View view1 = paintLayout.findViewWithTag("paintView");
						paintLayout.removeView(view1);
						buttonCancel.setVisibility(View.INVISIBLE);
						if(defaultValue != null && defaultValue.length() != 0)
						{
							try
							{
								// Setting firstDisplay makes the new view's first onSizeChanged
								// keep the template instead of blanking it; onSizeChanged then
								// clears the flag.
								firstDisplay = true;
								File folder = PaintActivity.this.getDir("mediaForm",MODE_PRIVATE);
								File mediaFile = new File(folder,defaultValue);
								Bitmap bitmap = DrataroLibrary.shrinkBitmap(mediaFile.getAbsolutePath(), width, height, 0);
								bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
								// Canvas needs a mutable bitmap, so a non-mutable copy falls back
								// to a blank view, as any load failure does.
								if(bitmap.isMutable())
									paintView = new MyView(PaintActivity.this, width, height, bitmap);
								else
									paintView = new MyView(PaintActivity.this, width, height);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								paintView = new MyView(PaintActivity.this, width, height);
							}
						}
						else paintView = new MyView(PaintActivity.this, width, height);
						paintView.setTag("paintView");
						paintLayout.addView(paintView);
						// Cleared so that OK without new strokes saves no file.
						isPaint = false;
						// The old drawing is queued for deletion only if its file exists; value is
						// emptied so the result reports no drawing.
						if (value.length() > 0)
						{
							File folder = PaintActivity.this.getDir("medias",MODE_PRIVATE);
							File mediaFile = new File(folder,value+".jpg");
							if (mediaFile.exists()) 
								mediaToDelete.add(new StringBuilder().append(value).append(".jpg").toString());
							value = "";
						}
					}
				});
				paintConfirmEraseDialog.setNegativeButton(R.string.subform_no, null);
				paintConfirmEraseDialog.show();
			}
		});

		buttonOk.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Same path as the back button: build the result, then close.
				sendMyData();
				finish();
			}
		});
	}

	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		String path = "";
		switch(requestCode)
		{
		case WIN_PHOTO_SIMPLE_TAKE: 
			try 
			{
				if (resultCode == RESULT_OK)
				{
					// pathImage was set when the capture was launched, and the camera wrote the
					// photo there.
					path = pathImage;
					int orientation = DrataroLibrary.getPictureOrientation(path);
					Bitmap shrunk = DrataroLibrary.shrinkBitmap(path, width, height, orientation);
					// Copy to a mutable bitmap, then recycle the shrunk original, which is no
					// longer needed.
					Bitmap bm = shrunk.copy(Bitmap.Config.ARGB_8888, true);
					shrunk.recycle();
					isPaint = true;
					if(bm.isMutable())
					{
						// Marks the view as holding an image; since firstDisplay is already false,
						// onSizeChanged would otherwise blank the photo.
						alreadyPaint = true;
						paintLayout.removeView(paintView);
						paintView = new MyView(this, width, height, bm);
						paintView.setTag("paintView");
						paintLayout.setBackgroundColor(0xFF000000);
						paintLayout.addView(paintView);
					}

					// From KitKat the single file is scanned; older versions broadcast
					// ACTION_MEDIA_MOUNTED for the whole folder instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File mediaFile = new File(path);
						Uri contentUri = Uri.fromFile(mediaFile);
						mediaScanIntent.setData(contentUri);
						this.sendBroadcast(mediaScanIntent);
					}
					else 
					{
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/PelleFenApp")));
					}
				}
			} catch (Exception e) {e.printStackTrace();}
			break;

		case WIN_PHOTO_SIMPLE_CHOSE : 
			try 
			{
				if (resultCode == RESULT_OK)
				{
					Uri selectedImageUri = data.getData();

					// Turns the returned content Uri into a file path for orientation reading and
					// shrinking.
					path = DrataroLibrary.getPath(selectedImageUri, this);
					int orientation = DrataroLibrary.getPictureOrientation(path);
					Bitmap shrunk = DrataroLibrary.shrinkBitmap(path, width, height, orientation);
					Bitmap bm = shrunk.copy(Bitmap.Config.ARGB_8888, true);
					shrunk.recycle();
					// Unlike the camera branch, the existing view is kept and only its bitmap is
					// swapped; alreadyPaint is left unchanged.
					paintView.changeCanvas(bm);
					isPaint = true;
				}
			} catch (Exception e) {e.printStackTrace();}
			break;
		}
	}

	private Uri getUri() {
		String state = Environment.getExternalStorageState();
		// Any external state other than MEDIA_MOUNTED, compared case-insensitively, selects the
		// internal media store.
		if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Focus can change many times, but work happens only while firstDisplay is true, after
		// paintLayout has been laid out.
		if(firstDisplay)
		{
			super.onWindowFocusChanged(hasFocus);
			width = paintLayout.getWidth();
			height = paintLayout.getHeight();
			// Three cases: no drawing and no template gives a blank canvas; template only loads it
			// from "mediaForm" if present; a saved drawing loads from "medias".
			if ((value.length() == 0) && (defaultValue == null || defaultValue.length() == 0))
				paintView = new MyView(this, width, height);
			else if (value.length() == 0)
			{
				File folder = this.getDir("mediaForm",MODE_PRIVATE);
				File mediaFile = new File(folder,defaultValue);
				if (mediaFile.exists())
				{
					try
					{
						Bitmap bitmap = DrataroLibrary.shrinkBitmap(mediaFile.getAbsolutePath(), width, height, 0);
						bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						if(bitmap.isMutable())
							paintView = new MyView(this, width, height, bitmap);
						else
							paintView = new MyView(this, width, height);
					}
					catch (Exception e)
					{
						paintView = new MyView(this, width, height);
					}
				}

				else paintView = new MyView(this, width, height);
			}
			else
			{
				// Keeps onSizeChanged from blanking the loaded drawing.
				alreadyPaint = true;		
				String path = "";
				try 
				{
					File folder = this.getDir("medias",MODE_PRIVATE);
					File mediaFile = new File(folder,value+".jpg");
					path = mediaFile.getAbsolutePath();

					// Cancel is shown only when editing a saved drawing; it finishes without
					// sendMyData, so no result data is set.
					Button buttonCancel = (Button) findViewById(R.id.cancel);
					buttonCancel.setVisibility(View.VISIBLE);

					buttonCancel.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) 
						{
							finish();
						}
					});

					int orientation = 0;
					Bitmap bm = DrataroLibrary.shrinkBitmap(path, width, height, orientation);
					bm = bm.copy(Bitmap.Config.ARGB_8888, true);
					if (bm.isMutable())
						paintView = new MyView(this, width, height, bm);
					else paintView = new MyView(this, width, height);
				}
				catch(Exception e)
				{
					// On a load failure the view starts blank, and clearing alreadyPaint lets
					// layout sizing rebuild it.
					alreadyPaint = false;
					paintView = new MyView(this, width, height);
				}
			}
			paintView.setTag("paintView");
			// Black fills any part of the layout the bitmap does not cover.
			paintLayout.setBackgroundColor(0xFF000000);
			paintLayout.addView(paintView);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.paint_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.paintchoices: 
			paintChoicesDialog.show();
			return true;

		case R.id.photo:
			try 
			{
				// From API 23, missing permissions are requested and the item returns false
				// without launching the camera.
				if (Build.VERSION.SDK_INT >= 23) 
				{
					String[] permissions = {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
					};
					if (!PelleFenLibrary.hasPermissions(getApplicationContext(), permissions)) {
						ActivityCompat.requestPermissions(this, permissions, WIN_PHOTO_SIMPLE_CHOSE);
						return false;
					} else {
						// Locks the current orientation before the camera activity opens.
						blockOrientation();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The name gets a 14-digit year-to-second stamp, for example IMG_ followed
						// by those digits and .jpg.
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						String folderName = "PelleFenApp";
						String imageFileName = "IMG_" + timeStamp + ".jpg";
						File folder = new File(Environment
								.getExternalStorageDirectory(),
								folderName);
						// mkdir creates only the last folder level.
						if (!folder.exists())
							folder.mkdir();
						File imageFile = new File(folder, imageFileName);
						// Creates an empty file whose file Uri becomes EXTRA_OUTPUT for the camera
						// to fill.
						imageFile.createNewFile();
						mediaFileForBroadcast = new File(folder, imageFileName);
						pathImage = imageFile.getAbsolutePath();
						uriImage = Uri.fromFile(imageFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);

						startActivityForResult(intent, WIN_PHOTO_SIMPLE_TAKE);
					}
				} else {
					// Below API 23, permissions come from install time, so the capture starts
					// directly.
					blockOrientation();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					String folderName = "PelleFenApp";
					String imageFileName = "IMG_" + timeStamp + ".jpg";
					File folder = new File(Environment
							.getExternalStorageDirectory(),
							folderName);
					if (!folder.exists())
						folder.mkdir();
					File imageFile = new File(folder, imageFileName);
					imageFile.createNewFile();
					mediaFileForBroadcast = new File(folder, imageFileName);
					pathImage = imageFile.getAbsolutePath();
					uriImage = Uri.fromFile(imageFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);

					startActivityForResult(intent, WIN_PHOTO_SIMPLE_TAKE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		case R.id.gallery:
			// Same permission pattern as the camera, without CAMERA.
			if (Build.VERSION.SDK_INT >= 23) {
				String[] permissions = {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
				};
				if (!PelleFenLibrary.hasPermissions(getApplicationContext(), permissions)) {
					ActivityCompat.requestPermissions(this, permissions, WIN_PHOTO_SIMPLE_CHOSE);
					return false;
				} else {
					blockOrientation();
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// A chooser over ACTION_GET_CONTENT for any image type; the result arrives
					// under WIN_PHOTO_SIMPLE_CHOSE.
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), WIN_PHOTO_SIMPLE_CHOSE);
				}
			} else {
				blockOrientation();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), WIN_PHOTO_SIMPLE_CHOSE);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back saves like OK, so leaving with back keeps the drawing.
		sendMyData();
		finish();
	}

	public void sendMyData() 
	{
		// With nothing new drawn, value is returned as it came in, or empty after an erase.
		if (isPaint)
		{
			Bitmap b = paintView.getBitmap();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Quality 40 is for the public gallery copy; copyImage stores its own copy at quality
			// 100.
			b.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			File folder = new File(Environment.getExternalStorageDirectory(), "PelleFenApp");
			if (!folder.exists())
				folder.mkdirs();
			// Public name: DESSIN_ plus a 14-digit stamp plus .jpg.
			String nomImage = "DESSIN_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".jpg";
			File f = new File(Environment.getExternalStorageDirectory()+File.separator + "PelleFenApp" + File.separator + nomImage);
			try 
			{
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				try
				{
					fo.write(bytes.toByteArray());
				}
				finally
				{
					fo.close();
				}
			} catch (IOException e) { }
			// The private copy's name becomes value; copyImage also queues the previous value for
			// deletion.
			value = copyImage(b,"d");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
			}
			else
			{
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/PelleFenApp")));
			}
		}
		// Result code 1 is a plain integer, not RESULT_OK (-1); position tells the caller which
		// field this answers.
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("value", value);
		data.putExtra("mediaToDelete", mediaToDelete);
		setResult(1, data);
	}

	public void colorChanged(int color) 
	{
		// Only strokes drawn after this call change colour; pixels already in the bitmap stay as
		// they are.
		mPaint.setColor(color);
	}

	/**
	 * Inner view that reads the activity's mPaint and flags; finished strokes go into mBitmap, and
	 * the stroke in progress lives in mPath.
	 */
	@SuppressLint("ClickableViewAccessibility") public class MyView extends View 
	{

		/**
		 * Moves shorter than 4 pixels on both axes are ignored to smooth the path.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;
		private Paint mBitmapPaint;
		/**
		 * Last accepted touch point, used as the control point of the next curve.
		 */
		private float mX, mY;

		public MyView(Context c, int widthCanvas, int heightCanvas) 
		{
			super(c);

			// Both sizes must be positive, since Bitmap.createBitmap rejects zero; the new bitmap
			// is filled white.
			mBitmap = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(0xFFFFFFFF);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public MyView(Context c, int widthCanvas, int heightCanvas, Bitmap bitmap)
		{
			super(c);
			// The bitmap is drawn into directly, so it must be mutable; callers copy to ARGB_8888
			// and check isMutable first.
			mBitmap = bitmap;
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		@Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			// Example: after an erase with no template both flags are false, so a blank w×h bitmap
			// replaces the canvas; a loaded image is kept.
			if((!alreadyPaint) && (!firstDisplay))
			{
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
				mCanvas.drawColor(0xFFFFFFFF);
				mPath = new Path();
				mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			}
			firstDisplay = false;
		}

		@Override protected void onDraw(Canvas canvas)
		{
			// Committed pixels first, then the unfinished stroke on top with the current paint.
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
		}

		public void changeCanvas(Bitmap b)
		{
			// Same rules as the four-argument constructor: the bitmap must be mutable and the
			// pending path is dropped.
			mBitmap = b;
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		private void touch_start(float x, float y) 
		{
			// Starts a fresh stroke at the touch point.
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) 
		{
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
			{
				// Curves to the midpoint using the last point as control. Example: from (10,10) to
				// (20,14), dx is 10, so quadTo(10,10,15,12) and the last point becomes (20,14); a
				// move to (12,13) (dx 2, dy 3) is skipped.
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() 
		{
			// Ends the stroke at the last accepted point, burns it into the bitmap, then marks the
			// canvas as changed and locks orientation.
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			isPaint = true;
			blockOrientation();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			float x = event.getX();
			float y = event.getY();

			// getAction is compared unmasked; returning true keeps the rest of the gesture coming
			// to this view.
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			return true;
		}

		public Bitmap getBitmap() 
		{
			// Returns the view's own bitmap instance, which sendMyData compresses.
			return mBitmap;
		}
	}

	private String copyImage(Bitmap bitmap,String type)
	{
		String nomCopyImage = "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GregorianCalendar cal = new GregorianCalendar();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		try
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			// Example: customerId 12, formId 5, type "d", userId 3 gives "c12f5du3_" followed by a
			// 14-digit stamp.
			nomCopyImage = "c"+customerId+"f"+formId+type+"u"+userId+"_"+format.format(cal.getTime());

			File folder = this.getDir("medias",MODE_PRIVATE);
			File f = new File(folder,nomCopyImage+".jpg");
			// A file with the same name from the same second is replaced.
			if (f.exists()) f.delete();
			f.createNewFile();
			FileOutputStream fo;
			fo = new FileOutputStream(f);
			try
			{
				fo.write(bytes.toByteArray());
			}
			finally
			{
				fo.close();
			}

			// value still names the previous drawing here, because the caller assigns the returned
			// name after this returns.
			if (value.length() > 0) 
				mediaToDelete.add(new StringBuilder().append(value).append(".jpg").toString());

		}
		catch (IOException e1){ nomCopyImage = value; }
		return nomCopyImage;
	}

	/**
	 * Initialisation du dialog pour le choix des options du stylo ou pinceau.
	 */
	private void initPaintChoicesDialog(){

		final LinearLayout paintChoicesView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.paintchoices, null);

		//On affecte les listeners à chaque carré de couleurs.
		RelativeLayout colorsList = (RelativeLayout) paintChoicesView.findViewById(R.id.colors_list);
		// colors_list holds rows of LinearLayouts, each with clickable swatches whose tag holds a
		// hex colour string.
		int rowsCount = colorsList.getChildCount();
		for(int i = 0; i<rowsCount; i++){
			LinearLayout lL = (LinearLayout) colorsList.getChildAt(i);
			int columnsCount = lL.getChildCount();
			for(int j = 0; j<columnsCount; j++){
				((LinearLayout) lL.getChildAt(j)).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// A click only updates the preview's background and tag; mPaint changes on
						// OK.
						String color = (String) v.getTag();
						LinearLayout chosenColor = (LinearLayout) paintChoicesView.findViewById(R.id.color_chosen);
						chosenColor.setBackgroundDrawable(v.getBackground());
						chosenColor.setTag(color);
					}
				});
			}
		}

		//On sélectionne le bon bouton radio lors de l'ouverture de la QCM de choix.
		RadioButton mediumLine = (RadioButton)paintChoicesView.findViewById(R.id.medium_line);
		// The medium line is checked at start.
		mediumLine.setChecked(true);

		paintChoicesDialog = new AlertDialog.Builder(this).create();
		paintChoicesDialog.setView(paintChoicesView);
		paintChoicesDialog.setTitle(R.string.format);
		paintChoicesDialog.setButton(
				DialogInterface.BUTTON_POSITIVE, 
				getText(R.string.form_ok).toString(),				
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LinearLayout color_chosen = (LinearLayout) paintChoicesView.findViewById(R.id.color_chosen);
						String color = (String) color_chosen.getTag();
						// Parsing as a long accepts eight-digit ARGB values above
						// Integer.MAX_VALUE; for example "FFFF0000" gives 4294901760, which the
						// int cast turns into 0xFFFF0000.
						long colorLong = Long.parseLong(color, 16);
						chosenColor = color;
						chosenBgd = color_chosen.getBackground();
						mPaint.setColor((int)colorLong);
						mPaint.setStrokeWidth(lineThickness);
						// Confirmed width that Cancel will restore.
						lineThickness_old = lineThickness;
					}
				});
		paintChoicesDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				getText(R.string.form_cancel).toString(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LinearLayout color_chosen = (LinearLayout) paintChoicesView.findViewById(R.id.color_chosen);
						color_chosen.setBackgroundDrawable(chosenBgd);
						// Cancel drops the pending width and re-checks the radio whose tag matches
						// it, for example "8".
						lineThickness = lineThickness_old;
						mPaint.setStrokeWidth(lineThickness_old);
						RadioButton lineThicknessSelect = (RadioButton)paintChoicesView.findViewWithTag(String.valueOf(lineThickness));
						if(lineThicknessSelect!= null){
							lineThicknessSelect.setChecked(true);
						}
					}
				});
	}

	/**
	 * Ce listener mémorise l'épaisseur de trait choisie par le bouton radio coché.
	 * @param view le bouton radio cliqué, dont le tag contient l'épaisseur
	 */
	public void onRadioButtonClicked(View view) 
	{
		boolean checked = ((RadioButton) view).isChecked();
		if(checked) 
		{
			// The tag is parsed as the stroke width; it stays pending until the dialog's OK.
			lineThickness = Integer.valueOf((String) view.getTag());
		}
	}

	private void blockOrientation()
	{
		int orientation = this.getResources().getConfiguration().orientation;
		// 2 is Configuration.ORIENTATION_LANDSCAPE; the sensor variants still allow the 180° flip
		// within the locked orientation.
		if (orientation == 2) 
		{
			// Passage en Landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			// Passage en Portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	private void blockOrientationWidthSize(int width,int height)
	{
		// Example: 1200×800 locks landscape; a square or taller image locks portrait.
		if (width > height) 
		{
			// Passage en Landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			// Passage en Portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	private void unblockOrientation()
	{
		// Returns to sensor-driven rotation, used after erasing.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
