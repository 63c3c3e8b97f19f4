/*
 * Pairs a menu id with its caption; every new entry starts visible, with hidden false.
 */
package com.drataro.pellefen.utilities;

public class SummaryMenu {

    public int idMenu;
    public String captionMenu;
    public boolean hidden;

    public SummaryMenu(int tempId, String tempCaption){
        idMenu = tempId;
        captionMenu = tempCaption;
        hidden = false;
    }

}
