/*
 * Holds a tab's id, title and drawable value, all fixed when built and read back only through
 * getters.
 */
package com.pellefen.models;

public class HistoryTab {
    private String tabId;
    private String tabTitle;
    private int tabDrawable;

    public HistoryTab(String Id, String Title, int drawable){
        tabId = Id;
        tabTitle = Title;
        tabDrawable = drawable;
    }

    public String getTabId(){ return tabId; }

    public String getTabTitle(){
        return tabTitle;
    }

    public int getTabDrawable(){
        return tabDrawable;
    }

}
