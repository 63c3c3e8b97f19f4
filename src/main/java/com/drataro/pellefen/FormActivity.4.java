/*
 * Builds a form screen from an XML form definition and offers two helpers for image values.
 * displayForm reads the root "form" element's attributes into colour, push, NFC, mandatory-check,
 * secure and SMS settings, and shows or hides the push and send buttons. It then walks the root's
 * child nodes, creating RowItem entries kept index-aligned in listRowItem and listRowItemSubform,
 * and indexed by id in mapListRowItem. Subform children with visibility rules or signatures are
 * recorded against the parent's child-node index. The image helpers rely on activityContext being
 * set, and alert titles rely on listRowItem already being filled by displayForm.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.ItemVisible;
import com.pellefen.models.RowItem;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * invalidateOptionsMenu needs API 11; displayForm only calls it behind a HONEYCOMB version check.
 */
@TargetApi(11)
public class FormActivity extends FragmentActivity implements LocationListener{
	/**
	 * Used by both image helpers for the private media directory and the dialog builder, so it
	 * must be set before they are called.
	 */
	public Context activityContext;
	

    /**********************************************************/
	/********************* FORM DEFINITION*******************/
	/********************************************************/

    //Link to the xml form of the current activity
    private VTDNav currentNavDocFormDefinition; 
    //Navigation filter to parse the xml form of the current activity
    private AutoPilot currentXmlAp;
    //Liste des position de champs signatures dans l'ordre d'affichage.
    private ArrayList<Integer> listSubformsPositionWithSignature = new ArrayList<Integer>();
    //Liste contenant les les données de l'ensemble des champs du formulaire
    private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
	//Map  contenant les les données de l'ensemble des champs du formulaire
    private Map<String, RowItem> mapListRowItem = new HashMap<String, RowItem>();
    //Liste contenant les listes des données de chaque contenues des subforms(même index que listRowItem)
    private ArrayList<ArrayList<RowItem>> listRowItemSubform = new ArrayList<ArrayList<RowItem>>();
    //Contains visible property
    private ArrayList<String> itemLaunchVisible = new ArrayList<String>();
    //Contains visible property
    private ArrayList<ItemVisible> itemWithVisibleProp = new ArrayList<ItemVisible>();
    //Signatures values in subform
    private SparseArray<ArrayList<Integer>> hashSignaturesSubform = new SparseArray<ArrayList<Integer>>();
    
    //If we must check the mandatory fields
    private boolean checkMandatory=false; 
    //If we must secure the form (prohibits multi-user)
	private boolean secure = false;
    
	//Color 
    public static int backgroundColor;
    /**
     * Both colours are static and only overwritten when the attribute is non-empty, so a form
     * without colours keeps the values left by a previous form.
     */
    public static int textColor;
    
    //Push and send buttons
    private Button pushForm = null;
    /**
     * Both buttons start null; displayForm only changes their visibility when they have already
     * been assigned.
     */
    private Button sendFormButton = null;
    
    //Flag for need tag nfc before save
    private boolean tagnfcBeforeSave = false;
    /**
     * If the form gives no expected tag content, displayForm turns tagnfcBeforeSave off even when
     * the form asked for it.
     */
    private String tagnfcContent = "";
    /**
     * Static and rewritten whenever the root element has any attributes.
     */
    public static String smsNumber = "";
    
    /**
     * Passed only to top-level input rows; subform children and sections get null instead.
     */
    private HashMap<String, String> mapExtraParam = null;
	/**
	 * Keeps each index whose "<index>.jpg" exists in the private medias directory, along with the
	 * A and B values at the same position, each list joined with ";". For example, Indexes
	 * {"1","2","3"} with only 1.jpg and 3.jpg present and As {"a","b","c"} gives "1;3" and "a;c".
	 * Null or shorter As/Bs simply contribute nothing for those positions. The result is always
	 * {indexes, As, Bs}, with empty strings when nothing is kept.
	 */
	public String[] ImagesValuesAfterCheckingExistence(String[] Indexes, String[] As,String[] Bs) {
		String ImagesValuesAfterExistChecking[] = new String[3];
		
		//We check if the Indexes exist in the folder of the app
		String 	validImageArray = "";
		String 	validAsArray	= "";
		String 	validBsArray	= "";
		File medias = null;
		// Skips getDir entirely for an empty index array, leaving all three results empty.
		if(Indexes.length > 0)
		{
			medias = activityContext.getDir("medias", Context.MODE_PRIVATE);
			for(int i=0; i<Indexes.length;i++)
			{
				// The index string itself is the file name, with ".jpg" appended.
				File mediaRoot = new File(medias,Indexes[i]+".jpg");
				//If we find the media we register it in the table valid
				if(mediaRoot.exists())
				{
					//We add the index
					if(!validImageArray.equals(""))validImageArray+=";";
					// The separator is only added once the string is non-empty, so results never
					// start with ";".
					validImageArray+= Indexes[i];
					
					//We add the A value if it exist
					if(As!=null && i<As.length)
					{
						// Each list tracks its own separator, because A or B values can be absent
						// for some kept indexes.
						if(!validAsArray.equals(""))validAsArray+=";";
						validAsArray+=As[i];
					}
					//We add the B value if it exist 
					if(Bs!=null && i<Bs.length)
					{
						if(!validBsArray.equals(""))validBsArray+=";";
						validBsArray+=Bs[i];
					}
					
				}
			}
		}
		ImagesValuesAfterExistChecking[0] = validImageArray;
		ImagesValuesAfterExistChecking[1] = validAsArray;
		ImagesValuesAfterExistChecking[2] = validBsArray;
		
		return ImagesValuesAfterExistChecking;
	}

	/**
	 * Warns when fewer images were kept than requested, using the length difference as the count.
	 * For example, 5 entries in Indexes2 against 3 in Indexes shows "2 …". A null Indexes shows
	 * nothing, and position must be a valid listRowItem index because its caption becomes the
	 * title.
	 */
	public void disaplayAlertIfImageSavingFailed(final int position,String[] Indexes, String[] Indexes2) {
		
		if( Indexes != null && Indexes.length != Indexes2.length){
            
			final int nbImagesFailed = Indexes2.length - Indexes.length;
			AlertDialog.Builder saveFailedDialog = new AlertDialog.Builder(activityContext);
			saveFailedDialog.setTitle(listRowItem.get(position).caption);
			saveFailedDialog.setIcon(android.R.drawable.ic_dialog_alert);
			saveFailedDialog.setMessage(nbImagesFailed+ " " + getText(R.string.images_saving_failed_while_editing));
			// The dialog can only be closed with the OK button, whose listener does nothing beyond
			// the dialog's own dismissal.
			saveFailedDialog.setCancelable(false);
			
			saveFailedDialog.setPositiveButton(R.string.form_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{

				}
			});
			
			saveFailedDialog.show();
        }
	}
    
    /******************************************************************/
    /**********DISPLAYING FORM FROM XML FORM DEFINITION****************/
    /****************************************************************/
    private void displayForm(File xmlFormDef)
    {
        //Link the current doc with the autopilot, this one allow us to filter pieces from the xml file
        currentNavDocFormDefinition = PelleFenLibrary.getVTDNavFromFile(xmlFormDef);
        // The lists and map below are only appended to, never cleared, so each call adds to
        // whatever earlier calls built. A bind failure is only logged and leaves currentXmlAp
        // unbound.
        currentXmlAp = new AutoPilot();
        try {
            currentXmlAp.bind(currentNavDocFormDefinition);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        
        //We will loop through all the rows of the form
        try {
		    //Got the root of the form
		    Node rootForm = DrataroLibrary.getDocumentXml(xmlFormDef).getElementsByTagName("form").item(0);
		    // The file is parsed a second time as a DOM document and only the first "form" element
		    // is used. If there is none, the resulting exception lands in the outer catch.
		    NamedNodeMap attributeCardSpec = rootForm.getAttributes();
		    
		    //We are looking for all the data from the attribute of the root
		    boolean pushInRoot = false;
		    // pushOnly can only become true when allow_push is also true.
		    boolean pushOnly = false;
	        // With no root attributes, every flag keeps its earlier value, while the local push
	        // flags stay false for the button logic below.
	        if(attributeCardSpec.getLength() > 0)
	        {
		        //Get the color of the background
		        String colorValue = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec,"background_color");
		        if(colorValue.length() > 0)backgroundColor = (int) DrataroLibrary.getColor(colorValue, true,this);
		        
		        //Get the color of the text of the form
		        String colorValueText = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec,"text_color");
		        if(colorValueText.length() > 0)textColor = (int) DrataroLibrary.getColor(colorValueText, true,this);
		        
		        //Get the info if we allow push grouping
		        String pushGroup = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "allow_push");
		        // Only the exact string "true" enables a flag; any other value, including a
		        // missing attribute, disables it.
		        if(pushGroup.equals("true"))pushInRoot=true;
		        else pushInRoot=false;
		        
		        //Get the info if we need a tag at the beginning
		        String sTagnfcBeforeSave = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "tagnfc_before_save");
		        if(sTagnfcBeforeSave.equals("true"))tagnfcBeforeSave=true;
		        else tagnfcBeforeSave=false;
		        
		        //Get the tag content we are expecting at start
		        tagnfcContent = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "tagnfc_content");
		        // Checked after tagnfc_before_save is read, so an empty content always overrides
		        // it.
		        if(tagnfcContent.isEmpty()){
		        	tagnfcBeforeSave = false;
		        } 
		        
		        //Get the check field value
		        String checkMandatoryString = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "check_mandatory");
		        if(checkMandatoryString.equals("true"))checkMandatory=true;
		        else checkMandatory = false;
		        
		        //Get the secure value
		        String secureString = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "secure");
		        if(secureString.equals("true"))secure=true;
		        else secure = false;
		        
		        //While push is true and push only we hide the send button
		        if (pushInRoot)
		        {
		        	String pushOnlyString = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "push_only");
		        	if (pushOnlyString.equals("true"))
		        	{
		        		pushOnly = true;
		        	}
		        }

		        //Get the sms number if any
		        smsNumber = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "sms_number");
	        }
	        
	        
	        // INVISIBLE hides the button but keeps its layout space.
	        if (pushForm != null)
        	{
	        	if (pushInRoot)
	    		{
	        		pushForm.setVisibility(View.VISIBLE);
				}
				else
				{
					pushForm.setVisibility(View.INVISIBLE);
				}
	    	}
	        
	        if (sendFormButton != null)
        	{
	        	// The send button is only ever hidden here, never made visible again.
	        	if (pushOnly)
	        	{
	        		sendFormButton.setVisibility(View.INVISIBLE);
	        	}
	    	}
	        
	        // Child nodes can include non-element nodes. The loop index i counts every child node,
	        // so signature keys and ItemVisible parent positions are child-node indexes, not
	        // listRowItem positions.
	        NodeList nodes = rootForm.getChildNodes();
	        int sectionNumber = 0;
	        for(int i = 0; i < nodes.getLength(); i++){
	        	Node currentNode = nodes.item(i); 
	        	//If it is an input we create a new field into the form
	        	if(currentNode.getNodeName().equals("input"))
	        	{
	        		//Add en new row
	        		RowItem newItem = new RowItem(currentNode,mapExtraParam);
	        		listRowItem.add(newItem);
	        		// A repeated id replaces the map entry while the list keeps both rows.
	        		mapListRowItem.put(newItem.id, newItem);
	        		if(newItem.type.equals("subform"))
	        		{
	        			ArrayList<RowItem> listRowItemOfThisSubform = new ArrayList<RowItem>();
	        			//Contient les positions des signatures de ce subform
	        			ArrayList<Integer> subformSignaturepositionArrayList = new ArrayList<Integer>(); 
	        			
	        			NodeList nodeInput = currentNode.getChildNodes();
	        			//We loop into the subform to add all the row manually
	        			for(int j = 0; j < nodeInput.getLength(); j++)
	                	{
	        				// Every child node of the subform becomes a RowItem without checking
	        				// its name, and j is its position among those children.
	        				currentNode = nodeInput.item(j);
	        				RowItem subItem = new RowItem(currentNode,null);
	        				listRowItemOfThisSubform.add(subItem);
	        				mapListRowItem.put(subItem.id, subItem);
	        				//itemLaunchVisible
	        				String[] visibleArray = DrataroLibrary.getVisibleArray(subItem.visible);
	        				// A rule can come either from the visible attribute array or from
	        				// visible_json; the JSON form takes precedence when present.
	        				if((visibleArray!=null && visibleArray.length>0) || !subItem.visible_json.isEmpty()){
	        					//New ItemVisible in the table
	        					if(subItem.visible_json.isEmpty())
	        					{
		        					// Only the first entry of the visible array is queued as a
		        					// launching item.
		        					itemLaunchVisible.add(visibleArray[0]);
		        					// The final false marks a plain visible expression rather than
		        					// a formula built from JSON.
		        					itemWithVisibleProp.add(new ItemVisible(subItem.id, subItem.visible,j,i,newItem.id, false));
	        					}
		        				else
		        				{
		        					try {
		        						String jsonVisibleProp = subItem.visible_json;
										JSONObject jsonObject = new JSONObject(jsonVisibleProp);
										// The JSON is turned into a formula string. Malformed JSON
										// is only logged, and that child then gets no visibility
										// entry.
										String formulaString = processFormulaVisibleJSON(jsonObject);
					        			itemWithVisibleProp.add(new ItemVisible(subItem.id, formulaString,j,i,newItem.id, true));
									} catch (JSONException e) {
										e.printStackTrace();
									}
		        					
		        				}
	        					
	        					
	        				}
	        				//Si on a une signature
	        				if (subItem.type.equals("signature"))
	        				{
	        					subformSignaturepositionArrayList.add(j);
	        				}
	        				
	        			
	                	}
	        			// Exactly one entry is added per input, which keeps this list aligned with
	        			// listRowItem.
	        			listRowItemSubform.add(listRowItemOfThisSubform);
	        			//Save signatures position and itemIndex in the form
	        			if(subformSignaturepositionArrayList.size()>0){
	        				// Only subforms holding at least one signature are recorded, keyed by
	        				// their child-node index i, with the signature positions j inside
	        				// them.
	        				listSubformsPositionWithSignature.add(i);
	        				int key = i; //Index of the subform which contains the signature
	        				hashSignaturesSubform.append(key, subformSignaturepositionArrayList);
	        			}
	        			// Requests a garbage collection after each subform has been built.
	        			System.gc(); 
	        		}
	        		else
	        		{
	        			// The null placeholder preserves alignment with listRowItem for
	        			// non-subform inputs.
	        			listRowItemSubform.add(null);
	        		}
	        	}
	        	//it is a section
	        	else if (currentNode.getNodeName().equals("section"))
	        	{
	        		
	        		RowItem newItem = new RowItem(currentNode,null);
	        		// Sections are numbered among themselves, starting at 0 and independent of i.
	        		newItem.sectionIndex = sectionNumber;
	        		listRowItem.add(newItem);
	        		mapListRowItem.put(newItem.id, newItem);
	        		listRowItemSubform.add(null);
	        		
	        		Node nextSiblingNode = null;
	        		Node siblingType = null;
	        		
	        		if(i+1 < nodes.getLength()){
	        			nextSiblingNode = nodes.item(i + 1);
	        			NamedNodeMap attributeSiblingNode = nextSiblingNode.getAttributes();
	        			// The type attribute of the following child node decides whether this
	        			// section gets expand/collapse controls.
	        			siblingType = attributeSiblingNode.getNamedItem("type");
	        		}
	        		
	        		// Because && binds tighter than ||, this reads as "last child, or the next
	        		// node's type is section". Either case removes the plus/minus control.
	        		if (i+1 >= nodes.getLength() || (i+1 < nodes.getLength()) && (siblingType != null) && (siblingType.getNodeValue().equals("section")) )
	        		{
	        			newItem.sectionHasPlusMinus = false;
	        		}
	        		sectionNumber++;
	        			
	        	}
	        }
	        // We are adding all fields contained in the table to the ListView
	        displayRow();
            
            // New updating style for Android 3.0+
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
        
        
		} catch (Exception e1) {
			// Any failure stops the build; rows added so far stay in the lists, but displayRow and
			// the menu refresh are skipped.
			e1.printStackTrace();
		} 
    }

}
