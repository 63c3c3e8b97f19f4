/*
 * Holds a schema's input and output JSON, its input and output images as Base64 strings, its
 * dimensions and a position, and saves them to the app's shared preferences. A caller fills an
 * instance through init, initWithDimensions or the setters, then calls putOnEditor to store it.
 * The static parseDataJsonFromFile is separate: it loads a schema's JSON text by id from
 * app-private storage.
 */
package com.pellefen.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class SchemaModel {

    public int position;
    private String dataInputJson;
    private String dataOutputJson;
    private String imageInputBase64;
    private String imageOutputBase64;
    private int width;
    private int height;
    private static final String LOG_TAG = "SchemaModel";

    public SchemaModel(){

    }

    public SchemaModel(int position){
        this.position = position;
    }

    /**
     * A non-empty schemaJson is kept as is and leaves width and height untouched, so they stay 0
     * on a new instance; null or empty input falls back to a 200 by 200 default.
     */
    public void init(String schemaJson){

        if (schemaJson != null && !schemaJson.isEmpty()) {

            this.dataInputJson = schemaJson;
        } else {

            width = 200;
            height = 200;
            // For the default this builds the text {width:200,height:200}, whose keys are
            // unquoted.
            dataInputJson = "{width:" + width + ",height:" + height + "}";
        }

    }


    /**
     * Unlike init, this always overwrites the input JSON, replacing any schema text set earlier.
     */
    public void initWithDimensions(int width, int height ){

        this.width = width;
        this.height = height;
        dataInputJson = "{width:" + width + ",height:" + height + "}";

    }


    /**
     * Returns the file's full text, or an empty string when the file is absent or cannot be opened
     * or read, so callers cannot tell a missing file from an empty one.
     */
    public static String parseDataJsonFromFile(Context context, String schemaId) {
        // Récupération du fichier

        File directory = context.getDir("medias", Context.MODE_PRIVATE);
        // The file sits in the app-private "medias" directory and is named after the schema id
        // plus ".json"; for example, id "abc" gives abc.json.
        File schemaFile = new File(directory, schemaId + ".json");
        String dataJson = "";
        String result = null;

        if (schemaFile.exists()) {
            try {

                FileInputStream fis = new FileInputStream(schemaFile);

                try {
                    FileChannel fc = fis.getChannel();
                    // Maps the whole file read-only, from offset zero to its current size, and
                    // decodes it with the platform default charset.
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    result = Charset.defaultCharset().decode(bb).toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closing in finally releases the stream whether or not mapping or
                        // decoding failed.
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (result != null) {
                dataJson = result;
            }
        }
        return dataJson;
    }





    /**
     * Writes every field under a "schema"-prefixed key and commits synchronously; a null string
     * removes its key, and the result of commit is ignored.
     */
    public void putOnEditor(Context context){
        SharedPreferences prefs = DrataroLibrary.getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();


        editor.putString("schemaDataInputJson", dataInputJson);
        editor.putString("schemaDataOutputJson", dataOutputJson);
        editor.putString("schemaImageInputBase64", imageInputBase64);
        // The image output key is spelled exactly "schemaIimageOutputBase64", so anything reading
        // it must use the same spelling.
        editor.putString("schemaIimageOutputBase64", imageOutputBase64);
        editor.putInt("schemaWidth", width);
        editor.putInt("schemaHeight", height);
        editor.putInt("schemaPosition", position);

        editor.commit();

        Log.w(LOG_TAG, "SchemaModel put On Editor : done ! ");

    }


    /******************************************************
     * Getters & Setters
     *
     *****************************************************/

    public String getDataInputJson() {
        return dataInputJson;
    }

    public void setDataInputJson(String dataInputJson) {
        this.dataInputJson = dataInputJson;
    }

    public String getDataOutputJson() {
        return dataOutputJson;
    }

    public void setDataOutputJson(String dataOutputJson) {
        this.dataOutputJson = dataOutputJson;
    }

    public String getImageInputBase64() {
        return imageInputBase64;
    }

    public void setImageInputBase64(String imageInputBase64) {
        this.imageInputBase64 = imageInputBase64;
    }

    public String getImageOutputBase64() {
        return imageOutputBase64;
    }

    public void setImageOutputBase64(String imageOutputBase64) {
        this.imageOutputBase64 = imageOutputBase64;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
