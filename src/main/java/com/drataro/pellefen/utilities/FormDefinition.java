/*
 * Describes one form with public string fields and its row items keyed by string, and orders forms
 * by class and then by name.
 */
package com.drataro.pellefen.utilities;

import com.pellefen.models.RowItem;

import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;

public class FormDefinition {
	public int id;
	public String name;
	public String firstGeolocId;
	public String summary_title;
	public String summary_subtitle;
	public String latitude;
	public String longitude;
	public String date_planner;
	public String order;
	public String orderDirection;
	public String group;
	public String allowModify;
	public String allowModifyAllUsers;
	public String usersList;
	public String formClass;
	public String formHelp;
	public HashMap<String, RowItem> rowItemsHashMap;
	public boolean allowCopy;

	/**
	 * Unlike the other constructor, this one leaves no field null.
	 */
	public FormDefinition() {
		id = -1;
		name = "";
		firstGeolocId = "";
		summary_title = "";
		summary_subtitle = "";
		latitude = "";
		longitude = "";
		date_planner = "";
		order = "";
		orderDirection = "";
		group = "";
		allowModify = "";
		allowModifyAllUsers = "";
		usersList = "";
		formClass = "";
		formHelp = "";
		rowItemsHashMap = new HashMap<String, RowItem>();
		allowCopy = true;
	}

	/**
	 * Leaves every field not passed in null, including rowItemsHashMap, so code reading those
	 * fields must check for null.
	 */
	public FormDefinition(int id, String name, String usersList,
			String formClass, String formHelp) {
		this.id = id;
		this.name = name;
		this.firstGeolocId = null;
		this.summary_title = null;
		this.summary_subtitle = null;
		this.latitude = null;
		this.longitude = null;
		this.date_planner = null;
		this.order = null;
		this.orderDirection = null;
		this.group = null;
		this.allowModify = null;
		this.allowModifyAllUsers = null;
		this.usersList = usersList;
		this.formClass = formClass;
		this.formHelp = formHelp;
		this.rowItemsHashMap = null;
		this.allowCopy = true;
	}

	/**
	 * Returns a negative, zero or positive value like compareTo. Forms with a non-empty formClass
	 * come before those without, differing classes are compared with a locale Collator, and
	 * otherwise names decide. A null fd gives 1. For example, this.formClass "B" against an empty
	 * one gives -1, "A" against "B" gives a negative collator result, and two empty classes fall
	 * through to comparing names.
	 */
	public int compare(FormDefinition fd, Locale locale) {

		Collator coll = Collator.getInstance(locale);

		int result = 1;

		if (fd != null) {
			if ((this.formClass == null || this.formClass.length() == 0)
					&& (fd.formClass != null && fd.formClass.length() > 0)) {
				result = 1;

			} else if ((this.formClass != null && this.formClass.length() > 0)
					&& (fd.formClass == null || fd.formClass.length() == 0)) {
				result = -1;

			} else if (this.formClass != null && (fd.formClass != null)
					&& !this.formClass.equals(fd.formClass)) {
				result = coll.compare(this.formClass, fd.formClass);

			} else {
				result = coll.compare(this.name, fd.name);
			}
		}

		return result;

	}

}
