/*
 * Holds a check's result: error state, first error index, message, XML, SMS body and media;
 * strings start empty and media null.
 */
package com.drataro.pellefen.utilities;

import java.util.ArrayList;

public class Verification {
	public boolean error;
	public int firstError;
	public String errorMessage;
	public String xml;
	public String smsBody;
	public ArrayList<String> media;
	
	public Verification() {
		error = false;
		firstError = 0;
		errorMessage = "";
		xml = "";
		smsBody = "";
		media = null;
	}
}
