/*
 * Lets the user draw a signature with a finger on an in-memory bitmap, or view one loaded from a
 * JPEG in the app's private "medias" directory. On OK or back it saves any new stroke as a JPEG
 * through copyImage. It then returns the position, the file name and the list of erased files with
 * result code 1. The drawing view is built only in onWindowFocusChanged, once the layout has a
 * measured size. The activity and its inner MyView share mPaint and the flags isPaint,
 * alreadyPaint, canSign and firstDisplay, which control saving, screen orientation and resizing.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class SignatureActivity extends Activity
{
	
	/**
	 * Drawing view, created in onWindowFocusChanged and replaced by the erase button; it stays
	 * null if a saved image cannot be loaded.
	 */
	MyView mv;
	private String caption, customerId, userId, formId;
	private LinearLayout ll;
	private int position, width, height;
	private Paint mPaint;
	/**
	 * Names, with ".jpg", of saved signatures erased in this session; they are handed back to the
	 * caller in the result, not deleted here.
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<String>();
	/**
	 * Name, without extension, of the signature file in "medias"; an empty string means there is
	 * no signature.
	 */
	private String value;
	private SharedPreferences sp;
	/**
	 * isPaint is set by a finished stroke and is the only trigger for saving a new image;
	 * firstDisplay is cleared by the view's first onSizeChanged.
	 */
	private boolean isPaint = false, firstDisplay = true;
	/**
	 * canSign is false while the view shows a loaded signature; alreadyPaint is true once content
	 * exists, which stops orientation locking and bitmap resets.
	 */
	private boolean canSign = true, alreadyPaint = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    sp = DrataroLibrary.getSharedPreferences(this);
	    // Missing preference keys become "0", which then appears in saved file names.
	    customerId = String.valueOf(sp.getLong("customerId", 0));
	    userId = String.valueOf(sp.getLong("userId", 0));
	    Bundle options = this.getIntent().getExtras();
	    caption = options.getString("caption");
	    position = options.getInt("position");
	    value = options.getString("value");
	    formId = options.getString("formId");

	    PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.paint, caption);
	    Button button1 = (Button) findViewById(R.id.ok);
	    Button button2 = (Button) findViewById(R.id.erase);
	    ((RelativeLayout)button1.getParent().getParent()).setBackgroundColor(FormActivity.backgroundColor);
	    ll = (LinearLayout) findViewById(R.id.paintLayout);
		// Lock the orientation to the shape of an existing signature
		if(value.length() > 0){
			File dir = this.getDir("medias", Context.MODE_PRIVATE);
			String myPath = dir + "/" + value + ".jpg";
			Bitmap bm = DrataroLibrary.shrinkBitmap(new File(myPath).getAbsolutePath(), width, height, 0);
			if(bm != null){
				// Copies into a mutable ARGB_8888 bitmap; only a mutable copy is used.
				bm = bm.copy(Bitmap.Config.ARGB_8888, true);
	    		if (bm.isMutable()) {
					blockOrientationWidthSize(bm.getWidth(), bm.getHeight());
	    		}
			}
		}
				
		// Shared by the view for the live path and for strokes committed to the bitmap: opaque
		// black, 6 px wide, rounded joins and caps.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
		
		// Erase: clears alreadyPaint and unlocks orientation before swapping in a blank view of
		// the last measured size.
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				alreadyPaint = false;
				unblockOrientation();
				View v = ll.findViewWithTag("paintView");
				ll.removeView(v);
				mv = new MyView(SignatureActivity.this, width, height);
				mv.setTag("paintView");
				ll.addView(mv);
				isPaint = false;
				// An erased saved signature, such as "c1f2su3_…", is queued as "c1f2su3_….jpg" and
				// value is emptied, so without a new stroke the result carries an empty value.
				if(value.length() > 0){
					File dir = SignatureActivity.this.getDir("medias", Context.MODE_PRIVATE);
					String myPath = value + ".jpg";
					File file = new File(dir, myPath);
					if(file.exists()){
						mediaToDelete.add(value + ".jpg");
					}				
					value = "";
				}
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sendMyData();
				finish();
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		//On ne rentre qu'une seule fois dans cette methode
		//width et height sont alors charges
		if(firstDisplay){
			super.onWindowFocusChanged(hasFocus);
			width = ll.getWidth();
			height = ll.getHeight();
			if(value.length() == 0){
				mv = new MyView(this, width, height);
			}else{
				// Set before the view exists so that its first onSizeChanged keeps the loaded
				// bitmap; if loading returns null, no view is added.
				alreadyPaint = true;
				File dir = this.getDir("medias", Context.MODE_PRIVATE);
				String myPath = dir + "/" + value + ".jpg";
				Bitmap bm = DrataroLibrary.shrinkBitmap(new File(myPath).getAbsolutePath(), width, height, 0);
				if(bm != null){
					bm = bm.copy(Bitmap.Config.ARGB_8888, true);
		    		if (bm.isMutable()) {
		    			mv = new MyView(this, width, height, bm);
		    		}else{
		    			mv = new MyView(this, width, height);
		    		}
				}
			}
			ll.setBackgroundColor(0xFF000000);
			if(mv != null){
				mv.setTag("paintView");
				ll.addView(mv);
			}
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Back saves and returns exactly like the OK button.
		sendMyData();
		finish();
	}

	public void sendMyData(){
		// With no finished stroke, the incoming value, or an empty one after erase, is returned
		// unchanged.
		if(isPaint){
			Bitmap b = mv.getBitmap();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			
			File f = new File(Environment.getExternalStorageDirectory(), "PelleFenApp");
			if(!f.exists()){
				f.mkdirs();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		    
			String fileName = "SIGNATURE_" + sdf.format(new Date()) + ".jpg";
		    File destination = new File(Environment.getExternalStorageDirectory()+File.separator+"PelleFenApp"+File.separator+fileName);
		    FileOutputStream fo;
		    // The name returned by copyImage becomes the result value; it is empty if writing
		    // failed.
		    value = copyImage(b, "s");
		    try {
		      destination.createNewFile();
		      fo = new FileOutputStream(destination);
		      try {
		        fo.write(bytes.toByteArray());
		      } finally {
		        fo.close();
		      }
		      destination.delete();
		    } catch (IOException e) {}
		}
		Intent intent = new Intent();
    	intent.putExtra("position", position);
    	intent.putExtra("value", value);
    	intent.putExtra("mediaToDelete", mediaToDelete);
    	// Result code 1 with the extras position, value and mediaToDelete.
    	setResult(1, intent);
	}
	
	/**
	 * Because mPaint is shared, the new colour applies to the stroke in progress and to later
	 * strokes.
	 */
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}
	
	/**
	 * Returns the file name without extension, for example customerId 12, formId 34, type "s",
	 * userId 56 gives "c12f34su56_" followed by a 14-digit timestamp. With one-second resolution,
	 * two saves in the same second share a name. A write failure returns an empty string.
	 */
	private String copyImage(Bitmap img, String typeImage){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String ptmp = "";
		//date
		GregorianCalendar gc = new GregorianCalendar();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		    	
	    try {
			img.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			ptmp = "c" + customerId + "f" + formId + typeImage + "u" + userId + "_" + sdf.format(gc.getTime());
			File dir = this.getDir("medias", Context.MODE_PRIVATE);
		    File destination = new File(dir, ptmp+".jpg");
		    destination.createNewFile();
		    FileOutputStream fo = new FileOutputStream(destination);
		    try {
		    	fo.write(bytes.toByteArray());
		    } finally {
		    	fo.close();
		    }
		} catch (IOException e) {
			ptmp = "";
		}
		return ptmp;
	}

	private void blockOrientation() {
	      // Keeps the current orientation family while still letting the sensor flip it 180
	      // degrees.
	      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	      } else {
	    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	      }
	}

	private void blockOrientationWidthSize(int width, int height) {
		// A square image counts as portrait.
		if (width > height) {
	    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	      } else {
	    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	      }
	}

	private void unblockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	
	/**
	 * Finished strokes are kept in mBitmap through mCanvas; each onDraw paints that bitmap and
	 * then the stroke still in progress on top.
	 */
	public class MyView extends View {
		private Bitmap  mBitmap;
		private Canvas  mCanvas;
		private Path    mPath;
		private Paint   mBitmapPaint;

		public MyView(Context c, int width, int height) {
			super(c);
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);			
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(Color.WHITE);
			
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			canSign = true;
		}
		
		/**
		 * Draws straight onto the given bitmap, which must be mutable for the Canvas, and turns
		 * drawing off through canSign.
		 */
		public MyView(Context c, int width, int height, Bitmap b) {
			super(c);
			mBitmap = b;			
			mCanvas = new Canvas(mBitmap);
			
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			canSign = false;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Later size changes of a blank view recreate a white bitmap at the new size; the
			// first call only clears firstDisplay.
			if(!alreadyPaint && !firstDisplay){
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
				mCanvas.drawColor(Color.WHITE);
				
				mPath = new Path();
				mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			}
			firstDisplay = false;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Moves under 4 px on both axes are ignored to smooth jitter.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private float mX, mY;

		private void touch_start(float x, float y) {
			// The first stroke locks orientation so that rotating cannot trigger the reset in
			// onSizeChanged.
			if(!alreadyPaint){
			      blockOrientation();
			}
			alreadyPaint = true;
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
		private void touch_move(float x, float y) {
			// When canSign is false, paths still start and end but never extend.
			if(canSign){
				float dx = Math.abs(x - mX);
		        float dy = Math.abs(y - mY);
		        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
		        	// Curves toward the midpoint, using the last point as control; from (10,10) to
		        	// (20,10) it ends at (15,10).
		        	mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
		            mX = x;
		            mY = y;
		        }
		    }
	    }
		
		private void touch_up() {
			// Commits the stroke to the bitmap, clears the live path and marks the drawing for
			// saving.
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();	   	
			isPaint = true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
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
			// Consuming every event keeps the later MOVE and UP events coming to this view.
			return true;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
		
	}

}
