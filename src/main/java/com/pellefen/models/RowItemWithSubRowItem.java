/*
 * Pairs a cloned parent field with a map of cloned subform fields keyed by field id, so later
 * edits to the RowItems passed in do not reach the objects stored here.
 */
package com.pellefen.models;

import java.util.HashMap;

public class RowItemWithSubRowItem {
    RowItem rowItem;
    // Clef id champ, item dans le sous formulaire
    HashMap<String, RowItem> subRowItems;

    public RowItemWithSubRowItem(RowItem rowItemIerSerie) {
        if (rowItemIerSerie != null)
            this.rowItem = (RowItem) rowItemIerSerie.clone();
        else
            this.rowItem = null;
        this.subRowItems = null;
    }

    public void addSubRowItem(RowItem subRowItem) {
        // The map is created on the first add; a second field with the same id replaces the
        // earlier one.
        if (this.subRowItems == null)
            this.subRowItems = new HashMap<>();

        this.subRowItems.put(subRowItem.id, (RowItem) subRowItem.clone());
    }
}
