/*
 * Keeps one process-wide holder of subform state: row items by key, item values, form metadata and
 * the rows to display. initInstance must run before getInstance, which returns null until then.
 * Later initInstance calls keep the existing object and its data.
 */
package com.pellefen.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubformSingleton {

    public Map<String,RowItem> mapListRowItem;   // Collection pour les subform, stockage rows Items
    public HashMap<String,String> hashItemValue ;
    public String formId;
    public String caption;
    public String value;
    public ArrayList<RowItem> listRowItem;
    public ArrayList<ArrayList<RowItem>> valueSubformToDisplay;
    public int maxNbLines;
    public int position;
    public int nbSignatures;
    public boolean secure;
    public boolean isPreview;
    public String jsonOrder;

    // Creation singleton objet
    private static SubformSingleton instance = null;

    /**
     * Only the two maps are created here; the lists and strings stay null until a caller assigns
     * them.
     */
    private SubformSingleton() {
        mapListRowItem = new HashMap<>();
        hashItemValue = new HashMap<String,String>();
    }

    public static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new SubformSingleton();
        }
    }

    public static SubformSingleton getInstance() {
        // Return the instance
        return instance;
    }

}
