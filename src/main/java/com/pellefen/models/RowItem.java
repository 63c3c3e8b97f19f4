/*
 * Builds one form field from an XML DOM element and the attribute reader
 * getAttributeValueInAttributesList. The constructor works in this order: it reads the type and
 * flags, splits the "items" and "data" lists into codes and labels, and parses numeric bounds. It
 * then computes an initial value, which a per-id entry in aJConfigItem can override, resolves list
 * columns and path for that value, and builds the choice entries. clone copies the arrays, map,
 * media lists and calendar so a copy can be edited on its own. getItemLabel and getAllItemLabels
 * turn stored codes into display labels, from the inline items or from the external_lists table.
 */
package com.pellefen.models;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drataro.pellefen.utilities.ChoiceList;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import static com.drataro.pellefen.utilities.DrataroLibrary.getAttributeValueInAttributesList;

public class RowItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 6768261374556688662L;

    /**
     * Only drataroSchemaData gets an initial empty string in this declaration; the other fields
     * start null until something assigns them.
     */
    public String id, caption, icon, type, subtype, originalType, visible, visible_json, items, color, backgroundSection, backgroundHeight, data, value,
            columns,
            columnsDefaut,
            type_map,
            help,
            regex,
            regexHelp,
            drataroSchemaData = "";
    public String listId,
            defaultDate,
            defaultTime,
            defaut,
            decimals;
    public String original_name;
    public ArrayList<String> media, drataroSchemaMedia;
    public String[] dataCode;
    /**
     * An "int" subtype keeps its bounds in min and max (as doubles), and a "double" subtype keeps
     * them in minDouble and maxDouble; int sliders also use min and max.
     */
    public double min, max, minDouble, maxDouble;


    /**
     * itemsCode and itemsLabelArray are parallel by position, while itemsLabel maps each code to
     * the same label; all three stay null when the "items" attribute is empty.
     */
    public String[] itemsCode;
    public HashMap<String, String> itemsLabel;
    public String[] itemsLabelArray;


    public boolean multiple, checkMin, checkMax;
    public String updateTime, pathValue,
            defaultPath,
            calculation;
    /**
     * valueDate is set only for datetime fields whose value is built from the calendar; it stays
     * null otherwise, including when aJConfigItem overrides the value.
     */
    public GregorianCalendar valueDate;

    public boolean autoComplete;
    public ArrayList<ArrayList<RowItem>> valueSubformToDisplay;
    public boolean canDrag;
    public boolean sameLine;
    public float weight;

    public String choiceType;
    public String[] defaultChoice;
    public ArrayList<ChoiceList> alChoiceList;
    public String itemsIcon;
    public boolean choiceIconAtLeastOne = false;

    public boolean sectionClosedOnOpen = false;
    public boolean userNavigationOpenClosedState = false;
    public boolean sectionHasPlusMinus = true;

    /**
     * hidden is a Boolean that the constructor leaves null, so readers must handle an unset state
     * as well as true and false.
     */
    public Boolean hidden = null;
    public boolean required;
    public boolean editable;
    public int zoom_map;
    public String list_items_filters_json;

    public boolean nfcGetid = false;
    public String auto_format;

    public boolean zoomable;
    public boolean get_geolocation_special_fields;
    public boolean dont_save_in_gallery;
    public boolean automatic_geolocation;

    public boolean read_only_for_modification;
    public boolean dont_reinit_when_saving_line;

    public int max_dim_for_photo, minNbLines, maxNbLines;
    public String result_type;
    public boolean sms;
    public String jsonOrder;

    public String latitude;
    public String longitude;
    public String fullValue;

    public int sectionIndex;

    @SuppressWarnings("unused")
    public RowItem(Node element, HashMap<String, String> aJConfigItem) {
        // parts holds the split items, then the split data if data is non-empty, and the choice
        // loop further down iterates whatever it last held; it starts empty so that loop runs zero
        // times when neither attribute is given.
        String[] parts = new String[0];
        String[] arraypar;
        columns = "";

        NamedNodeMap attributes = element.getAttributes();

        // id and caption are required: getNamedItem returns null for a missing attribute, and
        // getNodeValue then throws a NullPointerException out of the constructor.
        this.id = attributes.getNamedItem("id").getNodeValue();
        this.caption = attributes.getNamedItem("caption").getNodeValue();
        this.icon = getAttributeValueInAttributesList(attributes, "icon").replace("-", "_");
        updateTime = null;
        // Only "input" elements read a type attribute; any other element name becomes a section
        // with background and height.
        if (element.getNodeName().equals("input")) {
            this.type = attributes.getNamedItem("type").getNodeValue();
            this.color = getAttributeValueInAttributesList(attributes, "color");
        } else {
            // Section ou element divers
            this.type = "section";
            this.backgroundSection = getAttributeValueInAttributesList(attributes, "background");
            this.backgroundHeight = getAttributeValueInAttributesList(attributes, "height");
        }
        // originalType keeps the declared type, so it still says "reference" after the rewrite
        // below changes type to "calculation".
        this.originalType = this.type;
        this.visible = getAttributeValueInAttributesList(attributes, "visible");
        this.visible_json = getAttributeValueInAttributesList(attributes, "visible_json");
        this.help = getAttributeValueInAttributesList(attributes, "help");
        this.regex = getAttributeValueInAttributesList(attributes, "regex");
        this.regexHelp = getAttributeValueInAttributesList(attributes, "regex_help");
        this.calculation = getAttributeValueInAttributesList(attributes, "calculationFormula");
        // A reference field is turned into a calculation that replaces any calculationFormula. For
        // example, reference_field "f1" and reference_column "2" give the formula col([f1],2).
        if (this.type.equals("reference")) {
            this.type = "calculation";
            this.originalType = "reference";
            this.calculation = "col([" + getAttributeValueInAttributesList(attributes,
                    "reference_field") + "]," + getAttributeValueInAttributesList(attributes,
                    "reference_column") + ")";
        }
        this.decimals = getAttributeValueInAttributesList(attributes, "decimals");
        this.defaut = getAttributeValueInAttributesList(attributes, "default");

        zoomable = false;
        if (getAttributeValueInAttributesList(attributes, "zoomable").equals("true"))
            zoomable = true;
        // An empty zoom_map gives 0, and a non-numeric one makes parseInt throw
        // NumberFormatException out of the constructor.
        if (!getAttributeValueInAttributesList(attributes, "zoom_map").isEmpty())
            this.zoom_map = Integer.parseInt(getAttributeValueInAttributesList(attributes, "zoom_map"));
        else
            this.zoom_map = 0;
        if (!getAttributeValueInAttributesList(attributes, "type_map").isEmpty())
            this.type_map = getAttributeValueInAttributesList(attributes, "type_map");
        else
            this.type_map = "";
        if (!getAttributeValueInAttributesList(attributes, "list_items_filters_json").isEmpty())
            this.list_items_filters_json = getAttributeValueInAttributesList(attributes, "list_items_filters_json");
        else
            this.list_items_filters_json = "";
        sms = false;
        if (getAttributeValueInAttributesList(attributes, "sms").equals("true"))
            sms = true;
        required = false;
        if (getAttributeValueInAttributesList(attributes, "required").equals("true"))
            required = true;
        editable = false;
        // Only the exact string "true" sets editable, except for barcode fields. A barcode field
        // is editable unless the attribute is exactly "false": with no attribute it is editable,
        // and with "false" it is not.
        if (getAttributeValueInAttributesList(attributes, "editable").equals("true")) {
            editable = true;
        } else if (this.type.equals("barcode")) {
            if (element.getAttributes().getNamedItem("editable") == null ||
                    !getAttributeValueInAttributesList(attributes, "editable").equals("false"))
                editable = true;
        }
        this.subtype = getAttributeValueInAttributesList(attributes, "subtype");
        this.items = getAttributeValueInAttributesList(attributes, "items");

        // Items use the form "code:label;code:label". split(":", -1) keeps a trailing empty label,
        // so "a:" gives label "" while a bare "a" uses its code as label. Only the text between
        // the first and second colon becomes the label. Example: "1:Yes;2:No;3" gives codes
        // [1,2,3] and labels [Yes,No,3].
        if (items.length() > 0) {
            parts = items.split(";");
            this.itemsCode = new String[parts.length];
            this.itemsLabelArray = new String[parts.length];

            this.itemsLabel = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                arraypar = parts[i].split(":", -1);
                itemsCode[i] = arraypar[0];
                if (arraypar.length > 1) {
                    itemsLabel.put(arraypar[0], arraypar[1]);
                    itemsLabelArray[i] = arraypar[1];
                } else {
                    itemsLabel.put(arraypar[0], arraypar[0]);
                    itemsLabelArray[i] = arraypar[0];
                }
            }

            // A text slider must start on one of its codes, so a default that is not among them is
            // replaced by the first code.
            if (this.type.equals("slider") && this.subtype.equals("text")) {
                if (!DrataroLibrary.inArray(itemsCode, this.defaut)) {
                    this.defaut = itemsCode[0];
                }
            }
        }

        this.listId = getAttributeValueInAttributesList(attributes, "list_id");
        this.multiple = false;
        if (getAttributeValueInAttributesList(attributes, "multiple").equals("true"))
            this.multiple = true;
        this.defaultDate = getAttributeValueInAttributesList(attributes, "defaultDate");
        this.defaultTime = getAttributeValueInAttributesList(attributes, "defaultTime");

        this.data = getAttributeValueInAttributesList(attributes, "data");
        // Only the codes of "data" are kept; the part after a colon is dropped.
        if (data.length() > 0) {
            parts = data.split(";");
            this.dataCode = new String[parts.length];

            for (int i = 0; i < parts.length; i++) {
                arraypar = parts[i].split(":");
                dataCode[i] = arraypar[0];
            }
        }

        this.min = 0;
        this.max = 0;
        this.minDouble = 0;
        this.maxDouble = 0;
        this.checkMin = false;
        this.checkMax = false;
        // Bounds are read only for text fields with an int or double subtype. If a bound does not
        // parse, the exception is swallowed and the bound stays 0, but checkMin or checkMax is
        // still set to true.
        if (type.equals("text") && (subtype.equals("int") || subtype.equals("double"))) {
            String value = getAttributeValueInAttributesList(attributes, "min");
            if (value != null && value.length() > 0) {
                try {
                    if (this.subtype.equals("int"))
                        this.min = Double.valueOf(value);
                    else
                        this.minDouble = Double.valueOf(value);
                } catch (Exception e) {
                }
                this.checkMin = true;
            }
            value = getAttributeValueInAttributesList(attributes, "max");
            if (value != null && value.length() > 0) {
                try {
                    if (this.subtype.equals("int"))
                        this.max = Double.valueOf(value);
                    else
                        this.maxDouble = Double.valueOf(value);
                } catch (Exception e) {
                }
                this.checkMax = true;
            }

        }
        // For int sliders, if min fails to parse then max is never read, and both stay 0; if only
        // max fails, min keeps its parsed value.
        if (this.type.equals("slider") && this.subtype.equals("int")) {
            try {
                this.min = Double.valueOf(getAttributeValueInAttributesList(attributes, "min"));
                this.max = Double.valueOf(getAttributeValueInAttributesList(attributes, "max"));
            } catch (Exception e) {

            }
        } else if (this.type.equals("fixed_text")) {
            // A fixed_text field shows its caption, so the caption becomes its default and
            // therefore its value.
            this.defaut = this.caption;
        }

        if (this.type.equals("datetime")) {
            this.value = "";
            GregorianCalendar gregorianCalendar = new GregorianCalendar();

            SimpleDateFormat dateFormat;
            // The datetime subtype with defaultTime "noTime" formats as date only; the datetime
            // subtype formats as date plus HH:mm; the date subtype as dd/MM/yyyy; any other
            // subtype, such as time, as HH:mm.
            if (this.subtype.equals("datetime") && this.defaultTime.equals("noTime")) {
                dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            } else if (this.subtype.equals("datetime")) {
                dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            } else if (this.subtype.equals("date")) {
                dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            } else {
                dateFormat = new SimpleDateFormat("HH:mm");
            }

            // The date part comes from defaultDate through setDefaultDateDrataro, except for time
            // fields, which keep today's date on the calendar.
            if (!this.subtype.equals("time")) {
                PelleFenLibrary.setDefaultDateDrataro(gregorianCalendar, defaultDate);
            }
            if (!this.subtype.equals("date")) {
                // Si type datetime ou heure
                if (!this.defaultTime.equals("noTime") && this.defaultTime.length() > 0) {
                    String[] hm = defaultTime.split(":");

                    try {
                        gregorianCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hm[0]));
                        gregorianCalendar.set(Calendar.MINUTE, Integer.valueOf(hm[1]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Si type date
                gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
                gregorianCalendar.set(Calendar.MINUTE, 0);
            }
            // A time field with defaultTime "noTime", or any field with defaultDate "noDate",
            // starts empty and gets no valueDate. For example, a time field with defaultTime
            // "08:30" gets the value "08:30".
            if (this.subtype.equals("time") && this.defaultTime.equals("noTime")) {
                this.value = "";
            } else if (!this.defaultDate.equals("noDate")) {
                this.valueDate = gregorianCalendar;
                this.value = dateFormat.format(gregorianCalendar.getTime());

            } else {
                this.value = "";
            }
        } else if (this.type.equals("paint") || this.type.equals("schema")) {
            this.value = "";
        } else {
            if (defaut == null)
                this.value = "";
            else this.value = defaut;
        }

        // A value stored for this id in aJConfigItem wins over every computed default. It replaces
        // value only, not valueDate.
        if (aJConfigItem != null && aJConfigItem.get(this.id) != null) {
            this.value = aJConfigItem.get(this.id);
        }

        defaultPath = getAttributeValueInAttributesList(attributes, "default_path");
        pathValue = defaultPath;

        // The loop runs 49 times, so columns starts as 49 "|" separators, that is, 50 empty column
        // slots, and keeps that shape unless the list lookup below replaces it.
        for (int i = 1; i < 50; i++) {
            this.columns += "|";
        }

        // Columns and path are looked up only for single-choice, list-bound fields that have a
        // value. getColumnsForCalculation returns a map read under the keys "columns" and "path".
        if (this.listId != null && this.listId.length() > 0 && !(this.value.isEmpty()) && !this.multiple) {
            HashMap<String, String> columnsForCalculation = PelleFenLibrary.getColumnsForCalculation(this.listId, this.value);

            this.columns = columnsForCalculation.get("columns");
            pathValue = columnsForCalculation.get("path");
        }

        // columnsDefaut snapshots the columns after the lookup, so it matches the initial value.
        columnsDefaut = columns;
        this.autoComplete = getAttributeValueInAttributesList(attributes, "autocomplete").equals("true");
        this.valueSubformToDisplay = new ArrayList<>();
        this.canDrag = getAttributeValueInAttributesList(attributes, "can_drag").equals("true");
        this.sameLine = getAttributeValueInAttributesList(attributes, "same_line").equals("true");
        String tmpWeight = getAttributeValueInAttributesList(attributes, "weight");
        this.weight = 1;
        // Weight defaults to 1; the strings "null" and "undefined" are ignored like an empty one,
        // and an unparsable weight is logged and leaves 1.
        if (tmpWeight.length() > 0 && !tmpWeight.equals("null") && !tmpWeight.equals("undefined")) {
            try {
                this.weight = Float.valueOf(tmpWeight);
            } catch (Exception e) {
                Log.i("RowItem", "tmpWeight : " + tmpWeight);
                e.printStackTrace();
            }
        }

        this.choiceType = getAttributeValueInAttributesList(attributes, "choice_type");
        // defaultChoice lists the initially selected codes in order; for example, value "b;a"
        // gives [b, a].
        defaultChoice = this.value.split(";");
        if (this.type.equals("choice")) {
            this.alChoiceList = new ArrayList<>();
            String[] itemsLabel;
            this.itemsIcon = getAttributeValueInAttributesList(attributes, "items_icon");

            // split with -1 keeps empty icon slots, so icons stay matched to parts by position.
            // choiceIconAtLeastOne becomes true whenever items_icon is non-empty, even if every
            // slot is empty.
            if (this.itemsIcon.length() > 0) {
                itemsLabel = this.itemsIcon.split(";", -1);
                this.choiceIconAtLeastOne = true;
            } else {
                itemsLabel = null;
            }

            // A part with no ':' uses its code as its label;
            // icons are matched to parts by position and '-' becomes '_'.
            for (int i = 0; i < parts.length; i++) {
                arraypar = parts[i].split(":", -1);
                String itemLabel = "";
                if ((itemsLabel != null) && DrataroLibrary.isElementExists(itemsLabel, i)) {
                    itemLabel = itemsLabel[i].replace("-", "_");
                }
                ChoiceList choiceList = new ChoiceList(arraypar[0], arraypar.length > 1 ? arraypar[1] : arraypar[0], false, 0, itemLabel);

                // A code found in defaultChoice at index k gets order k+1 and is checked. With
                // value "b;a", b gets order 1 and a gets order 2.
                int i1 = DrataroLibrary.searchArray(defaultChoice, arraypar[0]);
                if (i1 != -1) {
                    choiceList.order = ++i1;
                    choiceList.check = true;
                }
                alChoiceList.add(choiceList);
            }
        }

        // nfcGetid is changed only for tagnfc fields; other types keep the field's initial false.
        if (this.type.equals("tagnfc")) {
            if (getAttributeValueInAttributesList(attributes, "nfc_getid").equals("true"))
                this.nfcGetid = true;
            else
                this.nfcGetid = false;
        }

        // Photos default to a maximum dimension of 768; a non-numeric attribute makes
        // Integer.valueOf throw out of the constructor.
        this.max_dim_for_photo = 768;
        String max_dim_for_photo = getAttributeValueInAttributesList(attributes, "max_dim_for_photo");
        if (!max_dim_for_photo.isEmpty())
            this.max_dim_for_photo = Integer.valueOf(max_dim_for_photo);


        result_type = "number";
        // The local variable shadows the field, so the assignment below needs this. to reach the
        // field, which otherwise keeps "number".
        String result_type = getAttributeValueInAttributesList(attributes, "result_type");
        if (!result_type.isEmpty())
            this.result_type = result_type;

        get_geolocation_special_fields = getAttributeValueInAttributesList(attributes,
                "get_geolocation_special_fields").equals("true");
        dont_save_in_gallery = getAttributeValueInAttributesList(attributes, "dont_save_in_gallery").equals("true");
        read_only_for_modification = getAttributeValueInAttributesList(attributes,
                "read_only_for_modification").equals("true");

        automatic_geolocation = getAttributeValueInAttributesList(attributes,
                "automatic_geolocation").equals("true");


        auto_format = getAttributeValueInAttributesList(attributes, "auto_format");
        dont_reinit_when_saving_line = getAttributeValueInAttributesList(attributes,
                "dont_reinit_when_saving_line").equals("true");

        // An absent min_nb_lines or max_nb_lines gives 0; a non-numeric value throws from
        // Integer.valueOf.
        minNbLines = 0;
        String min_nb_lines = getAttributeValueInAttributesList(attributes, "min_nb_lines");
        if (!min_nb_lines.isEmpty()) {
            minNbLines = Integer.valueOf(min_nb_lines);
            Log.e("DRATARO JD formula", this.id + " " + minNbLines);
        }


        maxNbLines = 0;
        String max_nb_lines = getAttributeValueInAttributesList(attributes, "max_nb_lines");
        if (!max_nb_lines.isEmpty()) {
            maxNbLines = Integer.valueOf(max_nb_lines);
            Log.e("DRATARO JD formula", this.id + " " + maxNbLines);
        }

        sectionClosedOnOpen = getAttributeValueInAttributesList(attributes,
                "closed_on_open").equals("true");
        // The user's open or closed state starts out matching closed_on_open.
        userNavigationOpenClosedState = sectionClosedOnOpen;

        jsonOrder = getAttributeValueInAttributesList(attributes, "order_json");

        Log.e("DRATARO JD rowitem", jsonOrder);
        // fullValue snapshots the value as it stands at the end of construction.
        this.fullValue = this.value;
    }

    /**
     * super.clone gives a shallow copy, and the steps below copy the arrays, label map, media
     * lists and valueDate so edits to them on the copy do not reach the original. itemsLabelArray,
     * defaultChoice, alChoiceList and valueSubformToDisplay stay shared with the original.
     * HashMap.clone and ArrayList.clone copy the containers only, not their elements.
     */
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RowItem rowItem = (RowItem) obj;
        if (itemsCode != null)
            rowItem.itemsCode = itemsCode.clone();
        if (itemsLabel != null)
            rowItem.itemsLabel = (HashMap<String, String>) itemsLabel.clone();
        if (dataCode != null)
            rowItem.dataCode = dataCode.clone();
        if (media != null)
            rowItem.media = (ArrayList) media.clone();
        else rowItem.media = null;
        if (drataroSchemaMedia != null)
            rowItem.drataroSchemaMedia = (ArrayList) drataroSchemaMedia.clone();
        else rowItem.drataroSchemaMedia = null;
        if (valueDate != null)
            rowItem.valueDate = (GregorianCalendar) valueDate.clone();
        else rowItem.valueDate = null;
        return rowItem;
    }


    /**
     * Inline items take priority. The external_lists table is queried only when no items are
     * defined and listId is set. The result is "" when the code is unknown, the item is empty, or
     * the query throws.
     */
    public String getItemLabel(String item, Context context, int indexLang) {
        String label = "";
        if (itemsLabel != null && itemsLabel.size() > 0) {
            label = itemsLabel.get(item);
        } else if (listId != null && listId.length() > 0) {
            try {
                // A leaf (-1) is matched on its whole path; a node of level indexLang on its code at that level.
                String selection = PelleFenLibrary.constructExternalListConditions(listId, item, indexLang, null, "", indexLang == -1);
                String[] colonnes;
                // indexLang 0 to 9 asks for "label<n>" together with "label" in one column string,
                // so the plain label can serve as a fallback; any other index, including -1, asks
                // only for "label".
                if (indexLang <= 9 && indexLang > -1)
                    colonnes = new String[]{"label" + String.valueOf(indexLang) + ", label"};
                else
                    colonnes = new String[]{"label"};
                Cursor cursor = PelleFenLibrary.getDbHelper().getDbWritter().query("external_lists", colonnes,
                        selection, null, null, null, null);
                // The query still runs for an empty item, but its result is ignored and the label
                // stays "".
                if (cursor.getCount() > 0 && !(item.isEmpty())) {
                    cursor.moveToFirst();

                    int iColumn = -1;
                    if (indexLang <= 9 && indexLang > -1)
                        iColumn = cursor.getColumnIndex("label" + String.valueOf(indexLang));

                    // If the language column is absent from the cursor, the plain "label" column
                    // is read instead.
                    if (iColumn == -1)
                        iColumn = cursor.getColumnIndex("label");
                    label = cursor.getString(iColumn);
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // HashMap.get returns null for a code not in itemsLabel, and null is turned into "" here.
        if (label == null)
            label = "";
        return label;
    }

    /**
     * Each value is split on ";" and paired by position with the ";"-split pathValue. For example,
     * value "12;15" and pathValue "p1;p2" give lookups "p1|12" and "p2|15", with the labels joined
     * as "label1, label2". An empty value returns "".
     */
    public String getAllItemLabels(Context context) {
        // Each value is prefixed with its path, when there is one, before looking up its label
        String intitule = "";
        String[] tabItem = null, tabPath = null;
        if (this.value != null && this.value.length() > 0) {
            tabItem = this.value.split(";");
        }

        if (tabItem != null) {
            if (this.pathValue.length() > 0) {
                tabPath = this.pathValue.split(";");
            }
            for (int i = 0; i < tabItem.length; i++) {
                String path = "";
                // A value with no path at its position, or a blank one, is looked up by its bare
                // code.
                if (tabPath != null && tabPath.length > i)
                    path = tabPath[i].trim();
                if (path.length() > 0)
                    tabItem[i] = path + "|" + tabItem[i];
                if (intitule.length() > 0)
                    intitule += ", ";
                intitule += getItemLabel(tabItem[i], context, -1);
            }
        }

        return intitule;

    }


}
