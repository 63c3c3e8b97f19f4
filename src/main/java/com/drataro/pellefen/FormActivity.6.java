/*
 * Sizes the subform list view to fit its rows, and saves a bitmap as a JPEG in app-private
 * storage, then shows a small copy of it in a tagged ImageView. The customer, form and user ids
 * are shared state that copyImage puts into each file name, so they must be set before it runs.
 * copyImage writes the file, sets its EXIF orientation, picks a power-of-two sample size from the
 * file's bounds, and hands the decoded thumbnail to the UI thread.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

	public ListView listViewSubFormLines;

	//Init class variables
	private String customerId, formId ,userId;

	    /**
	     * Rows are not measured: every row is taken to be the minimum row height. For example, a
	     * 48px row, 2px divider and 3 items give (48+2)*3-2 = 148. With zero items the result is
	     * minus one divider height.
	     */
	    private void resizeListViewSubFormLines(SubformLinesAdapter adapter){
	        int listItemCount = adapter.getCount(); //get the number of items in the list
	        /* Compute the total height of the list view : (item height
	        * + divider height) * nbItem */
	        int totalHeight = ((int) getResources().getDimension(R.dimen.subformRowMinHeight) + listViewSubFormLines.getDividerHeight()) * (listItemCount);
	        //As the last divider (invisible) isn't disabled, remove it
	        totalHeight -= listViewSubFormLines.getDividerHeight();
	        //Set the height of the ListView
	        ViewGroup.LayoutParams listViewParams = listViewSubFormLines.getLayoutParams();
	        // getLayoutParams returns the object already held in listViewParams, so this sets its
	        // height, and passing it back makes the view lay out again.
	        listViewSubFormLines.getLayoutParams().height = totalHeight;
	        listViewSubFormLines.setLayoutParams(listViewParams);
	    }
	    
	    @SuppressWarnings("deprecation")
		private String copyImage(final Bitmap bm, String idElt, int i, long idMedia, String orientation){
	        
	        String imgTitle = "";

	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        GregorianCalendar cal = new GregorianCalendar();
	        SimpleDateFormat dt = new SimpleDateFormat("yyyyMMddHHmmss");
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        
	        try{
	            
	            // The whole JPEG is built in memory at full quality before any file exists.
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	                
	            LinearLayout ll = (LinearLayout)findViewById(R.id.displayXml);
	            final ImageView iv = (ImageView)ll.findViewWithTag("iv"+i);
	                
	            // The timestamp has one-second resolution, so the name is unique only per second
	            // for a given element.
	            imgTitle = "c" + customerId + "f" + formId + idElt + "u" + userId + "_" + dt.format(cal.getTime());
	            File dir = getDir("medias", MODE_PRIVATE);
	            
	            File newfile = new File(dir, imgTitle+".jpg");
	            newfile.createNewFile();
	            FileOutputStream fos = new FileOutputStream(newfile);
	            fos.write(baos.toByteArray());
	            fos.close();

	            // The caller's bitmap is recycled on success and on IOException, so it can't be
	            // used after this call.
	            bm.recycle();
	            
	            ExifInterface exif = new ExifInterface(newfile.getAbsolutePath());
	            if(orientation != null)
		            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
	            exif.saveAttributes();
	            
	            o.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(dir + File.separator + imgTitle+".jpg", o);
	            //The new size we want to scale to
	            final int REQUIRED_SIZE=70;
	                // Find the correct scale value. It should be the power of 2.
	            int scale=1;
	            // For example, a 1000x800 file: scale goes 1→2→4→8 and stops when 1000/8/2 = 62 <
	            // 70, which decodes about 125x100.
	            while(o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE) {
	            scale*=2;
	            }
	            options.inSampleSize = scale;
	                
	            final Bitmap bb = BitmapFactory.decodeFile(dir + File.separator + imgTitle+".jpg", options);
	                
	            // The ImageView can only be changed on the UI thread. A null iv from the tag
	            // lookup is caught inside run.
	            runOnUiThread(new Runnable(){
	                
	                public void run(){
	                    try{
	                        iv.setImageBitmap(bb);
	                    }
	                    catch(Exception e){
	                        e.printStackTrace();
	                    }
	                }
	                
	            });

	        } catch(IOException e){
	            bm.recycle();
	            e.printStackTrace();
	        }
	        
	        // Returns the base name without ".jpg". It is assigned before any step that can throw
	        // IOException, so it is returned even when writing fails.
	        return imgTitle;
	        
	    } 
	  
}
