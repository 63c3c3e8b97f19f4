/*
 * Keeps calculated form items in one shared static list and answers lookups against it by id and
 * by referenced id. getBYid scans that list, isParentOf uses it to see whether another item's
 * reference list contains this item's id, and getItemTriggeredList collects every item whose
 * references name a given id. The list must be assigned before these lookups, since a null list
 * yields null or an empty result.
 */
package com.pellefen.models;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ItemCalculation {
    /**
     * Shared registry that every static lookup scans in order; while it is null, getBYid returns
     * null and getItemTriggeredList returns an empty list.
     */
    public static ArrayList<ItemCalculation> itemWithCalculationProp;
    public String id;
    public String calculation;
    public boolean subform;
    public int index;
    public String decimals;
    public String result_type;
    public List<String> itemRefCalculation;
    public int rank;
    public int score = 0;
    public List<Integer> childIds;
    public List<Integer> parentIds;
    public View theView;

    public ItemCalculation(String id, String calculation, String decimals, String result_type, int index, boolean subform) {
        super();
        this.rank = 1;
        this.id = id;
        this.index = index;
        this.calculation = calculation;
        this.subform = subform;
        this.decimals = decimals;
        this.result_type = result_type;
        this.parentIds = new ArrayList<Integer>();
        this.childIds = new ArrayList<Integer>();
    }

    public boolean isParentOf(String id) {
        // Delegates with level 1, which passes the level check and so tests one direct reference.
        return isParentOf(id, 1);
    }

    /**
     * Checks whether the item with the given id references this item directly.
     * A level of zero or less never matches.
     */
    public boolean isParentOf(String id, int level) {
        if (level <= 0)
            return false;

        // The other item is resolved through the static registry, so an id that is not registered
        // there gives false.
        ItemCalculation thatChara = getBYid(id);
        return thatChara != null && thatChara.itemRefCalculation.contains(this.id);
    }


    @Override
    public boolean equals(Object o) {
        // Only the id takes part, so List methods such as contains and remove treat two items with
        // the same id as one.
        if (o instanceof ItemCalculation && this.id.equals(((ItemCalculation) o).id))
            return true;
        else
            return false;
    }

    /**
     * Results keep registry order: if item B references [A, C] and item D references [C], a call
     * with A returns [B] and a call with C returns [B, D].
     */
    public static List<ItemCalculation> getItemTriggeredList(String idItem) {
        List<ItemCalculation> charas = new ArrayList<>();
        if (itemWithCalculationProp != null) {
            String ally = "";
            for (ItemCalculation c : itemWithCalculationProp) {
                ally = "";
                for (String s : c.itemRefCalculation) {
                    ally += " - " + s;
                }
                if (c != null && c.itemRefCalculation.contains(idItem)) charas.add(c);
            }
        }
        return charas;
    }

    public static ItemCalculation getBYid(String id) {
        if (itemWithCalculationProp != null)
            for (ItemCalculation c : itemWithCalculationProp) {
                // The first match wins, so if ids repeat, later entries are never returned.
                if (c != null && c.id.equals(id)) return c;
            }
        return null;
    }
}
