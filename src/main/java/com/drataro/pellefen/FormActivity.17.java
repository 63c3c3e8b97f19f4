/*
 * Builds the on-screen row for each form item, keeps its required or regex status icon current,
 * and decides whether an item may be edited when the form is secured and already signed. Items
 * live in listRowItem by position, and views are found again through tags built from that position
 * or the item id, such as "iconRequired"+position and "iv"+position. So initLayoutItem must build
 * the views before checkIfRequiredItemIsFilled or deleteSignatures look them up. A blocked edit
 * opens a dialog that, if accepted, clears every signature: values are emptied, file names are
 * queued in mediaToDelete, the counters drop and the subform XML is rewritten.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import java.io.File;
import java.util.ArrayList;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

	/**
	 * Positions in listRowItem of the signature items; deleteSignatures walks these to clear each
	 * one.
	 */
	private ArrayList<Integer> listSignaturesPosition = new ArrayList<Integer>();

	/**
	 * Positions in listRowItem of subform items that have at least one signature column; each is
	 * also a key of hashSignaturesSubform.
	 */
	private ArrayList<Integer> listSubformsPositionWithSignature = new ArrayList<Integer>();

	/**
	 * Every form item, indexed by the same position used in view tags; deleteSignatures and
	 * checkIfRequiredItemIsFilled index it directly.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();

	/**
	 * For each subform position, that subform's column items; the indices stored in
	 * hashSignaturesSubform point into the inner list.
	 */
	private ArrayList<ArrayList <RowItem>> listRowItemSubform = new ArrayList<ArrayList <RowItem>>();

	/**
	 * When editing a subform, one XML string per row, starting at its "<line>" element;
	 * deleteSignatures rewrites an entry after clearing a signature.
	 */
	private ArrayList<String> subformValue = new ArrayList<String>();

	/**
	 * Media file names ("value.jpg") of cleared signatures; only ever appended to here.
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<String>();

	/**
	 * Maps a subform position to the column indices of its signature columns within
	 * listRowItemSubform.
	 */
	private SparseArray <ArrayList <Integer>> hashSignaturesSubform = new SparseArray<ArrayList <Integer>>();

	/**
	 * -1 means no existing subform row is being edited; canUpdateItem and the dialog's yes-button
	 * branch on it.
	 */
	private int positionRowUpdated = -1;

	/**
	 * Filled signatures counted against the form; only changed here through incrementNbSignature,
	 * which deleteSignatures calls with -1 per cleared signature.
	 */
	private int nbSignatures=0;

	/**
	 * Subtracted from nbSignaturesSubform when an existing row is edited, so only signatures added
	 * beyond this count block editing.
	 */
	private int prevNbSignatures =0;

	private int nbSignaturesSubform=0;

	/**
	 * Set to 0 when all signatures are deleted on the subform screen.
	 */
	private int nbSignaturesNotInSubform=0;

	private boolean isSubform = false;

	private boolean formIsPreview = false;

	private boolean formIsInModification = false;

	private boolean secure = false;

	private boolean deleteAllFormSignatures = false;

	/**
	 * Keeps openDeleteSignaturesDialog from stacking a second dialog; reset by every way of
	 * closing it.
	 */
	boolean deleteSignaturesDialogIsOpen = false;

	/**
	 * When both this and formIsInModification are true, canUpdateItem refuses every edit.
	 */
	private boolean subFormreadOnlyForModification = false;

	private String theme;


    /**
     * Stored as a Long and cast to int, giving the ARGB colour for icons.
     */
    private Long tintColor;

	private float textSize;

	/**
	 * Minimum height applied to the item row and its content areas.
	 */
	private int itemHeight;

	Typeface fontAwesome;

	public static int textColor;

	public  Context activityContext;

	// Builds the layout of one form item: icon, caption, help, required marker and content area
	private RelativeLayout initLayoutItem(RowItem copyItem, int position){
		// Section and slider items never show the asterisk even when flagged required; a subform
		// also counts as required when it needs at least one line.
		boolean requiredField = false;
		int x;
		if(copyItem.required && !copyItem.type.equals("section") && !copyItem.type.equals("slider")){
			requiredField = true;
		}
		if (!requiredField && copyItem.type.equals("subform")) {
            if ( copyItem.minNbLines > 0 ) requiredField = true;
        }
		// Tagged with the position so the whole row can be found again later.
		RelativeLayout relativeItem = new RelativeLayout(FormActivity.this.activityContext);
		relativeItem.setMinimumHeight(itemHeight);
		relativeItem.setTag("relative"+String.valueOf(position));
		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		relativeItem.setLayoutParams(relativeParams);
		relativeItem.setBackgroundDrawable(getBackgroundItemDrawable());



		// Id 1 is what the content row below uses in its BELOW rule; weights 1 (icon) + 10
		// (caption) + 1 (help) fill the sum of 12.
		LinearLayout line = new LinearLayout(FormActivity.this.activityContext);
		line.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		line.setLayoutParams(linearParams);
		line.setId(1);
		line.setWeightSum(12);

		relativeItem.addView(line);


		TextView iconItem = new TextView(FormActivity.this.activityContext);

    	iconItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// An empty colour falls back to the tint colour; a non-empty one must parse with
		// Color.parseColor, which throws on a malformed value.
		if(copyItem.color.isEmpty()) iconItem.setTextColor((int)tintColor.longValue());
		else iconItem.setTextColor(Color.parseColor(copyItem.color));
		

		// "fa_" icons name a string resource shown in the FontAwesome typeface; getIdentifier
		// returns 0 when there is no such resource, and the icon then stays blank.
		if(!copyItem.icon.isEmpty() && copyItem.icon.substring(0, 3).equals("fa_")){

			iconItem.setTypeface(fontAwesome);
			x = getResources().getIdentifier(copyItem.icon , "string", getPackageName());
			if(x != 0){
				String h = getString(x);
				iconItem.setText(h);
			}


		}
		else if(!copyItem.icon.isEmpty() && copyItem.icon.substring(0, 3).equals("em_")){

			// "em_" icons are shown as the text after the prefix, so "em_X" displays "X".
			iconItem.setText(copyItem.icon.substring(3));

		}
		//FontAwesome pos 10
		iconItem.setId(10);
		LinearLayout.LayoutParams linIconParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		linIconParams.setMargins(10, 0, 10, 0);
		linIconParams.weight=1;
		iconItem.setLayoutParams(linIconParams);
		iconItem.setTag("ic"+position);

		line.addView(iconItem);


		TextView captionItem = new TextView(FormActivity.this.activityContext);

    	captionItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(copyItem.color.isEmpty()) captionItem.setTextColor(textColor);
		else captionItem.setTextColor(Color.parseColor(copyItem.color));
		captionItem.setText(copyItem.caption);
		captionItem.setId(11);
		LinearLayout.LayoutParams linCaptionParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		linCaptionParams.setMargins(10, 0, 10, 0);
		linCaptionParams.weight=10;
		captionItem.setLayoutParams(linCaptionParams);
		captionItem.setTag("cp"+position);

		line.addView(captionItem);


		TextView iconHelp = new TextView(FormActivity.this.activityContext);
    	iconHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	iconHelp.setTextColor((int)tintColor.longValue());
		if( ! copyItem.help.isEmpty() ){
			// The int overload of setText treats the identifier as a string resource, so the info
			// glyph is shown.
			iconHelp.setText(getResources().getIdentifier(  "fa_info_circle" , "string", getPackageName()));
		}
		iconHelp.setId(13);
		LinearLayout.LayoutParams linHelpParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		linHelpParams.setMargins(10, 0, 10, 0);
		linHelpParams.weight=1;
		iconHelp.setLayoutParams(linHelpParams);
		iconHelp.setTag("hp"+position);
		iconHelp.setTypeface(fontAwesome);
		iconHelp.setGravity(Gravity.CENTER_HORIZONTAL);
		line.addView(iconHelp);



		// The listener goes on the parent row, so tapping anywhere on the caption line opens the
		// help dialog.
		if( ! copyItem.help.isEmpty() )
			((View) iconHelp.getParent()).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String title = copyItem.caption;
					String message = copyItem.help;
					new AlertDialog.Builder(FormActivity.this.activityContext)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(R.string.button_ok, null)
						.show();
				}
			});


		// Content row sits below the caption line (id 1), split 1 (status icon) + 10 (content) + 1
		// (icon container) of 12.
		RelativeLayout.LayoutParams relativeParamsLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout lineItem = new LinearLayout(FormActivity.this.activityContext);
		lineItem.setMinimumHeight(itemHeight);
		lineItem.setOrientation(LinearLayout.HORIZONTAL);
		lineItem.setWeightSum(12);
		relativeParamsLine.addRule(RelativeLayout.BELOW,1);
		lineItem.setPadding(10, 10, 10, 10);
		lineItem.setLayoutParams(relativeParamsLine);
		lineItem.setId(2);
		// Tagged by item id rather than position.
		lineItem.setTag("layoutSub"+copyItem.id);
		relativeItem.addView(lineItem);





		//Relative ou l'on met l'icone si le champs est requis
		RelativeLayout editLayout21 = new RelativeLayout(FormActivity.this.activityContext);
		LinearLayout.LayoutParams linearLayoutParams21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		editLayout21.setLayoutParams(linearLayoutParams21);
		LinearLayout.LayoutParams linearParams21 = (LinearLayout.LayoutParams) editLayout21.getLayoutParams();
		linearParams21.width = 0;
		linearParams21.weight = 1;
		editLayout21.setLayoutParams(linearParams21);

		editLayout21.setId(21);

		lineItem.addView(editLayout21);


		// Status icon whose text and colour checkIfRequiredItemIsFilled later rewrites; found
		// again through its position tag.
		final TextView iconRequired = new TextView(FormActivity.this.activityContext);
		RelativeLayout.LayoutParams iconRequiredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconRequiredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconRequired.setLayoutParams(iconRequiredParams);

		iconRequired.setTypeface(fontAwesome);

		iconRequired.setTag("iconRequired"+String.valueOf(position));

		if(requiredField) {
			iconRequired.setText(getResources().getIdentifier("fa_asterisk" , "string", getPackageName()));
			iconRequired.setTextColor(Color.RED);
		}

		editLayout21.addView(iconRequired);

		// The regex help only opens while the icon shows the warning triangle, which
		// checkIfRequiredItemIsFilled sets when a non-empty value fails the item's regex.
		if( ! copyItem.regexHelp.isEmpty() ){
			View iconRequiredParent = (View) iconRequired.getParent();
			iconRequiredParent.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

					if(iconRequired.getText().equals(getString(getResources().getIdentifier("fa_exclamation_triangle" , "string", getPackageName())))){
						String title = copyItem.caption;
						String message = copyItem.regexHelp;
		
						new AlertDialog.Builder(FormActivity.this.activityContext)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(R.string.button_ok, null)
							.show();
					}


				}
			});
		}

		//Relative grand pour mettre le contenu du champs

		RelativeLayout editLayout = new RelativeLayout(FormActivity.this.activityContext);
		editLayout.setMinimumHeight(itemHeight);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editLayout.setLayoutParams(linearLayoutParams);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
		linearParams.width = 0;
		linearParams.weight = 10;
		editLayout.setLayoutParams(linearParams);
		
		// Content area tagged by item id.
		editLayout.setTag("relative"+copyItem.id);

		editLayout.setId(22);

		lineItem.addView(editLayout);

		// Right-hand container, tagged by item id.
		RelativeLayout editLayout23 = new RelativeLayout(FormActivity.this.activityContext);
		editLayout23.setMinimumHeight(itemHeight);
		LinearLayout.LayoutParams linearLayoutParams23 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		editLayout23.setLayoutParams(linearLayoutParams23);
		LinearLayout.LayoutParams linearParams23 = (LinearLayout.LayoutParams) editLayout23.getLayoutParams();
		linearParams23.width = 0;
		linearParams23.weight = 1;
		editLayout23.setLayoutParams(linearParams23);
		editLayout23.setId(23);
		editLayout23.setTag("iconContainer"+copyItem.id);
		lineItem.addView(editLayout23);
		return relativeItem;
	}

	/**
	 * Refreshes the status icon of one item; any failure, such as a failed clone or parse, is
	 * logged and leaves the icon unchanged.
	 */
	private void checkIfRequiredItemIsFilled(int currentPosition, ViewGroup displayView){
		try {
			// Reads a clone, so nothing here changes the stored item.
			RowItem copyItem = (RowItem) listRowItem.get(currentPosition).clone();
			TextView iconRequired = (TextView) displayView.findViewWithTag("iconRequired"+String.valueOf(currentPosition));
			if(iconRequired != null){

				// A regex with a non-empty value decides alone: a check mark in green when it
				// matches, a red triangle when not. Otherwise the asterisk and its colour reflect
				// emptiness.
				if(!copyItem.regex.isEmpty() && !copyItem.value.isEmpty() ){
					if(DrataroLibrary.testDrataroRegex(copyItem.regex, copyItem.value)){
						iconRequired.setText(getResources().getIdentifier("fa_check", "string", getPackageName()));
						iconRequired.setTextColor(Color.parseColor("#006633"));
					}else{
						iconRequired.setText(getResources().getIdentifier("fa_exclamation_triangle" , "string", getPackageName()));
						iconRequired.setTextColor(Color.RED);
					}
				}else{
					// The asterisk shows for required items and for subforms with a minimum line
					// count; otherwise the text is cleared but the colour still follows emptiness.
					if(copyItem.required || copyItem.minNbLines > 0) iconRequired.setText(getResources().getIdentifier("fa_asterisk" , "string", getPackageName()));
					else iconRequired.setText("");
					if(copyItem.type.equals("contact") || copyItem.type.equals("address") || copyItem.type.equals("geoloc")){
						// These types store semicolon-separated parts, so a value made only of
						// separators and blanks still counts as empty and is shown red.
						if(checkIfItemLikeContactIsEmpty(copyItem.value)) iconRequired.setTextColor(Color.RED);
						else iconRequired.setTextColor(Color.GRAY);
					}
					else if(copyItem.type.equals("subform")){
						// A subform is red when it has no value or fewer lines than minNbLines;
						// for example two lines against a minimum of 3 is red.
						if(copyItem.value.equals("")) iconRequired.setTextColor(Color.RED);
						else if(!checkIfItemSubformMinLines(copyItem.value, copyItem.minNbLines)) iconRequired.setTextColor(Color.RED);
						else iconRequired.setTextColor(Color.GRAY);
					}
					else{
						if(copyItem.value.equals("")) iconRequired.setTextColor(Color.RED);
						else iconRequired.setTextColor(Color.GRAY);
					}
				}
			}
		} catch (Exception e) {
			Log.e("DRATARO:FormActivity", "checkIfRequiredItemIsFilled FAILED : "+e.getMessage());
		}

	}

	/**
	 * True when the value has no non-blank part between semicolons; " ; ;" is empty, " ;a;" is
	 * not, and an empty string is empty without splitting.
	 */
	private boolean checkIfItemLikeContactIsEmpty(String itemValue) {

		boolean isEmpty = true;

		if( itemValue.length() > 0 ) {

			String[] splitValues = itemValue.split(";");

			int i=0;
			// Stops at the first non-blank part.
			while( i < splitValues.length && isEmpty ) {
				splitValues[i] = splitValues[i].trim();

				if( splitValues[i].length() > 0 ) {
					isEmpty = false;
				}

				i++;
			}
		}

		return isEmpty;
	}
	/**
	 * Counts "line" elements in the subform XML and compares the count with minNbLines.
	 */
	private boolean checkIfItemSubformMinLines(String value, int minNbLines) {
		// Wrapping in one root element lets several sibling line elements parse as a single
		// document.
		String docStr = "<dummy>"+value+"</dummy>";
		VTDNav vn = PelleFenLibrary.getVTDNavFromString(docStr);

		AutoPilot apXPath = new AutoPilot();
		int nbLines = 0;

		try {
			apXPath.bind(vn);

			apXPath.selectXPath( "//line" );

			// evalXPath returns -1 once no more nodes match.
			while ( apXPath.evalXPath() != -1 ) {
				nbLines++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (nbLines >= minNbLines) ? true : false;
	}

    /**
     * Same check with isPhotoModal false, so the signature lock applies to photo-related edits
     * too.
     */
    private boolean canUpdateItem(boolean isSubformItem ,boolean formIsModification){
        boolean updateItem = canUpdateItem(isSubformItem,formIsModification,false);
        return updateItem;

    }
	/**
	 * Returns whether an item may be edited; preview mode, or modification mode with subforms
	 * read-only, always refuses.
	 */
	public boolean canUpdateItem(boolean isSubformItem ,boolean formIsModification, boolean isPhotoModal){
		boolean canUpdate;

		Log.w("DRATARO:FormActivity", " CanUpdateItem subFormreadOnlyForModification = " + subFormreadOnlyForModification);
		if ( (!formIsPreview) && ((!formIsInModification) || (!subFormreadOnlyForModification)) ) {
			if(!isSubform){
				Log.w("DRATARO:FormActivity", " CanUpdateItem IS = 0");
				// On the main form a secured form with any signature blocks editing, except for
				// the photo modal.
				if(!isPhotoModal && secure && nbSignatures != 0){
					canUpdate=false;
				}
				else {
					canUpdate=true;
				}

				Log.w("DRATARO:FormActivity", " var canUpdate JD = " + canUpdate);
			}
			else{
				Log.w("DRATARO:FormActivity", " CanUpdateItem IS = 1");
				if(isSubformItem){
					// Inside a subform row, signatures in the subform or outside it both block
					// editing.
					if(secure && (nbSignaturesSubform != 0 || nbSignaturesNotInSubform != 0)){
						canUpdate=false;
					}
					else {
						canUpdate=true;
					}
				}
				else{
		            // A new row (-1) is blocked by any signature at all.
		            if(positionRowUpdated == -1){
		                if(secure && (nbSignatures != 0 || nbSignaturesSubform != 0 || nbSignaturesNotInSubform > 0)){
		                    canUpdate=false;
		                }
		                else {
		                    canUpdate=true;
		                }
		            }
		            else{
		                // For an existing row only signatures beyond prevNbSignatures count, so
		                // nbSignaturesSubform 3 with prevNbSignatures 3 allows editing while 4
		                // blocks it.
		                if(secure && ((nbSignatures != 0 || nbSignaturesSubform - prevNbSignatures > 0) || nbSignaturesNotInSubform != 0)){
		                    canUpdate=false;
		                }
		                else {
		                    canUpdate=true;
		                }
		            }
				}
			}
	        // The dialog is offered but false is still returned; the edit succeeds only on a later
	        // call once the signatures are gone.
	        if(!canUpdate){
	            openDeleteSignaturesDialog();
	        }
	        // A field that is fixed in modification mode stays read-only
	        if(canUpdate && !isSubformItem && !isPhotoModal && formIsInModification && formIsModification){
	            Log.w("DRATARO:FormActivity", " var canUpdate JD2 = " + canUpdate);
	            canUpdate = false;
	        }
	            
	        Log.w("DRATARO:FormActivity", " var canUpdate = " + canUpdate);
			Log.w("drataro_amah"," canUpdateItemTestDeleteSignature final canUpdate= "+canUpdate);
			return canUpdate;
		}
		else{
			Log.w("DRATARO:FormActivity", " CanUpdateItem FIP = 1");
			return false;
		}
	}


	/**
	 * Asks whether to delete the signatures so the secured form can be edited again; the open flag
	 * is set before show and cleared by yes, no and cancel alike.
	 */
	private void openDeleteSignaturesDialog() {
		if(!deleteSignaturesDialogIsOpen){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.secure_and_signed_form);

			builder.setPositiveButton(R.string.form_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.w("kizeoamah","deletesign onclick listenner ");
					// -1 matches no position, so no subform is skipped.
					deleteSignatures(true, -1);
                    Log.w("kizeoamah","deletesign deleteAll sign"+ deleteAllFormSignatures);
					deleteSignaturesDialogIsOpen=false;
					// On a new subform row the row is redrawn after the signatures are removed.
					if(isSubform && positionRowUpdated == -1)
						displayRow();
				}
			});

			builder.setNegativeButton(R.string.form_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteSignaturesDialogIsOpen=false;

				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					deleteSignaturesDialogIsOpen=false;

				}
			});

			deleteSignaturesDialogIsOpen=true;

			builder.show();
		}


	}

	/**
	 * Clears every filled signature listed in listSignaturesPosition and, when
	 * deleteAllFormSignatures is true, also those in the subform rows or in the main form's
	 * subforms, skipping avoidedPosition.
	 */
	private void deleteSignatures(boolean deleteAllFormSignatures, int avoidedPosition) {

		int listSignaturesSize = listSignaturesPosition.size();
		int listSubformsSignaturesSize = listSubformsPositionWithSignature.size();

		LinearLayout displayView = (LinearLayout) findViewById(R.id.displayXml);
		int currentPosition;

		Log.w("kizeomah","deletesign  listSignaturesSize = "+ listSignaturesSize);
		if(deleteAllFormSignatures && isSubform) {

            this.deleteAllFormSignatures = true;
			this.nbSignaturesNotInSubform = 0;
		}
		for (int i = 0; i < listSignaturesSize; i++) {
			// For each signature
			currentPosition = listSignaturesPosition.get(i);

			String signatureID = listRowItem.get(currentPosition).id;

			// Only filled signatures count: the counter drops, the media file is queued, the value
			// is emptied, the image is cleared and the status icon refreshed.
			if(listRowItem.get(currentPosition).value.length() > 0){
				incrementNbSignature(-1);

				mediaToDelete.add(listRowItem.get(currentPosition).value+".jpg");

				listRowItem.get(currentPosition).value = "";
				
				ImageView viewImage = (ImageView) displayView.findViewWithTag("iv"+ String.valueOf(currentPosition));
            			viewImage.setImageDrawable(null);
				checkIfRequiredItemIsFilled(currentPosition, displayView);
			}
			if(deleteAllFormSignatures && isSubform){
				int listSubformSize = SubformSingleton.getInstance().valueSubformToDisplay.size();
				for(int j = 0; j < listSubformSize; j++){
					// For each row, delete signature
					if(SubformSingleton.getInstance().valueSubformToDisplay.get(j).get(currentPosition).value.length() > 0){
						if(nbSignaturesSubform >= 1)
							nbSignaturesSubform--;

						mediaToDelete.add(SubformSingleton.getInstance().valueSubformToDisplay.get(j).get(currentPosition).value+".jpg");

						SubformSingleton.getInstance().valueSubformToDisplay.get(j).get(currentPosition).value="";

						// The row XML is parsed, the first matching node's text emptied, then
						// serialized and cut at its first "<line>" so anything the serializer puts
						// before the row is dropped.
						Document val = DrataroLibrary.getDocumentXml(subformValue.get(j));
						NodeList nodes = DrataroLibrary.getNodeList(val,"//line/"+signatureID);
						if(nodes.getLength() > 0){
							nodes.item(0).getFirstChild().setNodeValue("");
						}
						StringBuffer lineString = new StringBuffer();
						String value = DrataroLibrary.getStringFromDocument(val);
						lineString.append(value.substring(value.indexOf("<line>")));
						subformValue.set(j, lineString.toString());

					}


					
				}
                this.deleteAllFormSignatures = true;

			    this.nbSignaturesNotInSubform = 0;			

			}
		}

		// On the main form, signatures inside each subform's stored XML are cleared column by
		// column.
		if(deleteAllFormSignatures && !isSubform){
            Log.w("kizeoamah","deletesign unlock form subform");
			for(int i= 0; i < listSubformsSignaturesSize; i++){

				currentPosition = listSubformsPositionWithSignature.get(i);
				if(currentPosition != avoidedPosition){

					RowItem copyItem = (RowItem) listRowItem.get(currentPosition).clone();
					String value = copyItem.value;

					if(value != null && value.length() > 0){

						// Wrapped in a single root so all lines parse together; the root is cut
						// off again after serializing.
						String docString = "<dummy>"+value+"</dummy>";
						Document val = DrataroLibrary.getDocumentXml(docString);

						int listSubformSignaturesSize = hashSignaturesSubform.get(currentPosition).size();

						for(int j = 0; j < listSubformSignaturesSize; j++){

							int posSignature = hashSignaturesSubform.get(currentPosition).get(j);
							
							// One node per line, so node k belongs to row k of
							// valueSubformToDisplay; a two-line subform gives two nodes per
							// signature column.
							NodeList nodes = DrataroLibrary.getNodeList(val,"/dummy/line/"+listRowItemSubform.get(currentPosition).get(posSignature).id);

							for(int k = 0; k < nodes.getLength(); k++){
								Node item = nodes.item(k);
								// Only nodes with non-empty text are cleared; each one also lowers
								// nbSignatures and empties the matching display cell and its
								// update time.
								if(item.getChildNodes().getLength() > 0 && item.getFirstChild().getNodeValue().length()>0){
									mediaToDelete.add(item.getFirstChild().getNodeValue()+".jpg");
									nodes.item(k).getFirstChild().setNodeValue("");
									incrementNbSignature(-1);
									listRowItem.get(currentPosition).valueSubformToDisplay.get(k).get(posSignature).value="";
									listRowItem.get(currentPosition).valueSubformToDisplay.get(k).get(posSignature).updateTime="";

								}
							}
						}

						StringBuffer lineString = new StringBuffer();
						String test= DrataroLibrary.getStringFromDocument(val);
						lineString.append(test.substring(test.indexOf("<line>")));
						// Keeps the text from the first "<line>" up to the last "</dummy>",
						// restoring the original unwrapped form of the value.
						listRowItem.get(currentPosition).value = lineString.substring(0, lineString.lastIndexOf("</dummy>"));
					}
				}
			}
		}
	}

	/**
	 * Adds the given amount to nbSignatures; pass -1 to decrement.
	 */
	private void incrementNbSignature(int value){
		nbSignatures = nbSignatures+value;
	}



	/**
	 * Makes the view focusable for a moment so requestFocus and clearFocus take effect, then
	 * restores its original focus flags.
	 */
	private void removeFocusFromEditText(View view){
		boolean myState = view.isFocusable();
		boolean prevState = view.isFocusableInTouchMode();
		boolean hasFocusBeforeClearingIt = view.hasFocus();

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.clearFocus();

		view.setFocusable(myState);
		view.setFocusableInTouchMode(prevState);
		Log.i("FormActivity","removeFocusFromEditText, avait le focus : "+String.valueOf(hasFocusBeforeClearingIt) + " et maintenant a le focus : " + String.valueOf(view.hasFocus()));
	}

	/**
	 * Shows a stored signature in the image tagged "iv"+id, or a placeholder when the value is
	 * empty.
	 */
	private void setPaintSingleSignatureImage(String value, int id, int bgSignature) {
		LinearLayout displayView = (LinearLayout) findViewById(R.id.displayXml);
		
		ImageView viewImage = (ImageView) displayView.findViewWithTag("iv"+String.valueOf(id));
		if(viewImage != null){
			// Empty values show the given background on the "old" and "vintage" themes and the
			// no-photo image otherwise.
			if(value.length()==0 && (theme.equals("old") || theme.equals("vintage"))){
				viewImage.setImageResource(bgSignature);
			}
			else if(value.length()==0){
				viewImage.setImageResource(getImageResourceWhenNoPhoto());
			}
			else{
				final File settingsDirFile = getDir("medias", Context.MODE_PRIVATE);

				// The value names a .jpg in the private "medias" directory;
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, which
				// leaves the image blank.
				Bitmap bm = BitmapFactory.decodeFile(new File(settingsDirFile,value+".jpg").getAbsolutePath ());
				viewImage.setImageBitmap(bm);
			}
		}
	}

}
