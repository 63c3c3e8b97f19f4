/*
 * Builds one list entry for a filled-in form, either from a saved XML answer file read through
 * VTD-XML with the form's definition, or from an attribute node of a server list. The two parsing
 * constructors fill the same public display fields: title, subtitle, shown time, group, order key
 * with its type and direction, and edit and copy rights. getAttributeValue turns a summary setting
 * into a field's value and, when asked for the order, also sets orderType. compare then sorts
 * entries by group first and by order inside a group.
 */
package com.pellefen.models;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.drataro.pellefen.R;
import com.drataro.pellefen.utilities.FormDefinition;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FileStruct {

	public String title;
	public String subtitle;
	public String recipientId;
	public String timeToShow;
	public boolean changeGroup;
	public String latitude;
	public String longitude;
	public GregorianCalendar datePlanner;  // prochain RDV
	public String order;
	public String orderType;
	public String orderDirection;
	public String group;
	public String allowModify;
	public String allowModifyAllUsers;
	public String senderId;
	public String senderName;
	public String filename;
	public String formId;
	public String formDataId;
	public String timeFormattedForFile;
	public boolean formAllowCopy;

	/**
	 * Kept as a field so getAttributeValue can fall back to it as the order key when no order
	 * field is defined.
	 */
	private String answerTimeString;
	
	/**
	 * Starts every text field as an empty string, allows copying and leaves datePlanner null.
	 */
	public FileStruct() {
		title = "";
		subtitle = "";
		recipientId = "";
		timeToShow = "";
		latitude = "";
		longitude = "";
		datePlanner = null;
		order = "";
		orderType = "";
		orderDirection = "";
		group = "";
		allowModify = "";
		allowModifyAllUsers = "";
		senderId = "";
		senderName = "";
		filename = "";
		formId = "";
		formDataId = "";
		timeFormattedForFile = "";
		formAllowCopy = true;
	}
	
	/**
	 * Reads one saved answer file. mFormId is stored as given, not read from the file. Most fields
	 * are set only when the navigator exists, a form element is found and the id, customer and
	 * user check passes; otherwise title, subtitle, order, group and the other text fields keep
	 * null rather than empty strings.
	 */
	public FileStruct(File file, FormDefinition form, String mFormId, Context context, String source) throws XPathParseException, XPathEvalException, NavException, Resources.NotFoundException
	{
		DateFormat d_1 = android.text.format.DateFormat.getMediumDateFormat(context);
		DateFormat t_1 = android.text.format.DateFormat.getTimeFormat(context);

		String formattedLocalDate = "";
		String formattedLocalTime = "";
	
		formAllowCopy = true;

		Resources r = context.getResources();
		filename = file.getName();

		// A bind failure is only printed; when vn is null the whole parsing block below is
		// skipped.
		VTDNav vn = PelleFenLibrary.getVTDNavFromFile(file);
		AutoPilot ap = new AutoPilot();
		try{
			ap.bind(vn);
		}catch(Exception e){
            e.printStackTrace();
		}

		formId = mFormId;
		formDataId = "";

		// VTD-XML element
		if (vn != null)
		{
			// Moves the navigator to the first form element, whose attributes the following
			// getVTDAttributeValue calls read.
			ap.selectXPath("//form");
			if ((ap.evalXPath()) != -1) {

				if (PelleFenLibrary.getVTDAttributeValue(vn, "id") != "" && PelleFenLibrary.getVTDAttributeValue(vn, "customer") != "" && PelleFenLibrary.getVTDAttributeValue(vn, "user") != "") {

					GregorianCalendar answerTime = null;
					// The update time takes precedence; the original time attribute is used only
					// when update_time is missing or empty.
					answerTimeString = PelleFenLibrary.getVTDAttributeValue(vn, "update_time");
					if(answerTimeString == null || answerTimeString.equals(""))
						answerTimeString = PelleFenLibrary.getVTDAttributeValue(vn, "time");
					formDataId = PelleFenLibrary.getVTDAttributeValue(vn, "formDataId");
					senderId = PelleFenLibrary.getVTDAttributeValue(vn, "user");
					
					recipientId = PelleFenLibrary.getVTDAttributeValue(vn, "recipient_id");
					
					//-- Info indiquant si on a le droit ou pas de faire une copie du rapport depuis le device -- 
					try{
						// If reading the definition's flag throws, copying stays allowed.
						formAllowCopy = form.allowCopy;
					}catch(Exception e){}
					Log.i("drataro_amah", "-- 1 -- formAllowCopy = "+formAllowCopy);
					
					// Date and time are formatted separately with the device's medium date and
					// time formats; both stay empty when there is no answer time.
					if (answerTimeString != null && !answerTimeString.equals("")) {
						answerTime = DrataroLibrary.stringToGregorianCalendarYYYY(answerTimeString);

						// traduction dans la langue
						formattedLocalDate = d_1.format(answerTime.getTime());
						formattedLocalTime = t_1.format(answerTime.getTime());
					}

					// _form_name gives the form name and _id the data id; anything else is a field
					// path whose first segment keys the row definition, so a path a:b looks up row
					// a and reads element a/b.
					if (form.summary_title != null && !form.summary_title.equals("")) {
						if (form.summary_title.equals("_form_name"))
						{
							title = form.name;
						}else if (form.summary_title.equals("_id"))
						{
							title = formDataId;
						}else{
							RowItem rowItem = form.rowItemsHashMap.get(getFirstWord(form.summary_title));
							title = getAttributeValue(rowItem, vn, ap, "summary_title", form, context, form.summary_title);
						}
					} else {
						// Without a configured title, pushed forms show their data id and other
						// sources show a localized prefix followed by the answer date and time.
						if(source.equals("formpush"))
						{
							title = formDataId;
						}else{
							title = r.getString(R.string.histo_fill1) + " " + formattedLocalDate + " " + formattedLocalTime;
						}
					}

					// Same choices as for the title, but an unset subtitle stays empty.
					if (form.summary_subtitle != null && !form.summary_subtitle.equals("")) {
						if (form.summary_subtitle.equals("_form_name"))
						{
							subtitle = form.name;
						}else if (form.summary_subtitle.equals("_id"))
						{
							subtitle = formDataId;
						}else{
							RowItem rowItem = form.rowItemsHashMap.get(getFirstWord(form.summary_subtitle));
							subtitle = getAttributeValue(rowItem, vn, ap, "summary_subtitle", form, context, form.summary_subtitle);
						}
					} else {
						subtitle = "";
					}
					if (answerTimeString != null && !answerTimeString.equals(""))
						timeToShow = formattedLocalDate + " " + formattedLocalTime;

					// Coordinates look up their row with the whole configured id rather than its
					// first segment; with no matching row the form's first geolocation field is
					// read.
					latitude = getAttributeValue(form.rowItemsHashMap.get(form.latitude), vn, ap, "latitude", form, context, form.latitude);
					// Non-numeric coordinates are blanked.
					if (latitude == null || !latitude.matches("^-?\\d+(\\.\\d+)?$"))
					{
						latitude = "";
					}
					longitude = getAttributeValue(form.rowItemsHashMap.get(form.longitude), vn, ap, "longitude", form, context, form.longitude);
					// The pattern takes an optional minus, digits and an optional fraction: -12.5
					// passes, while 12. or 1e5 becomes empty.
					if (longitude == null || !longitude.matches("^-?\\d+(\\.\\d+)?$"))
					{
						longitude = "";
					}

					// An empty or missing planner value leaves datePlanner null; otherwise it is
					// parsed by stringToGregorianCalendarDD.
					String dateS = getAttributeValue(form.rowItemsHashMap.get(form.date_planner), vn, ap, "date_planner", form, context, form.date_planner);	
					if (dateS == null || dateS.equals("")) {
						datePlanner = null;
					} else {
						datePlanner = DrataroLibrary.stringToGregorianCalendarDD(dateS);
					}

					// Reset before getAttributeValue, which sets it from the field's subtype; the
					// _id case keeps the empty type, which compare treats as text.
					orderType = "";
					if (form.order != null && !form.order.equals(""))
					{
						if(form.order.equals("_id"))
						{
							order = formDataId;
						}else{
							// forOrder true makes date fields come back as yyyy-MM-dd or
							// yyyy-MM-dd HH:mm, so text comparison sorts them chronologically.
							order = getAttributeValue(form.rowItemsHashMap.get(getFirstWord(form.order)), vn, ap, "order", form, context, form.order, true);
						}
					} else {
						order = "";
					}
					// A null order becomes an empty string compared as text.
					if (order == null) {
						order = "";
						orderType = "String";
					}
					orderDirection = form.orderDirection;
					// Entries from local files default to descending order; entries from server
					// nodes default to ascending.
					if(orderDirection == null || orderDirection.equals(""))
					{
						orderDirection = "desc";
					}
					
					// Entries without a group value are grouped under the form name in brackets,
					// for example [Visit].
					group = getAttributeValue(form.rowItemsHashMap.get(getFirstWord(form.group)), vn, ap, "group", form, context, form.group);
					if (group == null || group.equals("")) {
						group = "[" + form.name + "]";
					}

					allowModify = form.allowModify;
					allowModifyAllUsers = form.allowModifyAllUsers;

					senderName = "";

					timeFormattedForFile = "";
				}
			}
		}

	}

	/**
	 * Builds an entry from a server list node whose attributes already carry the display values;
	 * no definition or file is read, so filename, recipientId and coordinates stay empty.
	 */
	public FileStruct(Node node, Context context) {
		String formattedLocalDate = "";
		String formattedLocalTime = "";
		formAllowCopy = true;
		
		DateFormat d_1 = android.text.format.DateFormat.getMediumDateFormat(context);  // style 2 = medium format
		DateFormat t_1 = android.text.format.DateFormat.getTimeFormat(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Resources r = context.getResources();
		
		NamedNodeMap attr = node.getAttributes();
		
		// nom du formulaire
		String form_name = DrataroLibrary.getAttributeValueInAttributesList(attr, "form_name");
		
		// id du formulaire
		String mformId = DrataroLibrary.getAttributeValueInAttributesList(attr, "form_id");
		formId = mformId;
		
		formDataId = DrataroLibrary.getAttributeValueInAttributesList(attr, "form_data_id");
		
		// filename
		filename = "";

		String titleType = DrataroLibrary.getAttributeValueInAttributesList(attr, "title_type");
		String subtitleType = DrataroLibrary.getAttributeValueInAttributesList(attr, "subtitle_type");
		if (titleType == null) titleType = "";
		if (subtitleType == null) subtitleType = "";

		GregorianCalendar answerTime = null;
		// date
		answerTimeString = DrataroLibrary.getAttributeValueInAttributesList(attr, "update_answer_time");
		if(answerTimeString == null || answerTimeString.equals(""))
			answerTimeString = DrataroLibrary.getAttributeValueInAttributesList(attr, "answer_time");

		
		if (answerTimeString != null && !answerTimeString.equals("")) {
			answerTime = DrataroLibrary.stringToGregorianCalendarYYYY(answerTimeString);

			// traduction dans la langue
			formattedLocalDate = d_1.format(answerTime.getTime());
			formattedLocalTime = t_1.format(answerTime.getTime());
		}
		
		// Always built from answer_time, never from the update time, as fourteen digits in
		// yyyyMMddHHmmss form.
		timeFormattedForFile = sdf.format(DrataroLibrary.stringToGregorianCalendarYYYY(DrataroLibrary.getAttributeValueInAttributesList(attr, "answer_time")).getTime());
		
		// title
		title = DrataroLibrary.getAttributeValueInAttributesList(attr, "title");
		if(title == null)
		{
			title = "";
		}
		
		// A date title is reformatted only when non-empty; datetime and time titles are always
		// passed on, and an empty one comes back unchanged because its parse fails.
		if ((!title.equals("") && titleType.equals("date")) || titleType.equals("datetime") || titleType.equals("time")) {
			Log.i("drataro_amah", " ----- FormatServerDateField title = " + title);
			title = FormatServerDateField(title, titleType, false);
		}
		// subtitle
		subtitle = DrataroLibrary.getAttributeValueInAttributesList(attr, "subtitle");
		if(subtitle == null)
		{
			subtitle = "";
		}
		if ((!subtitle.equals("") && subtitleType.equals("date")) || subtitleType.equals("datetime") || subtitleType.equals("time")) {
			Log.i("drataro_amah", " ----- FormatServerDateField subtitle = " + subtitle);
			subtitle = FormatServerDateField(subtitle, subtitleType, false);
		}
		// recipientId
		recipientId = "";

		// formattedDate
		if (answerTimeString != null && !answerTimeString.equals(""))
			timeToShow = formattedLocalDate + " " + formattedLocalTime;

		latitude = "";
		longitude = "";

		String dateS = "";
		
		if (dateS.equals("")) {
			datePlanner = null;
		} else {

			datePlanner = DrataroLibrary.stringToGregorianCalendarDD(dateS);

		}

		orderType = "";
		// A missing order marks the entry as text-ordered; a present one leaves orderType empty,
		// which compare also treats as text.
		order = DrataroLibrary.getAttributeValueInAttributesList(attr, "order");
		if (order == null || order.equals("")) {
			order = "";
			orderType = "String";
		}
				
		// The order is formatted by the title's type with cast_date_in_English true, so dates keep
		// their yyyy-MM-dd shape and sort as text.
		if ((!order.equals("") && titleType.equals("date")) || titleType.equals("datetime") || titleType.equals("time")) {
			Log.i("drataro_amah", " ----- FormatServerDateField order = " + order);
			order = FormatServerDateField(order, titleType, true);
		}
		orderDirection = DrataroLibrary.getAttributeValueInAttributesList(attr, "order_direction");
		if (orderDirection == null || orderDirection.equals("")) {
			orderDirection = "asc";
		}
		
		// Without a group the entry is grouped under the form name in brackets.
		group = DrataroLibrary.getAttributeValueInAttributesList(attr, "group");
		
		if (group == null || group.equals("")) {
			group = "[" + form_name + "]";
		}
		
		allowModify = DrataroLibrary.getAttributeValueInAttributesList(attr, "allow_modify");
		allowModifyAllUsers = DrataroLibrary.getAttributeValueInAttributesList(attr, "allow_modify_all_users");

		// Only the literal false, in any letter case, blocks copying; a missing value or any other
		// text allows it.
		try{
			String allow_copy = DrataroLibrary.getAttributeValueInAttributesList(attr, "allow_copy");
			if(allow_copy != null && allow_copy.toLowerCase().equals("false"))
			{
				formAllowCopy = false;
			}else{
				formAllowCopy =true;
			}
		}catch(Exception e){
			formAllowCopy = true;
		}

		// Sender id and name come straight from the node and may be null when absent.
		senderId = DrataroLibrary.getAttributeValueInAttributesList(attr, "user_id");
		senderName = DrataroLibrary.getAttributeValueInAttributesList(attr, "user_name");
		
	}

	/**
	 * Picks masks by length: five characters are read as HH:mm, ten as yyyy-MM-dd, anything else
	 * as yyyy-MM-dd HH:mm. The parsed value is shown with the default locale's medium date style,
	 * or medium date plus short time, unless cast_date_in_English is set, which writes it back in
	 * the input mask. On a parse failure the input is returned unchanged.
	 */
	private String FormatServerDateField(String valueS, String titleType, boolean cast_date_in_English) {
		DateFormat df;
		String maskInput;
		String maskOutput;

		if (valueS.length() == 5)  // titre au format HH:mm
		{
			maskInput = "HH:mm";
			maskOutput = "HH:mm";
			df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

		} else if (valueS.length() == 10)  // titre au format yyyy-MM-dd
		{
			maskInput = "yyyy-MM-dd";
			maskOutput = "yyyy-MM-dd";
			df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);

		} else {
			maskInput = "yyyy-MM-dd HH:mm";
			maskOutput = "yyyy-MM-dd HH:mm";
			df = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

		}

		try {
			Date date = new SimpleDateFormat(maskInput).parse(valueS);
			if (cast_date_in_English)
			{
				df = new SimpleDateFormat(maskOutput);
			}

			valueS = df.format(date);

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return valueS;

	}

	/**
	 * Returns the text before the first colon, or the whole string when there is none; a:b gives
	 * a, and :b gives an empty string.
	 */
	private String getFirstWord(String myString)
	{
		String[] parts = myString.split(":",-1);
		return parts[0];
	}
	/**
	 * Resolves a summary setting to its value in the answer file. With a row definition it reads
	 * the field and may turn it into a label or reformat a date; without one it falls back by
	 * attribute. Asking for order also sets orderType. Attributes without a fallback return an
	 * empty string.
	 */
	private String getAttributeValue(RowItem rowItem, VTDNav vn, AutoPilot ap, String attribute, FormDefinition form, Context context, String attributePath, boolean forOrder)  throws XPathParseException, XPathEvalException, NavException  {
		String myString = "";
		// Colons become path steps, so a:b is read at //formid/form/a/b.
		String fieldId = attributePath.replace(":", "/");
		
		if(rowItem != null)
		{
			// Geolocation rows yield a value only for latitude or longitude, read from the child
			// element of that name; any other attribute stays empty.
			if (rowItem.type != null && rowItem.type.equals("geoloc")) {		
				if(attribute.equals("latitude") || attribute.equals("longitude"))
				{
					ap.selectXPath("//formid/form/" + rowItem.id + "/" + attribute);
					if ((ap.evalXPath()) != -1) {
						myString = PelleFenLibrary.getVTDValue(vn);
					}
				}
			}else{
				ap.selectXPath("//formid/form/" + fieldId);
				if ((ap.evalXPath()) != -1) {
					myString = PelleFenLibrary.getVTDValue(vn);
					// Select and choice fields store a key, which getItemLabel turns into its
					// display label.
					if(rowItem.type != null && (rowItem.type.equals("select") || rowItem.type.equals("choice")))
					{
						myString = rowItem.getItemLabel(myString, context, -1);
					}
				}
			}
			
			// The subtype chooses how compare treats the order: int and double compare as numbers,
			// date, datetime and anything else compare as text.
			if(attribute.equals("order"))
			{
				if (rowItem.subtype != null && rowItem.subtype.equals("int")) {
					orderType = "int";
				} else if (rowItem.subtype != null && rowItem.subtype.equals("double")) {
					orderType = "double";
				} else if (rowItem.subtype != null && (rowItem.subtype.equals("date") || rowItem.subtype.equals("datetime"))) {
					 
					orderType = "datetime";
				} else {
					  orderType = "String";
				}
			}

			
			// length() >= 0 is always true, so any non-null value enters.
			if (myString != null && myString.length() >= 0)
			{
				// Date fields are read as HH:mm, dd/MM/yyyy or dd/MM/yyyy HH:mm by length, then
				// shown in the locale's medium style, or as yyyy-MM-dd forms when forOrder is set.
				// So dd/MM/yyyy input becomes yyyy-MM-dd, and HH:mm stays HH:mm.
				if(rowItem.subtype != null && (rowItem.subtype.equals("date") || rowItem.subtype.equals("datetime")))
				{
					DateFormat df;
					String maskInput;
					String maskOutput;

					if (myString.length() == 5)  // titre au format HH:mm
					{ 
						df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
						maskInput = "HH:mm";
						maskOutput = "HH:mm";
					} else if (myString.length() == 10)  // titre au format dd/mm/yyyy
					{
						df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
						maskInput = "dd/MM/yyyy";
						maskOutput = "yyyy-MM-dd";
					} else {
						df = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
						maskInput = "dd/MM/yyyy HH:mm";
						maskOutput = "yyyy-MM-dd HH:mm";
					}

					try {
						
						SimpleDateFormat input_df = new SimpleDateFormat(maskInput);
						Date dateOrder = input_df.parse(myString);
						
						if(forOrder)
						{
							df = new SimpleDateFormat(maskOutput);
						}

						myString = df.format(dateOrder);
						
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
				
			}

			
			
		} else {
			// Without a row definition, order falls back to the answer time string, group to the
			// bracketed form name, and coordinates to the form's first geolocation field.
			if (attribute.equals("order")) {
				myString = answerTimeString;
				orderType = "String";
			} else if (attribute.equals("group")) {
				myString = "[" + form.name + "]";
			}else if(attribute.equals("latitude") || attribute.equals("longitude"))
			{
				fieldId = form.firstGeolocId;
				if(fieldId != null && fieldId.length() != 0)
				{
					ap.selectXPath("//formid/form/" + fieldId + "/" + attribute);
					if ((ap.evalXPath()) != -1) {
						myString = PelleFenLibrary.getVTDValue(vn);
					}
				}
				orderType = "String";
			}
		}

		return myString;
	}

	/**
	 * Same lookup with forOrder false, so dates come back in the display style.
	 */
	private String getAttributeValue(RowItem rowItem, VTDNav vn, AutoPilot ap, String attribute, FormDefinition form, Context context, String attributePath)  throws XPathParseException, XPathEvalException, NavException  {
		return getAttributeValue(rowItem, vn, ap, attribute, form, context, attributePath, false);		
	}

	// -1 = ce fichier doit etre avant le compare
	// 0 = egalite
	// 1 = ce fichier est apres le compare
	public int compare(FileStruct compare) {

		// A direction of desc in any letter case reverses the order comparison; groups are never
		// reversed.
		int orderDirectionSign = 1;

		if(orderDirection != null && orderDirection.toLowerCase().equals("desc")) {
			orderDirectionSign = -1;
		}

		// A null argument returns -1, placing this entry first.
		int orderTypeResultat = -1;
		if (compare != null) {
			// Comparaison des groupes (group ne peut pas être null normalement, juste une sécurité)
			if (group != null && compare.group != null) {
				// Groups always compare as text in ascending order; when either group is null the
				// result is 1.
				orderTypeResultat = group.compareTo(compare.group);
			} else {
				orderTypeResultat = 1;
			}
			if (orderTypeResultat == 0 && order != null && compare.order != null) {
				// Text comparison first; for int or double types both values are reparsed as
				// numbers. Ascending, 9 against 10 gives a positive result as text but -1 as
				// numbers.
				orderTypeResultat = order.compareTo(compare.order) * orderDirectionSign;
				if ("int".equals(orderType) || "double".equals(orderType)) {
					try {
						orderTypeResultat = Double.compare(Double.parseDouble(order), Double.parseDouble(compare.order)) * orderDirectionSign;
					} catch (NumberFormatException e) {
						// Non-numeric values keep the text comparison.
					}
				}
			}
		}

		return orderTypeResultat;
	}


}
