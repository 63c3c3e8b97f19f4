/*
 * Shows one level of a hierarchical pick list and records the chosen leaves in the shared
 * SelectSingleton, whose values list, current path, title and search carry state between levels.
 * Tapping a branch row starts another instance of this activity for a result, with the path
 * extended by that row's code. Tapping a leaf either toggles it (multiple mode) or replaces the
 * whole selection and returns (single mode). The list is first built on a background thread and
 * later rebuilt by the search and cancel buttons, and displayResult always recomputes which leaves
 * are selected before creating the adapter. Results climb back through sendMyData and
 * onActivityResult, each level passing on a count of its selections.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drataro.pellefen.adapters.SelectAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.ListItemsResult;
import com.drataro.pellefen.utilities.SelectSingleton;
import com.pellefen.models.SelectRow;

import java.util.ArrayList;
import java.util.Locale;

public class SelectActivity extends Activity {

	/**
	 * Request codes for startActivityForResult: WIN_NEXT_LEVEL for a deeper level of this
	 * activity, WIN_SELECT_CART for SelectCartActivity; onActivityResult branches on them.
	 */
	protected static final int WIN_NEXT_LEVEL 		= 0;
	protected static final int WIN_SELECT_CART 		= 1;
	protected PelleFenApplication app;
	
	/**
	 * Index of the row in the parent level that opened this level; sendMyData echoes it back so
	 * the parent can update that row's hasValue flag.
	 */
	private int position;
	/**
	 * Depth of this level, 1 when the extra is absent; level 1 stops results flagged
	 * stopToFirstLevel from travelling further up.
	 */
	private int level;
	private ListView listViewItems;
	private LinearLayout listViewParent;
	private EditText searchedText;
	private Button searchButton;
	private Button searchCancelButton;
	private Button okButton;
	/**
	 * Rows of this level; the background build and the search buttons replace it, assigning it
	 * inside synchronized on the activity.
	 */
	private ListItemsResult listItemsResult;
	private SelectAdapter selectAdapter;
	private Locale locale;
	/**
	 * Count and codes of the leaves selected at exactly this path, rebuilt from the singleton by
	 * hasAValueSelected and handed to the adapter so it can mark them.
	 */
	private int nbSelectedValues                             = 0;
	private ArrayList<String> selectedValues                 = new ArrayList<String>();
	private String currentSearch;
	/**
	 * Codes from the first level down to this one joined with "|", for example "A|B" at level 3;
	 * empty at level 1.
	 */
	private String pathValueConstruction;
	String filteringQueryConditions = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.multipleselect, SelectSingleton.getInstance().currentTitle);
		this.app = (PelleFenApplication) this.getApplication();
		
		Bundle bundle = this.getIntent().getExtras();
		// Query conditions passed unchanged to every constructListItems call and on to deeper
		// levels.
		this.filteringQueryConditions = bundle.getString("listFiteringQueryCondtions");
		this.position			= bundle.getInt("position");
		this.level          	= bundle.getInt("level", 1);
		// Path and search come from the singleton, which goToNextSelectLevel in the parent level
		// set just before starting this one.
		this.pathValueConstruction = SelectSingleton.getInstance().currentPath;
		this.currentSearch = SelectSingleton.getInstance().currentSearch;
		locale              = getResources().getConfiguration().locale;
		this.listViewItems 		= (ListView) findViewById(R.id.listItems);
		this.listViewParent = (LinearLayout)this.listViewItems.getParent();
		this.listViewParent.setBackgroundColor(FormActivity.backgroundColor);
		((RelativeLayout) this.listViewItems.getParent().getParent()).setBackgroundColor(FormActivity.backgroundColor);
		
		// Build the list items off the UI thread
		Thread t = new Thread() {
			public void run() {
				// constructListItems is given this activity from a background thread, so the
				// thread gets a Looper; Looper.loop() then runs the messages posted while the list
				// is built, and the thread ends.
				Looper.prepare();
				try {
					
					ListItemsResult result = PelleFenLibrary.constructListItems(SelectActivity.this, SelectSingleton.getInstance().selectRowItem.items, "", SelectSingleton.getInstance().selectRowItem.listId, SelectActivity.this.level, SelectActivity.this.pathValueConstruction, SelectSingleton.getInstance().currentMultiple, "", SelectActivity.this.currentSearch, SelectSingleton.getInstance().selectRowItem.list_items_filters_json, SelectActivity.this.filteringQueryConditions);
					boolean firstResult;
					// The search button may already have built and shown a list while this thread
					// was working; the check-and-set under the lock keeps that newer result
					// instead of overwriting it.
					synchronized (SelectActivity.this) {
						firstResult = SelectActivity.this.listItemsResult == null;
						if(firstResult) SelectActivity.this.listItemsResult = result;
					}
					Log.i("drataro_debug", "in selectActivity filteringRules =  "+SelectSingleton.getInstance().selectRowItem.list_items_filters_json);
					if(firstResult) SelectActivity.this.displayResult();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
				Looper.loop();
			}

			
		};

		/** Start the thread */
		t.start();
		
		listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
           public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
           {
        	   SelectRow selectRow 	= (SelectRow) SelectActivity.this.selectAdapter.getItem(position);
        	   // The adapter position counts the rows left after text filtering, so the row's
        	   // index in listItems is looked up for goToNextSelectLevel and the parent's result.
        	   int internalPosition = SelectActivity.this.listItemsResult.listItems.indexOf(selectRow);
        	   int selectIndex;
        	   SelectRow rowToUse;
        	   // A nextLevel of -1 marks a leaf. The stored row uses the code as both code and
        	   // value with the current path as pathValue, the form hasAValueSelected matches:
        	   // path "A|B" and code "C" give "A|B|C".
        	   if(selectRow.nextLevel == -1) {
        		   selectIndex	= SelectActivity.this.selectedValues.indexOf(selectRow.code);
        		   String pathValue    = SelectActivity.this.pathValueConstruction;
        		   rowToUse    		= new SelectRow(selectRow.code, selectRow.code, pathValue, selectRow.columns);
        		   // Multiple mode toggles the leaf: a code not yet selected is added to both the
        		   // singleton and selectedValues, a selected one is removed from both.
        		   if(SelectSingleton.getInstance().currentMultiple) {
   					   if(selectIndex == -1) {
   						  SelectSingleton.getInstance().values.add((SelectRow) rowToUse.clone());
   						  SelectActivity.this.selectedValues.add(selectRow.code);
   						  SelectActivity.this.nbSelectedValues++;
   						  SelectActivity.this.selectAdapter.setSelectedValues(SelectActivity.this.selectedValues);
   					   } else {
   						   int posSelected = rowToUse.findPosition(SelectSingleton.getInstance().values);
   						   SelectSingleton.getInstance().values.remove(posSelected);
   						   SelectActivity.this.selectedValues.remove(selectIndex);
   						   SelectActivity.this.nbSelectedValues--;
   						   SelectActivity.this.selectAdapter.setSelectedValues(SelectActivity.this.selectedValues);
   					   }
   					   
   				   } else {
   					   // Single mode drops every selection at any path, then adds this leaf unless
   					   // it was the one already selected, so tapping the chosen leaf clears it;
   					   // either way the level returns to the form at once.
   					   SelectSingleton.getInstance().values.clear();
   					   SelectActivity.this.selectedValues.clear();
   					   SelectActivity.this.nbSelectedValues = 0;
   					   if(selectIndex == -1) {
   						  SelectSingleton.getInstance().values.add((SelectRow) rowToUse.clone());
	   					  SelectActivity.this.selectedValues.add(selectRow.code);
	   					  SelectActivity.this.nbSelectedValues++;
   					   }
   					   SelectActivity.this.selectAdapter.setSelectedValues(SelectActivity.this.selectedValues);
   					   SelectActivity.this.sendMyData(true, false, false);
   				   }
        	   } else {
        		   SelectActivity.this.goToNextSelectLevel(internalPosition);
        	   }
        	   // Redraws the visible rows so their selected marks follow selectedValues.
        	   SelectActivity.this.listViewItems.invalidateViews();
           }
        });
		
		this.searchedText = (EditText) findViewById(R.id.searchedText);
		// Restores the search carried from the previous level; the watcher is added afterwards, so
		// this does not trigger a filter.
		if(this.currentSearch != null && ! this.currentSearch.isEmpty()) {
			this.searchedText.setText(this.currentSearch);
		}
		this.searchedText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Typing only filters the rows the adapter already holds; the adapter stays null until
            // displayResult first runs.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
            	if(SelectActivity.this.selectAdapter != null) {
            		SelectActivity.this.selectAdapter.getFilter().filter(s);
            	}
                
            }
        });
		
		
		this.okButton			= (Button) findViewById(R.id.ok);
		this.okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectActivity.this.sendMyData(true, false, false);
			}
		});
		
		this.searchButton			= (Button) findViewById(R.id.search);
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike typing, the search button rebuilds the list through constructListItems
				// with the typed text, on the UI thread; the lock keeps the background build from
				// replacing this result.
				synchronized (SelectActivity.this) {
					SelectActivity.this.listItemsResult = PelleFenLibrary.constructListItems(SelectActivity.this, SelectSingleton.getInstance().selectRowItem.items, "", SelectSingleton.getInstance().selectRowItem.listId, SelectActivity.this.level, SelectActivity.this.pathValueConstruction, SelectSingleton.getInstance().currentMultiple, "", SelectActivity.this.searchedText.getText().toString(), SelectSingleton.getInstance().selectRowItem.list_items_filters_json, SelectActivity.this.filteringQueryConditions);
				}
				SelectActivity.this.displayResult();
				View view = getCurrentFocus();
	            if (view != null) {  
	                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	            } 
			}
		});
		
		this.searchCancelButton			= (Button) findViewById(R.id.searchCancel);
		this.searchCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel empties the box and rebuilds the list with a null search.
				SelectActivity.this.searchedText.setText("");
				synchronized (SelectActivity.this) {
					SelectActivity.this.listItemsResult = PelleFenLibrary.constructListItems(SelectActivity.this, SelectSingleton.getInstance().selectRowItem.items, "", SelectSingleton.getInstance().selectRowItem.listId, SelectActivity.this.level, SelectActivity.this.pathValueConstruction, SelectSingleton.getInstance().currentMultiple, "", null, SelectSingleton.getInstance().selectRowItem.list_items_filters_json, SelectActivity.this.filteringQueryConditions);
				}
				SelectActivity.this.displayResult();
			}
		});
		
        
		// In single mode a leaf tap already returns, so the sendLayout1 block is hidden.
		if(SelectSingleton.getInstance().currentMultiple == false) {
			((RelativeLayout)this.findViewById(R.id.sendLayout1)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts to the UI thread because the background builder calls it too; from the buttons,
	 * already on the UI thread, runOnUiThread runs the block at once.
	 */
	private void displayResult() {
		this.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				// Selected codes are recomputed first so the new adapter marks the leaves chosen
				// at this path.
				SelectActivity.this.hasAValueSelected();
				if(SelectActivity.this.selectedValues != null && SelectActivity.this.selectedValues.size() > 0) {
					SelectActivity.this.selectAdapter 	= new SelectAdapter(SelectActivity.this, SelectActivity.this.listItemsResult.listItems, FormActivity.backgroundColor, FormActivity.textColor, locale, SelectActivity.this.selectedValues);
				} else {
					SelectActivity.this.selectAdapter 	= new SelectAdapter(SelectActivity.this, SelectActivity.this.listItemsResult.listItems, FormActivity.backgroundColor, FormActivity.textColor, locale);	
				}
				
				SelectActivity.this.listViewItems.setAdapter(selectAdapter);
				Log.i("drataro_debug", "inSelectActivity list listViewItems.getCount() = "+SelectActivity.this.listViewItems.getCount());
				// A list holding a single branch row is clicked automatically, taking the user
				// straight to the next level; a single leaf is left for the user to pick.
				if(SelectActivity.this.listViewItems != null && SelectActivity.this.listViewItems.getCount() == 1) {
		    		 SelectRow firstItem = (SelectRow) SelectActivity.this.selectAdapter.getItem(0);
		    		 Log.i("drataro_debug", "inSelectActivity list listViewItems.getCount() = "+SelectActivity.this.listViewItems.getCount()+" firstItem.nextLevel = "+firstItem.nextLevel);
		    		 if(firstItem.nextLevel != -1) {
		    			 if(SelectActivity.this.listViewItems.getAdapter() != null) SelectActivity.this.listViewItems.performItemClick(SelectActivity.this.listViewItems.getChildAt(0), 0, SelectActivity.this.listViewItems.getAdapter().getItemId(0));
		    		 }
		    	}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(SelectActivity.WIN_NEXT_LEVEL == requestCode) {
			// The child level changed currentPath to its own path, so this level restores it
			// before any further navigation or matching.
			SelectSingleton.getInstance().currentPath = this.pathValueConstruction;
			if(data != null) {
				boolean returnToForm   = data.getBooleanExtra("returnToForm", false);
				boolean emptySelect    = data.getBooleanExtra("emptySelect", false);
				boolean stopToFirstLevel    = data.getBooleanExtra("stopToFirstLevel", false);
				int nbSelectedValues   = data.getIntExtra("nbSelectedValues", 0);
				// position is the index in listItems that this level sent to the child, returned
				// unchanged.
				int position 		   = data.getIntExtra("position", -1);
				this.listItemsResult.listItems.get(position).hasValue = nbSelectedValues > 0 ? true : false;
				this.hasAChildOrAvalueSelected();
				// Passes the result up when the child asked to return to the form; a
				// stopToFirstLevel result travels through every level above 1 and stops at level
				// 1, which stays open with refreshed flags. Back presses arrive with returnToForm
				// false and only refresh.
				if(returnToForm == true && (this.level > 1 || ! stopToFirstLevel)) {
					
					this.sendMyData(true, emptySelect, stopToFirstLevel);
				}
			}
		} else if(SelectActivity.WIN_SELECT_CART == requestCode && this.level > 1) {
			if(data != null) {
				boolean stopToFirstLevel    = data.getBooleanExtra("stopToFirstLevel", false);
				this.sendMyData(true, false, stopToFirstLevel);
			}
		} else if(SelectActivity.WIN_SELECT_CART == requestCode && this.level == 1) {
			if(data != null) {
				boolean stopToFirstLevel    = data.getBooleanExtra("stopToFirstLevel", false);
				if(stopToFirstLevel) {
					this.hasAChildOrAvalueSelected();
				}
				
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
			// Clears all selections and returns with emptySelect set and stopToFirstLevel false,
			// so each level above passes the result on.
			case R.id.empty:
				SelectSingleton.getInstance().values = null;
				this.sendMyData(true, true, false);
				return true;
			case R.id.cart:
				Intent intent = new Intent(SelectActivity.this, SelectCartActivity.class);
				startActivityForResult(intent, SelectActivity.WIN_SELECT_CART);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onBackPressed() {
		// Back returns with returnToForm false, so the parent level refreshes its flags and stays
		// open instead of closing too.
		this.sendMyData(false, false, false);
	}
	/**
	 * Reports the leaves selected here plus the branch rows marked hasValue: two leaves and one
	 * branch with selections below give 3, and the parent only tests whether it is above 0. The
	 * result code is always 1.
	 */
	private void sendMyData(boolean returnToForm, boolean emptySelect, boolean stopToFirstLevel) {
		int nbSelectedValues = this.nbSelectedValues; 
		int listSelectSize	= this.listItemsResult != null && this.listItemsResult.listItems != null ? this.listItemsResult.listItems.size() : 0;
		for(int i = 0; i < listSelectSize; i++) {
			if(this.listItemsResult.listItems.get(i).hasValue) {
				nbSelectedValues++;
			}
		}
		Intent data = new Intent();
		data.putExtra("position", this.position);
		data.putExtra("returnToForm", returnToForm);
		data.putExtra("emptySelect", emptySelect);
		data.putExtra("stopToFirstLevel", stopToFirstLevel);
		data.putExtra("nbSelectedValues", nbSelectedValues);
		setResult(1, data);
		this.finish();
	}
	/**
	 * Opens the child level for the row at position in listItems, extending the path with the
	 * row's code: "" and "A" give "A", "A" and "B" give "A|B". The singleton fields must be set
	 * before startActivityForResult because the child reads them in onCreate.
	 */
	private void goToNextSelectLevel(int position) {
		Bundle bundle = new Bundle();
		String nextPathOrCode = this.listItemsResult.listItems.get(position).code;
		String nextValue = this.listItemsResult.listItems.get(position).value;
		String titleValue = this.listItemsResult.listItems.get(position).pathValue;
		
		String pathValue	= this.pathValueConstruction;
		if(pathValue.length() > 0) {
			pathValue += "|";
		}
		pathValue	+= nextPathOrCode;
		
		bundle.putString("value", nextValue);
		bundle.putInt("position", position);
		bundle.putInt("level", this.level + 1);
		bundle.putString("listFiteringQueryCondtions", filteringQueryConditions);
		SelectSingleton.getInstance().currentTitle	= titleValue;
		SelectSingleton.getInstance().currentSearch = this.searchedText.getText().toString();
		SelectSingleton.getInstance().currentLevel++;
		SelectSingleton.getInstance().currentPath = pathValue;
		
		Intent intent = new Intent(SelectActivity.this, SelectActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, SelectActivity.WIN_NEXT_LEVEL);
	}
	
	/**
	 * Sets each row's hasValue by searching the singleton's selections for the row's code followed
	 * by "|", flagging branches with a selection beneath them. It uses selectAdapter, so it must
	 * run after displayResult has created one.
	 */
	private void hasAChildOrAvalueSelected() {
		int listItemsCount =  this.listItemsResult.listItems.size();
		for(int i = 0; i < listItemsCount; i++) {
			this.listItemsResult.listItems.get(i).hasValue = PelleFenLibrary.findPathInSelectSingletonValues(this.listItemsResult.listItems.get(i).code+"|") > -1 ? true : false;
		}
		this.hasAValueSelected();
		this.selectAdapter.setSelectedValues(this.selectedValues);
		this.selectAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds selectedValues from the singleton, keeping only entries whose full path is this
	 * level's path plus their value: at path "A|B", pathValue "A|B" with value "C" matches,
	 * pathValue "A" does not.
	 */
	private void hasAValueSelected() {
		this.selectedValues = new ArrayList<String>();
		this.nbSelectedValues = 0;
		if(SelectSingleton.getInstance().values != null && SelectSingleton.getInstance().values.size() > 0) {
			int size	    = SelectSingleton.getInstance().values.size();
			for(int i = 0; i < size; i++) {
				SelectRow item = (SelectRow) SelectSingleton.getInstance().values.get(i).clone();
				String path = item.value;
				if(item.pathValue.trim().length() > 0) {
					path = item.pathValue.trim() + "|"+path;
				}
				String currentPathValue	= this.pathValueConstruction;
				if(currentPathValue.length() > 0) {
					currentPathValue	+= "|";
				}
				if(path.equals(currentPathValue + item.value)) {
					this.selectedValues.add(item.value);
					this.nbSelectedValues++;
				}
				
			}
		}
	}
}
