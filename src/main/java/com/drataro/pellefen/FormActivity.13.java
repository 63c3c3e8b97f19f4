/*
 * Decides which form rows are shown from visibility rules checked against current field values,
 * opens and closes sections, loads one subform line for editing or copying, and frees state when
 * the activity ends. calcVisible walks itemWithVisibleProp and finds each rule's field first in
 * mapListRowItem, then in the subform singleton. It asks itemIsHidden for the result, then writes
 * listRowItem.hidden, the section menu flag and the visibility of the view tagged "layout"+index.
 * calcVisibleSection toggles the same views and the userNavigationOpenClosedState flags, and it
 * keeps rows that a rule hid out of sight. onDestroy nulls the lists, so any of these methods run
 * after it would hit null fields.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.SummaryMenu;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.ItemVisible;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener{

	/**
	 * Saved layout heights per row index; calcVisible fills an entry only while it is still 0 and
	 * the row's view exists.
	 */
	private ArrayList<Integer> listRowHeight = new ArrayList<Integer>();
	/**
	 * Rows in display order; index i pairs with the view tags "layout"+i, "plus"+i and
	 * "valueTl"+i, so both must keep the same order.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
	/**
	 * Row lookup by field id, searched before SubformSingleton's map when a rule names a field.
	 */
	private Map<String, RowItem> mapListRowItem = new HashMap<String, RowItem>();
	private ArrayList<RowItem> listRowItemSubformTmp = new ArrayList<RowItem>();
	private ArrayList<ArrayList<RowItem>> listRowItemSubform = new ArrayList<ArrayList<RowItem>>();
	private ArrayList<String> subformValue = new ArrayList<String>(); 
	private ArrayList<String> media = new ArrayList<String>();
	private ArrayList<String> mediaToDelete = new ArrayList<String>();
	private ArrayList<String> mediaBeforeUpdate = new ArrayList<String>();
    private ArrayList<String> itemLaunchVisible = new ArrayList<String>();
    /**
     * Visibility rules: index is the target row, subformPosition is -1 for main-form rows,
     * sectionIndex points into itemSummaryMenu, json marks $$-placeholder formulas.
     */
    private ArrayList<ItemVisible> itemWithVisibleProp = new ArrayList<ItemVisible>();
    private ArrayList<SummaryMenu> itemSummaryMenu = new ArrayList<SummaryMenu>();
	/**
	 * Current values keyed by field id; itemIsHidden returns false (shown) for any id missing
	 * here.
	 */
	private HashMap<String, String> hashItemValue = new HashMap<String, String>();

    private ScheduledExecutorService scheduleTaskExecutor;

	/**
	 * Subform line being edited, or -1 when the shown line is a copy to add as new.
	 */
	private int positionRowUpdated = -1;	
    private int nbSignatures = 0;
    private int prevNbSignatures = 0;

	private boolean formIsPreview = false;
	private boolean formIsInModification = false;
	/**
	 * True only while displaySubformRow loads a line into the views; set back to false at its end.
	 */
	private boolean dontChangeUpdateTime = true;

	private String pathImage;
	private Uri uriImage;
	private String fileNameData = "";
	private String answerTime = "";
	private String usersFormList = "";
    private String[] itemsKey;
    private String[] usersId;
    private String[] usersName2;
	private String[] formsName;
	private String usersList;

	private SharedPreferences sp;
    private String customerId;
    private String userId;
    private String formId;
    private String formDataId;
    private int[] formsId;
    private Locale locale;

    /**
     * Index into subformValue of the line to display; a negative value makes displaySubformRow
     * call reinit(true) instead.
     */
    private int subformRowPosition = -1;
    public boolean clickOnLineSubform = false;
    public boolean clickOnLineSubformForCopy = false;

    /**
     * String resource ids for a section header's minus (open) and plus (closed) text.
     */
    private int resIdMinus = 0;
    private int resIdPlus = 0;

	boolean continueEditingFormAfterDraft = false;
	
	private boolean subFormreadOnlyForModification = false;
	private boolean isSearch;


	/**
	 * Rules whose target index equals prop are skipped; displaySubformRow passes -1, so every rule
	 * with a row index is evaluated.
	 */
	private void calcVisible(int prop){
        Log.w("DRATARO:FormActivity", " start calcVisible  " + prop);
        // Section hidden flags may change below, so the options menu is rebuilt.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            invalidateOptionsMenu();
        RowItem currentRow;
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.displayXml);
        Log.w("DRATARO:FormActivity", " itemWithVisibleProp.size() " + itemWithVisibleProp.size());
		// kept across iterations: a formula that fails to evaluate keeps the previous result
		boolean isHidden = false;
		for(int i = 0; i < itemWithVisibleProp.size(); i++){
			ItemVisible currentVisible = itemWithVisibleProp.get(i);
            Log.w("DRATARO:FormActivity", " currentVisible.index  " + currentVisible.index);

			if(currentVisible.index != prop){

				String[] visible = null;
                Log.w("DRATARO:FormActivity", " currentVisible.json  " + currentVisible.json);
                if (currentVisible.json){
                    String formulaJSON = currentVisible.visible;
                    // Each $$...$$ placeholder is checked on its own and replaced by 1 (shown) or
                    // 0 (hidden); with two placeholders where only the first holds, a formula such
                    // as "$$p$$ && $$q$$" becomes "1 && 0".
                    Pattern regex = Pattern.compile("\\$\\$(.+?)\\$\\$");
                    Matcher matcher = regex.matcher(currentVisible.visible);

                    Log.w("DRATARO:FormActivity", " formulaJSON  ->  " + formulaJSON);
                    while (matcher.find()) {
                        String fieldOfJson = matcher.group(1);
                        visible = DrataroLibrary.getVisibleArray(fieldOfJson);
                        currentRow = null;
                        if(mapListRowItem.containsKey(visible[0])){
                            currentRow = 	mapListRowItem.get(visible[0]);
                        } else {
                            if(SubformSingleton.getInstance().mapListRowItem.containsKey(visible[0])){
                                currentRow = SubformSingleton.getInstance().mapListRowItem.get(visible[0]);
                            }
                        }
                        if(currentRow != null){
                            isHidden = itemIsHidden(visible, currentRow.multiple, currentRow.type);
                        } else {
                            // Fields with no row whose id starts with "_user_ref" are checked with
                            // that type; the length check keeps substring(0, 9) from throwing on
                            // shorter ids.
                            if(visible[0].length() >= 9 && visible[0].substring(0, 9).equals("_user_ref")){
                                isHidden = itemIsHidden(visible, false, "_user_ref");
                            } else {
                                isHidden = itemIsHidden(visible, false, "");
                            }
                        }
                        Log.w("DRATARO:FormActivity", " isHidden  ->  " + isHidden);
                        String visibleValue = "1";
                        if (isHidden)
                            visibleValue = "0";
                        // replace swaps every occurrence, so a placeholder repeated in the formula
                        // gets the same 0 or 1.
                        formulaJSON = formulaJSON.replace("$$" + fieldOfJson + "$$",  visibleValue);
                    }
                    Evaluator evaluator = new Evaluator();
                    try {
                      // A result of 1 means shown and any other number hidden; on an
                      // EvaluationException the value from the last placeholder stays.
                      int isVisible = (int)Double.parseDouble(evaluator.evaluate(formulaJSON, false, false));
                      if (isVisible == 1){
                          isHidden = false;
                      } else{
                          isHidden = true;
                      }
                    }
                    catch (EvaluationException e) {
                        e.printStackTrace();
                    }
                } else{
                    visible = DrataroLibrary.getVisibleArray(currentVisible.visible);
                    currentRow = null;
                    if(mapListRowItem.containsKey(visible[0])){
                        currentRow = 	mapListRowItem.get(visible[0]);
                    } else {
                        if(SubformSingleton.getInstance().mapListRowItem.containsKey(visible[0])){
                            currentRow = 	SubformSingleton.getInstance().mapListRowItem.get(visible[0]);
                        }
                    }
                    if(currentRow != null){
                        isHidden = itemIsHidden(visible, currentRow.multiple, currentRow.type);
                    } else {
                        isHidden = itemIsHidden(visible, false, "");
                    }
                }

                // Non-formula rules act only when split into field, operator and operand.
                if((visible != null && visible.length == 3) || currentVisible.json){
					if(currentVisible.subformPosition == -1){
						// Acts only when the state changes or was never set; subform rows always
						// pass so their table is redrawn.
						if((listRowItem.get(currentVisible.index).hidden == null 
								|| listRowItem.get(currentVisible.index).type.equals("subform") 
								|| isHidden != listRowItem.get(currentVisible.index).hidden)){
							// case of section
							if(listRowItem.get(currentVisible.index).type.equals("section"))
								itemSummaryMenu.get(currentVisible.sectionIndex).hidden = isHidden;
							
							// Stores the height before the row may be hidden, and only the first
							// time.
							if((listRowHeight.get(currentVisible.index) == 0) && mainLayout.findViewWithTag("layout" + currentVisible.index) != null)
							{
								int height  = mainLayout.findViewWithTag("layout" + currentVisible.index).getLayoutParams().height;
								listRowHeight.set(currentVisible.index, height);
							}

							listRowItem.get(currentVisible.index).hidden = isHidden;

							// A subform becoming visible gets its lines rendered again into its
							// table.
							if(!isHidden && listRowItem.get(currentVisible.index).type.equals("subform")){
								TableLayout tl = (TableLayout) mainLayout.findViewWithTag("valueTl" + String.valueOf(currentVisible.index));
								displaySubformValue(currentVisible.index, tl);
							}

							if(mainLayout.findViewWithTag("layout" + currentVisible.index) != null)
							{
								RowItem currentRowItem = listRowItem.get(currentVisible.index);	
								if(isHidden)
								{
									mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.GONE);
								}
								else
								{
									// A non-section row that the user closed through its section
									// stays gone even when the rule shows it.
									if(!currentRowItem.type.equals("section") && currentRowItem.userNavigationOpenClosedState)
									{
										mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.GONE);
									}
									else
									{
										if(currentRowItem.type.equals("section")){
											mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.VISIBLE);
											// A section shown again goes back to its configured
											// open or closed start state.
											currentRowItem.userNavigationOpenClosedState = currentRowItem.sectionClosedOnOpen;
										}
										else{
											mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.VISIBLE);
											currentRowItem.userNavigationOpenClosedState = false;
										}
									}
								}
								listRowItem.set(currentVisible.index, currentRowItem);	
							}
						}	
					}
					else{

						// Rule on a subform column: the stored lines are wrapped in a root element
						// so XPath can select each line's column nodes.
						try {
							final Document doc = DrataroLibrary.getDocumentXml("<dummy>" + listRowItem.get(currentVisible.subformPosition).value + "</dummy>");
							NodeList lineList = DrataroLibrary.getNodeList(doc, "/dummy/line/" + currentVisible.id );
							int size = lineList.getLength();
							if(size > 0)
							{
								for(int j = 0; j < size; j++){
									Element e = (Element) lineList.item(j);
								}

								// When any node matched, the value is written back as the
								// serialized text from the first <line> up to the closing root
								// tag; on no match or an exception the value stays as it was.
								String value  = DrataroLibrary.getStringFromDocument(doc);
								int pos = value.indexOf("<line>");
								int posl = value.lastIndexOf("</dummy>");
								listRowItem.get(currentVisible.subformPosition).value = value.substring(pos, posl).trim();
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}


	/**
	 * position -1 walks every row, otherwise only the given section and the rows that follow it up
	 * to the next section; in the flags, userNavigationOpenClosedState true means closed.
	 */
	private void calcVisibleSection(int position, boolean toOpen){
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.displayXml);

		if(position == -1)
		{
			// Carries the state of the most recent section to the rows after it; rows before any
			// section see false and are shown.
			boolean opened = false;
			for (int j = 0; listRowItem != null && j < listRowItem.size(); j++) {
				if(listRowItem.get(j).type.equals("section") )
				{
					if(listRowItem.get(j) != null) opened = listRowItem.get(j).userNavigationOpenClosedState;				


					// A closed section asked to open gets the minus text, and its rows are shown.
					if(!listRowItem.get(j).userNavigationOpenClosedState && toOpen)
					{
						((TextView)mainLayout.findViewWithTag("plus" + j)).setText(getString(resIdMinus));
						opened = false;
					}
					else if(listRowItem.get(j).userNavigationOpenClosedState && listRowItem.get(j).sectionHasPlusMinus)
					{
						((TextView)mainLayout.findViewWithTag("plus" + j)).setText(getString(resIdPlus));
						opened = true;
					}
				}

				// Rows under a closed section are hidden and flagged closed; otherwise they are
				// shown unless a rule hid them.
				if(!listRowItem.get(j).type.equals("section") ){
					if(opened)
					{
						mainLayout.findViewWithTag("layout" + j).setVisibility(View.GONE);
						listRowItem.get(j).userNavigationOpenClosedState = true;
					}
					else if(listRowItem.get(j).hidden == null ||  !listRowItem.get(j).hidden)
					{
						if(mainLayout.findViewWithTag("layout" + j) != null){
							mainLayout.findViewWithTag("layout" + j).setVisibility(View.VISIBLE);
							listRowItem.get(j).userNavigationOpenClosedState = false;
						}
					}
				}
			}
		}
		else
		{
			// The header text and the section's own flag change first, then its rows follow.
			if(toOpen)
			{
				((TextView)mainLayout.findViewWithTag("plus" + position)).setText(getString(resIdMinus));
				if(listRowItem.get(position) != null) listRowItem.get(position).userNavigationOpenClosedState = false;			
			}
			else
			{
				((TextView)mainLayout.findViewWithTag("plus" + position)).setText(getString(resIdPlus));
				if(listRowItem.get(position) != null) listRowItem.get(position).userNavigationOpenClosedState = true;	
			}

			// Stops at the next section; opening still leaves rule-hidden rows gone but clears
			// their closed flag.
			for (int j = position + 1; listRowItem != null && j < listRowItem.size() && !listRowItem.get(j).type.equals("section"); j++) {
				if(toOpen)
				{
					if(listRowItem.get(j).hidden == null ||  !listRowItem.get(j).hidden)
						mainLayout.findViewWithTag("layout" + j).setVisibility(View.VISIBLE);
					if(listRowItem.get(j) != null) listRowItem.get(j).userNavigationOpenClosedState = false;			
				}
				else
				{
					mainLayout.findViewWithTag("layout" + j).setVisibility(View.GONE);
					if(listRowItem.get(j) != null) listRowItem.get(j).userNavigationOpenClosedState = true;	
				}
			}
		}
	}

	/**
	 * Returns true to hide; visible holds the field id, the operator and the operand, and the log
	 * line reads all three, so fewer entries throw.
	 */
	private boolean itemIsHidden(String[] visible, boolean isMultiple, String type){
		boolean isHidden = false;
		String ItemValue = hashItemValue.get(visible[0]);

		Log.e("DRATARO XY formula", "itemIsHidden visble[] = " + visible[0]+ " " + visible[1]+ " " + visible[2] );

		// Checkbox values become 1 or 0 and signatures become 1 when non-empty, so rules compare
		// them as numbers.
		if(ItemValue != null && type.equals("checkbox") && ItemValue.toLowerCase(locale).equals("true"))
			ItemValue = "1";
		else if(ItemValue != null && type.equals("checkbox") && ItemValue.toLowerCase(locale).equals("false"))
			ItemValue = "0";
		else if(ItemValue != null && type.equals("signature")){
			ItemValue = ItemValue.length() > 0 ? "1" : "0";			
		}
		if(ItemValue != null){
			// Item values are split on ";" and multiple-choice operands on ","; the -1 limit keeps
			// empty trailing parts, so counts match item by item.
			String[] multipleItemValue = ItemValue.split(";", -1);	
			String[] multipleValue;
			if(!isMultiple)
			{
				String[] singleValue = {visible[2]};
				multipleValue = Arrays.copyOf(singleValue, 1);	
			}
			else
				multipleValue = visible[2].split(",", -1);	
			if(visible[1].equals("==") || visible[1].equals("!=") ){
				boolean bDiff = !visible[1].equals("==");
				
				// With a different count, == hides and != shows; with equal counts each operand
				// absent from the values flips the result, e.g. value "a;b", rule == "a,c": one
				// miss, false to true, hidden.
				if(multipleItemValue.length != multipleValue.length) {
					 if(!bDiff)
						 isHidden = true;
				} else {
					// each rule value missing from the item's values flips the result
					for(int i = 0; i < multipleValue.length; i++){
						if(!DrataroLibrary.inArray(multipleItemValue,  multipleValue[i])){
							if(!bDiff)
								bDiff = true;
							else
								bDiff = false;
						}
					}
					isHidden = bDiff;
				}
			}
			else if(visible[1].equals("<")){
				// An empty value counts as 0, so "<" with operand 10 keeps an empty field shown; a
				// non-numeric side leaves it shown.
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) >= Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if(visible[1].equals("<=")){
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) > Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(visible[1].equals(">")){
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) <= Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(visible[1].equals(">=")){
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) < Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(visible[1].equals("IN") || visible[1].equals("NOT IN")){
				// IN shows the row as soon as one operand is among the values and hides it
				// otherwise; NOT IN is the reverse, e.g. IN "a,b" against "b;c" returns false.
				boolean bDiff = visible[1].equals("IN");
				String[] valueInArray = (visible[2]).split(",", -1);
				for(int i = 0; i < valueInArray.length; i++)
				{
					if(DrataroLibrary.inArray(multipleItemValue,  valueInArray[i]))
						return !bDiff;
				}
				return bDiff;
			}
			else if(visible[1].equals("BETWEEN") || visible[1].equals("NOT BETWEEN")){
				// Bounds are split on ";" and are inclusive: BETWEEN "1;10" shows value 10; a
				// non-numeric value or missing bound hides BETWEEN rows and shows NOT BETWEEN
				// rows.
				boolean bDiff = visible[1].equals("BETWEEN");
				isHidden = bDiff;
				String[] valueBetweenArray = visible[2].split(";", -1);
				try
				{
					Double numRawString = Double.valueOf(ItemValue);
					Double numBetweenArrayA = Double.valueOf(valueBetweenArray[0]);
					Double numBetweenArrayB = Double.valueOf(valueBetweenArray[1]);
					Log.e("DRATARO XY", numRawString + " " + numBetweenArrayA + " " + numBetweenArrayB);
					if(numRawString >= numBetweenArrayA && numRawString <= numBetweenArrayB)
						isHidden = !bDiff;
				}
				catch(Exception e)
				{
					Log.e("DRATARO XY", "catch double");
				}
			}
			else if(visible[1].equals("LIKE") || visible[1].equals("NOT LIKE")){
				// Case-insensitive substring test: LIKE shows when the operand occurs in the
				// value, NOT LIKE hides then.
				boolean bDiff = visible[1].equals("LIKE");
				try{
					if(ItemValue.toLowerCase().indexOf(visible[2].toLowerCase()) > -1)
						return !bDiff; 
				}
				catch(Exception e){
					Log.e("DRATARO XY", "catch string");
				}
				return bDiff;
			}

		}

		// Unknown operators leave the row shown.
		return isHidden ;
	}

	/**
	 * Stops scheduled tasks, detaches background drawables and drops every reference the activity
	 * holds.
	 */
	@Override
	protected void onDestroy() {	
		super.onDestroy();

        if(scheduleTaskExecutor != null){
            scheduleTaskExecutor.shutdownNow();
        }

		unbindDrawables(FormActivity.this.findViewById(R.id.mainLayout));

		listRowHeight = null;
		listRowItem = null;
		listRowItemSubform = null;
		listRowItemSubformTmp = null;
		subformValue = null;
		media = null;
		mediaToDelete = null;
		mediaBeforeUpdate = null;
		itemLaunchVisible = null;
		itemWithVisibleProp = null;
		hashItemValue = null;
		pathImage = null;
		uriImage = null;

        itemsKey = null;
        usersId = null;
        sp = null;
        customerId = null;
        userId = null;
        formId = null;
        formDataId = null;

        usersList = null;
        fileNameData = null;
        answerTime = null;
        usersFormList = null;
        usersName2 = null;
        formsName = null;
        formsId = null;
        locale = null;

        System.gc();
	}	

	/**
	 * Walks the whole view tree and clears each background's callback, so drawables keep no
	 * reference back to their views.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}

		}
	}


	/**
	 * Loads the selected subform line into the views through initWithXml on "//line", then
	 * recomputes all visibility.
	 */
	public void displaySubformRow(){
		clickOnLineSubform = false;
		Button okSubformButton = (Button)findViewById(R.id.ok);
		Button addLineSubformButton = (Button)findViewById(R.id.addLine);
		Button updateSubformButton = (Button)findViewById(R.id.update);
		Button cancelSubformButton = (Button)findViewById(R.id.cancel);
		
		dontChangeUpdateTime = true;
		if(subformValue != null && subformRowPosition >= 0){
			if(initWithXml(PelleFenLibrary.getVTDNavFromString(subformValue.get(subformRowPosition)), false, -1, "//line", clickOnLineSubformForCopy))
			{
				calcVisible(-1);

				// Copy mode offers add-line, edit mode offers update; in preview, update and
				// cancel are left as they were.
				if(clickOnLineSubformForCopy){
					okSubformButton.setVisibility(View.INVISIBLE);
					addLineSubformButton.setVisibility(View.VISIBLE);
					if(!formIsPreview){
						updateSubformButton.setVisibility(View.INVISIBLE);
						cancelSubformButton.setVisibility(View.VISIBLE);
					}
				}
				else{
					okSubformButton.setVisibility(View.INVISIBLE);
					addLineSubformButton.setVisibility(View.INVISIBLE);
					if(!formIsPreview){
						updateSubformButton.setVisibility(View.VISIBLE);
						cancelSubformButton.setVisibility(View.VISIBLE);
					}
				}
				if(clickOnLineSubformForCopy)
					positionRowUpdated = -1;
				else
					positionRowUpdated = subformRowPosition;
			}
			else{
				// If the line fails to load, or there is no line to show, the views are reset
				// through reinit(true).
				reinit(true);
			}
		}else{
			reinit(true);
		}
		// A read-only subform in a modified form overrides the choice above and shows only ok.
		if(formIsInModification && subFormreadOnlyForModification){

			okSubformButton.setVisibility(View.VISIBLE);
			addLineSubformButton.setVisibility(View.INVISIBLE);
			updateSubformButton.setVisibility(View.INVISIBLE);
			cancelSubformButton.setVisibility(View.INVISIBLE);
		}
		// Records the signature count at load time; the copy flag is reset so the next line click
		// defaults to editing.
		prevNbSignatures = nbSignatures;
		dontChangeUpdateTime = false;
		clickOnLineSubformForCopy = false;
	}
	
	/**
	 * Does nothing when editing goes on after a draft; otherwise the media found by verifForm join
	 * mediaToDelete.
	 */
	private void deleteMediasWhenCancelUpdateForm(){
		if(continueEditingFormAfterDraft)
			return;
		Verification verif = verifForm("form", listRowItem, false, false, false, false);
		mediaToDelete.addAll(verif.media);
		// The flag passed to deleteMedia is true outside search, in preview, or when the data
		// already sits in the formok or formattente directory.
		boolean isDraftFromExport = !isSearch 
								|| formIsPreview 
								|| PelleFenLibrary.dataIsInDirectory(formDataId, formId, customerId, "formok", this) 
								|| PelleFenLibrary.dataIsInDirectory(formDataId, formId, customerId, "formattente", this);
		deleteMedia(isDraftFromExport);
	}

}
