/*
 * Backs a subform table in which each row is an array of cells and row 0 is the header, drawn bold
 * on the section color. mLinesOriginal holds every row, and mLines holds the rows currently shown,
 * which getCount, getItem and getView read. Edits go to the full list and then replace the shown
 * list with a copy of it. The filter builds a narrower shown list from the full one. updateOrder
 * sorts the full list by the parsed column order and then rebuilds the shown list in that order,
 * and cell 2 of each data row is rewritten with its position after removals and sorts.
 */
package com.drataro.pellefen.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.pellefen.R;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.RowSubform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adpator d'un tableau de subform
 * gére le triage par filtre, par colonne
 * 
 */
public class SubformLinesAdapter extends BaseAdapter implements Filterable{
	/**
	 * Rows currently displayed, possibly a filtered subset of mLinesOriginal; right after
	 * construction it is the same list object, until an edit or the filter replaces it.
	 */
	public ArrayList<RowSubform[]> mLines;
	protected Context mContext;
	/**
	 * Every row, header included; all edits and sorting act on this list.
	 */
	public ArrayList<RowSubform[]> mLinesOriginal;
	protected SharedPreferences sp;
	protected int backgroundColor;
	protected String currentFilter;
	protected String currentJSONOrder;
	/**
	 * Cell types given the narrow column width and centered text instead of the wide, left-aligned
	 * layout.
	 */
	protected String[]  typesSmall = new String[]{"checkbox", "photo", "paint", "signature", "attached", "audio", "fixed_attached", "fixed_image", "geoloc" };
	/**
	 * Parsed sort keys, each an object whose "id" names a cell and whose "by" set to "desc"
	 * reverses the order; stays null when no usable order was given.
	 */
	protected JSONArray JSONOrderArray = null;
	/**
	 * When 1, the filter always keeps row 0 so the header survives any search.
	 */
	protected int typePreview = 1;
	
	
	
	/**
	 * Removes a row from the full list and closes the gap in the numbering kept in cell 0: rows
	 * numbered at or above the removed one drop by one, so removing number 3 from 1..5 leaves
	 * 1..4. Cell 0 captions must be integer text or Integer.valueOf throws.
	 */
	public void removeItem(int index){
		int caption = Integer.valueOf(mLinesOriginal.get(index)[0].caption);
		mLinesOriginal.remove(index);
		// Starts at getDataStartIndex so the header keeps its captions; cell 2 of each data row is
		// reset to its new list position.
		for(int i=getDataStartIndex();i < mLinesOriginal.size();i++){
			/*reset des captions pour retirer le trou*/
			if(Integer.valueOf(mLinesOriginal.get(i)[0].caption) >= caption )
				mLinesOriginal.get(i)[0].caption = String.valueOf(Integer.valueOf(mLinesOriginal.get(i)[0].caption) - 1);
			/*On indexe aussi la ligne*/
			mLinesOriginal.get(i)[2].caption = String.valueOf(i);
		}
		// The shown list becomes a fresh copy of the full list, so a filter in force is no longer
		// reflected until it runs again.
		mLines = new ArrayList<RowSubform[]>(mLinesOriginal);
	}
	/**
	 * Appends to the full list and, like removeItem, resets the shown list to all rows; the view
	 * is not notified here.
	 */
	public void addItem(RowSubform[] item){
		mLinesOriginal.add(item);
		mLines = new ArrayList<RowSubform[]>(mLinesOriginal);
	}
	
	/**
	 * Index counts full-list positions, not shown positions, and the two differ while a filter is
	 * active.
	 */
	public void updateItem(int index,  RowSubform[] newLineValues){
		mLinesOriginal.set(index, newLineValues);
		mLines = new ArrayList<RowSubform[]>(mLinesOriginal);
	}
	
	public SubformLinesAdapter(Context context, ArrayList<RowSubform[]> lines, String JSONOrdersColumn) {
		 mContext = context;
		 sp = DrataroLibrary.getSharedPreferences(mContext);
		 // Stored as a long preference and narrowed to an ARGB int; the default is opaque black.
		 backgroundColor = (int) sp.getLong("backgroundColor", 0xff000000);
		 mLines = lines;
		 // Both fields point at the caller's list, so the caller's own list is what later gets
		 // sorted and edited.
		 mLinesOriginal = mLines;
		 currentFilter = "";
		 currentJSONOrder = JSONOrdersColumn;

		 // Only a non-blank order other than the text "null" or an empty JSON array is parsed; a
		 // malformed string is logged and leaves JSONOrderArray null, which makes updateOrder do
		 // nothing.
		 if(currentJSONOrder != null && !currentJSONOrder.isEmpty() && !currentJSONOrder.equals("null") && !currentJSONOrder.equals("[]"))
			try {
				JSONOrderArray = new JSONArray(currentJSONOrder);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		 
		 
	}
	@Override
	public int getCount() {
		return (mLines != null ? mLines.size() : 0);
	}

	@Override
	public RowSubform[] getItem(int position) {
		return mLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is built on every call; convertView is not reused.
		LinearLayout li = new LinearLayout(mContext);
		RowSubform[] tmpLine = mLines.get(position);
		
		/*On créer les modèles de ligne pour le subform
		 * avec sa hauteur définie
		*/
		
			for(int i=2;i<tmpLine.length;i++){
				LinearLayout currentLayout = new LinearLayout(mContext);		
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams((int) 
						mContext.getResources().getDimension(R.dimen.captionWidthSubFormLineLarge), (int) 
						mContext.getResources().getDimension(R.dimen.subformRowMinHeight));
				// Width depends on cell type: "#" gets the index width, typesSmall types the small
				// width, all others the large width; height is always the minimum row height.
				if(tmpLine[i].type.equals("#")){
					textViewParams = new LinearLayout.LayoutParams((int) 
							mContext.getResources().getDimension(R.dimen.captionWidthSubFormLineIndex),(int) 
							mContext.getResources().getDimension(R.dimen.subformRowMinHeight));
				}else if(DrataroLibrary.inArray(typesSmall, tmpLine[i].type)){
					textViewParams = new LinearLayout.LayoutParams((int) 
							mContext.getResources().getDimension(R.dimen.captionWidthSubFormLineSmall),(int) 
							mContext.getResources().getDimension(R.dimen.subformRowMinHeight));
				}
				currentLayout.setLayoutParams(textViewParams);
				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				tv.setLayoutParams(tvp);
				tv.setText(tmpLine[i].caption);
				//appliquer un style sur le titre
				if(position == 0){
					// Header row: style 1 is bold, text is centered, with a black border and a
					// text color chosen for contrast with the "theme" preference, "green" by
					// default.
					tv.setTypeface(null,1);
					tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					currentLayout.setBackgroundResource(R.drawable.blackborder);
					tv.setTextColor(PelleFenLibrary.getBestContrastColor(mContext, sp.getString("theme","green")) );					
				}else
				if(tmpLine[i].type.equals("#") || DrataroLibrary.inArray(typesSmall, tmpLine[i].type))
				{
					
					// Index and small-type cells are centered; other data cells are only
					// vertically centered, so their text reads from the left.
					tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					currentLayout.setBackgroundResource(R.drawable.greylightborder);
				}
				else
				{
					tv.setGravity(Gravity.CENTER_VERTICAL);
					currentLayout.setBackgroundResource(R.drawable.greylightborder);
				}
					tv.setPadding(5,0,5, 0);		
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textSize));
				// Long captions stay on one line and end in an ellipsis rather than growing the
				// row.
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				currentLayout.addView(tv);
				li.addView(currentLayout);
			}
			
			// The header background comes from the "sectionColor" preference, opaque black if
			// unset.
			if(position == 0)
				li.setBackgroundColor((int) sp.getLong("sectionColor", 0xff000000));
		return li;
	}
	public String getCurrentFilter() {
		return currentFilter;
	}
	
	
	
	
	/**
	 * Sorts the full list by the keys in JSONOrderArray, renumbers cell 2, rebuilds the shown list
	 * in the new order, then notifies the view; does nothing if no order was parsed.
	 */
	public void updateOrder() { 
	
		

	     
	     
	     
	     if(JSONOrderArray!= null && JSONOrderArray.length() > 0 ){
	    	 
	    	 //Sort the lines with Collections.sort and a Comparator following the column order
	    	 
	    	 Collections.sort(mLinesOriginal, new Comparator<RowSubform[]>(){
	    	             @Override
	    	             public int compare(RowSubform[] left, RowSubform[] right) {
	    	            	 
	    	            	 // Title rows sort before all others and compare equal among
	    	            	 // themselves, so keys only decide between two non-title rows.
	    	            	 if(left[0].isTitle || right[0].isTitle)
	    	            		 return left[0].isTitle == right[0].isTitle ? 0 : (left[0].isTitle ? -1 : 1);
	    	            	 
	    	            	 // Keys are tried in order; a tie on one key falls through to the
	    	            	 // next, and a tie on all of them returns 0.
	    	            	 for(int i=0; i< JSONOrderArray.length(); i++){
	    	            		 try{
	    	            			 String caption = "";
	    	            			 String caption2 = "";
	    	            			 
	    	            			 String id = JSONOrderArray.getJSONObject(i).getString("id");
	    	            			 String by = JSONOrderArray.getJSONObject(i).getString("by");
	    	            			 
	    	            			 // Scans cells by position on both rows, so the right row must
	    	            			 // be at least as long and keep its columns at the same
	    	            			 // indexes.
	    	            			 for(int ii=0; ii< left.length; ii++){
	    	            				 caption = left[ii].caption;
	    	            				 caption2 = right[ii].caption;
	    	            				 
	    	            				 // Datetime cells are rewritten as yyyy-MM-dd HH:mm so
	    	            				 // that text order matches time order; day/month/year text
	    	            				 // would otherwise compare by day first.
	    	            				 if(left[ii].type.equals("datetime")){
	    	            					 /*En cas de comparaison de datetime*/
	    	         						String format1 = "dd/MM/yyyy HH:mm";
	    	         						String format2 = "dd/MM/yyyy HH:mm";
	    	         						
	    	         						// Each side's input format is picked from its length:
	    	         						// 10 characters is a date alone, 5 characters in a
	    	         						// time subtype is hours and minutes, anything else is
	    	         						// date plus time.
	    	         						if(left[ii].subType.equals("date") || left[ii].subType.equals("datetime")){
	    	         							if(left[ii].value.length() == 10)
	    	         								format1 = "dd/MM/yyyy";
	    	         							if(right[ii].value.length() == 10)
	    	         								format2 = "dd/MM/yyyy";
	    	         						}else if(left[ii].subType.equals("time")){
	    	         							if(left[ii].value.length() == 5)
	    	         								format1 = "HH:mm";
	    	         							else  if(left[ii].value.length() == 10)
	    	         								format1 = "dd/MM/yyyy";
	    	         							
	    	         							if(right[ii].value.length() == 5)
	    	         								format2 = "HH:mm";
	    	         							else  if(right[ii].value.length() == 10)
	    	         								format2 = "dd/MM/yyyy";
	    	         							
	    	         						}
	    	         						
	    	         						// Empty values keep their displayed caption; a parse
	    	         						// failure is logged, and any side not yet converted is
	    	         						// compared by its displayed caption.
	    	         						try {
	    	         							if(left[ii].value != null  && !left[ii].value.equals("")  && !left[ii].value.isEmpty()){
	    	         								Date a = new SimpleDateFormat(format1).parse(left[ii].value);	         								
	    	         								caption = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(a);
	    	         							}if(right[ii].value != null 	 && !right[ii].value.equals("") && !right[ii].value.isEmpty()){
	    	         								Date b = new SimpleDateFormat(format2).parse(right[ii].value);	    		         							
	    	         								caption2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(b);
	    	         							}
	    	         							
	    	         						} catch (ParseException e) {
	    	         							e.printStackTrace();
	    	         						}	
	    	            				 }
	    	            				 

	    	            				 
	    	            				 /*On verifie et on renvoi le caption du champs selon le id*/
	    	            				 if(left[ii].id.equals(id)){
	    	            					 /*En cas de comparaison de nombres*/
		    	            				 if(DrataroLibrary.isParsableDouble(caption) && DrataroLibrary.isParsableDouble(caption2)) {
		    	            					 // Both sides numeric: compared as numbers, so "10"
		    	            					 // sorts after "9" where text order would put it
		    	            					 // first; 10 against 9 gives 1, or -1 under "desc".
		    	            					 Double d = Double.parseDouble(caption);
		    	            					 Double b = Double.parseDouble(caption2);
		    	            					 int r = 0;
		    	            					 if(d < b) r = -1;
		    	            					 else if(d > b)r = 1;
		    	            					 if(r != 0 )return by.equals("desc")?r*-1:r;
		    	            					 else break;
	    	            					 }else{
		    	            					 /*En cas de comparaison de textes*/
		    	            					 int r = caption.toLowerCase().compareTo(
		    									  caption2.toLowerCase());
		    									 // Otherwise compared case-insensitively as text; a
		    									 // difference decides the order, reversed for "desc".
		    									 if(r != 0 ){
		    										 if(by.equals("desc")){
		    											return r*-1; 
		    										 }else{
		    											 return r;
		    										 }
		    									 }else{
		    										 // Equal on this key: stop scanning cells and go on
		    										 // to the next key.
		    										 break;
		    									 }
	    	            					 }
	    	            					 
	    	            				 }
	    	            			 }	    	            			 	    	            				 	    	            			 
	    	            		 }
	    	            		 catch (JSONException e) {
							            e.printStackTrace();
							            // A key lacking "id" or "by" makes the pair compare equal.
							            return 0;
	    	            		 }
	    	            		 
	    	            	 }
	    	            	 // Reached when all keys are equal or no column carries the key id.
	    	            	 return 0;
	    	             }	    	          
	    	         });
	    	 
	    	 // Runs after the sort so that cell 2 positions and the shown list follow the new
	    	 // order.
	    	 refreshmLinesCaptionAfterOrder();	    	 
	    	 notifyDataSetChanged();
	     }	    	
	}
	
	/**
	 * Writes each data row's full-list position into cell 2, then keeps only the rows already in
	 * mLines, now in full-list order, so an active filter survives the sort. contains compares
	 * arrays by identity, so rows match only as the same objects.
	 */
	public void refreshmLinesCaptionAfterOrder(){
	   	   for(int i=getDataStartIndex();i < mLinesOriginal.size();i++){
	   		   mLinesOriginal.get(i)[2].caption = String.valueOf(i);   
	   	   } 
	   	   
	   	  // The visible lines follow the sorted order of the full list.
	   	  ArrayList<RowSubform[]> sorted = new ArrayList<RowSubform[]>();
	   	  for(RowSubform[] line : mLinesOriginal)
	   		  if(mLines.contains(line)) sorted.add(line);
	   	  mLines = sorted;
	}	
	
	/**
	 * Index of the first data row; row 0 is the header and is never renumbered.
	 */
	protected int getDataStartIndex(){
		return 1;
	}
	
	 

	
	@Override
	public Filter getFilter() {
		 // Matches rows whose cell captions, joined into one string, contain the constraint
		 // ignoring case; filter "ab" matches cells "xa" and "bc" because the join reads "xabc".
		 Filter filter = new Filter() {
	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	            	// Replaces the shown list with the filtered rows; an empty result invalidates
	            	// the view instead of just refreshing it.
	            	mLines = (ArrayList<RowSubform[]>) results.values; // has the filtered values
	             
	                if(results.count > 0)
	                    notifyDataSetChanged();
	                else
	                    notifyDataSetInvalidated();
	                
	                
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {

	            	// Kept for getCurrentFilter; it is set before matching is done.
	            	currentFilter = constraint.toString();
	                FilterResults results = new FilterResults();
	                List<RowSubform[]> FilteredArrList = new ArrayList<RowSubform[]>();

	                CharSequence filterSeq = constraint.toString().toLowerCase();
	                
	                if(filterSeq == null || filterSeq.length() == 0 ){
	                    results.count = mLinesOriginal.size();
	                    results.values = mLinesOriginal;
	                }

	                // An empty constraint keeps every row, since every string contains the empty
	                // string.
	                for(int i = 0; i < mLinesOriginal.size(); i++){
	                    RowSubform[] data = mLinesOriginal.get(i);
	                    
	                    // With typePreview 1 the header row is kept whatever the constraint.
	                    if(typePreview == 1 && i == 0){
	                    	FilteredArrList.add(data);
	                    }else{
		                    String value = "";
		                    for(int y=0;y<data.length;y++)
		                    	value += data[y].caption;
		                  
		                    if(value.toLowerCase().contains(filterSeq.toString().toLowerCase()))
		                        FilteredArrList.add(data);	                    	
	                    }
	                    
	                }

	                // results are in FilteredArrList 
	                results.values = FilteredArrList;
	                // With the header always kept, the count is at least 1 whenever the full list
	                // is non-empty.
	                results.count = FilteredArrList.size();
	                
	                return results;
	            }
	        };
		return filter;
	}

}
