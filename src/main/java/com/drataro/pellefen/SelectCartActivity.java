/*
 * Lists every selection held in SelectSingleton.values, across all levels, as a chain of labels,
 * and lets the user mark rows for removal. Tapping a row toggles its code in selectedValues, which
 * the adapter shows as marked, and sets the toDelete flag on the singleton entry at the same
 * index. The delete menu item then removes the flagged entries and returns a result with
 * stopToFirstLevel set, which SelectActivity uses to close deeper levels and refresh level 1.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drataro.pellefen.adapters.SelectAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.SelectSingleton;
import com.pellefen.models.SelectRow;

import java.util.ArrayList;
import java.util.Locale;

public class SelectCartActivity extends Activity {

	protected PelleFenApplication app;
	private ListView listViewItems;
	private LinearLayout listViewParent;
	private SelectAdapter selectAdapter;
	private Locale locale;
	private ArrayList<String> selectedValues 	= new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.singleselect, SelectSingleton.getInstance().selectRowItem.caption);
		this.app = (PelleFenApplication) this.getApplication();		
		ArrayList<SelectRow> chooseRows 	= new ArrayList<SelectRow>();

		locale              = getResources().getConfiguration().locale;
		this.listViewItems 		= (ListView) findViewById(R.id.listItems);
		this.listViewParent = (LinearLayout)this.listViewItems.getParent();
		this.listViewParent.setBackgroundColor(FormActivity.backgroundColor);

		int size	= SelectSingleton.getInstance().values.size();
		SelectRow item;
		ArrayList<SelectRow> listItems 	= new ArrayList<SelectRow>();
		// Each entry's code path is its pathValue and value joined with "|", e.g. "A|B" and "C"
		// give "A|B|C"; rows follow the singleton's order, so an adapter position is also an index
		// into values.
		for(int i = 0; i < size; i++) {
			String codePath 	= SelectSingleton.getInstance().values.get(i).value;
			if(SelectSingleton.getInstance().values.get(i).pathValue.trim().length() > 0) {
				codePath = SelectSingleton.getInstance().values.get(i).pathValue.trim()+"|"+codePath;
			}
			String labelPath = this.codePathToLabelPath(codePath);
			
			item		= new SelectRow(codePath, labelPath);
			listItems.add(item);
		}
		this.selectAdapter 	= new SelectAdapter(this, listItems, FormActivity.backgroundColor, FormActivity.textColor, locale, selectedValues);
		this.listViewItems.setAdapter(selectAdapter);
		this.listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
			{
				SelectRow item 	= (SelectRow) SelectCartActivity.this.selectAdapter.getItem(position);

				// The code is toggled in selectedValues and the flag on the singleton entry at the
				// same position follows, so a second tap unmarks the row.
				int selectIndex	= SelectCartActivity.this.selectedValues.indexOf(item.code);
				
				if(selectIndex == -1) {
					SelectCartActivity.this.selectedValues.add(item.code);
					SelectSingleton.getInstance().values.get(position).toDelete = true;
				} else {
					SelectCartActivity.this.selectedValues.remove(selectIndex);
					SelectSingleton.getInstance().values.get(position).toDelete = false;
				}
				SelectCartActivity.this.selectAdapter.setSelectedValues(SelectCartActivity.this.selectedValues);
				SelectCartActivity.this.selectAdapter.notifyDataSetChanged();

			}
		});
		
		// The search box from the shared layout is hidden and collapsed to zero height, so the
		// list keeps the order built above.
		EditText searchedText = (EditText) findViewById(R.id.searchedText);
		searchedText.setVisibility(View.INVISIBLE);
		searchedText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		findViewById(R.id.searchedText).setVisibility(View.INVISIBLE);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_cart_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete:
				
				// Removes flagged entries in place: after a removal the next entry shifts into
				// index i, so i only advances past kept entries; flags [true, true, false] leave
				// one entry, at index 0, after two removals.
				int i = 0;
				int size = SelectSingleton.getInstance().values.size();
				while(i < size) {
					if(SelectSingleton.getInstance().values.get(i).toDelete) {
						SelectSingleton.getInstance().values.remove(i);
						size--;
					} else {
						i++;
					}
				}
				Intent data = new Intent();
				// stopToFirstLevel makes SelectActivity pass the result up as far as level 1 and
				// stop there.
				data.putExtra("stopToFirstLevel", true);
				setResult(1, data);
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Turns a code path into labels joined by " -> ", looking up each prefix: "A|B|C" queries "A"
	 * with nextLevel 1, "A|B" with 2 and "A|B|C" with -1 as the last part. Null or empty input
	 * gives an empty string.
	 */
	private String codePathToLabelPath(String codePath) {
		String labelPath 			= "";
		String currentCodePathArray = "";
		int nextLevel				= -1;
		if(codePath != null && codePath.length() > 0) {
			String[] pathArray	= codePath.split("\\|");
			
			for(int i = 0; i < pathArray.length; ) {
				if(currentCodePathArray.length() > 0) {
					currentCodePathArray	+= "|";
				}
				currentCodePathArray += pathArray[i];
				Log.w("SelectCartActivity", "codePathToLabelPath, currentCodePathArray : "+currentCodePathArray);
				if(labelPath.length() > 0) {
					labelPath	+= " -> ";
				}
				// The last element of the path has no next level
				if(++i == pathArray.length) {
					nextLevel	= -1;
				} else {
					nextLevel	= i;
				}
				labelPath	+=	SelectSingleton.getInstance().selectRowItem.getItemLabel(currentCodePathArray, this, nextLevel);
			}
		} 
		
		return labelPath;
	}
}
