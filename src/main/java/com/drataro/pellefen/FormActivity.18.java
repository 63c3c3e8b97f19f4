/*
 * Fills an already built form view, found under R.id.displayXml, with stored element values. It
 * finds each widget by a string tag built from the element's position, such as "tv3", "2iv3",
 * "valueTl3" or "et3". Photo and attachment values arrive as ';'-separated names. Subform values
 * arrive as nested RowItem lists, and listRowItemSubform uses the same index as listRowItem.
 * Column totals go into hashItemSum by column id. NFC input takes two steps: ActionTagNfc opens a
 * waiting dialog while positionTagnfc names the target element, then readTag writes the tag ID or
 * the parsed NDEF text into that element's "et" field and resets the position to -1.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationListener;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.NdefMessageParser;
import com.pellefen.models.RowItem;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {
	/**
	 * One RowItem per form element; its index in this list is the number appended to every view
	 * tag for that element.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
	/**
	 * For each element, the column definitions of its subform, in column order; data cells are
	 * read by the same column position.
	 */
	private ArrayList<ArrayList<RowItem>> listRowItemSubform = new ArrayList<ArrayList<RowItem>>();
	/**
	 * Index of the element waiting for an NFC tag; -1 means none, and both the dialog cancel and
	 * readTag restore -1.
	 */
	private int positionTagnfc = -1;

	/**
	 * Thumbnail slots shown per element before a "+n" counter;
	 * initPropertiesDependingScreenCategory sets it to 3.
	 */
	private int nbPicturesToDisplay;
    /**
     * Subform columns previewed before a "..." column is added; also set to 3.
     */
    private int nbColsToDisplay;

	/**
	 * The "old" and "vintage" themes show text counters where other themes show thumbnails or a
	 * table preview.
	 */
	private String theme;

    /**
     * Static, so the cell colours are shared by every instance and applied to every non-header
     * subform cell.
     */
    public static int backgroundColor;
    public static int textColor;
    private float textSize;

	/**
	 * Static field shared between ActionTagNfc, which creates it, and readTag, which cancels it
	 * once a tag is handled.
	 */
	private static AlertDialog mAlertDialogNfc;

    public Context activityContext;

	private SharedPreferences sp;


	/**
	 * Each total is stored with total+"", so a sum of 3.5 is kept as "3.5" and a sum of 2 as
	 * "2.0".
	 */
	private HashMap<String,String> hashItemSum = new HashMap<String,String>(); // for subform line compute : sum of each column. key = element id

	private NfcAdapter mAdapterNfc;







    /**
     *
     * Display the photos of an element
     * @param valueItems String contains the photo names separated by ';' : name1;name2....
     * @param index int position
	 * @param imageDefaultIfNoPhoto
	 */
	private void setPhotoMultiplePaintMultipleImage(String valueItems, int index, int imageDefaultIfNoPhoto, int formSingular, int    formPlural) {
		// imgSIz is the target thumbnail size in pixels; it picks a power-of-two sample factor so
		// large photos are decoded at reduced size.
		int imgSIz = (int) getResources().getDimension(R.dimen.itemImgSize);
		LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
		TextView tv = (TextView) myLayout.findViewWithTag( "tv"+String.valueOf(index) );
		ImageView iv = (ImageView) myLayout.findViewWithTag( "iv"+String.valueOf(index) );

		// nombre d autres photos
		TextView tvNbPhoto = (TextView) myLayout.findViewWithTag( "nbPhoto"+String.valueOf(index) );

		// An empty value under the old themes shows "0 <singular word>" plus the caller's default
		// image.
		if( valueItems.length()==0 && (theme.equals("old") || theme.equals("vintage")) ) {
			tv.setText("0 "+getText(formSingular).toString() );

			if( iv!=null )
				iv.setImageResource(imageDefaultIfNoPhoto);
		}
		else {
			if( valueItems.length()!=0 ) {
				String[] val = valueItems.split(";");

				// The counter uses the singular word only for exactly one name, and the plural
				// word for two or more.
				if( val.length==1 && (theme.equals("old") || theme.equals("vintage")) ) {
					tv.setText("1 "+getText(formSingular).toString() );
				}
				else if( theme.equals("old") || theme.equals("vintage") ) {
					tv.setText(String.valueOf(val.length)+" "+getText(formPlural).toString() );
				}

				// folder where the photo are stored
				File fileMedia = getDir("medias", Context.MODE_PRIVATE);

				// Slot 1 keeps the "iv"+index view and later slots use "2iv", "3iv"…; slot i shows
				// val[val.length-i], so for "a;b;c" slot 1 shows c and slot 2 shows b.
				for( int i=1;i<=nbPicturesToDisplay;i++ ) {
					if( i > 1 ){
						iv = (ImageView) myLayout.findViewWithTag( String.valueOf(i)+"iv"+String.valueOf(index) );
					}

					if( iv != null ) {
						if( i <= val.length  ) {
							//the file where the photo is stored
							String photoStr = val[val.length-i];

							File file = new File(fileMedia, photoStr+".jpg");

						// resize et decompression image pour eviter out of memory
						String path = file.getAbsolutePath();

						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first decode reads only the dimensions into options; the bitmap it
						// returns is not used.
						options.inJustDecodeBounds = true;
						Bitmap bmp = BitmapFactory.decodeFile(path, options);

						int scale = 1;
						// Halve while both halved sides stay at least imgSIz; for an 800x600 photo
						// and imgSIz 100, scale goes 1→2→4 and stops (75<100), decoding at
						// 200x150.
						while(options.outWidth/scale/2>=imgSIz && options.outHeight/scale/2>=imgSIz)
							scale *= 2;

						// Decode with inSampleSize
						options = new BitmapFactory.Options();
						options.inSampleSize = scale;
						bmp = BitmapFactory.decodeFile(path, options);
						iv.setImageBitmap(bmp);
						// fin resize image
						}
						else if( theme.equals("old") || theme.equals("vintage") ) {
							if( iv != null )
								iv.setImageResource(imageDefaultIfNoPhoto);
						}
						// no image for default
						else if( iv != null ) {
							iv.setImageResource(getImageResourceWhenNoPhoto() );
							
						}
					}
				}

				// nombre d autres images
				if( tvNbPhoto != null ){
					// The counter shows how many photos did not fit, for example 5 photos with 3
					// slots gives "+2"; with fewer or equal photos it is cleared.
					if( val.length <= nbPicturesToDisplay ){
						tvNbPhoto.setText("");
					}
					// sinon affiche le nombre d autres images
					else {
						tvNbPhoto.setText("+" + String.valueOf(val.length-nbPicturesToDisplay));
					}
				}
			}
			else {
				// Empty value in newer themes: reset the first two slots, the third only when
				// three are shown, and clear the counter.
				ImageView iv_ = (ImageView) myLayout.findViewWithTag( "2iv"+String.valueOf(index) );

				if( iv != null ) {
					iv.setImageResource(getImageResourceWhenNoPhoto());
				}

				if( iv_!=null ) {
					iv_.setImageResource(getImageResourceWhenNoPhoto());
				}

				if( nbPicturesToDisplay >= 3){
					ImageView iv__ = (ImageView) myLayout.findViewWithTag( "3iv"+String.valueOf(index) );
					if( iv__!=null )
						iv__.setImageResource(getImageResourceWhenNoPhoto());

				}

				if( tvNbPhoto != null ){
					tvNbPhoto.setText("");
				}
			}
		}
	}


	/**
	 * With all false only the first slot is filled and the counter is left untouched; slots here
	 * use the tags "1tv"/"1iv" onward, unlike the photo method's unprefixed first slot.
	 */
	private void setAttachedImage(String valeur, String texte, boolean all, int index) {
		float imgSIz = getResources().getDimension(R.dimen.itemImgSize);
		int nbPicturesToDisplay_ = nbPicturesToDisplay;

		if( !all ) {
			nbPicturesToDisplay_ = 1;
		}

		LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);

		TextView tvNbPhoto = (TextView) myLayout.findViewWithTag( "nbPhoto"+String.valueOf(index) );

		// remise à zero de la valeur
		for (int i = 0; i < nbPicturesToDisplay_; i++) {
			// Every slot is cleared first so icons and names from a previous, longer value do not
			// remain visible.
			TextView tv = (TextView) myLayout.findViewWithTag( String.valueOf(i+1)+"tv"+String.valueOf(index) );
			tv.setText("");
			ImageView iv = (ImageView) myLayout.findViewWithTag( String.valueOf(i+1)+"iv"+String.valueOf(index) );
			// Resource id 0 removes the current image from the view.
			iv.setImageResource(0);
		}

		String[] val = null;

		if( valeur.length() > 0 ) {
			val = valeur.split(";");
			// Names in texte match attachments by position; isElementExists guards against a
			// shorter name list, leaving that label empty.
			String[] txt = texte.split(";");

			for( int i=0;i<val.length && i<nbPicturesToDisplay_;i++ ) {
				TextView tv = (TextView) myLayout.findViewWithTag( String.valueOf(i+1)+"tv"+String.valueOf(index) );
				if( DrataroLibrary.isElementExists(txt, i) )
					tv.setText(txt[i]);

				ImageView iv = (ImageView) myLayout.findViewWithTag( String.valueOf(i+1)+"iv"+String.valueOf(index) );
				iv.setImageResource(R.drawable.ic_menu_attachment);

			}
		}

		if( tvNbPhoto != null && all ) {
			// For 4 attachments and 3 slots this shows "+1"; an empty value leaves val null and
			// clears the counter.
			if( val!=null && val.length>nbPicturesToDisplay ){
				String str = "+"+String.valueOf(val.length-nbPicturesToDisplay);
				tvNbPhoto.setText(str);
			}
			else {
				tvNbPhoto.setText("");
			}
		}
	}


	/**
	 * Set the number of pictures and of subform columns to display.
	 */
	private void initPropertiesDependingScreenCategory( int widthCategory ) {

			// widthCategory is ignored; both limits are always 3.
			nbPicturesToDisplay = 3;
            nbColsToDisplay = 3;
	}





	/**
	 * For each subform column j, adds the j-th cell of every data row and stores the sum under the
	 * column id. A checked checkbox counts as 1, "hh:mm" text goes through hoursToNumber, and a
	 * comma decimal separator is accepted. For cells "1,5", "2" and "abc" the stored total is
	 * "3.5".
	 */
	private void calculateSubformSums( int positionRowItem ){
		RowItem rowItem = listRowItem.get(positionRowItem);
		int nbLignesData = 0;
		String data;
		double total = 0;


		if( rowItem.valueSubformToDisplay != null ){
			nbLignesData = rowItem.valueSubformToDisplay.size();
		}

		for( int j=0;j<listRowItemSubform.get(positionRowItem).size();j++ ){
			// column id
			String id = listRowItemSubform.get(positionRowItem).get(j).id;
			// data and total are reset per column so one column's sum never carries into the next.
			data = null;
			total = 0;

			// chaque ligne du subform
			for( int i=0;i<nbLignesData;i++ ) {
				// Starts at 0 so a cell that fails to parse adds nothing, since the catch below
				// swallows the error.
				double dbl = 0;

				// add only if number
				data = rowItem.valueSubformToDisplay.get(i).get(j).value;

				try {
					// afficher 1 (et pas "true" dans la cellule meme si ya une key)
					if( rowItem.valueSubformToDisplay.get(i).get(j).type.equals("checkbox") && rowItem.valueSubformToDisplay.get(i).get(j).value.equals("true") )
						data = "1";

					// convert hh:mm to decimal
					if( data.indexOf(':')>-1 ){
						data = PelleFenLibrary.hoursToNumber(data);
					}

					// separateur decimal
					dbl = Double.parseDouble(data.replace(",", "."));

				}
				catch(NumberFormatException nfe) { }

				total += dbl;

			}
			hashItemSum.put( id, total+"" );
		}

	}



	/**
	 * Display a value depending type into a subform line <br/>
	 * <b>For value in subform</b>
	 *  @param index int
	 * @param tabl TableLayout
	 */
	private void displaySubformValue( int index, TableLayout tabl ) {

		// In old themes only the row count is written. Otherwise the table is rebuilt from scratch
		// with a header of captions, up to four data rows and a "+n" row for the rest. A non-null
		// tabl is used as the target table instead of the one looked up by tag.
		LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
		RowItem rowItem = listRowItem.get(index);

		int nbLignesData = 0;
		int nbCols = 0;

		if( rowItem.valueSubformToDisplay != null ){
			nbLignesData = rowItem.valueSubformToDisplay.size();
		}

		if( theme.equals("old") || theme.equals("vintage") ) {
			TextView tv = (TextView) myLayout.findViewWithTag("tv"+String.valueOf(index) );

			// Zero rows also appends the hint text telling the user to open the subform.
			if( nbLignesData == 1 ){
				tv.setText( String.valueOf(nbLignesData)+" "+getText(R.string.form_line_singular).toString() );
			}
			else if( nbLignesData > 1 ){
				tv.setText( String.valueOf( nbLignesData )+" "+getText(R.string.form_line_plural).toString() );
			}
			else {
				tv.setText( "0 "+getText(R.string.form_line_singular).toString()+", "+getText(R.string.form_click_subform).toString() );
			}
		}
		else {
			TableLayout tl = null;

			if( tabl != null ){
				tl = tabl;
			}
			else {
				tl = (TableLayout) myLayout.findViewWithTag("valueTl"+String.valueOf(index) );
			}

			tl.setClickable( false );
			tl.setFocusable(false);
			tl.setFocusableInTouchMode(false);

			tl.setShrinkAllColumns(false);

			// Clearing first keeps repeated calls from stacking duplicate rows.
			tl.removeAllViews();


			// tableau (nbColsToDisplay cols max + "...")
			nbCols = listRowItemSubform.get(index).size();
			// ligne d en-tete
			TableRow tbrow0 = new TableRow(activityContext);

			// With more than 3 columns the sum is 10, three weight-3 cells plus the weight-1 "..."
			// cell; otherwise 3 per column, so 2 columns give 6.
			tbrow0.setWeightSum( nbCols>3?10:nbCols*3 );
			tl.setClickable( false );
			tbrow0.setFocusable(false);
			tbrow0.setFocusableInTouchMode(false);
			tl.addView(tbrow0);

			// tblp pour la colonne "..."
			TableRow.LayoutParams tblp2_ = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 3);
			TableRow.LayoutParams tblp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);

			// chaque colonne du subform ( au plus nbColsToDisplay colonnes )
			for( int j=0;j<nbCols && j<nbColsToDisplay;j++ ) {
				diplaySubformCellValue( listRowItemSubform.get(index).get(j).caption, tbrow0, tblp2_, false, true);
			}

			if( nbCols > nbColsToDisplay ){
				diplaySubformCellValue( "...", tbrow0, tblp, false, true);
			}

			// The preview shows at most four data rows; each row's cells come from
			// valueSubformToDisplay in column order.
			for( int k=0;k<nbLignesData && k<4;k++ ) {
				TableRow tbrow = new TableRow(activityContext);
				tl.addView(tbrow);

				for( int j=0;j<nbCols && j<nbColsToDisplay;j++ ){
					String valueOfCell = getSubforItemValueToDisplay( rowItem.valueSubformToDisplay.get(k).get(j) );

					diplaySubformCellValue( valueOfCell, tbrow, tblp2_, false, false);
				}

				if( nbCols > nbColsToDisplay ){
					diplaySubformCellValue( "...", tbrow, tblp, false, false);
				}
			}

			// nombre de lignes non affichees
			if( nbLignesData > 4 ){
				TableRow tbrow = new TableRow(activityContext);
				tl.addView(tbrow);

				// For 7 data rows this adds one borderless cell reading "+3".
				diplaySubformCellValue( "+"+String.valueOf( (nbLignesData-4) ), tbrow, tblp2_, true, false );

			}
		}
	}


	/**
	 *
	 * @param text value to display in the cell
	 * @param row TableRow
	 * @param lp LayoutParams
	 * @param noBackground if true use no background
	 * @param header if true bakcground grey with title header
	 */
	private void diplaySubformCellValue( String text, TableRow row, TableRow.LayoutParams lp, boolean noBackground, boolean header ) {

		// use a LinearLayout "ll" in order to apply a border cell
		LinearLayout ll = new LinearLayout(activityContext);
		// Each cell is a LinearLayout wrapper whose background draws the border, holding a
		// TextView that uses the same weight params.
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		// border cell only if no background image on the subform
		if( !noBackground ) {
			if( header ){
				ll.setBackgroundResource(R.drawable.greyborder);
			}
			else {
				ll.setBackgroundResource(R.drawable.greylightborder);
			}
		}

		TextView textview = new TextView(activityContext);
		textview.setPadding(20, 0, 20, 0);
		textview.setLayoutParams(lp);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textview.setBackgroundColor(backgroundColor);
		textview.setTextColor(textColor);
		textview.setGravity( Gravity.CENTER_VERTICAL );
		// Single line with end ellipsis keeps every row one line high.
		textview.setSingleLine(true);
		textview.setEllipsize(TextUtils.TruncateAt.END);

		if( header ) {
			textview.setGravity( Gravity.CENTER );
			// The section colour preference is read as a long and narrowed to int, with black as
			// the default.
			int colorChoosen = (int)sp.getLong("sectionColor", Color.BLACK);
        	ll.setBackgroundColor(activityContext.getResources().getColor(R.color.greyDrataro));
        	textview.setBackgroundColor(colorChoosen);
        	// Header text colour is the best contrast for the "theme" preference, defaulting to
        	// "green".
        	textview.setTextColor( PelleFenLibrary.getBestContrastColor(activityContext, sp.getString("theme", "green") ) );
		}

		textview.setText(text);
		textview.setClickable( false );
		textview.setFocusable(false);
		textview.setFocusableInTouchMode(false);

		// add in ll cell
		ll.addView(textview);
		row.addView(ll);
	}


	/**
	 * Turns a cell's raw value into short display text according to its type. Checkboxes and media
	 * types become yes/no, image types become a count such as " [ 2 ] ", contact and address parts
	 * are joined by spaces, and select or choice values become labels.
	 */
	private String getSubforItemValueToDisplay( RowItem itemOfSubform ){
		String strReturn = itemOfSubform.value;

		// checkbox
		if( itemOfSubform.type.equals("checkbox") ) {
			if( strReturn.equals("true") )
				strReturn = getText(R.string.form_yes).toString();
			else
				strReturn = getText(R.string.form_no).toString();
		}
		// select
		else if( itemOfSubform.type.equals("select")||itemOfSubform.type.equals("choice") ) {
			strReturn =  itemOfSubform.getAllItemLabels(this);
		}
		// geoloc
		else if( itemOfSubform.type.equals("geoloc") && ( strReturn != null && strReturn.length()>0 ) ) {
			// A geoloc value of just ";" means no coordinates were recorded.
			if( !strReturn.equals(";") ) {
				strReturn = getText(R.string.form_yes).toString();
			}
			else {
				strReturn = getText(R.string.form_no).toString();
			}
		}
		// contact
		else if( itemOfSubform.type.equals("contact") || itemOfSubform.type.equals("address") ) {
			strReturn = strReturn.replace(";", " ").trim();
		}
		// image
		else if( itemOfSubform.type.equals("photo")||itemOfSubform.type.equals("paint")||itemOfSubform.type.equals("schema") ) {
			if( strReturn.length() > 0 ){
				strReturn = " [ "+strReturn.split(";").length+" ] ";
			}
			else {
				strReturn = "";
			}
		}
		// boolean
		else if( itemOfSubform.type.equals("audio") || itemOfSubform.type.equals("signature") || itemOfSubform.type.equals("attached") || itemOfSubform.type.equals("fixed_attached") || itemOfSubform.type.equals("fixed_image") ) {
			if( strReturn.length() > 0 )
				strReturn = getText(R.string.form_yes).toString();
			else
				strReturn = getText(R.string.form_no).toString();
		}

		// hidden element
		if( itemOfSubform.hidden != null  && itemOfSubform.hidden ){
			// Hidden elements show blank, whatever their type.
			strReturn = "";
		}

		// limit cel text to 30 chars
		if( strReturn.length() > 30 ){
			// A 40-character value becomes 27 characters plus "...", exactly 30.
			strReturn = strReturn.substring(0,27)+"...";
		}
		return strReturn;
	}



	/**
	 * ACTION TAG NFC
	 */
	private void ActionTagNfc(String str) {
		// The dialog appears only when an adapter exists and is enabled; cancelling it resets
		// positionTagnfc so a later tag is not written into this element.
		if (mAdapterNfc != null && mAdapterNfc.isEnabled()) {
			mAlertDialogNfc = new AlertDialog.Builder(FormActivity.this)
			.setTitle(str)
			.setMessage(R.string.read_tag)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// initiate positionTag when NFC dialog is cancelled
					positionTagnfc = -1;
				}
			}).create();
			mAlertDialogNfc.show();
		}
		else {
			// Without usable NFC the user gets a message and the pending position is dropped at
			// once.
			new AlertDialog.Builder(this)
				.setTitle(R.string.no_nfc)
				.setPositiveButton(R.string.button_ok, null)
				.setCancelable(false)
				.create().show();

			// initiate positionTag when no NFC
			positionTagnfc = -1;
		}
	}

	/**
	 * Writes two uppercase hex digits per byte in array order, so {0x04, 0xA1} gives "04A1".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking with 0xFF turns a negative byte into 0..255, so v>>>4 and v&0x0F both index
			// 0..15.
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Read the information from the Tag
	 * */
	private void readTag(Intent intent) {
		// Handles only the three NFC discovery actions. When the target element has nfcGetid set,
		// the tag ID in hex fills its "et" field; if that fails, NDEF parsing is used instead.
		// Otherwise NDEF parsing runs only for ACTION_NDEF_DISCOVERED.
		String action = intent.getAction();
		if( NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ) {
			// case : just get the tag ID
			if( listRowItem != null&&listRowItem.get(positionTagnfc)!=null && listRowItem.get(positionTagnfc).nfcGetid ) {
				try {
					// get the tag ID
					Tag tagFromIntent = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Log.e("drataro_amah", "tag ID = "+bytesToHex(tagFromIntent.getId()));
					// set it into the input
					String contents = bytesToHex(tagFromIntent.getId());
					LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
					TextView tv = (TextView) myLayout.findViewWithTag( "et"+String.valueOf(positionTagnfc) );
					tv.setText(contents);
				}
				catch( Exception e ) {
					Log.e("drataro_amah", " tag IG error = "+e.getMessage());
					Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
					// only one message sent during the beam
					NdefMessage[] msgs;
					if (rawMsgs != null) {
						msgs = new NdefMessage[rawMsgs.length];
						for (int i = 0; i < rawMsgs.length; i++) {
							msgs[i] = (NdefMessage) rawMsgs[i];
						}
					}
					else {
						// Unknown tag type
						byte[] empty = new byte[] {};
						byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
						Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
						// With no NDEF messages, one unknown-type record is built whose payload is
						// the dumpTagData text report.
						byte[] payload = dumpTagData(tag).getBytes();
						NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, id, payload);
						NdefMessage msg_ = new NdefMessage(new NdefRecord[] {record});
						msgs = new NdefMessage[] {msg_};
					}

					// Only the first message is parsed; each string overwrites the same field, so
					// the last one stays visible.
					List<String> list = NdefMessageParser.parse(msgs[0]);

					for (String val : list) {
						LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
						TextView tv = (TextView) myLayout.findViewWithTag( "et"+String.valueOf(positionTagnfc) );
						tv.setText(val);
					}
				}
			}
			else if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ) {
				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				// only one message sent during the beam
				NdefMessage[] msgs;
				if (rawMsgs != null) {
					msgs = new NdefMessage[rawMsgs.length];
					for (int i = 0; i < rawMsgs.length; i++) {
						msgs[i] = (NdefMessage) rawMsgs[i];
					}
				}
				else {
					// Unknown tag type
					byte[] empty = new byte[] {};
					byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
					Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					byte[] payload = dumpTagData(tag).getBytes();
					NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, id, payload);
					NdefMessage msg_ = new NdefMessage(new NdefRecord[] {record});
					msgs = new NdefMessage[] {msg_};
				}

				List<String> list = NdefMessageParser.parse(msgs[0]);

				for (String val : list) {
					LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
					TextView tv = (TextView) myLayout.findViewWithTag( "et"+String.valueOf(positionTagnfc) );
					tv.setText(val);
				}
			}
			// reinitialise value
			positionTagnfc = -1;
			mAlertDialogNfc.cancel();
		}
	}

	/**
	 * Builds a multi-line text report of the tag: its ID in several forms, the technology list,
	 * and type, size, sector and block details for Mifare Classic or type for Ultralight. p must
	 * be a Tag.
	 */
	private String dumpTagData(Parcelable p) {
		StringBuilder sb = new StringBuilder();
		Tag tag = (Tag) p;
		byte[] id = tag.getId();
		sb.append("Tag ID (hex): ").append(getHex(id)).append("\n");
		sb.append("Tag ID (dec): ").append(getDec(id)).append("\n");
		sb.append("ID (reversed): ").append(getReversed(id)).append("\n");
		sb.append("Technologies: ");
		String[] techList = tag.getTechList();
		// strip the "android.nfc.tech." prefix
		for (String t : techList)
			sb.append(t.substring(17)).append(", ");
		// Removes the trailing ", " left by the loop.
		sb.delete(sb.length() - 2, sb.length());
		for (String t : tag.getTechList()) {
			if (t.equals(MifareClassic.class.getName())) {
				sb.append('\n');
				MifareClassic mifareTag = MifareClassic.get(tag);
				String type = "Unknown";
				switch (mifareTag.getType()) {
				case MifareClassic.TYPE_CLASSIC:
					type = "Classic";
					break;
				case MifareClassic.TYPE_PLUS:
					type = "Plus";
					break;
				case MifareClassic.TYPE_PRO:
					type = "Pro";
					break;
				}
				sb.append("Mifare Classic type: ");
				sb.append(type);
				sb.append('\n');

				sb.append("Mifare size: ");
				sb.append(mifareTag.getSize() + " bytes");
				sb.append('\n');

				sb.append("Mifare sectors: ");
				sb.append(mifareTag.getSectorCount());
				sb.append('\n');

				sb.append("Mifare blocks: ");
				sb.append(mifareTag.getBlockCount());
			}

			if (t.equals(MifareUltralight.class.getName())) {
				sb.append('\n');
				MifareUltralight mifareUlTag = MifareUltralight.get(tag);
				String type = "Unknown";
				switch (mifareUlTag.getType()) {
				case MifareUltralight.TYPE_ULTRALIGHT:
					type = "Ultralight";
					break;
				case MifareUltralight.TYPE_ULTRALIGHT_C:
					type = "Ultralight C";
					break;
				}
				sb.append("Mifare Ultralight type: ");
				sb.append(type);
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike bytesToHex, writes lowercase, zero-padded bytes in reverse order separated by spaces,
	 * so {0x04, 0xA1} gives "a1 04".
	 */
	private String getHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = bytes.length - 1; i >= 0; --i) {
			int b = bytes[i] & 0xff;
			if (b < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(b));
			if (i > 0) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}

}
