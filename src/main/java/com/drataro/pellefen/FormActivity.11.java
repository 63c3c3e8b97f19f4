/*
 * Loads saved XML form answers into the activity's field descriptors and their on-screen widgets.
 * initWithXml walks the fields in listRowItem in order, or the items in listRowItemSubformTmp for
 * a subform line. For each field it binds a VTD-XML AutoPilot, evaluates path plus "/" plus the
 * field id, and writes the value, time, coordinates and hidden flag it finds back into the
 * RowItem. For top-level fields it then updates the view whose tag is a prefix plus the field
 * index, and records the value in hashItemValue. Subform fields call initWithXml again once per
 * stored line, each time on a fresh copy of the line template, and keep the filled copies for
 * display.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.adapters.ChoiceAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.RowItem;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Field state lives in the lists and maps below. initWithXml fills them from a saved XML answer
 * and calls other methods of this class with the field index i, so those methods must take the
 * same indexing. The checkbox step still branches on SDK 16.
 */
@TargetApi(11)
public class FormActivity extends FragmentActivity implements LocationListener {

	/**
	 * Top-level field descriptors in display order. Index i here must match the index used in view
	 * tags such as "et"+i, and the position passed to nested subform loads.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
	// copie temporaire des items de la ligne de sous-formulaire en cours de lecture
	private ArrayList<RowItem> listRowItemSubformTmp = new ArrayList<RowItem>();
	// items de ligne de chaque sous-formulaire, indexés par position du champ
	private ArrayList<ArrayList<RowItem>> listRowItemSubform = new ArrayList<ArrayList<RowItem>>();

	/**
	 * Gets the file name, with extension, of every signature, audio, photo, paint, schema and
	 * attached value met while loading, including those inside subform lines. This method only
	 * adds to it and never removes or de-duplicates entries.
	 */
	private ArrayList<String> mediaBeforeUpdate = new ArrayList<String>();

	/**
	 * Maps each top-level field id to its final loaded value. It is written once per field after
	 * the widget update, so a later field with the same id overwrites the earlier entry.
	 */
	private HashMap<String,String> hashItemValue = new HashMap<>();
	/**
	 * Keyed like hashItemValue but filled only for select fields. It holds the columns attribute
	 * of the last node evaluated for that field.
	 */
	private HashMap<String,String> hashItemColumns = new HashMap<>();

	/**
	 * Scratch array for non-integer sliders. It is rebuilt for every such slider, so after a load
	 * it holds only the keys of the last one processed.
	 */
	private String[] itemsKey;
	
	/**
	 * When true, a top-level calculation whose formula is $UNIQUE_ID$ keeps its in-memory value
	 * instead of the text read from the XML.
	 */
	private boolean isCopy;
	/**
	 * Passed to DrataroLibrary.ComputeCalculationOneShot when a unique-ID calculation is recomputed
	 * during a line copy.
	 */
	private String userId;

	/**
	 * In preview, empty audio, paint, signature, subform and photo blocks are disabled and filled
	 * ones are enabled, without consulting canUpdateItem.
	 */
	private boolean formIsPreview = false;
	/**
	 * Cleared for the whole of initWithXml and restored on every return after that point. If it
	 * was false on entry, the restored value is the root element's secure attribute compared with
	 * "true".
	 */
	private boolean secure = false;
	
	// Formats de date
    private SimpleDateFormat displayDateTimeFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * These formats are used only for display and follow the device's default locale, so the shown
     * text changes with the locale while the stored value does not. Date and time together use
     * MEDIUM date with SHORT time.
     */
    private SimpleDateFormat displayDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
    private SimpleDateFormat displayTimeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

	/**
	 * Set true at the start of initWithXml and back to false on each later return, so it marks
	 * that a load is in progress.
	 */
	private boolean fieldsValuesAreInitWithXmlState = false;
	
	
	/**
	 * Fills field values from the XML held by vn. isLine picks the target: false writes to
	 * listRowItem and the views, true writes to listRowItemSubformTmp and touches no view, while
	 * media names also go to listRowItem.get(position).media. path is the XPath prefix, such as
	 * "//form" or "//line", to which "/"+id is appended. isLineCopy duplicates media files under
	 * new names and recomputes unique-ID calculations. Returns false, after a toast, when a field
	 * throws.
	 */
	private boolean initWithXml(VTDNav vn, boolean isLine, int position, String path, boolean isLineCopy)
	{
	    // Shared across fields and loop iterations. Each type step resets it before use, except
	    // choice, which overwrites it once per node found.
	    String lValue = "";
	    String lChoiceValue;
	    // Holds the time attribute. For multiple file values it becomes a ';'-joined list with one
	    // entry per node that had a time.
	    String lStringTime = "";

	    // valeurs conservées d'un champ à l'autre
	    String geolocLatitude = "";
	    String geolocLongitude = "";
	    // photoLatitude, photoLongitude and lOriginalName are declared outside the loop, so they
	    // keep the last value read across nodes and fields. Photo and schema nodes overwrite the
	    // coordinates, attached nodes overwrite the original name, and the other file types reuse
	    // whatever was left.
	    String photoLatitude = null;
	    String photoLongitude = null;
	    String lOriginalName = null;
	    // Reset at the start of each select field and built there from the path and columns
	    // attributes of its nodes.
	    String pathValue = "";
	    String columns = "";
	    // Counts files copied during this call. Padded to three digits, it keeps new names
	    // distinct when several files are copied within the same second. It increments for every
	    // non-empty value under a line copy, whether or not the source file exists.
	    int photoIterator = 0;
	    boolean itemIsHidden;
	    // Runs on every call, including each nested call made for a subform line.
	    ratingProcessFormStartDate();
        fieldsValuesAreInitWithXmlState = true;

	    // One AutoPilot is bound to vn and reused for the whole pass. Every selectXPath below
	    // replaces the previous expression, and evalXPath moves vn's cursor, which is why each
	    // value or attribute read directly follows a successful evalXPath.
	    AutoPilot ap = new AutoPilot();
        try {
            ap.bind(vn);
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }

       	// Stays null for subform lines. Every view lookup below sits in a !isLine branch, so it is
       	// never dereferenced then.
       	LinearLayout llDisplayVal = null;
       	
       	if (!isLine) {
	        llDisplayVal = (LinearLayout) findViewById(R.id.displayXml);
       	}
        
        // secure is switched off for the whole load and set back from secureSaved on every return
        // that follows.
        boolean secureSaved = secure;
        secure = false;
        
        // Loop bound: the number of top-level fields, or of template items when loading a subform
        // line.
        int cycleList = listRowItem.size();
        
        if (isLine) cycleList = listRowItemSubformTmp.size();

        // recherche de l'attribut secure
        if(!secureSaved) try {
            // Only the root pass with path "//form" looks up the attribute, and only when secure
            // was false on entry. Nested line passes use "//line" and skip it. Any exception here
            // aborts the load with a toast.
            if (path.equals("//form")) {
	            ap.selectXPath(path);
	            if (ap.evalXPath() != -1)
	                secureSaved = PelleFenLibrary.getVTDAttributeValue(vn,"secure").equals("true");
	        }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cant_get_data_Android), Toast.LENGTH_LONG).show();
            secure = secureSaved;
            fieldsValuesAreInitWithXmlState = false;
            return false;
        }

	    // Parcours de tous les champs du formulaire
	    for (int i=0 ; i<cycleList ; ++i)
	    {
            // Each field runs in its own try. An exception in any step, such as a failed view cast
            // or a bad number, reaches the catch at the end, which shows a toast and returns
            // false. Fields already processed keep their new values.
            try {
                // recuperation du type du champ, c'est le type de bloc XML, exemple: text, select, photo...etc
                String lType;
                // si le XML n'est pas une ligne de subform, on recupere les informations depuis listRowItem
                if (!isLine) {
                    lType = listRowItem.get(i).type;
                }
                else {
                    lType = listRowItemSubformTmp.get(i).type;
                }

                // recuperation de l'id du champ depuis la liste des items
                String lIdChamp;
                if (!isLine) {
                    lIdChamp = listRowItem.get(i).id;
                }
                else {
                    lIdChamp = listRowItemSubformTmp.get(i).id;
                }

                // seekbar map value;label
                String[] slaKeys;

                // Single-node types. One XPath evaluation reads the text plus the time and hidden
                // attributes, and also the coordinates for barcode, NFC tag and signature. Read
                // errors are only printed.
                if (lType.equals("text") || lType.equals("textarea") || lType.equals("checkbox") ||
                    lType.equals("barcode") || lType.equals("tagnfc") || lType.equals("audio") ||
                    lType.equals("slider") || lType.equals("datetime") || lType.equals("counter") ||
                    lType.equals("calculation") || lType.equals("fixed_text") || lType.equals("signature") ||
                    lType.equals("fixed_attached") || lType.equals("fixed_image")) {
                    String latitude = "";
                    String longitude = "";
                	// Parcours xml pour recuperer la valeur
                	lStringTime = lValue = "";
                	itemIsHidden = false;
                	try {
                        ap.selectXPath(path + "/" + lIdChamp);
                        if (ap.evalXPath() != -1) {
                            lValue = PelleFenLibrary.getVTDValue(vn);
                            lStringTime = PelleFenLibrary.getVTDAttributeValue(vn,"time");
                            itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                            if (lType.equals("barcode") || lType.equals("tagnfc") || lType.equals("signature")) {
                            	latitude = PelleFenLibrary.getVTDAttributeValue(vn,"latitude");
                            	longitude = PelleFenLibrary.getVTDAttributeValue(vn,"longitude");
                            }
                        }
                	} catch (Exception e) {
                		e.printStackTrace();
                	}

                    // cas particulier du calcul unique dupliqué ou copié
                    if (lType.equals("calculation") && isCopy && !isLine) {
                        if (listRowItem.get(i).calculation.equals("$UNIQUE_ID$")) {
                            lValue = listRowItem.get(i).value;
                        }
                    }

                    // idem pour les copies de ligne de sous-formulaire
                    if (lType.equals("calculation") && isLineCopy && !isLine) {
                        if (listRowItem.get(i).calculation.equals("$UNIQUE_ID$")) {
                            lValue = DrataroLibrary.ComputeCalculationOneShot(listRowItem.get(i), userId);
                        }
                    }

                    // Read on every iteration. The deleteSignature and isFromHistory extras both
                    // default to false, and both must be true to drop a signature in the second
                    // branch.
                    Bundle extras = getIntent().getExtras();

                    // The signature is blanked both in the RowItem and in lValue, so the empty
                    // value flows on to the placeholder drawable and to hashItemValue.
                    if (lType.equals("signature") && isLineCopy && !isLine) {
                    	// on ne veut pas reprendre la signature d'origine
                    	Log.w("kizeoamah","copie de ligne de tableau avec signature ");
                    	listRowItem.get(i).value = "";
                    	lValue = "";
                    }
                     else if (lType.equals("signature")  && extras.getBoolean("deleteSignature", false) &&
                            extras.getBoolean("isFromHistory", false)) {
                        // on ne veut pas reprendre la signature d'origine
                        Log.w("kizeoamah","copie de ligne de tableau avec signature ");
                        // Same clearing, for a form reopened from history with deleteSignature
                        // set.
                        listRowItem.get(i).value = "";
                        lValue = "";
                    } else
                    if (lType.equals("signature")) {
                        Log.w("kizeoamah","copie de ligne de tableau avec signature ");
                        Log.w("kizeoamah","isCopyLineSubForm = " + isLineCopy + " !initSubform = " + !isLine);
                    }

                    // si le lType est une ligne de subform, on set la valeur sur listRowItemSubformTmp
                    if(isLine) {
                    	listRowItemSubformTmp.get(i).value = lValue;
                        // An empty slider falls back to its first item code. For example,
                        // itemsCode {"low","mid"} with no stored value gives "low".
                        if (lType.equals("slider") &&
                                (listRowItemSubformTmp.get(i).value.equals("")) &&
                                (listRowItemSubformTmp.get(i).itemsCode != null) &&
                                (listRowItemSubformTmp.get(i).itemsCode).length > 0) {
                                listRowItemSubformTmp.get(i).value = listRowItemSubformTmp.get(i).itemsCode[0];
                        }
                    	// The hidden flag is stored only on line items in this step. Time and
                    	// coordinates overwrite the item only when non-empty, so a missing
                    	// attribute keeps the template's value.
                    	listRowItemSubformTmp.get(i).hidden = itemIsHidden;
                    	if (lStringTime.length() > 0) {
                    		listRowItemSubformTmp.get(i).updateTime = lStringTime;
                    	}
                    	if (latitude.length() > 0) {
                    		listRowItemSubformTmp.get(i).latitude = latitude;
                    	}
                    	if (longitude.length() > 0) {
                    		listRowItemSubformTmp.get(i).longitude = longitude;
                    	}

                        // Line media names are recorded twice: in mediaBeforeUpdate and in the
                        // parent subform row at position, whose media list is created on first
                        // use. Signatures get ".jpg" and also increment the signature count; audio
                        // gets ".3gp".
                        if (lType.equals("signature") && (lValue != null) && lValue.length() > 0) {
                            incrementNbSignature(1);
                            mediaBeforeUpdate.add(listRowItemSubformTmp.get(i).value + ".jpg");
                            if (listRowItem.get(position).media == null) {
                                listRowItem.get(position).media = new ArrayList<>();
                            }
                            listRowItem.get(position).media.add(
                                    listRowItemSubformTmp.get(i).value + ".jpg");
                        } else if (lType.equals("audio") && (lValue != null) && lValue.length() > 0) {
                            mediaBeforeUpdate.add(listRowItemSubformTmp.get(i).value + ".3gp");
                            if (listRowItem.get(position).media == null) {
                                listRowItem.get(position).media = new ArrayList<>();
                            }
                            listRowItem.get(position).media.add(
                                    listRowItemSubformTmp.get(i).value + ".3gp");
                        }
                    }
                    // sinon on set la valeur sur la listRowItem
                    else {
                        // Top-level field: the same value rules apply, then the widget tagged with
                        // a type prefix and i is updated. If the tagged view has another class,
                        // the cast throws and the load stops at this field.
                        listRowItem.get(i).value = lValue;
                        if (lType.equals("slider") &&
                            (listRowItem.get(i).value.equals("")) &&
                            (listRowItem.get(i).itemsCode != null) &&
                            (listRowItem.get(i).itemsCode).length > 0) {
                            listRowItem.get(i).value = listRowItem.get(i).itemsCode[0];
                        }
                        if (lStringTime.length() > 0) {
                            listRowItem.get(i).updateTime = lStringTime;
                        }
                        if (latitude.length() > 0) {
                            listRowItem.get(i).latitude = latitude;
                        }
                        if (longitude.length() > 0) {
                            listRowItem.get(i).longitude = longitude;
                        }

                        // test type text
                       	if (lType.equals("text") || lType.equals("barcode") || lType.equals("tagnfc") ||
                            lType.equals("counter")) {
                            ((EditText) llDisplayVal.findViewWithTag("et" + String.valueOf(i))).setText(listRowItem.get(i).value);
                       	}
                       	// test type textarea
                       	else if (lType.equals("textarea") || lType.equals("calculation")) {
                            ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(listRowItem.get(i).value);
                       	}
                       	// test type checkbox
                       	else if (lType.equals("checkbox")) {
                       		// Below API 16 the view tagged "ch"+i is cast to CheckBox, otherwise
                       		// to Switch. Boolean.valueOf is true only for "true" in any case, so
                       		// any other stored text leaves it unchecked.
                       		if(Build.VERSION.SDK_INT < 16) {
                       			((CheckBox) llDisplayVal.findViewWithTag("ch" + String.valueOf(i))).setChecked(Boolean.valueOf(listRowItem.get(i).value));
                       		} else {
                                ((Switch) llDisplayVal.findViewWithTag("ch" + String.valueOf(i))).setChecked(Boolean.valueOf(listRowItem.get(i).value));
                       		}
                       	}
                       	// test type audio
                       	else if (lType.equals("audio")) {
                           	// Audio shows only a recorded or empty status, never the file name. A
                           	// non-empty name is recorded with ".3gp" appended.
                           	TextView tvAudioStatus = ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i)));
                           	if (listRowItem.get(i).value.length() > 0) {
                                tvAudioStatus.setText(R.string.form_audio_recorded);
                               	mediaBeforeUpdate.add(listRowItem.get(i).value + ".3gp");
                           	} else {
                                tvAudioStatus.setText("");
                       		}
                       	}
       					// test type signature
       					else if ( lType.equals("signature") ) {
       						// affichage de la valeur de signature
       						if (listRowItem.get(i).value.length()>0) {
       							// A stored signature is shown, recorded as name plus ".jpg" and
       							// counted. An empty one gets the placeholder drawable.
       							displayXmlImage(i , listRowItem.get(i).value);
                                mediaBeforeUpdate.add(listRowItem.get(i).value + ".jpg");
                                incrementNbSignature(1);
       						} else {
       							setPaintSingleSignatureImage("", i, R.drawable.signature_vintage);
       						}
       					}

       					// test type slider
       					else if ( lType.equals("slider") ) {
       						String subtype = listRowItem.get(i).subtype;
       						SeekBar seekBar = (SeekBar) llDisplayVal.findViewWithTag("sb" + String.valueOf(i));

       						// An int slider stores a number, and the bar's progress is its offset
       						// from min. For example, value "7" with min 2.0 gives progress 5.
       						// Doubles are truncated by intValue before subtracting. An empty value
       						// is replaced by min as an integer string, and the bar is set to 0.
       						if ( subtype.equals("int") ) {
       							int intLeftValue;

       							if (listRowItem.get(i).value.length()>0) {
       								String lDouble = listRowItem.get(i).value;
       								Double doubleFirst = Double.parseDouble(lDouble);
       								Double doubleSecond = listRowItem.get(i).min;

       								intLeftValue = doubleFirst.intValue() - doubleSecond.intValue();
       							} else {
       								Double doubleSecond = listRowItem.get(i).min;
       								listRowItem.get(i).value = String.valueOf( doubleSecond.intValue() );
       								intLeftValue = 0;
       							}
       							seekBar.setProgress(intLeftValue);
       						} else {
       							// Other sliders store a key, with items written as key:label pairs
       							// separated by ';'. For example, items "a:Low;b:High" give
       							// itemsKey {"a","b"}, and a stored "b" sets the progress to the
       							// index searchArray returns for it. An unknown or empty value puts
       							// the bar at 0.
       							slaKeys = listRowItem.get(i).items.split(";");
       							itemsKey = new String[slaKeys.length];
       							for (int sb = 0; sb < slaKeys.length; sb++) {
       								String[] slaKeysValues = slaKeys[sb].split(":"); // On separe le label de la valeur
       								itemsKey[sb] = slaKeysValues[0]; // On enregistre la valeur, va servir a rechercher l'indice
       							}
       							int intPos;
       							if (listRowItem.get(i).value.length() > 0) {
       								intPos = DrataroLibrary.searchArray(itemsKey, listRowItem.get(i).value);
       								if (intPos == -1) {  // La valeur n'existe pas
       									intPos = 0;
       								}
       							} else {
       								intPos = 0;
       							}
       							seekBar.setProgress(intPos);
       						}
       					}


       					// test type datetime
       					else if ( lType.equals("datetime") ) {
       						String subtype = listRowItem.get(i).subtype;
       						// Non-time subtypes parse the value with stringToGregorianCalendarDD.
       						// The time subtype reads HH:mm at fixed offsets: "15:45" gives hour 15
       						// and minute 45 on a fixed 1901 date whose day part is never shown. A
       						// value shorter than five characters makes substring throw, which
       						// aborts the load.
       						if (!subtype.equals("time") && lValue.length()>0) {
                                listRowItem.get(i).valueDate = DrataroLibrary.stringToGregorianCalendarDD(lValue);
       						} else if (lValue.length() > 0) {  // 15:45
                                int am = Integer.parseInt(lValue.substring(0, 2));
                                int bm = Integer.parseInt(lValue.substring(3, 5));
                                listRowItem.get(i).valueDate = new GregorianCalendar(1901, 1, 1, am, bm);
       						} else {
                                listRowItem.get(i).valueDate = null;
       						}

       						TextView textViewDateTime = (TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i));

                        	// The shown format follows the subtype: date for "date", time for
                        	// "time". Any other subtype shows the date alone when defaultTime is
                        	// "noTime", and date and time otherwise. A null date clears the text.
                        	if (listRowItem.get(i).valueDate != null) {
       							if (subtype.equals("date")) {
                                    textViewDateTime.setText(displayDateFormat.format(listRowItem.get(i).valueDate.getTime()));
       							} else if (subtype.equals("time")) {
                                    textViewDateTime.setText(displayTimeFormat.format(listRowItem.get(i).valueDate.getTime()));
       							} else if (listRowItem.get(i).defaultTime.equals("noTime")) {
                                    textViewDateTime.setText(displayDateFormat.format(listRowItem.get(i).valueDate.getTime()));
       							} else {
                                    textViewDateTime.setText(displayDateTimeFormat.format(listRowItem.get(i).valueDate.getTime()));
       							}
       						} else {
                                textViewDateTime.setText("");
       						}
       					}

       				}
       				}

       				// test type choice
       				else if ( lType.equals("choice") ) {
       					// A choice may have several nodes with the same id. Their non-empty texts
       					// are joined with ';' in document order, so nodes "y", "" and "x" give
       					// "y;x". itemIsHidden ends up as the flag of the last node.
       					lChoiceValue = "";

       					// Parcours xml pour recuperer la valeur du choice
                        itemIsHidden = false;
                        try {
                            ap.selectXPath(path + "/" + lIdChamp);
                            while (ap.evalXPath() != -1)
                            {
                                lValue = PelleFenLibrary.getVTDValue(vn);
                                itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                                if (lValue.length()>0) {
                                    if (lChoiceValue.equals("")) {
                                        lChoiceValue = lValue;
                                    } else {
                                        lChoiceValue = lChoiceValue + ";" + lValue;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                        if (!isLine) {
                            listRowItem.get(i).value = lChoiceValue;
                            // Each option's order is its 1-based position in the stored value, and
                            // check is set when the option is present. With "y;x" and options x,
                            // y, z: x gets order 2, y order 1, and z order 0, unchecked.
                            String[] lTabCurrentChoiceValue = listRowItem.get(i).value.split(";");

                           	for (int j = 0; j < listRowItem.get(i).alChoiceList.size(); j++) {
                           		int itemValueIsInTab = DrataroLibrary.searchArray(lTabCurrentChoiceValue, listRowItem.get(i).alChoiceList.get(j).value);

                           		listRowItem.get(i).alChoiceList.get(j).order = 0;
                           		listRowItem.get(i).alChoiceList.get(j).check = false;
                           		if (itemValueIsInTab != -1) {// l'ordre de la réponse est sa position dans la valeur, +1
                           			listRowItem.get(i).alChoiceList.get(j).order = itemValueIsInTab + 1;
                           			listRowItem.get(i).alChoiceList.get(j).check = true;
                           		}
                           	}

                           	// The adapter's data is synced by index from alChoiceList. Both lists
                           	// must hold the options in the same order, and the adapter cannot hold
                           	// more entries than alChoiceList. notifyDataSetChanged then redraws
                           	// the list.
                           	ListView lv = ((ListView) llDisplayVal.findViewWithTag("lv" + String.valueOf(i)));
                           	ChoiceAdapter adapterChoice = (ChoiceAdapter)lv.getAdapter();
                           	for (int choiceI=0; choiceI<adapterChoice.mData.size(); choiceI++) {
                                adapterChoice.mData.get(choiceI).order = listRowItem.get(i).alChoiceList.get(choiceI).order;
                                adapterChoice.mData.get(choiceI).check = listRowItem.get(i).alChoiceList.get(choiceI).check;
                           	}
                           	adapterChoice.notifyDataSetChanged();
                       	}
                       	else {
                            listRowItemSubformTmp.get(i).value = lChoiceValue;
                        	listRowItemSubformTmp.get(i).hidden = itemIsHidden;
                       	}
       				}

       				// test type photo & paint
       				else if ((lType.equals("photo") || lType.equals("paint") || lType.equals("attached") ||
                             lType.equals("schema")) )
       				{
       					// File-based types: each node holds one file. With multiple set, names,
       					// times, coordinates and original names are joined with ';'; otherwise the
       					// last non-empty node wins.
       					String lFileName = "";

       					boolean multiValues;
       					String lTabPhotoLat = "", lTabPhotoLng = "", lTabOriginalName = "";

       					if (!isLine) {
       						multiValues = listRowItem.get(i).multiple;
       					} else {
       						multiValues = listRowItemSubformTmp.get(i).multiple;
       					}

       					lStringTime = "";
       					itemIsHidden = false;
       					try {
                            ap.selectXPath(path + "/" + lIdChamp);
       						while (ap.evalXPath() != -1)
       						{
                                lValue = PelleFenLibrary.getVTDValue(vn);
                                itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");

                                // dans le cas d'une copie de ligne, on copie les fichiers
                                // et on modifie la valeur associée dans le XML.
                                if (isLineCopy) {
                                    if ((lValue != null) && (lValue.length() > 0)) {
                                        // on va créer une nouvelle copie du fichier
                                        File medias = getDir("medias", Context.MODE_PRIVATE);
                                        GregorianCalendar mCalendar = new GregorianCalendar();
                                        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                        String mTimestamp = timeStampFormat.format(mCalendar.getTime());
                                        // The new name is the text up to and including the first
                                        // '_', then a yyyyMMddHHmmss timestamp, '_', and
                                        // photoIterator padded to three digits. Photo, paint and
                                        // schema always use ".jpg". Attached files keep the text
                                        // from the first '.'. For example, photo "p_1" is copied
                                        // from p_1.jpg to "p_" plus timestamp plus "_000.jpg".
                                        // With no '_', the prefix is empty.
                                        int mPos = lValue.indexOf("_");
                                        int mDot = lValue.indexOf(".");
                                        String mExtension = "";

                                        if (mDot > -1) {
                                            mExtension = lValue.substring(mDot);
                                        }
                                        if (lType.equals("photo")) {
                                            mExtension = ".jpg";
                                        }
                                        if (lType.equals("paint") || lType.equals("schema")) {
                                            mExtension = ".jpg";
                                        }

                                        String newFileName = lValue.substring(0, mPos + 1) + mTimestamp + "_" +
                                            DrataroLibrary.lpad(String.valueOf(photoIterator), "0", 3);    // nom du fichier sans extension

                                        String newFileNameWithExt = newFileName + mExtension;
                                        File oldFile = new File(medias, lValue + mExtension);
                                        File newFile;

                                        // When the stored name already has an extension, the
                                        // source is looked up under that exact name and the new
                                        // stored value keeps the extension. Otherwise the stored
                                        // value stays without one, matching the ".jpg" appended
                                        // further down.
                                        if (mDot > -1) {
                                            newFileName = newFileName + mExtension;
                                            oldFile = new File(medias, lValue);
                                        }
                                        newFile = new File(medias, newFileNameWithExt);
                                        ++photoIterator;

                                        // Only an existing source is copied, after deleting any
                                        // file already at the new name. A missing source leaves
                                        // lValue on the old name.
                                        if (oldFile.exists()) {
                                            if (newFile.exists()) {
                                                newFile.delete();
                                            }
                                            newFile.createNewFile();
                                            DrataroLibrary.fileCopy(newFile, oldFile);
                                            lValue = newFileName;
                                        }
                                    }
                                }

                               	// Attributes are read from the node just evaluated. The
                               	// coordinates and original name update the shared variables
                               	// declared before the loop.
                               	String lTime = PelleFenLibrary.getVTDAttributeValue(vn,"time");
                               	if (lType.equals("photo")) {
                               		photoLatitude = PelleFenLibrary.getVTDAttributeValue(vn,"latitude");
                               		photoLongitude = PelleFenLibrary.getVTDAttributeValue(vn,"longitude");
                               	}
                               	if (lType.equals("schema")) {
                               		photoLatitude = PelleFenLibrary.getVTDAttributeValue(vn,"latitude");
                               		photoLongitude = PelleFenLibrary.getVTDAttributeValue(vn,"longitude");

                               	}
                                if (lType.equals("attached")) {
                                    lOriginalName = PelleFenLibrary.getVTDAttributeValue(vn,"original_name");
                               	}

                               	// Empty nodes are skipped entirely and add no separator. For
                               	// example, multiple nodes "a" and "b" with times "t1" and "t2"
                               	// give value "a;b" and time "t1;t2". The first non-empty node
                               	// always takes the else branch, because lFileName is still empty.
                               	if (lValue.length() > 0) {
                               		if (multiValues && !lFileName.equals("")) {
                               			lFileName = lFileName + ";" + lValue;
                                        if (lTime.length() > 0) {
                               			    lStringTime += ";" + lTime;
                                        }
                                        if (photoLatitude != null && photoLatitude.length() > 0) {
                               			    lTabPhotoLat += ";" + photoLatitude;
                                        }
			                        	if (photoLongitude != null && photoLongitude.length() > 0) {
                               			    lTabPhotoLng += ";" + photoLongitude;
                                        }
			                        	if (lOriginalName != null && lOriginalName.length() > 0) {
                                            lTabOriginalName += ";" + lOriginalName;
                               			}
                               		} else {
                                        if (lTime.length() > 0) {
                               			    lStringTime = lTime;
                                        }
                                        if (photoLatitude != null && photoLatitude.length() > 0) {
                               			    lTabPhotoLat = photoLatitude;
                                        }
			                        	if (photoLongitude != null && photoLongitude.length() > 0) {
                               			    lTabPhotoLng = photoLongitude;
                                        }
                               			lFileName = lValue;
			                        	if (lOriginalName != null && lOriginalName.length() > 0) {
                                            lTabOriginalName = lOriginalName;
                               			}
                               		}

                                    // Photo, paint and schema names are recorded with ".jpg"
                                    // appended, attached names as stored. For lines, they also go
                                    // to the parent subform row's media list.
                                    if (lType.equals("photo") || lType.equals("paint") ||
                                        lType.equals("schema")) {
                                            mediaBeforeUpdate.add(lValue + ".jpg");
                                            if (isLine) {
                                                if (listRowItem.get(position).media == null) {
                                                    listRowItem.get(position).media = new ArrayList<>();
                                                }
                                                listRowItem.get(position).media.add(lValue + ".jpg");
                                            }
                                    }
                                    else if (lType.equals("attached")) {
                                        mediaBeforeUpdate.add(lValue);
                                        if (isLine) {
                                            if (listRowItem.get(position).media == null) {
                                                listRowItem.get(position).media = new ArrayList<>();
                                            }
                                            listRowItem.get(position).media.add(lValue);
                                        }
                                    }

                               	}
       						}
       					} catch (Exception e) {
       						e.printStackTrace();
       					}


               			// Line item: the joined values and the hidden flag go to the template
               			// copy. Time, coordinates and original names overwrite it only when
               			// non-empty.
               			if (isLine) {
                        	listRowItemSubformTmp.get(i).value = lFileName;
           					listRowItemSubformTmp.get(i).hidden = itemIsHidden;
                        	if (lStringTime.length() > 0) {
                           		listRowItemSubformTmp.get(i).updateTime = lStringTime;
                        	}
                        	if (lTabPhotoLat.length() > 0) {
                           		listRowItemSubformTmp.get(i).latitude = lTabPhotoLat;
                        	}
                           	if (lTabPhotoLng.length()>0) {
                               	listRowItemSubformTmp.get(i).longitude = lTabPhotoLng;
                           	}
                           	if (lTabOriginalName.length()>0) {
                               	listRowItemSubformTmp.get(i).original_name = lTabOriginalName;
                           	}
               			} else {
                           	// Top-level item: the same stored fields are set, except hidden,
                           	// before the widget is chosen.
                           	listRowItem.get(i).value = lFileName;
                        	if (lStringTime.length() > 0) {
                           		listRowItem.get(i).updateTime = lStringTime;
                        	}
                        	if (lTabPhotoLat.length() > 0) {
                           		listRowItem.get(i).latitude = lTabPhotoLat;
                       		}
                           	if (lTabPhotoLng.length() > 0) {
                           		listRowItem.get(i).longitude = lTabPhotoLng;
                           	}
                            if (lTabOriginalName.length() > 0) {
                                listRowItem.get(i).original_name = lTabOriginalName;
                            }

                            if (lType.equals("select")) {
                                listRowItem.get(i).pathValue = pathValue;
                                listRowItem.get(i).columns = columns;

                                ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(
                                        listRowItem.get(i).getAllItemLabels(this));
                            } else {
                                if (lType.equals("photo") || lType.equals("paint") ||
                                    lType.equals("schema")) {
                                    // A single non-empty photo, paint or schema shows the image
                                    // itself. A schema also loads a sidecar file named value plus
                                    // ".json" from medias, if present, into drataroSchemaData.
                                    if (lFileName.length() > 0 && !multiValues) {
                                        displayXmlImage(i, listRowItem.get(i).value);

                                        if (lType.equals("schema")) {
                                            File extFilesDir = getDir("medias", Context.MODE_PRIVATE);
                                            File jsonFile = new File(extFilesDir, listRowItem.get(i).value + ".json");
                                            if (jsonFile.exists()) {
                                                FileInputStream stream = new FileInputStream(jsonFile);
                                                String jSonStr = null;
                                                try {
                                                    FileChannel fc = stream.getChannel();
                                                    // The file is memory-mapped read-only over its full
                                                    // size and decoded with the platform default
                                                    // charset. The stream is closed in finally even if
                                                    // mapping fails, and that exception then aborts the
                                                    // load.
                                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                                    jSonStr = Charset.defaultCharset().decode(bb).toString();
                                                } finally {
                                                    stream.close();
                                                }
                                                if (jSonStr != null) {
                                                    listRowItem.get(i).drataroSchemaData = jSonStr;
                                                }
                                            }
                                        }
                                    } else if (lFileName.length() > 0 && multiValues) {
                                        if (lType.equals("photo")) {
                                            setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.photomultiple_vintage, R.string.form_photo_singular, R.string.form_photo_plural);
                                        } else {
                                            setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_singular);
                                        }
                                    } else {
                                        if (multiValues) {
                                            if (lType.equals("photo")) {
                                                setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.photomultiple_vintage, R.string.form_photo_singular, R.string.form_photo_plural);
                                            } else {
                                                setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_singular);
                                            }
                                        } else {
                                            // A single empty value shows the type's placeholder
                                            // drawable; schema uses the paint one.
                                            if (lType.equals("photo")) {
                                                setPaintSingleSignatureImage("", i, R.drawable.photo_vintage);
                                            } else if (lType.equals("paint")) {
                                                setPaintSingleSignatureImage("", i, R.drawable.paint_vintage);
                                            } else if (lType.equals("schema")) {
                                                setPaintSingleSignatureImage("", i, R.drawable.paint_vintage);
                                            }
                                        }
                                    }
                                } else if (lType.equals("attached")) {
                                    // Attached files pass the joined original names and the
                                    // multiple flag to setAttachedImage.
                                    setAttachedImage(listRowItem.get(i).value, lTabOriginalName, listRowItem.get(i).multiple, i);
                                }
                            }
               			}
       				}
       				// Geoloc
       				else if ( lType.equals("geoloc") ) {
       					// The value is "lat;lng". A missing field node gives ";". A node without a
       					// latitude child gives "", and a latitude without longitude gives the
       					// latitude alone. The children are read with their own XPath queries below
       					// the field path.
       					String lGeolocValue = "";
       					boolean isGeolocFilled = false;
       					itemIsHidden = false;

       					try {
       						ap.selectXPath(path + "/" + lIdChamp);
       						if (ap.evalXPath() == -1) {
       							lGeolocValue = ";";
       						} else {
                                lStringTime = PelleFenLibrary.getVTDAttributeValue(vn,"time");
                                itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");

           						ap.selectXPath(path + "/" + lIdChamp + "/latitude");
           						if (ap.evalXPath() != -1) {
           							isGeolocFilled = true;
                                    lGeolocValue = PelleFenLibrary.getVTDValue(vn);
                                    // Kept outside the loop; the display text below is built from
                                    // these two variables.
                                    geolocLatitude = lGeolocValue;
           							ap.selectXPath(path + "/" + lIdChamp + "/longitude");
           							if(ap.evalXPath() != -1) {
                                        geolocLongitude = PelleFenLibrary.getVTDValue(vn);
           								lGeolocValue = lGeolocValue + ";" + geolocLongitude;
           						    }
           						}
       						}
       					} catch (Exception e) {
       						e.printStackTrace();
       					}
                        // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                        if (!isLine) {
                            listRowItem.get(i).value = lGeolocValue;
                            if (lStringTime.length() > 0) {
                            	listRowItem.get(i).updateTime = lStringTime;
                            }
                            // The text view is written only when a latitude was found; otherwise
                            // it keeps its previous text.
                            if (isGeolocFilled) {
                                ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(getString(R.string.geoloc_latitude)+" " +geolocLatitude+ "\n" +
                                                    getString(R.string.geoloc_longitude)+" "+geolocLongitude);
                            }
               			} else {
               				listRowItemSubformTmp.get(i).value = lGeolocValue;
            				listRowItemSubformTmp.get(i).hidden = itemIsHidden;
            				if (lStringTime.length() > 0) {
                        		listRowItemSubformTmp.get(i).updateTime = lStringTime;
                        	}
               			}
       				}
       				// test type contact /address
       				else if ( lType.equals("contact") || lType.equals("address") ) {
                        // data lists sub-fields as key:label pairs separated by ';', and each key
                        // is read as a child element. Empty sub-fields keep their slot as a space:
                        // keys name, phone, mail with only phone "P" present give " ;P; ". A
                        // missing field node leaves the value empty. This lookup has no inner try,
                        // so a failure aborts the whole load.
                        String[] slaKeysValue;
       					if (!isLine) {
       						slaKeysValue = listRowItem.get(i).data.split(";");
       					} else {
       						slaKeysValue = listRowItemSubformTmp.get(i).data.split(";");
       					}

       					String lContactValue = "";
       					itemIsHidden = false;
   						ap.selectXPath(path + "/" + lIdChamp);

   						if (ap.evalXPath() != -1) {
                            itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                           for (int itemsIi=0; itemsIi<slaKeysValue.length; itemsIi++) {
                               lValue = "";
                               if (!slaKeysValue[itemsIi].isEmpty()) {
                                   // The key is the text before the first ':'. An entry without
                                   // ':' makes substring throw.
                                   ap.selectXPath(path + "/" + lIdChamp + "/" + slaKeysValue[itemsIi].substring(0, slaKeysValue[itemsIi].indexOf(":")));
                                   if (ap.evalXPath() != -1) {
                                       lValue = PelleFenLibrary.getVTDValue(vn);
                                   }
                               }
                               if (lValue.length()>0) {
                                   if (lContactValue.equals("")) {
                                       lContactValue = lValue;
                                   } else {
                                       lContactValue = lContactValue + ";" + lValue;
                                   }
                               } else {
                                   // sous-champ vide : on conserve sa place
                                   if (lContactValue.equals("")) {
                                       lContactValue = " ";
                                   } else {
                                       lContactValue = lContactValue + "; ";
                                   }
                               }
                           }
   						}

                        // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                        if (!isLine) {
                            // The view shows the parts separated by spaces instead of ';'.
                            listRowItem.get(i).value = lContactValue;
                            ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(listRowItem.get(i).value.replace(";"," "));
               			} else {
               				listRowItemSubformTmp.get(i).value = lContactValue;
               				listRowItemSubformTmp.get(i).hidden = itemIsHidden;
               			}


       				}

                    // test type select
                    else if (lType.equals("select") ) {
                        // Several nodes may each hold one select value. For multiple selects,
                        // texts are joined with ';' and path attributes are joined in parallel. An
                        // empty path becomes " " so every value keeps its slot: nodes "A" with
                        // path "p" and "B" with no path give value "A;B" and pathValue "p; ".
                        // Without multiple, the last non-empty node wins.
                        boolean multiValues;
                        boolean itemsHidden = false;

                        if (!isLine) {
                               multiValues = listRowItem.get(i).multiple;
                           }
                           else {
                               multiValues = listRowItemSubformTmp.get(i).multiple;
                           }

                           lValue = "";
                           pathValue = "";
                           columns = "";

                           try {
                               ap.selectXPath(path + "/" + lIdChamp);

                               String pathValue2;
                               while (ap.evalXPath() != -1)
                               {
                                   lChoiceValue = PelleFenLibrary.getVTDValue(vn);
                                   itemsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                                   pathValue2 = PelleFenLibrary.getVTDAttributeValue(vn,"path");
                                   // columns is taken from every node evaluated, even one with
                                   // empty text, so the last node decides it.
                                   columns = PelleFenLibrary.getVTDAttributeValue(vn,"columns");
                                   if (multiValues && pathValue2.length() == 0) {
                                       pathValue2 = " ";
                                   }
                                   if (lChoiceValue.length()>0) {
                                       if (multiValues && !lValue.equals("")) {
                                           lValue = lValue + ";" + lChoiceValue;
                                           pathValue += ";" + pathValue2;
                                       } else {
                                           lValue = lChoiceValue;
                                           pathValue = pathValue2;
                                       }
                                   }
                               }

                           } catch (Exception e) {
                               e.printStackTrace();
                           }

                           // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                           if (!isLine) {
                               // value, pathValue and columns are set on the item just before
                               // getAllItemLabels is called on it for the shown text.
                               listRowItem.get(i).value = lValue;
                               listRowItem.get(i).pathValue = pathValue;
                               listRowItem.get(i).columns = columns;
                               ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(listRowItem.get(i).getAllItemLabels(this));
                           } else {
                               listRowItemSubformTmp.get(i).value = lValue;
                               listRowItemSubformTmp.get(i).hidden = itemsHidden;
                               listRowItemSubformTmp.get(i).pathValue = pathValue;
                               listRowItemSubformTmp.get(i).columns = columns;
                           }

                    }

       				// test type subform
       				else if ((lType.equals("subform") && !isLine) ) {
       					// la structure de données des sous-formulaires n'est pas portée
       					// dans le RowItem : chaque ligne est relue depuis le XML

                        Log.i("drataro_amah", "init_with_xml in subform ; initSubform false ");
                        // The field's raw inner XML is kept as its value. Each child line is
                        // wrapped back in a line element, parsed into its own VTDNav, and loaded
                        // by a nested call with isLine true and position i.
                        ap.selectXPath(path + "/" + lIdChamp);

                        if (ap.evalXPath() != -1) {
                        	// getContentFragment packs the content offset in the low 32 bits and
                        	// its length in the high 32 bits, and is negative when the element has
                        	// no content. toRawString takes them as offset and length.
                        	long ls = vn.getContentFragment();
                        	if (ls >= 0) {
                        		String lSub = vn.toRawString((int)ls, (int)(ls >> 32));
                        		ap.selectXPath(path + "/" + lIdChamp +"/line");
                        		while (ap.evalXPath() != -1)
								{
                        			long l = vn.getContentFragment();
									String lSubline = vn.toRawString((int)l, (int)(l >> 32));
                            		lSubline = "<line>" + lSubline + "</line>";

                                    // A new template copy per line keeps lines apart. The filled
                                    // copy is copied again before being appended to
                                    // valueSubformToDisplay, which this method never clears.
                                    listRowItemSubformTmp = null;
                                    listRowItemSubformTmp = copyListRowItem(listRowItemSubform.get(i));

                            		VTDNav vnSub = PelleFenLibrary.getVTDNavFromString(lSubline);

									// The nested call has its own AutoPilot, so the outer loop
									// over line nodes continues undisturbed. It shares this
									// activity's state, adding media names to mediaBeforeUpdate
									// and to listRowItem.get(i).media, and its boolean result is
									// ignored.
									initWithXml(vnSub, true, i, "//line", false);

                                    listRowItem.get(i).valueSubformToDisplay.add(copyListRowItem(listRowItemSubformTmp));
                                }
                                // Set after all lines are loaded. An empty visible string triggers
                                // displaySubformValue for this field.
                                listRowItem.get(i).value = lSub;

                                if (listRowItem.get(i).visible.length() == 0) {
                                	displaySubformValue(i, null);
                                }
                        	}
						}
       				} // end subform

                // en mode preview, les widgets media vides sont désactivés ;
                // sinon l'accès en écriture dépend de read_only_for_modification
                if (!isLine) {
	                // Uses the view tagged "layout"+i. In preview, empty audio, paint, signature,
	                // subform and photo blocks are disabled and filled ones enabled. Outside
	                // preview, those types follow canUpdateItem with read_only_for_modification,
	                // and subforms pass an extra true. Other types are left as they are.
	                ViewGroup vgItem = (ViewGroup) llDisplayVal.findViewWithTag("layout" + String.valueOf(i));
	                if (formIsPreview && !isLine && listRowItem.get(i).value.length() == 0 && (lType.equals("audio") || lType.equals("paint")  || lType.equals("signature")|| lType.equals("subform") || lType.equals("photo"))) {
	                	vgItem.setEnabled(false);
	                } else if (formIsPreview && !isLine && (lType.equals("audio") || lType.equals("paint")  || lType.equals("signature")|| lType.equals("subform") || lType.equals("photo"))) {
	                	vgItem.setEnabled(true);
	                } else if (!isLine && (lType.equals("audio") || lType.equals("paint")  || lType.equals("signature")|| lType.equals("subform") || lType.equals("photo"))) {
	                	if (lType.equals("subform")) {
		                	vgItem.setEnabled(canUpdateItem(false, listRowItem.get(i).read_only_for_modification, true));
	                	}
	                	else {
		                	vgItem.setEnabled(canUpdateItem(false, listRowItem.get(i).read_only_for_modification));
	                	}
	                }


                	// Recorded after the widget update, so the map holds the final value,
                	// including fallbacks such as a slider's first code or a cleared signature.
                	hashItemValue.put(listRowItem.get(i).id,listRowItem.get(i).value);
                    if (lType.equals("select")) {
                    	hashItemColumns.put(listRowItem.get(i).id, listRowItem.get(i).columns);
                    }

                	if (lType.equals("subform")) {
	        			// Runs once all lines of the subform are in place.
	        			calculateSubformSums(i);
                	}

                	// on fait suivre l'information 'is required'
                	checkIfRequiredItemIsFilled(i, vgItem);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(this, getString(R.string.cant_get_data_Android), Toast.LENGTH_LONG).show();
                secure = secureSaved;
                fieldsValuesAreInitWithXmlState = false;
                return false;
            }
	    }

        // Normal end: secure is restored and the load flag cleared, as on the error paths.
        secure = secureSaved;
        fieldsValuesAreInitWithXmlState = false;

        return true;
    }



}
