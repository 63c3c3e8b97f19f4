/*
 * Bridge object that the WebView exposes to page script. It holds the SchemaModel shared with
 * SchemaActivity, stores the editor's save output on it, and forwards save and init requests back
 * to the activity.
 */
package com.drataro.pellefen;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pellefen.models.SchemaModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemaAppInterface {
	Context mContext;
	SchemaModel schemaItem;
	
	
	public SchemaModel getSchemaItem() {
		return schemaItem;
	}

	public void setSchemaItem(SchemaModel schemaItem) {
		this.schemaItem = schemaItem;
	}

	/** Instantiate the interface and set the context */
	SchemaAppInterface(Context c) {
		mContext = c;
	}

	SchemaAppInterface(Context c,SchemaModel schemaItem2) {
		mContext = c;
		schemaItem=schemaItem2;
	}

	/** Show a toast from the web page */
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Expects {"data": "<output JSON>", "edited": bool}. A missing key throws JSONException, which
	 * is logged, and nothing else happens.
	 */
	@JavascriptInterface
    public void save(String data) {
           
		try {
			JSONObject res = new JSONObject(data);
			String dataOuput = res.getString("data");

			boolean edited = res.getBoolean("edited");
			
			schemaItem.setDataOutputJson(dataOuput);
			
			
			// Throws ClassCastException if the interface was built with a Context other than
			// SchemaActivity.
			final SchemaActivity schemaActivity=(SchemaActivity)mContext;
			if(schemaActivity!=null)
			{
				Log.i("debug_shema", " schemaActivity not null  ");
				schemaActivity.okDoneHandler(edited);
				
			}
			
			else{
				
				Log.i("debug_shema", " schemaActivity  null  ");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
           
    }
	
	
    public void Erase() {
    }
	

	/**
	 * Lets the page ask for the input JSON once it is ready.
	 */
	@JavascriptInterface
    public void init() {
           
    	final SchemaActivity schemaActivity=(SchemaActivity)mContext;
		if(schemaActivity!=null)
		{
			schemaActivity.init();
		}
    	
		
    }
	
	
	
    public void reset() {
    }
	
}
