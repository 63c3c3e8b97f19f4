/*
 * Carries a form data id and whether the form was updated; toString gives, for example,
 * "formDataId : 5, formIsUpdated : true".
 */
package com.drataro.pellefen.utilities;

public class SendDataResult{
	public int formDataId;
	public boolean formIsUpdated;
	public SendDataResult(int _formDataId, boolean _formIsUpdated){
		formDataId = _formDataId;
		formIsUpdated = _formIsUpdated;
	}
	public String toString(){
		return "formDataId : " + String.valueOf(formDataId) + ", formIsUpdated : " + String.valueOf(formIsUpdated);
	}

}
