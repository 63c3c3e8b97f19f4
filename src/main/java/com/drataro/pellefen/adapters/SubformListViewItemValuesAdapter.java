/*
 * Shows a caption/value pair on each list row, taken from two parallel string lists given at
 * construction. The row count follows the values list, and each row reads the same position in
 * both lists, so the captions list must be at least as long.
 */
package com.drataro.pellefen.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataro.pellefen.R;

import java.util.List;

public class SubformListViewItemValuesAdapter extends BaseAdapter {

	
    private List<String> captionList;
    private List<String> valuesList;
    Context mContext;
    private LayoutInflater mInflater;
    
	
    /**
     * Keeps references to the given lists, not copies, and logs both sizes.
     */
    public SubformListViewItemValuesAdapter(Context context, List<String> captions, List<String> values ) {
    		captionList = captions;
    		valuesList = values;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            
            Log.w("drataro_amah", "listView adpter captionList : "+captionList.size());
            Log.w("drataro_amah", "listView adpter valuesList : "+valuesList.size());
            
            
    }

	
    @Override
    public int getCount() {
        return valuesList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed: every row returns null here and id 0 below.
        return null;
    }
	
    @Override
    public long getItemId(int position) {
        return 0;
    }

   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
         View v;

                // A fresh row is inflated on every call without reusing convertView; the caption
                // goes into TableItemCellCaption through valueTV, and the value into
                // TableItemCellValue through actionTV.
                v = mInflater.inflate(R.layout.subform_preview_list_item_values, parent, false);
                TextView valueTV = (TextView) v.findViewById(R.id.TableItemCellCaption);
                TextView actionTV = (TextView) v.findViewById(R.id.TableItemCellValue);
          
                String value = (String) valuesList.get(position);
                
            	valueTV.setText(captionList.get(position));
            	actionTV.setText(valuesList.get(position));               
                
               
         return v;

    }

}
