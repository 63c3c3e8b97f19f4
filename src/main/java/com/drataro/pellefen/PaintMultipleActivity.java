/*
 * Shows a list of drawings as thumbnails and lets the user add, edit or delete them through
 * PaintActivity, then returns the updated list to the caller. The incoming "value" extra is a
 * semicolon-joined list of names, and each name maps to name.jpg in the private "medias"
 * directory. Request code 1 adds a new drawing. Request code 2 edits the drawing whose name the
 * edit button stores in valueModified, and onActivityResult clears that name after every result.
 * sendMyData joins listImage back with ";" and returns it together with mediaToDelete; it runs on
 * confirm and on back outside preview mode.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.File;
import java.util.ArrayList;

public class PaintMultipleActivity extends Activity
{   
	private String caption;
	private int position;
	String pathImage;
	private String value;
	/**
	 * Drawing names without extension, in display order; this is exactly what sendMyData
	 * serialises.
	 */
	private ArrayList<String> listImage = new ArrayList<String>();
	/**
	 * File names with ".jpg" appended, gathered from dialog deletions and from each PaintActivity
	 * result, handed back so the caller can delete them.
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<String>();
	
	private String formId;
	private String defaultValue;
	private int nbImage = 0;
	/**
	 * Name of the drawing currently being edited; set by the edit button, read when the code-2
	 * result arrives, and reset to "" after every result.
	 */
	private String valueModified = ""; 
	private boolean formIsPreview = false;
	TextView drawingTotalTextView;   
	/**
	 * Shared by the views rebuilt after an edit: centred, with a 2-pixel bottom margin.
	 */
	private LinearLayout.LayoutParams paintLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
	// La taille maximale des photos pour arriver à minimiser la charge graphique dans le formulaire
	int REQUIRED_SIZE = 70;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The dimension resource replaces the default 70, converted to pixels and truncated to an
		// int.
		REQUIRED_SIZE = (int) PaintMultipleActivity.this.getResources().getDimension(R.dimen.photoMultipleSize);
		
		Bundle extras = getIntent().getExtras();
		caption = extras.getString("caption");
		position = extras.getInt("position");
		// For example "a;b" produces two thumbnails, loaded from a.jpg and b.jpg.
		value = extras.getString("value");                       
		formId = extras.getString("formId");
		defaultValue = extras.getString("default");
		formIsPreview = extras.getBoolean("formIsPreview");        

		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.paintmultiple, caption);
		
		final LinearLayout mainContainer = (LinearLayout) findViewById(R.id.container);
		final LayoutInflater inflater = LayoutInflater.from(this);
		final Button confirmButton = (Button) findViewById(R.id.button1);
		Button paintButton = (Button) findViewById(R.id.drawingButton);
		drawingTotalTextView = (TextView) findViewById(R.id.drawingTotal);
		
		paintLayoutParams.gravity  = Gravity.CENTER;
		paintLayoutParams.bottomMargin = 2;
		
		((RelativeLayout)confirmButton.getParent().getParent()).setBackgroundColor(FormActivity.backgroundColor);         		

		
		// An empty value means there are no drawings yet, so the count is hidden and the painter
		// opens straight away.
		if(value.length() > 0)
		{
			String[] tableImage = value.split(";");

			File dir = this.getDir("medias", Context.MODE_PRIVATE);
			
			for(int i = 0; i != tableImage.length; i++)
			{
				listImage.add(tableImage[i]);
				
				// On pourrait déplacer cette routine de génération d'image de manière à ce que l'affichage ne soit pas bloquée (en fond)
				
				File picture = new File(dir, tableImage[i] + ".jpg");
				String photoPath = picture.getAbsolutePath();
				
				// Options are computed from the file so the thumbnail is decoded scaled down
				// towards REQUIRED_SIZE instead of at full size.
				BitmapFactory.Options bmpFacOpt = DrataroLibrary.calcBitmapFactoryOptionsScale(REQUIRED_SIZE, photoPath);
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmpFacOpt);
				
				ImageView iv = (ImageView) inflater.inflate(R.layout.photomultipleimage, mainContainer, false);
				iv.setImageBitmap(bitmap);
				final ImageView imageTarget = iv;
				// The tag carries the drawing name, which removeImage uses to build the file path
				// and onActivityResult uses to find the view.
				iv.setTag(tableImage[i]);
				iv.setBackgroundResource(R.drawable.blackborder);
				iv.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						// In preview mode a tap opens the photo viewer instead of the delete/edit
						// dialog.
						if(!formIsPreview)
						{
							removeImage(imageTarget);
						}
						else
						{
							PelleFenLibrary.startSeePhotoActivity(caption, (String)imageTarget.getTag() + ".jpg", PaintMultipleActivity.this);	
						}
					}
				});

				mainContainer.addView(iv);
		
			}
			// The count is only shown once there is more than one drawing.
			refreshBottomInfos();
		}
		else
		{            
			drawingTotalTextView.setVisibility(View.GONE);
			launchPaintActivity();     
		}
		
		
		paintButton.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{			            
				launchPaintActivity();	
			}
		});
		
		confirmButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{			
				// The result must be set before finish so that the caller receives it.
				sendMyData();
				finish();
			}
		});
		
		// Si le mode preview est activé, desactive les boutons 
		if(formIsPreview)
		{
			// INVISIBLE rather than GONE keeps the layout space the buttons occupied.
			confirmButton.setVisibility(View.INVISIBLE);
			paintButton.setVisibility(View.INVISIBLE);
		}       
                
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	 LinearLayout guiContainer = (LinearLayout) findViewById(R.id.container);
    	 ImageView imageView = null;
    	 Bitmap currentImage = null;  
    	 final LayoutInflater inflater = LayoutInflater.from(this);
         try
         {
             // If data is null, or has no "mediaToDelete" list, the exception is swallowed below,
             // the rest of the handling is skipped and only valueModified is reset.
             value = data.getStringExtra("value");
             mediaToDelete.addAll((ArrayList<String>) data.getSerializableExtra("mediaToDelete"));

             // A non-empty value is the name of the drawing PaintActivity saved.
             if(value.length()>0)
             {                       	
     			// On pourrait déplacer cette routine de génération d'image de manière à ce que l'affichage ne soit pas bloquée (en fond)
                File dir = this.getDir("medias", Context.MODE_PRIVATE);
                File picture = new File(dir, value + ".jpg");
                String photoPath = picture.getAbsolutePath();
                BitmapFactory.Options bmpFacOpt = DrataroLibrary.calcBitmapFactoryOptionsScale(REQUIRED_SIZE, photoPath);
                currentImage = BitmapFactory.decodeFile(photoPath, bmpFacOpt);   
                 
            	// Code 1 comes from launchPaintActivity and appends a new thumbnail; any other
            	// code is treated as an edit of valueModified.
            	if (requestCode == 1) // 1 troisième argument renseigné par le START ACTIVITY FOR RESULT 
            	{                	 
            		imageView = (ImageView) inflater.inflate(R.layout.photomultipleimage, guiContainer, false);

            		guiContainer.addView(imageView);
            		nbImage++;
            		imageView.setTag("iv"+String.valueOf(nbImage));
            		imageView.setImageBitmap(currentImage);                                        
            		// This replaces the "iv" tag set two lines earlier, so findViewWithTag can
            		// later locate the view by drawing name.
            		imageView.setTag(value);
            		imageView.setBackgroundResource(R.drawable.blackborder);

        			final ImageView imageTarget = imageView;
            		imageView.setOnClickListener(new OnClickListener() 
            		{
            			@Override
            			public void onClick(View v)
            			{	                   
		                   removeImage(imageTarget);
            			}
            		});
            		listImage.add(value);		               

            	}
            	else
            	{
            		// When the same name comes back, the bitmap is swapped in place and listImage
            		// stays unchanged.
            		if(value.equals(valueModified)) 
            		{
            			imageView = (ImageView) guiContainer.findViewWithTag(value);
                        imageView.setImageBitmap(currentImage); 
                        imageView.setBackgroundResource(R.drawable.blackborder);                                 
                        imageView.setLayoutParams(paintLayoutParams);
                     }
                     else
                     {
                    	 // When the name changed, the old view and list entry are removed and a
                    	 // new one is appended, so the edited drawing moves to the end of the
                    	 // order.
                    	 imageView = (ImageView) guiContainer.findViewWithTag(valueModified);                                 
                    	 guiContainer.removeView(imageView);
                         listImage.remove(valueModified);                                 
         
                         imageView = (ImageView) inflater.inflate(R.layout.photomultipleimage, guiContainer, false);                          
                         guiContainer.addView(imageView);
                         nbImage++;
                         imageView.setTag("iv"+String.valueOf(nbImage));
                         imageView.setImageBitmap(currentImage);                                        
                         imageView.setTag(value);
                         imageView.setBackgroundResource(R.drawable.blackborder);                        	
                         imageView.setLayoutParams(paintLayoutParams);

     	                 final ImageView imageTarget = imageView;
                         imageView.setOnClickListener(new OnClickListener() 
                         {
                         	@Override
                         	public void onClick(View v)
                         	{                  
			            	   removeImage(imageTarget);
                         	}
                         });
                         listImage.add(value);		 
                     }
            	} 
             }

             else
             {
                 // An empty value after an edit means the drawing no longer exists, so its view
                 // and entry go. After a code-1 request nothing was added, so there is nothing to
                 // remove.
                 if(requestCode != 1)
                 {
                	 imageView = (ImageView) guiContainer.findViewWithTag(valueModified);                                 
                	 guiContainer.removeView(imageView);
                     listImage.remove(valueModified);                            	
                 }      
                 // Plus aucune peinture : on ferme l'écran
            		if ( listImage.size() == 0)
            		{
            			finish();
            		}
              }
             	refreshBottomInfos();
             	

         }

         catch (Exception e)
         {
         }       

         // Cleared whatever the outcome, so a later code-1 result never sees a stale name.
         valueModified = "";
    }

    public void onBackPressed()
    {
    	// In preview mode no result is set before closing.
    	if(!formIsPreview)
    	{
	    	sendMyData();
	    	finish();
    	}
    	else finish();
    }
	
    public void refreshBottomInfos()
    {
    	// With 3 drawings the label reads "( 3 )"; with 0 or 1 it is hidden.
    	if(listImage.size()>1)
    	{
    		drawingTotalTextView.setVisibility(View.VISIBLE);
    		drawingTotalTextView.setText("( "+listImage.size()+" )");            	
    	}
    	else
    		drawingTotalTextView.setVisibility(View.GONE);
    }
    
    public void sendMyData()
    {
        Intent intent = new Intent();
        String valueForm = "";
        final Bundle bundle = new Bundle();

        bundle.putInt("position", position);

        // For example ["a","b","c"] joins to "a;b;c", and an empty list gives "".
        for( int i = 0; i != listImage.size(); i++)
            if( valueForm.length() == 0 )
                valueForm = listImage.get(i);
            else valueForm += ";"+ listImage.get(i);

        bundle.putString("value", valueForm);
        bundle.putSerializable("mediaToDelete", mediaToDelete);

        intent.putExtras(bundle);
        // The caller receives position back so it can tell which entry the value belongs to.
        setResult(1, intent);
    }
    
    private void removeImage(ImageView v) 
    {
		 LinearLayout guiContainer = (LinearLayout) findViewById(R.id.container);
		 final LayoutInflater inflater = LayoutInflater.from(this);
		 // A separate view serves as the dialog preview, and it is decoded at full size without
		 // scaling options.
		 ImageView imageView = (ImageView) inflater.inflate(R.layout.photomultipleimage, guiContainer, false);
		 final ImageView imageTarget = v;
		 final String imgName = (String) v.getTag();
		 File dir = this.getDir("medias", Context.MODE_PRIVATE);
		 final File mediaFile = new File(dir, imgName + ".jpg");
		 String photoPath = mediaFile.getAbsolutePath();

		 Bitmap currentImage  = BitmapFactory.decodeFile(photoPath);   
		 imageView.setImageBitmap(currentImage);

		 AlertDialog.Builder alert = new AlertDialog.Builder(PaintMultipleActivity.this);
		 alert.setTitle(R.string.paintmultiple_delete_title);
		 alert.setView(imageView);
		 alert.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() 
		 {
			 @Override
			 public void onClick(DialogInterface dialog, int whichButton) 
			 {
				 ((LinearLayout) imageTarget.getParent()).removeView(imageTarget);
				 // Removes the first entry equal to the name, since the String argument selects
				 // remove(Object).
				 listImage.remove(imgName);
				 // Le fichier existant est marqué pour suppression
				 if(mediaFile.exists())
					 mediaToDelete.add(imgName + ".jpg");
				 refreshBottomInfos();
			 }
		 });
		 alert.setNeutralButton(R.string.button_update2, new DialogInterface.OnClickListener() 
		 {
			 @Override
			 public void onClick(DialogInterface dialog, int whichButton)
			 {
				 Bundle bundle = new Bundle();

				 bundle.putString("caption", caption);
				 bundle.putString("value", imgName);
				 bundle.putInt("position", 0);
				 bundle.putString("formId", formId);

				 // Recorded before launching so onActivityResult knows which view and entry to
				 // replace or drop.
				 valueModified = imgName;

				 Intent callPaintEdit = new Intent(PaintMultipleActivity.this, PaintActivity.class);
				 callPaintEdit.putExtras(bundle);                                  

				 // Request code 2 sends the result into the edit branch of onActivityResult.
				 PaintMultipleActivity.this.startActivityForResult(callPaintEdit, 2);
			 }
		 });

		 // With a null listener, cancel only dismisses the dialog.
		 alert.setNegativeButton(R.string.button_cancel, null);
		 alert.show();  
    } 
	
	// Lance la peinture 
	private void launchPaintActivity() 
	{
		try
		{
	        Bundle bundle = new Bundle();
	        bundle.putString("caption", caption);
	        // An empty value asks the painter for a new drawing; "default" is passed only here,
	        // not when editing.
	        bundle.putString("value", "");
	        bundle.putInt("position", 0);
	        bundle.putString("formId", formId);     
	        bundle.putString("default", defaultValue);

	        Intent callPaint = new Intent(PaintMultipleActivity.this, PaintActivity.class);
	        callPaint.putExtras(bundle);                        
            // Request code 1 makes onActivityResult append the returned drawing.
            startActivityForResult(callPaint, 1);	        
		}	
		catch (Exception e) {e.printStackTrace();}
	}
}
