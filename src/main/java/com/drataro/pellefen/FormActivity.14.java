/*
 * Builds and updates the rows of a dynamic form screen. Each row is a RowItem in listRowItem,
 * indexed by its position, and hashItemValue maps each item id to the string value stored for it.
 * The builders create a RelativeLayout per row and tag its child views with the position
 * ("tv"+pos, "2iv"+pos, "nbPhoto"+pos and so on), so that later updates can find them with
 * findViewWithTag. Their click listeners read the position back from the clicked view's tag, pack
 * the row's data into a Bundle and open the editor activity for that row type. updateDatetimeItem
 * writes a picked date or time back into the row, its view and hashItemValue, then re-runs the
 * required-field check and the calculations.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.pellefen.models.RowItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

	/**
	 * Form rows in display order; a row's index here is the "position" used in view tags, Bundles
	 * and click handling.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
	/**
	 * Stored value per item id, kept in step with RowItem.value by updateDatetimeItem.
	 */
	private HashMap<String,String> hashItemValue = new HashMap<>();

	public Context activityContext;
	private String formId;

	/**
	 * When true, a photo row's click also calls startGeoloc() before opening the photo editor.
	 */
	private boolean startGeoloc = false;

	/**
	 * Thumbnail count for the photo/paint row in the non-"old" themes; 3 or more adds a second
	 * thumbnail, anything lower shows only one.
	 */
	private int nbPicturesToDisplay;

	/**
	 * In preview, editors are opened with startActivity, so no result comes back and the row
	 * cannot change through them.
	 */
	private boolean formIsPreview = false;
	/**
	 * "old" and "vintage" switch the photo/paint and contact/address/audio/geoloc rows to a
	 * text-based layout; any other value gets the thumbnail or plain layout.
	 */
	private String theme;
	/**
	 * Used with COMPLEX_UNIT_PX, so it is a size in pixels, not sp.
	 */
	private float textSize;
	/**
	 * Static, so every FormActivity instance shares the same row text color.
	 */
	public static int textColor;

	/**
	 * Locale-dependent formats used only for what the user sees in the row's TextView.
	 */
	private SimpleDateFormat displayDateTimeFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
	private SimpleDateFormat displayDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
	private SimpleDateFormat displayTimeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

	/**
	 * Fixed patterns used for the stored value, so RowItem.value and hashItemValue have the same
	 * shape whatever the device locale.
	 */
	private SimpleDateFormat dateTimeFormatDD = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private SimpleDateFormat dateFormatDD = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat timeFormatHH = new SimpleDateFormat("HH:mm");

	//update datetime / date / time
	private void updateDatetimeItem(int position, int year, int month, int day, int hour, int minute, boolean del) {
		// Either clears the row (del true) or rebuilds its Calendar from the picked fields; the
		// display text and the stored text come from different formatters. The row's TextView is
		// found by the tag "tv"+position, so the row must have been built with that tag.
		LinearLayout linearLayoutInflater = (LinearLayout) findViewById(R.id.displayXml);

		// Picks the formats: "datetime" and "date" have their own branches, and any other subtype,
		// "time" included, falls to the time formats.
		String typeDatetime = listRowItem.get(position).subtype;

		//get the textView to display the date
		TextView textViewDatetime = (TextView) linearLayoutInflater.findViewWithTag("tv" + String.valueOf(position));

		SimpleDateFormat temp = null;

		// Clearing empties the text, RowItem.value, valueDate and the hashItemValue entry, so all
		// four agree on "no value".
		if (del) {
			textViewDatetime.setText("");
			listRowItem.get(position).value = "";
			listRowItem.get(position).valueDate = null;
			hashItemValue.put(listRowItem.get(position).id, "");
		} else {
			// month is zero-based as Calendar expects, and the time starts at midnight; for a
			// "time" row the date part still comes from year, month and day.
			listRowItem.get(position).valueDate = new GregorianCalendar(year, month, day);

			// A "date" row ignores hour and minute and keeps midnight. For a "time" row with hour
			// 9 and minute 5, the stored value becomes "09:05".
			if (typeDatetime.equals("datetime") || typeDatetime.equals("time")) {
				listRowItem.get(position).valueDate.set(Calendar.HOUR_OF_DAY, hour);
				listRowItem.get(position).valueDate.set(Calendar.MINUTE, minute);
			}

			if (typeDatetime.equals("datetime")) {
				// temp holds a clone of the matching fixed-pattern format. The TextView gets the
				// locale format and the value gets the fixed one, e.g. a "date" row stores
				// "dd/MM/yyyy" text whatever the display shows.
				temp = (SimpleDateFormat) dateTimeFormatDD.clone();
				textViewDatetime.setText(displayDateTimeFormat.format(listRowItem.get(position).valueDate.getTime()));
			} else if (typeDatetime.equals("date")) {
				temp = (SimpleDateFormat) dateFormatDD.clone();
				textViewDatetime.setText(displayDateFormat.format(listRowItem.get(position).valueDate.getTime()));
			} else {
				temp = (SimpleDateFormat) timeFormatHH.clone();
				textViewDatetime.setText(displayTimeFormat.format(listRowItem.get(position).valueDate.getTime()));
			}

			// The same formatted string goes to the row and to hashItemValue, so both readers see
			// the same value.
			listRowItem.get(position).value = temp.format(listRowItem.get(position).valueDate.getTime());
			hashItemValue.put(listRowItem.get(position).id, temp.format(listRowItem.get(position).valueDate.getTime()));
		}

		// Runs in both branches, after the new value (or the cleared one) is in place.
		checkIfRequiredItemIsFilled(position, (LinearLayout) findViewById(R.id.displayXml));
		calcCalculation(position);
	}

    //photo/paint multiple
    private RelativeLayout initItemPhotoMultiplePaintMultiple(final RowItem itemTemp, final int pos, String json, final Class activity, final int requestCode) {

        // Builds the row for multi-photo and multi-drawing items. The child views get ids 1 to 4,
        // and the RIGHT_OF/LEFT_OF rules below refer to those ids, so the ids and the rules must
        // change together.
        RelativeLayout item = initLayoutItem(itemTemp, pos);

        RelativeLayout relative = (RelativeLayout)item.findViewWithTag("relative" + itemTemp.id);

        RelativeLayout iconContainer = (RelativeLayout)item.findViewWithTag("iconContainer" + itemTemp.id);
        // The numbers 1 and 2 passed here are the ids that the LEFT_OF 1 and RIGHT_OF 2 rules
        // below point at.
        ImageView icon = constructRightImage(1, true, json, itemTemp.id);
        iconContainer.addView(icon);

        relative.addView(constructItemImageValueMultiple(2, pos, json));

        // In the "old"/"vintage" themes the row shows a count text between the value image (id 2)
        // and the icon (id 1) instead of thumbnails.
        if(theme.equals("old") || theme.equals("vintage")) {

            int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.LEFT_OF, 1);
            params.addRule(RelativeLayout.RIGHT_OF, 2);
            params.setMargins(marginVal, marginVal, marginVal, marginVal);

            TextView textView = new TextView(activityContext);
            textView.setLayoutParams(params);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);

            // Only "photo" and "paint" rows get initial text; for any other type the count text
            // starts empty.
            if (listRowItem.get(pos).type.equals("photo"))
                textView.setText("0 " + getText(R.string.form_photo_singular).toString());
            else if (listRowItem.get(pos).type.equals("paint"))
                textView.setText("0 " + getText(R.string.form_drawing_singular).toString());

            // Tagged "tv"+pos, the same tag pattern updateDatetimeItem uses to find a row's text
            // view.
            textView.setTag("tv" + String.valueOf(pos));
            relative.addView(textView);

        } else {

            // Thumbnail layout: one or two fixed-size images right of the value image, then a
            // count text. previousId tracks the last image so the text can sit after it.
            int imgSize = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);
            int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);

            int previousId = 4;

            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
            photoParams.addRule(RelativeLayout.RIGHT_OF, 2);
            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            photoParams.setMargins(marginVal, 0, 0, 0);

            ImageView photo1 = new ImageView(activityContext);
            photo1.setLayoutParams(photoParams);
            // Id 3 is the anchor for the second thumbnail and, when that is absent, for the count
            // text.
            photo1.setId(3);
            photo1.setTag("2iv" + String.valueOf(pos));
            photo1.setImageResource(getImageResourceWhenNoPhoto());//set "neutral" photo
            relative.addView(photo1);

            // Each view needs its own LayoutParams, so a new object is made for the second
            // thumbnail, placed right of id 3.
            photoParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
            photoParams.addRule(RelativeLayout.RIGHT_OF, 3);
            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            photoParams.setMargins(marginVal, 0, 0, 0);

            // With nbPicturesToDisplay 2, only photo1 exists and the count text goes right of id
            // 3; with 3 or more it goes right of photo2 (id 4).
            if (nbPicturesToDisplay >= 3) {
                ImageView photo2 = new ImageView(activityContext);
                photo2.setLayoutParams(photoParams);
                photo2.setImageResource(getImageResourceWhenNoPhoto());//set "neutral" photo
                photo2.setTag("3iv" + String.valueOf(pos));
                photo2.setId(4);
                relative.addView(photo2);
                previousId = 4;
            } else {
                previousId = 3;
            }

            RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsTextView.addRule(RelativeLayout.RIGHT_OF, previousId);
            paramsTextView.setMargins(marginVal, 0, 0, 0);

            TextView textView = new TextView(activityContext);
            textView.setLayoutParams(paramsTextView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setText("");
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // "nbPhoto"+pos lets the count be updated later without keeping a reference to this
            // view.
            textView.setTag("nbPhoto" + String.valueOf(pos));

            relative.addView(textView);
        }

        //when the user clicks on the item, we open the activity of the item
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position comes from the clicked view's tag rather than from the captured
                // pos: everything after the first six characters is parsed as a decimal index. If
                // the tag is shorter than six characters or the rest is not a number, this throws
                // before the try block.
                String strTag = (String) view.getTag();
                strTag = strTag.substring(6);
                Integer pos = Integer.valueOf(strTag);

                // Preview bypasses canUpdateItem, so a row that cannot be edited can still be
                // opened for viewing in preview.
                if (canUpdateItem(false, listRowItem.get(pos).read_only_for_modification)|| formIsPreview) {

                    removeFocusFromEditText(view);

                    try {

                        Bundle bundle = new Bundle();

                        String dataValue = listRowItem.get(pos).value;

                        // Extras that depend on the type; only photo rows carry the geolocation,
                        // size and gallery settings.
                        if (listRowItem.get(pos).type.equals("photo")) {
                            bundle.putString("formId", formId);
                            bundle.putString("updateTime", listRowItem.get(pos).updateTime);
                            bundle.putString("latitude", listRowItem.get(pos).latitude);
                            bundle.putString("longitude", listRowItem.get(pos).longitude);
                            bundle.putInt("max_dim", listRowItem.get(pos).max_dim_for_photo);
                            bundle.putBoolean("get_geolocation_special_fields", listRowItem.get(pos).get_geolocation_special_fields);
                            bundle.putBoolean("dont_save_in_gallery", listRowItem.get(pos).dont_save_in_gallery);
                        }

                        if(listRowItem.get(pos).type.equals("paint")) {
                            bundle.putString("formId", formId);
                            bundle.putString("default", listRowItem.get(pos).defaut);
                        }

                        if(listRowItem.get(pos).type.equals("attached")) {
                            bundle.putString("formId", formId);
                            bundle.putString("originalName", listRowItem.get(pos).original_name);
                        }

                        if(listRowItem.get(pos).type.equals("schema")) {
                            bundle.putString("formId", formId);
                            try {
                                bundle.putString("multiple_default", listRowItem.get(pos).defaut);
                            } catch(Exception e) {}
                        }

                        // Common extras for every type; "position" lets the returned result be
                        // matched back to this row.
                        bundle.putString("caption", listRowItem.get(pos).caption);
                        bundle.putString("value", dataValue);
                        bundle.putInt("position", pos);
                        bundle.putBoolean("formIsPreview", formIsPreview);

                        Intent i = new Intent(FormActivity.this, activity);
                        i.putExtras(bundle);
                        // Outside preview, the request code routes the editor's result back to
                        // this activity. A photo row also starts geolocation first when
                        // startGeoloc is set. In preview, no result is requested.
                        if(!formIsPreview) {
                            if(listRowItem.get(pos).type.equals("photo") && startGeoloc)
                                startGeoloc();
                            startActivityForResult(i, requestCode);
                        } else
                            startActivity(i);

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return item;

    }

    //attached
    private RelativeLayout initItemAttached(final RowItem itemTemp, final int pos, String json, final Class activity, final int requestCode) {

        // Builds the row for attached files: a first image and name slot (ids 2 and 5), and in
        // multiple mode two more slots (ids 3/6 and 4/7) plus a count text.
        RelativeLayout item = initLayoutItem(itemTemp, pos);

        RelativeLayout relative = (RelativeLayout)item.findViewWithTag("relative" + itemTemp.id);

        RelativeLayout iconContainer = (RelativeLayout)item.findViewWithTag("iconContainer" + itemTemp.id);
        ImageView icon = constructRightImage(1, true, json, itemTemp.id);
        iconContainer.addView(icon);

        // Id 2 and tag "1iv"+pos mark the first attachment image; it gets no LayoutParams of its
        // own here.
        ImageView image = new ImageView(activityContext);
        image.setId(2);
        image.setTag("1iv" + String.valueOf(pos));
        relative.addView(image);

        //size personnalized for attached original name
        int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);
		// Fixed width for attachment names, applied only when the item is multiple.
		int witdhAttachedOriginalName = PelleFenLibrary.getDimInInt(activityContext, R.dimen.witdhAttachedOriginalName);
		float textSizeAttached = getResources().getDimension(R.dimen.textSizeAttached);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The first name text sits under image 2 and lines up with its left edge.
        paramsText.addRule(RelativeLayout.BELOW, 2);
        paramsText.addRule(RelativeLayout.ALIGN_LEFT, 2);
        paramsText.setMargins(marginVal, 0, 0, 0);

        TextView textView = new TextView(activityContext);
        textView.setLayoutParams(paramsText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
        textView.setTextColor(textColor);
        textView.setText("");

		//modification of the style if the case is activated
		if(itemTemp.multiple) {
			textView.setWidth(witdhAttachedOriginalName);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}

		// Id 5 is the anchor the second image (RIGHT_OF 5) is placed against.
		textView.setTag("1tv" + String.valueOf(pos));
        textView.setId(5);
        relative.addView(textView);

		// Chain of slots: image 3 right of text 5, text 6 under image 3; image 4 right of text 6,
		// text 7 under image 4; the count text right of text 7.
		if(itemTemp.multiple) {

			//2nd line
			RelativeLayout.LayoutParams paramsImage2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImage2.addRule(RelativeLayout.RIGHT_OF, 5);
			paramsImage2.setMargins(marginVal, 0, 0, 0);

			ImageView image2 = new ImageView(activityContext);
			image2.setId(3);
			image2.setTag("2iv" + String.valueOf(pos));
			image2.setLayoutParams(paramsImage2);
			relative.addView(image2);

			paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.BELOW, 3);
			paramsText.addRule(RelativeLayout.ALIGN_LEFT, 3);
			paramsText.setMargins(marginVal, 0, 0, 0);

			textView = new TextView(activityContext);
			textView.setLayoutParams(paramsText);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
			textView.setTextColor(textColor);
			textView.setText("");
			textView.setWidth(witdhAttachedOriginalName);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);

			textView.setTag("2tv" + String.valueOf(pos));
			textView.setId(6);
			relative.addView(textView);


			//3rd line
			RelativeLayout.LayoutParams paramsImage3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImage3.addRule(RelativeLayout.RIGHT_OF, 6);
			paramsImage3.setMargins(marginVal, 0, 0, 0);

			ImageView image3 = new ImageView(activityContext);
			image3.setId(4);
			image3.setTag("3iv" + String.valueOf(pos));
			image3.setLayoutParams(paramsImage3);
			relative.addView(image3);

			paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.BELOW, 4);
			paramsText.addRule(RelativeLayout.ALIGN_LEFT, 4);
			paramsText.setMargins(marginVal, 0, 0, 0);

			textView = new TextView(activityContext);
			textView.setLayoutParams(paramsText);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
			textView.setTextColor(textColor);
			textView.setText("");
			textView.setWidth(witdhAttachedOriginalName);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);

			textView.setTag("3tv" + String.valueOf(pos));
			textView.setId(7);
			relative.addView(textView);

			//Number of photos
			RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsTextView.addRule(RelativeLayout.RIGHT_OF, 7);
			// A double left margin separates the count from the last name slot.
			paramsTextView.setMargins(2*marginVal, 0, 0, 0);

			textView = new TextView(activityContext);
			textView.setLayoutParams(paramsTextView);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
			textView.setTextColor(textColor);
			textView.setText("");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTag("nbPhoto" + String.valueOf(pos));

			relative.addView(textView);

			// The click listener is attached only in multiple mode, so a single attached row gets
			// no click handling from this method.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String strTag = (String) view.getTag();
					strTag = strTag.substring(6);
					Integer pos = Integer.valueOf(strTag);

					// Unlike the photo/paint listener, formIsPreview does not bypass canUpdateItem
					// here.
					if (canUpdateItem(false, listRowItem.get(pos).read_only_for_modification)) {

						removeFocusFromEditText(view);

						try {

							Bundle bundle = new Bundle();

							String dataValue = listRowItem.get(pos).value;

							if (listRowItem.get(pos).type.equals("photo")) {
								bundle.putString("formId", formId);
								bundle.putString("updateTime", listRowItem.get(pos).updateTime);
								bundle.putString("latitude", listRowItem.get(pos).latitude);
								bundle.putString("longitude", listRowItem.get(pos).longitude);
								bundle.putInt("max_dim", listRowItem.get(pos).max_dim_for_photo);
								bundle.putBoolean("get_geolocation_special_fields", listRowItem.get(pos).get_geolocation_special_fields);
								bundle.putBoolean("dont_save_in_gallery", listRowItem.get(pos).dont_save_in_gallery);
							}

							// Paint rows opened from here get formId but no "default" extra.
							if (listRowItem.get(pos).type.equals("paint")) {
								bundle.putString("formId", formId);
							}

							if (listRowItem.get(pos).type.equals("attached")) {
								bundle.putString("formId", formId);
								bundle.putString("originalName", listRowItem.get(pos).original_name);
							}

							bundle.putString("caption", listRowItem.get(pos).caption);
							bundle.putString("value", dataValue);
							bundle.putInt("position", pos);
							bundle.putBoolean("formIsPreview", formIsPreview);

							Intent i = new Intent(FormActivity.this, activity);
							i.putExtras(bundle);
							// Same launch rule as the photo/paint rows: a result is requested only
							// outside preview.
							if (!formIsPreview) {
								if (listRowItem.get(pos).type.equals("photo") && startGeoloc)
									startGeoloc();
								startActivityForResult(i, requestCode);
							} else
								startActivity(i);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		}

        return item;
    }

    //contact address audio geoloc
    private RelativeLayout initItemContactAddressAudioGeoloc(final RowItem itemTemp, final int pos, String json, final Class activity, final int requestCode) {

        // Builds the row for contact, address, audio and geoloc items: an icon (id 1), in the
        // "old"/"vintage" themes a value image (id 2), and a text view that fills the space in
        // between.
        RelativeLayout item = initLayoutItem(itemTemp, pos);

        RelativeLayout relative = (RelativeLayout)item.findViewWithTag("relative" + itemTemp.id);

        RelativeLayout iconContainer = (RelativeLayout)item.findViewWithTag("iconContainer" + itemTemp.id);
        ImageView icon = constructRightImage(1, true, json, itemTemp.id);
        iconContainer.addView(icon);

        int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);

        // MATCH_PARENT width, bounded on the right by the icon (LEFT_OF 1); the left bound is
        // added only in the themed branch.
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsText.addRule(RelativeLayout.LEFT_OF, 1);
        if(theme.equals("old") || theme.equals("vintage")) {

            // Only this branch adds view id 2, so only here can the text be anchored RIGHT_OF 2.
            relative.addView(constructItemImageValue(2, pos, json));

            paramsText.addRule(RelativeLayout.RIGHT_OF, 2);

            //if the item is a geolocation and we are in preview, we hide the icon
            if(itemTemp.type.equals("geoloc") && formIsPreview) {
                icon.setVisibility(View.INVISIBLE);
            }

        }
        // Margins apply in both themes.
        paramsText.setMargins(marginVal, marginVal, marginVal, marginVal);

        TextView textView = new TextView(activityContext);
        textView.setLayoutParams(paramsText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        // "tv"+pos is the tag later code uses to find this row's text.
        textView.setTag("tv" + String.valueOf(pos));
        relative.addView(textView);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same tag parsing as the other listeners: the position is whatever follows the
                // first six characters of the clicked view's tag.
                String strTag = (String) view.getTag();
                strTag = strTag.substring(6);
                Integer pos = Integer.valueOf(strTag);

                if(canUpdateItem(false, listRowItem.get(pos).read_only_for_modification)) {

                    removeFocusFromEditText(view);

                    try {

                        Bundle bundle = new Bundle();

                        String dataValue = "";

                        // Contact and address rows pass their value when it is non-empty.
                        // Otherwise they build an empty placeholder with one part per dataCode
                        // entry: for three entries the loop gives " ", then " ; ", then " ; ; ".
                        // An empty dataCode leaves "".
                        if(listRowItem.get(pos).type.equals("contact") || listRowItem.get(pos).type.equals("address")) {
                            if(listRowItem.get(pos).value.length() > 0)
                                dataValue = listRowItem.get(pos).value;
                            else {
                                for (int i = 0; i < listRowItem.get(pos).dataCode.length; i++) {
                                    if (dataValue.length() == 0)
                                        dataValue = " ";
                                    else
                                        dataValue += "; ";
                                }
                            }

                            // The field codes go with the value, so the editor can match the parts
                            // of the value to its fields.
                            bundle.putStringArray("data", listRowItem.get(pos).dataCode);
                        } else {

                            // Other types pass their value as it is; geoloc adds whether the
                            // marker can be dragged, and audio adds the form id.
                            dataValue = listRowItem.get(pos).value;

                            if (listRowItem.get(pos).type.equals("geoloc")) {
                                bundle.putBoolean("canDrag", listRowItem.get(pos).canDrag);
                            }

                            if (listRowItem.get(pos).type.equals("audio")) {
                                bundle.putString("formId", formId);
                            }
                        }
                        bundle.putString("caption", listRowItem.get(pos).caption);
                        bundle.putString("value", dataValue);
                        bundle.putInt("position", pos);
                        bundle.putBoolean("formIsPreview", formIsPreview);
                        // The map extras are added for every type handled here, not only geoloc.
                        bundle.putInt("zoom_map", listRowItem.get(pos).zoom_map);
                        bundle.putString("type_map", listRowItem.get(pos).type_map);

                        Intent i = new Intent(FormActivity.this, activity);
                        i.putExtras(bundle);
                        // A result is requested only outside preview; preview opens the editor
                        // just for viewing.
                        if(!formIsPreview)
                            startActivityForResult(i, requestCode);
                        else
                            startActivity(i);

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return item;
    }

}
