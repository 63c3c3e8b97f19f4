/*
 * Holds shared selection state in one static instance. getInstance returns null until initInstance
 * runs, and later initInstance calls keep the existing instance.
 */
package com.drataro.pellefen.utilities;

import com.pellefen.models.RowItem;
import com.pellefen.models.SelectRow;

import java.util.ArrayList;

public class SelectSingleton {

	public ArrayList<SelectRow> values;
	public boolean currentMultiple;
	public String currentPath;
	public String currentSearch;
	public String currentTitle;
	public int currentLevel;
	public RowItem selectRowItem;

	private static SelectSingleton sInstance = null;

	public static void initInstance() {

		if (sInstance == null) {
			sInstance = new SelectSingleton();
		}
	}

	public static SelectSingleton getInstance() {

		return sInstance;
	}
}
