/*
 * Carries one form item's visibility expression with its position, either inside a subform row or
 * within a section.
 */
package com.pellefen.models;

public class ItemVisible {
    public String id;
    public int index;
    public String visible;
    public int subformPosition;
    public String subformId;
    public int sectionIndex;
    public boolean json;

    /**
     * sectionIndex is not set here and keeps its default of 0.
     */
    public ItemVisible(String id,String visible, int index, int subformPosition, String subformId, boolean json) {
        super();
        this.id = id;
        this.index = index;
        this.visible = visible;
        this.subformPosition = subformPosition;
        this.subformId = subformId;
        this.json = json;

    }

    /**
     * Used for items outside any subform, which it marks with position -1 and an empty subform id.
     */
    public ItemVisible(String id, String visible, int index,int sectionIndex, boolean json) {
        super();
        this.id = id;
        this.index = index;
        this.visible = visible;
        this.subformPosition = -1;
        this.subformId = "";
        this.sectionIndex = sectionIndex;
        this.json = json;
    }
}
