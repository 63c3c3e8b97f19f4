/*
 * Public-field holder for one choice: value, display label, checked state, sort order and icon.
 * Fields keep Java defaults unless the full constructor sets them.
 */
package com.drataro.pellefen.utilities;

public class ChoiceList{
	
	public String value;
	public String label;
	public boolean check;
	public int order;
	public String icon;
	
	public ChoiceList(){
		
	}
	
	public ChoiceList(String value, String label,boolean check, int order, String icon){
		this.value = value;
		this.label = label;
		this.check = check;
		this.order = order;
		this.icon = icon;
	}
}
