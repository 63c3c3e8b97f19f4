/*
 * Represents one selectable row with a code and label, an optional next level, and a value and
 * path value that together identify the row in a list. Rows can be shallow-copied and located in a
 * list by that value pair.
 */
package com.pellefen.models;

import java.util.ArrayList;

public class SelectRow implements Cloneable {
    public String code;
    public String label;
    /**
     * Stays -1 unless the level-taking constructor sets it.
     */
    public int nextLevel = -1;
    public String value;
    public String pathValue;
    public boolean hasValue;
    public boolean toDelete;
    public String columns;


    public SelectRow(String code, String label) {
		this.code = code;
		this.label = label;
        this.value = "";
        this.pathValue = "";
        this.hasValue = false;
        this.toDelete = false;
	}

    public SelectRow(int nextRLevel, String code, String label){
        this.nextLevel = nextRLevel;
        this.code = code;
        this.label = label;
        this.value = "";
        this.pathValue = "";
        this.hasValue = false;
        this.toDelete = false;
    }

    /**
     * The second and third arguments become value and pathValue, and label is left empty.
     */
    public SelectRow(String code, String field2, String field3, String columns) {
        this.code = code;
        this.label = "";
        this.value = field2;
        this.pathValue = field3;
        this.hasValue = false;
        this.toDelete = false;
        this.columns = columns;

    }

    /**
     * Returns the index of the last row whose value equals this row's and whose path value matches
     * once both are trimmed, or -1 for a null list or no match; for example, path values "a " and
     * "a" match.
     */
    public int findPosition(ArrayList<SelectRow> listSelectRow){
        int pos = -1;
        if (listSelectRow != null ) {
            int length = listSelectRow.size();
            for (int i = 0; i < length; i++) {

                if (i==-1 ){
                    break;
                }

                if ( (this.value.equals(listSelectRow.get(i).value)) && (this.pathValue.trim().equals(listSelectRow.get(i).pathValue.trim())) ){
                    pos = i;
                }
            }
        }
        return pos;
    }

    /**
     * Object.clone copies field by field, so the copy shares the same String references; null is
     * returned if cloning throws.
     */
    public Object clone() {
        SelectRow selectRowCloned = null;
        try {
            selectRowCloned = (SelectRow) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectRowCloned;
    }

}
