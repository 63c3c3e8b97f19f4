/*
 * Adapts a list of SelectRow choices for a picker, with filtering by label. Each row shows its
 * label, an indicator when hasValue is set, and either a themed arrow (when nextLevel is above -1)
 * or a check mark (when its code is among the selected values). The theme and tint colour are read
 * from shared preferences in each constructor. listItems is the displayed list and
 * listItemsOriginal is the base that filtering searches. getItemId(String) and
 * updateListItemHasValue work on positions within the displayed list.
 */
package com.drataro.pellefen.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.R;
import com.drataro.pellefen.utilities.BottomBorderDrawable;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.SelectRow;

import java.util.ArrayList;
import java.util.Locale;

public class SelectAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Displayed rows. Filtering replaces this list, but the row objects are shared with
	 * listItemsOriginal.
	 */
	private ArrayList<SelectRow> listItems;
	/**
	 * Starts as the same list as listItems; the filter always searches this list.
	 */
	private ArrayList<SelectRow> listItemsOriginal;
	/**
	 * Codes of rows that get a check mark. It is cloned from the caller's list, so later changes
	 * to that list do not show here until setSelectedValues is called.
	 */
	private ArrayList<String> selectedValues;
	private int backgroundColor;
	private int textColor;
	private Locale locale;
	private String theme;
    private String theme_image;
    private Long tintColor;

	/**
	 * Constructeur de nos données
	 */
	public SelectAdapter(Context context, ArrayList<SelectRow> listItems,
			int backgroundColor, int textColor, Locale locale) {
		// Construct the data source
		this.mContext = context;
		this.listItems = listItems;
		this.listItemsOriginal = listItems;

		this.mInflater = LayoutInflater.from(mContext);
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.locale = locale;

        this.selectedValues = new ArrayList<>();

		// Themes "old" and "vintage" use the "vintage" image set; every other theme uses "color".
		this.theme_image = "color";
        SharedPreferences sp = DrataroLibrary.getSharedPreferences(mContext);
        this.theme = sp.getString("theme", "green");
        this.tintColor = sp.getLong("tintColor", -6175175L);
        if(this.theme.equals("old") || this.theme.equals("vintage"))
			this.theme_image = "vintage";
	}

	public SelectAdapter(Context context, ArrayList<SelectRow> listItems,
			int backgroundColor, int textColor, Locale locale, ArrayList<String> _selectedValues) {
		// Construct the data source
		this.mContext = context;
		this.listItems = listItems;
		this.listItemsOriginal = listItems;

		this.mInflater = LayoutInflater.from(mContext);
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.locale = locale;

		this.selectedValues = (ArrayList<String>) _selectedValues.clone();

        this.theme_image = "color";
        SharedPreferences sp = DrataroLibrary.getSharedPreferences(mContext);
        this.theme = sp.getString("theme", "green");
        this.tintColor = sp.getLong("tintColor", -6175175L);
        if(this.theme.equals("old") || this.theme.equals("vintage"))
			this.theme_image = "vintage";
	}

	/**
	 * Retourne le nombre d'item dans notre adapter
	 */
	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Retourne l'objet SelectRow pour la position en cours
	 */
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * Retourne l'id de l'item pour la position en cours
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear search by code over the displayed rows. It returns the first matching index, or -1
	 * when val is null or nothing matches. For example, with codes [a, b, b], "b" gives 1.
	 */
	public int getItemId(String val) {
		int length = listItems.size();
		int i = 0;
		int foundIndex = -1;
		boolean found = false;
		if (val != null) {
			while (i < length && !found) {
				SelectRow itemVal = listItems.get(i);
				if (itemVal.code.equals(val)) {
					found = true;
					foundIndex = i;
				}
				i++;
			}
		}
		return foundIndex;
	}

	public void setSelectedValues(ArrayList<String> _selectedValues){
		this.selectedValues = (ArrayList<String>) _selectedValues.clone();
	}

	public void updateListItemHasValue(int position, int count){
		if (position > -1){
			// Ignores -1, which getItemId(String) returns for "not found". The flag is true for
			// any positive count, so a count of 3 gives true and 0 gives false.
			listItems.get(position).hasValue = count > 0;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout item;
		if (convertView == null) {
			item = (LinearLayout) mInflater.inflate(
                    R.layout.itemselect, parent, false);
		} else {
			item = (LinearLayout) convertView;
		}
		
		BottomBorderDrawable border = new BottomBorderDrawable(new RectShape(), backgroundColor, 0xFF393A3B, 1, false, false, false, true);
		item.setBackgroundDrawable(border);
        
		
		TextView label = (TextView) item.findViewById(R.id.label);
		label.setText(listItems.get(position).label);
		label.setTextColor(textColor);

		ImageView img = (ImageView) item.findViewById(R.id.imageView1);
		img.setBackgroundColor(backgroundColor);

		ImageView onThePath = (ImageView) item.findViewById(R.id.onThePath);
		onThePath.setBackgroundColor(backgroundColor);
		if (!listItems.get(position).hasValue){
			onThePath.setVisibility(View.INVISIBLE);
		}else{
			onThePath.setVisibility(View.VISIBLE);
		}

        
        // Rows that lead to a further level show an arrow, and this takes priority over the check
        // mark. For non-vintage themes the arrow is tinted with tintColor using SRC_IN and sized
        // from itemImgThemeSize.
        if (listItems.get(position).nextLevel > -1) {
			img.setVisibility(View.VISIBLE);
            img.setImageResource(mContext.getResources().getIdentifier(
                    "arrowright_" + theme_image, "drawable",
                    mContext.getPackageName()));
            if(!this.theme.equals("old") && !this.theme.equals("vintage") ) {
                img.setColorFilter(new
                        PorterDuffColorFilter(this.tintColor.intValue(), PorterDuff.Mode.SRC_IN));
                img.getLayoutParams().height = PelleFenLibrary.getDimInInt(mContext,
                        R.dimen.itemImgThemeSize);
            }
			// Colored themes use arrowright_color as the final arrow; vintage themes keep the
			// themed image set above.
			if (!this.theme_image.equals("vintage"))
				img.setImageResource(R.drawable.arrowright_color);
		} else if(this.selectedValues != null && this.selectedValues.contains(listItems.get(position).code)) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.btn_check_buttonless_on);
		} else {
			img.setVisibility(View.INVISIBLE);
		}
		
		
		
		return item;
	}

	/**
	 * The new locale is used for lower-casing in later filtering.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Filter getFilter() {
		Filter m = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// With zero matches the view is invalidated and a toast is shown. This also
				// happens when an empty constraint meets an empty base list.
				listItems = (ArrayList<SelectRow>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				     Toast.makeText(mContext, R.string.list_no_result_do_search,
				       Toast.LENGTH_LONG).show();		     		
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults oReturn = new FilterResults();
				// A null base list is replaced with an empty list so the search below can run.
				if (listItemsOriginal == null)		
					listItemsOriginal = new ArrayList<SelectRow>();	
				ArrayList<SelectRow> lResults;
				// A null constraint yields no rows. An empty constraint yields a copy of every
				// row. Any other constraint keeps the rows whose label, lower-cased in the
				// adapter's locale, contains the lower-cased pattern.
				if (constraint == null) {
					lResults = new ArrayList<SelectRow>();
				} else {
					if (constraint.length() == 0) {
						lResults = new ArrayList<SelectRow>(listItemsOriginal);
					} else {
						String pattern = constraint.toString().toLowerCase(
								locale);
						lResults = new ArrayList<SelectRow>();
						int length = listItemsOriginal.size();

						for (int i = 0; i < length; i++) {
							SelectRow row = listItemsOriginal.get(i);

							if (row.label.toLowerCase(locale).contains(pattern)) {
								lResults.add(row);
							}
						}
					}
				}
				oReturn.values = lResults;
				oReturn.count = lResults.size();
				return oReturn;
			}
		};

		return m;
	}
}
