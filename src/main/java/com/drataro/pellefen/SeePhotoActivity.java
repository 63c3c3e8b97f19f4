/*
 * Shows one image from the app's private "medias" directory on a screen titled with the "caption"
 * extra; the file is named by the "filename" extra.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.File;

public class SeePhotoActivity extends android.app.Activity {

	@Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        String caption = extras.getString("caption");
        String fileName = extras.getString("filename");

        PelleFenLibrary.setContentViewBarColorsAndTitle(this,R.layout.see_photo, caption);

        File imgDirectory = this.getDir("medias", Context.MODE_PRIVATE);
        File pictureFile = new File(imgDirectory, fileName);

        // Get the dimensions of the View
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // These are read in onCreate, before the first layout pass, so the sizes passed to
        // shrinkBitmap are whatever the view reports at that point.
        int targetW = mainLayout.getWidth();
        int targetH = mainLayout.getHeight();

        try {

            // If loading fails, the exception is printed and the ImageView stays empty.
            Bitmap bitmap = DrataroLibrary.shrinkBitmap(pictureFile.getAbsolutePath(), targetW, targetH, 0);

            ImageView imageView = (ImageView) findViewById(R.id.photo);
            imageView.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
