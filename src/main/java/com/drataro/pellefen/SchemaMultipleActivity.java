/*
 * Keeps the list of drawings for one form field. It takes a ";"-separated list of media names and
 * shows each name as a thumbnail read from the app's private "medias" directory. It opens
 * SchemaActivity to add a drawing (request code 1) or edit one (request code 2). onActivityResult
 * uses that code and valueModified, which is set just before an edit, to append, refresh or remove
 * a thumbnail. listImage keeps the names in display order. sendMyData joins them back with ";" and
 * returns them together with mediaToDelete. When the incoming list is empty, the drawing screen
 * opens at once.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.SchemaModel;

import java.io.File;
import java.util.ArrayList;

public class SchemaMultipleActivity extends Activity {

    private String caption;
    private String value;
    private int position;
    private String formId;
    String pathImage;
    /**
     * Media names without the ".jpg" suffix, in the order their thumbnails were added; this is the
     * list that sendMyData returns.
     */
    private ArrayList<String> listImage = new ArrayList<String>();
    /**
     * File names with the ".jpg" suffix, collected from delete confirmations and from each
     * SchemaActivity result, and handed back to the caller; nothing is deleted here.
     */
    private ArrayList<String> mediaToDelete = new ArrayList<String>();
    private int nbImage = 0;
    /**
     * Name of the drawing last sent to SchemaActivity for editing. It is reset to "" after every
     * result, so a later add result is never matched against a stale edit.
     */
    private String valueModified = "";
    private String defaultValue;
    private boolean formIsPreview = false;
    /**
     * Applied to thumbnails that are refreshed or re-added after an edit: centered, with a 2-pixel
     * bottom margin.
     */
    private LinearLayout.LayoutParams paintLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Target thumbnail size handed to calcBitmapFactoryOptionsScale; onCreate replaces this
     * initial value with a dimension resource.
     */
    int REQUIRED_SIZE = 70;
    TextView drawingTotalTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources r = this.getResources();
        // getDimension returns pixels as a float; the cast drops the fraction.
        REQUIRED_SIZE =  (int)r.getDimension(R.dimen.photoMultipleSize);

        // The extras must be present, and "value" must be non-null, because value.length() is
        // called on it below.
        Bundle extras = this.getIntent().getExtras();
        caption = extras.getString("caption");
        position = extras.getInt("position");
        value = extras.getString("value");
        formId = extras.getString("formId");
        defaultValue = extras.getString("multiple_default");
        formIsPreview = extras.getBoolean("formIsPreview");
        Log.i("drataro_amah", "inOnCreate MultipleSchema FormId = " + formId);

        PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.paintmultiple, caption);

        final LinearLayout mainContainer = (LinearLayout) findViewById( R.id.container );
        final LayoutInflater inflater = LayoutInflater.from(this);

        Button btnOkWithDrawing = (Button) findViewById( R.id.button1 );
        Button btnDrawing = (Button) findViewById( R.id.drawingButton);
        drawingTotalTextView = (TextView) findViewById(R.id.drawingTotal);

        paintLayoutParams.gravity = Gravity.CENTER;
        paintLayoutParams.bottomMargin = 2;

        // Assumes the OK button's grandparent is a RelativeLayout, which is painted with the
        // form's background color.
        RelativeLayout paintLayoutArrayButton = (RelativeLayout) btnOkWithDrawing.getParent().getParent();
        paintLayoutArrayButton.setBackgroundColor(FormActivity.backgroundColor);

        // For example, "a;b" gives two thumbnails, read from medias/a.jpg and medias/b.jpg, and
        // listImage becomes [a, b].
        if(value.length()>0){
            String[] allPath = value.split(";");

            File imgDirectory = getDir("medias", Context.MODE_PRIVATE);

            for (int i=0; i<allPath.length; i++) {
                listImage.add(allPath[i]);

                String pathImage = new File(imgDirectory, allPath[i]+".jpg").getAbsolutePath();
                // The sampling options make the decoder downscale each file toward REQUIRED_SIZE
                // instead of loading it at full resolution.
                BitmapFactory.Options sampleSizeToUse = DrataroLibrary.calcBitmapFactoryOptionsScale(REQUIRED_SIZE, pathImage);
                final Bitmap mySignatureBitmap = BitmapFactory.decodeFile(pathImage, sampleSizeToUse);

                ImageView newImage = (ImageView) inflater.inflate(R.layout.photomultipleimage, mainContainer, false);
                newImage.setImageBitmap(mySignatureBitmap);
                // The tag holds the bare media name; findViewWithTag and removeImage use it to
                // find this view and its file.
                newImage.setTag(allPath[i]);
                newImage.setBackgroundResource(R.drawable.blackborder);
                
                newImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // In preview mode a tap opens the full-size viewer instead of the
                        // delete/edit dialog.
                        if (formIsPreview == false) {
                            removeImage(v);
                        } else {
                            PelleFenLibrary.startSeePhotoActivity(caption, (String) v.getTag() + ".jpg", SchemaMultipleActivity.this);
                        }
                    }
                });

                mainContainer.addView(newImage);

            }

            refreshBottomInfos();

        } else {
            // With no existing drawings, the counter is hidden and the drawing screen opens
            // straight away for the first one.
            drawingTotalTextView.setVisibility(View.GONE);
            launchSchemaActivity();
        }

        btnDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchSchemaActivity();
            }
        });


        btnOkWithDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMyData();

                finish();
            }
        });

        // INVISIBLE hides both buttons in preview while keeping their layout space.
        if (formIsPreview == true) {
            btnOkWithDrawing.setVisibility(View.INVISIBLE);
            btnDrawing.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        final LinearLayout mainContainer = (LinearLayout) findViewById(R.id.container);
        final LayoutInflater inflater = LayoutInflater.from(this);

        // Any exception, for example when data is null because SchemaActivity returned without an
        // intent, is swallowed. The list is then left unchanged, but valueModified is still reset
        // below.
        try {
            value = data.getStringExtra("value");
            mediaToDelete.addAll((ArrayList<String>) data.getSerializableExtra("mediaToDelete"));

            // A non-empty value is the name of a drawing that SchemaActivity saved.
            if(value.length()>0) {

                final ImageView newImage;
                File imgDirectory = getDir("medias", Context.MODE_PRIVATE);
                String pathImage = new File(imgDirectory, value+".jpg").getAbsolutePath();

                BitmapFactory.Options sampleSizeToUse = DrataroLibrary.calcBitmapFactoryOptionsScale(REQUIRED_SIZE, pathImage);
                final Bitmap mySignatureBitmap = BitmapFactory.decodeFile(pathImage, sampleSizeToUse);


                // Request code 1 comes from launchSchemaActivity: the new drawing is appended as a
                // thumbnail and added to listImage.
                if (requestCode == 1) {

                    // add Image
                    newImage = (ImageView) inflater.inflate(R.layout.photomultipleimage, mainContainer, false);
                    mainContainer.addView(newImage);
                    nbImage++;
                    newImage.setTag("iv"+String.valueOf(nbImage));
                    newImage.setImageBitmap(mySignatureBitmap);
                    newImage.setTag(value);
                    newImage.setBackgroundResource(R.drawable.blackborder);
                    newImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            removeImage(v);
                        }
                    });

                    listImage.add(value);
                } else {
                    // If the edited drawing keeps its name, only the existing view's bitmap is
                    // refreshed. If the name changed, the old view and name are removed and the
                    // new one goes to the end.
                    if (value.equals(valueModified)) {
                        // image non modifiée ( juste visualisée ), on la remplace.
                        newImage = (ImageView) mainContainer.findViewWithTag(value);
                        newImage.setImageBitmap(mySignatureBitmap);
                        newImage.setBackgroundResource(R.drawable.blackborder);
                        newImage.setLayoutParams(paintLayoutParams);
                    } else {
                        // remove image and add image new image
                        final ImageView imageToRemove = (ImageView) mainContainer.findViewWithTag(valueModified);
                        mainContainer.removeView(imageToRemove);
                        listImage.remove(valueModified);

                        // add Image
                        newImage = (ImageView) inflater.inflate(R.layout.photomultipleimage, mainContainer, false);
                        mainContainer.addView(newImage);
                        nbImage++;
                        newImage.setTag("iv"+String.valueOf(nbImage));
                        newImage.setImageBitmap(mySignatureBitmap);
                        newImage.setTag(value);
                        newImage.setBackgroundResource(R.drawable.blackborder);
                        newImage.setLayoutParams(paintLayoutParams);

                        newImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                removeImage(v);
                            }
                        });

                        listImage.add(value);
                    }
                }

            } else {

                // An empty value after an edit (request code 2) means the drawing was removed in
                // SchemaActivity, so its thumbnail and name are dropped.
                if (requestCode != 1) {
                    // On a supprimé une image.
                    final ImageView imageToRemove = (ImageView) mainContainer.findViewWithTag(valueModified);
                    mainContainer.removeView(imageToRemove);
                    listImage.remove(valueModified);
                }

                // remove image ou annulation Croquis, si value vide.
                if (listImage.size() == 0) {
                    // Outside preview, the now-empty list is returned before closing.
                    if (formIsPreview == false) {
                        sendMyData();
                    }
                    finish();
                }
            }

            refreshBottomInfos();

        } catch (Exception e) {

        }

        // Done after the try block, so the reset also happens when the result could not be read.
        valueModified = "";
    }

    @Override
    public void onBackPressed () {

        // Back also returns the current list as the result, except in preview mode.
        if (formIsPreview == false) {
            sendMyData();
        }

        finish();
    }

    public void refreshBottomInfos() {

        // With 3 drawings the counter reads "( 3 )"; with one or none it is hidden.
        if (listImage.size() > 1) {
            drawingTotalTextView.setVisibility(View.VISIBLE);
            drawingTotalTextView.setText("( " + listImage.size() + " )");
        } else {
            drawingTotalTextView.setVisibility(View.GONE);
        }
    }

    public void sendMyData () {

        Intent resultIntent = new Intent();
        String allValues = "";

        // The field position from the starting intent is sent back unchanged.
        resultIntent.putExtra("position", position);

        // Joins the names with ";"; for example [a, b] gives "a;b", and an empty list gives "".
        for (int i=0; i < listImage.size(); i++) {
            if (allValues.length() == 0) {
                allValues = listImage.get(i);
            } else {
                allValues += ";"+ listImage.get(i);
            }
        }

        resultIntent.putExtra("value", allValues);
        resultIntent.putExtra("mediaToDelete", mediaToDelete);

        // Uses result code 1 rather than Activity.RESULT_OK.
        setResult(1, resultIntent);
    }

    /**
     * Shows a dialog with a preview of the tapped drawing and three choices: delete it, edit it in
     * SchemaActivity, or cancel.
     */
    private void removeImage(View v) {

        final View imageSignature = v;
        final LinearLayout parentView = (LinearLayout) findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.photomultipleimage, parentView, false);
        final String imgName = (String) imageSignature.getTag();

        File imgDirectory = getDir("medias", Context.MODE_PRIVATE);
        final File mediaFile = new File(imgDirectory, imgName+".jpg");
        // Decoded with no sampling options, so the preview is at the file's full size.
        Bitmap myBitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
        imageView.setImageBitmap(myBitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.paintmultiple_delete_title);
        builder.setView(imageView);
        builder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Removes the tapped view from its parent and drops its name. The file name is
                // queued in mediaToDelete only if the file exists.
                LinearLayout layoutWithImage = (LinearLayout) imageSignature.getParent();
                layoutWithImage.removeView(imageSignature);
                listImage.remove(imgName);

                if (mediaFile.exists()) {
                    mediaToDelete.add(imgName+".jpg");
                }

                refreshBottomInfos();
            }
        });
        builder.setNeutralButton(R.string.button_update2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Génération du bundle.
                Bundle extras = new Bundle();
                extras.putString("caption", caption);
                extras.putString("value", imgName);
                extras.putInt("position", 0);
                extras.putString("formId", formId);

                // Recorded before the launch, so that onActivityResult can tell which thumbnail
                // this edit replaces.
                valueModified = imgName;

                // The JSON data file name is passed only when SchemaModel.parseDataJsonFromFile
                // returns data for this name.
                if (valueModified != null && !valueModified.equals("") && SchemaModel.parseDataJsonFromFile(SchemaMultipleActivity.this, valueModified) != null) {
                    extras.putString("drataroSchemaDataJsonFileNameWithoutExtension", valueModified);
                }

                Intent intent = new Intent(SchemaMultipleActivity.this, SchemaActivity.class);
                intent.putExtras(extras);
                // Request code 2 marks this as an edit of an existing drawing.
                startActivityForResult(intent, 2);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    /**
     * Opens SchemaActivity for a new drawing: empty value, the field's default, and request code
     * 1. Any exception raised while starting it is only printed.
     */
    private void launchSchemaActivity() {

        try {

            Bundle extras = new Bundle();
            extras.putString("caption", caption);
            extras.putString("value", "");
            extras.putInt("position", 0);
            extras.putString("formId", formId);
            extras.putString("default", defaultValue);
            Log.i("drataro_amah", "MultipleSchema FormId = " + formId);

            Intent intent = new Intent(SchemaMultipleActivity.this, SchemaActivity.class);
            intent.putExtras(extras);
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
