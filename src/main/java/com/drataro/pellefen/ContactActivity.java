/*
 * Shows an editable contact form built from two extras: the field keys in "data" and their values,
 * joined by ';' in the same order, in "value". Fields are filled by hand, from a device contact
 * picked through the contacts provider (onActivityResult), or from a vCard text file left by a
 * scanning app, read in onResume and parsed by setEditText. Each field's input view gets its array
 * index as view id, and every later step finds a field by that id. The birthdate is kept in
 * birthdateString as dd/MM/yyyy rather than read back from its view. sendMyData joins the fields
 * again and returns them, with the caller's position, as result code 1.
 */
package com.drataro.pellefen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class ContactActivity  extends Activity {
	/**
	 * Index supplied by the caller and put back unchanged in the result, so the caller can tell
	 * which item the returned value belongs to.
	 */
	private int position;
	
	private SharedPreferences sp;
	
	/**
	 * Request code for the scanning app; onActivityResult ignores results whose request code is 1,
	 * and the contact picker uses 0.
	 */
	private final int APP_BUSINESS_CARD = 1;
	/**
	 * useSanBC is set only by the scan button and gates the vCard read in onResume; formIsPreview
	 * disables every field and hides all four buttons.
	 */
	private boolean useSanBC = false, formIsPreview=false;
	
	/**
	 * value holds the incoming ';'-joined field values, the nth part matching the nth key of
	 * mData.
	 */
	private String value, caption;
	/**
	 * Field keys such as "lastname", "tel1" or "birthdate"; index i is both the position of the
	 * value in value and the view id of that field's input.
	 */
	private String[] mData;
	
	private String customerId;
	
	/**
	 * Parsed card values keyed by the same names as mData, so setEditText can match them against
	 * the keys directly.
	 */
	private HashMap<String, String> vCardElements = new HashMap<String, String>();
	
	/**
	 * Storage format of birthdateString, e.g. 5 March 1990 is kept as "05/03/1990";
	 * DateFormatDisplay is the device-locale format shown on screen.
	 */
	private SimpleDateFormat DateFormatValue = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat DateFormatDisplay = (SimpleDateFormat)SimpleDateFormat.getDateInstance();
	
	/**
	 * Birthdate in DateFormatValue form, or "" when none; sendMyData sends this, not the view
	 * text. birthdatePosition is the view id of the birthdate field.
	 */
	private String birthdateString;
	private int birthdatePosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller must supply "caption", "position", "value", "data" and "formIsPreview"; a
		// missing "value" or "data" makes the split or the loop below fail.
		Bundle extras = getIntent().getExtras();
		
		birthdateString = "";
		caption  = extras.getString("caption");		
		position = extras.getInt("position");
		value = extras.getString("value");
		mData    = extras.getStringArray("data");
		formIsPreview = extras.getBoolean("formIsPreview");
		
		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.contact, caption);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.content);
		LayoutInflater factory = LayoutInflater.from(this);
		
		Button bEnvoyer = (Button) findViewById(R.id.button1);
		final Button bImportContact = (Button) findViewById(R.id.importContact);
		Button bErase		= (Button) findViewById(R.id.erase);
		
		Button bScanContact = (Button) findViewById(R.id.scanContact);
		
		View parent = ((RelativeLayout) bEnvoyer.getParent().getParent());
		parent.setBackgroundColor(FormActivity.backgroundColor);
		
		//Déclaration du fichier de sauvegarde
		File folder = getDir("business_cards", MODE_PRIVATE);
		// A card file left from an earlier scan is removed so onResume cannot load stale data into
		// this new form.
		File oFile = new File(folder, "vcard.txt");
		if (oFile.exists())
			oFile.delete();
		
		sp = DrataroLibrary.getSharedPreferences(this);
		// A missing customerId reads as 0, giving "0".
		customerId = String.valueOf( sp.getLong("customerId", 0));

		// For this customer id only the scan button is shown; send, import and erase are hidden.
		if (customerId.equals("425")) {
			bEnvoyer.setVisibility(View.INVISIBLE);
			bImportContact.setVisibility(View.INVISIBLE);
			bErase.setVisibility(View.INVISIBLE);
			bScanContact.setVisibility(View.VISIBLE);
		}		
		
		// split drops trailing empty parts, so value needs a non-empty part for every key or
		// result[i] runs past the end; sendMyData writes a space for each empty field, which keeps
		// every part non-empty.
		final String[] result = value.split(";"); 
		 
		for (int i = 0; i < mData.length; i++) {
			LinearLayout inflatedLayout;
			EditText textViewResult = null;
			String date = "";
			if (mData[i].equals("birthdate")) {
				// The stored birthdate is parsed and shown in the locale format; an empty one
				// leaves the field blank.
				birthdateString = result[i].trim();
				inflatedLayout = (LinearLayout) factory.inflate(R.layout.birthdatecontact, ll, false);
	
				TextView textBirthdate = (TextView)inflatedLayout.findViewById(R.id.editText1);
				if (birthdateString.length() > 0) {
					GregorianCalendar birthdate = DrataroLibrary.stringToGregorianCalendarDD(birthdateString);
					date = DateFormatDisplay.format(birthdate.getTime());
				}
				
				// Giving the view id i is what lets the erase, import, scan and send code find
				// this field later with findViewById(i).
				textBirthdate.setId(i);
				textBirthdate.setText(date);
				
				textBirthdate.setEnabled(!formIsPreview);
				textBirthdate.setTextColor(FormActivity.textColor);
				
				// The birthdate row holds no editable text; a click on the row opens the date
				// dialogs through birthdateClickListener.
				inflatedLayout.setEnabled(!formIsPreview);
			}
			else {
				inflatedLayout = (LinearLayout) factory.inflate(R.layout.contentcontact, ll, false);
				textViewResult = (EditText)inflatedLayout.findViewById(R.id.editText1);
				textViewResult.setId(i);
				textViewResult.setText(result[i].trim());
				
				textViewResult.setEnabled(!formIsPreview);
			}
			
			inflatedLayout.setBackgroundColor(FormActivity.backgroundColor);

			final TextView label=(TextView)inflatedLayout.findViewById(R.id.textView1);
			label.setTextColor(FormActivity.textColor);
			
			if (mData[i].equals("birthdate")) {
				label.setText(R.string.birthdate);
				// If several keys are "birthdate", the last one wins, since the listeners find the
				// view through this single index.
				birthdatePosition = i;
				inflatedLayout.setOnClickListener(birthdateClickListener);
			} else if (mData[i].equals("address") || mData[i].equals("notes")) {
				textViewResult.setLines(4);
				
				if 		  (mData[i].equals("address"))
					label.setText(R.string.address);
				else if (mData[i].equals("notes"))
					label.setText(R.string.notes);
				
				textViewResult.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			
			else if (mData[i].equals("tel1") || mData[i].equals("tel2") || mData[i].equals("fax") ) { 
				if 		  (mData[i].equals("tel1"))
					label.setText(getString(R.string.phone)+" 1");
				else if (mData[i].equals("tel2"))
					label.setText(getString(R.string.phone)+" 2");
				else  label.setText(getString(R.string.fax));
				
				textViewResult.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			else if (mData[i].equals("email")) {
				label.setText(R.string.email);
				textViewResult.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | 
						InputType.TYPE_CLASS_TEXT);
			}
			else if (mData[i].equals("website")) {
				label.setText(R.string.website);
				textViewResult.setInputType(InputType.TYPE_CLASS_TEXT | 
						InputType.TYPE_TEXT_VARIATION_URI);
			}
			else{
				// Any key not named below keeps plain text input and the layout's default label.
				textViewResult.setInputType(InputType.TYPE_CLASS_TEXT);
				
				if 		  (mData[i].equals("lastname"))
					label.setText(R.string.lastname);
				else if (mData[i].equals("firstname"))
					label.setText(R.string.firstname);
				else if (mData[i].equals("zip"))
					label.setText(R.string.zip);
				else if (mData[i].equals("city"))
					label.setText(R.string.city);
				else if (mData[i].equals("country"))
					label.setText(R.string.country);
				else if (mData[i].equals("company"))
					label.setText(R.string.company);
				else if (mData[i].equals("job_title"))
					label.setText(R.string.job_title);
			}
			
			
			ll.addView(inflatedLayout);
		}
		

		
		//Actions
		//bImportContact
		bImportContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From Android 6.0, READ_CONTACTS must be granted at run time; when it is missing,
				// it is requested with code 1 and this click does not open the picker.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					String[] permissions = {Manifest.permission.READ_CONTACTS};
					
					if (!PelleFenLibrary.hasPermissions(getApplicationContext(), permissions)) {
						ActivityCompat.requestPermissions(ContactActivity.this, permissions, 1);
						return;
					}
				}
				
				// The picked contact returns to onActivityResult with request code 0.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// Sinon on lance le sélecteur de contact
				startActivityForResult(intent,0);
			}
					
		});
		
		bErase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Erasing the birthdate also clears birthdateString, because that string, not the
				// view, is what gets sent.
				for (int i=0; i<mData.length; i++){
					if (mData[i].equals("birthdate")) {
						birthdateString = "";
						TextView textBirthdate = (TextView)ll.findViewById(i);
						textBirthdate.setText("");
					}
					else {
						EditText textResult = (EditText) ll.findViewById(i);
						textResult.setText("");
					}
				}
				
			}
		});
		
		bEnvoyer .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The card file is removed before returning so no later screen reads it;
				// sendMyData sets the result before finish closes the screen.
				File folder = getDir("business_cards", MODE_PRIVATE);
				File oFile = new File(folder, "vcard.txt");
				if (oFile.exists())
					oFile.delete();
				
				sendMyData();
				finish();
			}
		});
		
		
		bScanContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				
				PackageManager pm = getPackageManager();
				// getLaunchIntentForPackage returns null when that package is not installed, so
				// addCategory throws, and the catch below shows a toast instead.
				i = pm.getLaunchIntentForPackage("com.scanbizcards.key");
				
				// Set before launching so that onResume, which runs when the scanning app returns,
				// knows to look for the card file.
				useSanBC = true;
				
				try {
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivityForResult(i, APP_BUSINESS_CARD);
				} catch (Exception e) {
					Toast.makeText(ContactActivity.this,R.string.no_scanbizcards_Android, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		
		
		// Preview hides all four buttons, overriding the customer-specific visibility chosen
		// earlier.
		if (formIsPreview) {
			bImportContact.setVisibility(View.INVISIBLE);		
			bErase.setVisibility(View.INVISIBLE);
			bEnvoyer.setVisibility(View.INVISIBLE);	
			bScanContact.setVisibility(View.INVISIBLE);	
		}
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Ouvrir le fichier vcard
		File folder = getDir("business_cards", MODE_PRIVATE);
		File file = new File(folder, "vcard.txt");
		
		// The file is parsed only after a scan was started, and it is deleted after use so it
		// fills the form at most once.
		if (useSanBC && file.exists()) {
			String result = getcontentFile(file);
			setEditText(result);
			file.delete();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {

		// Si le contact a été choisi et validé
		if (requestCode!=1 && resultCode == RESULT_OK) {

			// The picker returns a contact URI whose last path segment is the contact id used in
			// every query below.
			Uri e = resultIntent.getData();

			//Identifiant pour retrouver le contact
			String id = e.getLastPathSegment();
			
			// Remplissage auto des champs disponibles
			
			EditText textViewResult=null;
			Cursor cursor = null;

			LinearLayout ll = (LinearLayout)findViewById(R.id.content);
			
			boolean tel1Demande = false;
			
			String phoneNumber;
			
			// Each key runs its own provider query and takes its column from the first matching
			// row only; a contact with no such row clears the field.
			for (int i = 0; i<mData.length; i+=1){
				
				if (!mData[i].equals("birthdate")) {
					// Every key but birthdate uses an EditText; the birthdate view is a plain
					// TextView and is fetched in its own branch.
					textViewResult=(EditText) ll.findViewById(i);
				}
				
				// La valeur de la ligne doit être récupérée
				if (mData[i].equals("lastname")) {

					// The contact's structured-name row gives the family name here and the given
					// name in the next branch.
					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);

					if (cursor.moveToFirst())  textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME)));
					else textViewResult.setText("");
					
				}
				else if (mData[i].equals("firstname")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);

					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("tel1") || mData[i].equals("tel2")) {

					// Phone numbers are counted over home, mobile, work mobile and work types.
					// tel1 takes the first. tel2 takes the second only when a tel1 key came
					// earlier, otherwise the first, e.g. keys {"tel2"} alone give tel2 the first
					// number.
					if (mData[i].equals("tel1") || !tel1Demande)
						phoneNumber = getPhoneOrFaxNumber(new Integer[]{Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK_MOBILE, Phone.TYPE_WORK}, 1, id);
					else
						phoneNumber = getPhoneOrFaxNumber(new Integer[]{Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK_MOBILE, Phone.TYPE_WORK}, 2, id);
						
					if (mData[i].equals("tel1")) tel1Demande = true;
					
					textViewResult.setText(phoneNumber);
				}
				
				else if (mData[i].equals("fax") ) {
					// The fax field takes the first work or home fax number.
					phoneNumber = getPhoneOrFaxNumber(new Integer[]{Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME}, 1, id);		
					textViewResult.setText(phoneNumber);
				}

				else if (mData[i].equals("email")) {

					cursor = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null, CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null);
					
					if (cursor.moveToFirst())
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.DATA)));
					else textViewResult.setText("");

				}
				else if (mData[i].equals("address")) {

					// Address, zip, city and country each query the same postal row again and read
					// a different column; the address field gets only the street.
					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);

					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.STREET)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("zip")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("city")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.CITY)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("country")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("company")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.COMPANY)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("job_title")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.TITLE)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("website")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Website.URL)));
					}
					else textViewResult.setText("");
				}				
				else if (mData[i].equals("notes")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					if (cursor.moveToFirst()) {
						textViewResult=(EditText) ll.findViewById(i);
						textViewResult.setText(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Note.NOTE)));
					}
					else textViewResult.setText("");
				}
				else if (mData[i].equals("birthdate")) {

					cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, 
							ContactsContract.Data.CONTACT_ID + "=? AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
					
					int column_index;
					int birthdayType;
					String date="";
					boolean found = false;
					
					// Event rows are scanned until one of birthday type is found; other event
					// types are skipped.
					while (cursor.moveToNext() && !found) {
						column_index = cursor.getColumnIndex(Event.START_DATE);

						//On cherche LA DATE d'anniversaire
						String dateStr = null;
						birthdayType = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
						if (birthdayType == Event.TYPE_BIRTHDAY) {
							found = true;
							dateStr = cursor.getString(column_index);
							date = dateStr;
						}
					}
					
					TextView textBirthdate = (TextView)ll.findViewById(i);
					
					if (date.length() > 0) {
						// START_DATE is parsed by the year-first helper, then rewritten as
						// dd/MM/yyyy for birthdateString and in the locale format for display.
						GregorianCalendar birthdate = DrataroLibrary.stringToGregorianCalendarYYYY(date);    
						birthdateString = DateFormatValue.format(birthdate.getTime());
						date = DateFormatDisplay.format(birthdate.getTime());
					}
					else {
						birthdateString = "";
						date = "";
					}
					
					textBirthdate.setText(date);
				}
				// The cursor is nulled after closing so that a key whose branch runs no query does
				// not close it again.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Outside preview, Back returns the values just as Send does; in preview the screen closes
		// without setting a result here.
		if (!formIsPreview) {
			sendMyData();
			File folder = getDir("business_cards", MODE_PRIVATE);
			File oFile = new File(folder, "vcard.txt");
			if (oFile.exists())
				oFile.delete();
		}
		finish();
	}
	
	/**
	 * Joins each field's trimmed text with ';', e.g. keys {"lastname","tel1","birthdate"} holding
	 * "Smith", empty and no date give "Smith; ; ". An empty field becomes a space and a ';' inside
	 * a value becomes a space, so the caller can split the string back into exactly one part per
	 * key.
	 */
	public void sendMyData() {

		Intent intent = new Intent();
		LinearLayout ll = (LinearLayout)findViewById(R.id.content);
		
		intent.putExtra("position", position);

		String result = "";
		String dataValue;
		
		for (int i=0; i<mData.length; i++){
			if (mData[i].equals("birthdate")) {
				dataValue = birthdateString;
			}
			else {
				EditText textResult = (EditText) ll.findViewById(i);
				dataValue = textResult.getText().toString().trim();
			}
			if (dataValue.length()==0)
				dataValue = " ";
			dataValue = dataValue.replace(";", " ");
			if (result.length() == 0) {
				result = dataValue;
			}
			else {
				result += ";" + dataValue;
			}

		}
		
		intent.putExtra("value", result);
		// The caller receives result code 1, not RESULT_OK, with the position and value extras.
		setResult(1, intent);
		
	}
	
	//Récuperer le contact dans le fichier vcard
	private String getcontentFile(File file){

			// Collects lines, each followed by '\n', up to the first line that starts with
			// "PHOTO"; a read error is swallowed and whatever was read so far, possibly "", is
			// returned.
			String path = "";
			InputStreamReader inputStreamReader;
	        FileInputStream fileInputStream;
	        BufferedReader reader = null;
			
			try {
				fileInputStream = new FileInputStream(file);
				inputStreamReader = new InputStreamReader(fileInputStream);
		        reader = new BufferedReader(inputStreamReader, 8192);
								
				String line = reader.readLine();
				
				// cette boucle rajoute le contenu de la vcard tant que ce n'est pas la partie photo
				while (line != null && !line.startsWith("PHOTO")){
					path += line + "\n";
					line = reader.readLine();
				}
				
			} catch (Exception e) {
			} finally {
				try {
					if (reader != null) reader.close();
				} catch (IOException e1) { }
			}
			
			return path;
	}


	/**
	 * Parses vCard 2.1 text into vCardElements, then copies the parsed values into the matching
	 * fields. If the text does not start with the exact header, nothing is parsed, so the nine
	 * keys stay "" and those fields are cleared. Text shorter than the header throws in substring,
	 * which the catch handles.
	 */
	private void setEditText(String result){
				
			LinearLayout ll = (LinearLayout)findViewById(R.id.content);
			EditText textViewResult;
			String valuePart;		
		
			// Reset before each parse so that a value from an earlier card never carries over; a
			// property missing from this card ends as "".
			vCardElements.put("lastname", "");
			vCardElements.put("firstname", "");
			vCardElements.put("tel1", "");
			vCardElements.put("tel2", "");
			vCardElements.put("email", "");
			vCardElements.put("address", "");
			vCardElements.put("zip", "");
			vCardElements.put("city", "");
			vCardElements.put("country", "");
				
				try {					
					String vcardNormale = "BEGIN:VCARD\nVERSION:2.1\n";		 // On vérifie que l'on a bien une vCard
							
					if (result.substring(0, vcardNormale.length()).equals(vcardNormale)) {
						
						// Il faut :
						//N:lastname;firstname
						//FN:nom prénom
						//TEL;CELL;PREF:number
						//TEL;FAX:number
						//ADR:;;adress;city;region;zipCode;country
						//EMAIL:email
						
						String line;
						
						result = result.substring(vcardNormale.length());
						while (result.length() > 0) {
							// Each pass cuts off one line at '\n'; getcontentFile ends every line
							// with one, so the loop consumes the whole text. A missing '\n' gives
							// index -1 and substring throws, which stops the parse.
							line = result.substring(0, result.indexOf("\n")); 
							
							// Only a line starting with "N:" or "N;" takes this branch; an "FN"
							// line starts with 'F' and falls through
							// to the next test. Given "N:Smith;John;;;", lastname becomes "Smith"
							// and firstname becomes "John;;;", since only the first ';' is split
							// off.
							if (line.startsWith("N:") || line.startsWith("N;")) {
								// format : N:lastname;firstname;;;
								valuePart = line.substring(line.indexOf(":")+1, line.length());
								// A name part with no ';' gives index -1 and throws, ending the
								// parse with the values collected so far.
								vCardElements.put("lastname", valuePart.substring(0, valuePart.indexOf(";")));
								valuePart = valuePart.substring(valuePart.indexOf(";")+1, valuePart.length());
								vCardElements.put("firstname", valuePart);
							}
							else if (line.startsWith("FN")) {
								// format : FN:firstname lastname
								valuePart = line.substring(line.indexOf(":")+1, line.length());
								// "FN:John Smith" gives firstname "John" and lastname "Smith";
								// with no space, lastname is the whole value and firstname is "".
								// An FN line after N overwrites both names.
								vCardElements.put("lastname", valuePart.substring(valuePart.indexOf(" ")+1, valuePart.length()));
								vCardElements.put("firstname", valuePart.indexOf(" ") < 0 ? "" : valuePart.substring(0, valuePart.indexOf(" ")));
							}
							
							// Téléphone
							else if (line.startsWith("TEL")) {
								// format : TEL;CELL;PREF:number
								if(!line.toLowerCase().contains("fax")){									
									// Only the first two non-fax TEL lines are kept, in file
									// order: the first fills tel1 and the second fills tel2. The
									// fax test ignores case.
									if (vCardElements.get("tel1").equals(""))
										vCardElements.put("tel1", line.substring(line.indexOf(":")+1, line.length()));
									else if (vCardElements.get("tel2").equals(""))
										vCardElements.put("tel2", line.substring(line.indexOf(":")+1, line.length()));	
								}
							}
							
							// Email
							else if (line.startsWith("EMAIL")) {
								// format : EMAIL:email
								vCardElements.put("email", line.substring(line.indexOf(":")+1, line.length()));
							}
							
							// Adresse
							else if (line.startsWith("ADR")) {
								// format : ADR:;;adress;city;region;zipCode;country
								valuePart = line.substring(line.indexOf(":;;")+3, line.length());
								// With "ADR;WORK:;;1 Main St;Paris;IDF;75001;France", the fields
								// become address "1 Main St", city "Paris", zip "75001" and
								// country "France", and the region "IDF" is skipped.
								vCardElements.put("address", valuePart.substring(0, valuePart.indexOf(";")));
								valuePart = valuePart.substring(valuePart.indexOf(";")+1, valuePart.length());
								vCardElements.put("city", valuePart.substring(0, valuePart.indexOf(";")));
								valuePart = valuePart.substring(valuePart.indexOf(";")+1, valuePart.length());
								//Region
								valuePart = valuePart.substring(valuePart.indexOf(";")+1, valuePart.length());
								vCardElements.put("zip", valuePart.substring(0, valuePart.indexOf(";")));
								valuePart = valuePart.substring(valuePart.indexOf(";")+1, valuePart.length());
								vCardElements.put("country", valuePart.substring(0, valuePart.length()));
							}
							
							// Drops the line just handled, including its '\n'.
							result = result.substring(result.indexOf("\n")+1, result.length());
						}
					}
			} catch (Exception e) {
				// An exception ends the parse, but the values collected before it are still
				// written to the fields below.
				e.printStackTrace();
			} 	
		
			// Only the fields that a card carries are filled; the others (company, notes, birthdate...)
			// keep what they hold.
			for (int i = 0; i < mData.length; i++) {
				if (!vCardElements.containsKey(mData[i]))
					continue;
				textViewResult = (EditText) ll.findViewById(i);
				// A literal "null" from the card is treated as empty.
				if (vCardElements.get(mData[i]) == null || vCardElements.get(mData[i]).equals("null"))
					textViewResult.setText("");			
				else
					textViewResult.setText(vCardElements.get(mData[i]));
			};	
				
				
		}

	/**
	 * Returns the rank-th number (counting from 1) whose type is in phoneTypes, in the provider's
	 * row order, or "" when fewer match. With rank 2 and rows HOME, FAX_HOME, MOBILE, the fax row
	 * is skipped and MOBILE's number is returned. The loop stops once the count reaches rank.
	 */
	private String getPhoneOrFaxNumber(Integer[] phoneTypes, int rank, String id) {
		Cursor cursor;
		int column_index;
		int numberType;
		int countTypePhone = 0;
		String phoneNumber = "";
		
		cursor = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
		while (cursor.moveToNext() && countTypePhone < rank) {
			column_index = cursor.getColumnIndex(Phone.NUMBER);

			//On cherche les numéros qui nous intéressent
			String numberStr = null;
			numberType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
			if (DrataroLibrary.inArray(phoneTypes, numberType)) {
				countTypePhone++;
				if (countTypePhone == rank) {
					numberStr = cursor.getString(column_index);
					phoneNumber = numberStr;
				}
			}
		}
		cursor.close();
		return phoneNumber;
	}
	
	private View.OnClickListener birthdateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			// The clicked row takes focus before a dialog opens.
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			
			// With a birthdate set, a dialog offers update (the date picker), erase (clears both
			// the string and the view) or cancel; with none, the picker opens directly.
			if (birthdateString.length() > 0) {
				AlertDialog.Builder alertDialogBuilderUpdate = new AlertDialog.Builder(ContactActivity.this);
				alertDialogBuilderUpdate.setMessage(R.string.erase_birthdate);
				alertDialogBuilderUpdate.setPositiveButton(R.string.form_update, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDatePicker();
					}
				});
				
				alertDialogBuilderUpdate.setNeutralButton(R.string.button_erase, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						birthdateString = "";
						
						TextView textBirthdate = (TextView)findViewById(birthdatePosition);	
						textBirthdate.setText("");
					}
				});
				alertDialogBuilderUpdate.setNegativeButton(R.string.form_cancel, null);
				alertDialogBuilderUpdate.show();
			}
			else
				showDatePicker();
		}
	};
	
	private DatePickerDialog.OnDateSetListener birthdateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			// DatePicker months are 0-based, like GregorianCalendar's, so month is passed through
			// unchanged.
			GregorianCalendar c = new GregorianCalendar(year, month, day);
			TextView textBirthdate = (TextView)findViewById(birthdatePosition);	
			birthdateString = DateFormatValue.format(c.getTime());
			textBirthdate.setText(DateFormatDisplay.format(c.getTime()));
		}
	};
	
	private void showDatePicker() {
		GregorianCalendar c = null; 
		if (birthdateString.length() > 0) {
			// The picker opens on the stored birthdate, or on today when none is set.
			c = DrataroLibrary.stringToGregorianCalendarDD(birthdateString);
		}
		else
			c = new GregorianCalendar();
			
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		
		DatePickerDialog dialog = new DatePickerDialog(this, birthdateListener, year, month, day);
		dialog.setTitle(R.string.birthdate);
		dialog.show();
	}
}
