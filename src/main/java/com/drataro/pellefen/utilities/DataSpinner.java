/*
 * Pairs a shown value with a key. toString returns the value, so list adapters that use toString
 * display the value, not the key.
 */
package com.drataro.pellefen.utilities;

public class DataSpinner {

	public String value;
	public String key;

	public DataSpinner(String argValue, String argKey) {

		value = argValue;
		key = argKey;
	}

	public String getDataSpinnerValue() {

		return value;
	}

	public String getDataSpinnerKey() {

		return key;
	}

	public String toString() {

		return value;
	}
}
