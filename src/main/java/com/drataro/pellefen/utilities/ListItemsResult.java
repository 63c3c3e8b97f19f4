package com.drataro.pellefen.utilities;

import com.pellefen.models.SelectRow;

import java.util.ArrayList;

public class ListItemsResult{
	public ListItemsResult(){
		// -1 means no item is selected.
		valueIndex = -1;
		listItems = new ArrayList<SelectRow>();
	}
	public int valueIndex;
	public ArrayList<SelectRow> listItems;
}
