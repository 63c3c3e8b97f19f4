/*
 * Binds a list of history entries (FileStruct) to a ListView: each row shows title, subtitle, date
 * and a sender or recipient line, and the first row of each group also shows a group header with a
 * count badge. Colours and user identifiers come from shared preferences in init, which both
 * constructors call. Filtering keeps a snapshot of the unfiltered rows in
 * mFileStructArrayListOriginal and searches that snapshot. After each search, publishResults
 * recomputes the changeGroup flags that getView uses to decide where headers appear. updateItems
 * drops the snapshot, so the next filter starts from the new rows.
 */
package com.drataro.pellefen.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.pellefen.R;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.FileStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter implements
		Filterable {
	private Context mContext;
	private LayoutInflater mInflater;
	private int backgroundColor;
	private int textColor;
	private int sectionColor;
	private int sectionTextColor;
	/**
	 * Rows currently displayed. This is the caller's list as passed in, not a copy, so removeItem
	 * and removeAll change the caller's list too.
	 */
	ArrayList<FileStruct> mFileStructArrayList;
	/**
	 * Unfiltered rows used as the search base. It is null until getFilter or performFiltering
	 * takes a snapshot, and updateItems sets it back to null.
	 */
	ArrayList<FileStruct> mFileStructArrayListOriginal;
	/**
	 * Maps a group name to the number shown in that group's header badge. A group that is missing
	 * from the map leaves the badge text untouched.
	 */
	public Map<String, Integer> groupCountMap = new HashMap();
	private String customerId;
	private String userId;
	private String usersList;
	private SharedPreferences sp;
	private boolean isPush = false;
	
	public HistoryAdapter(Context context, ArrayList<FileStruct> group, boolean isPush){
		init(context, group, isPush);
	}

	public HistoryAdapter(Context context, ArrayList<FileStruct> group, boolean isPush, Map<String, Integer> lGroupCountMap){
		init(context, group, isPush);
		this.groupCountMap = lGroupCountMap;
	}
	
	public void init(Context context, ArrayList<FileStruct> group, boolean isPush) {
		// Construct the data source
		mContext = context;

		sp = DrataroLibrary.getSharedPreferences(mContext);
		customerId = String.valueOf(sp.getLong("customerId", 0));
		userId = String.valueOf(sp.getLong("userId", 0));
		usersList = sp.getString("usersList", "");

		// Colours are stored as longs and narrowed to int ARGB. The Color.BLACK and Color.WHITE
		// defaults apply only when the key is absent.
		backgroundColor = (int) sp.getLong("backgroundColor", Color.BLACK);
		textColor = (int) sp.getLong("textColor", Color.WHITE);
		sectionColor = (int) sp.getLong("sectionColor", Color.BLACK);
		sectionTextColor = (int) sp.getLong("sectionTextColor", Color.WHITE);
		
		mInflater = LayoutInflater.from(mContext);

		mFileStructArrayList = group;
		this.isPush = isPush;
	}

	public void removeItem(int position) {
		// The removed object is also taken out of a new copy of the snapshot, so a later search
		// does not bring it back. This is done by removing the first element equal to it.
		FileStruct removed = mFileStructArrayList.remove(position);
		if (mFileStructArrayListOriginal != null) {
			ArrayList<FileStruct> original = new ArrayList<FileStruct>(mFileStructArrayListOriginal);
			original.remove(removed);
			mFileStructArrayListOriginal = original;
		}
		// If the removed row was the head of the first group, the next row may still have
		// changeGroup false and would draw no header. Forcing the flag on row 0 keeps a header at
		// the top of the list.
		if(mFileStructArrayList.size() > 0 && !mFileStructArrayList.get(0).changeGroup){
			mFileStructArrayList.get(0).changeGroup = true;
		}
	}
	
	public void removeAll() {
		// Clears the displayed list in place. The snapshot is not changed.
		mFileStructArrayList.clear();		
	}
	public void updateItems(ArrayList<FileStruct> l) {
		mFileStructArrayList = l;
		// Dropping the snapshot makes the next filter search the new rows instead of the old ones.
		mFileStructArrayListOriginal = null;
	}

	public void updateItems(ArrayList<FileStruct> l, Map<String, Integer> lGroupCountMap) {
		mFileStructArrayList = l;
		mFileStructArrayListOriginal = null;
		this.groupCountMap = lGroupCountMap;
	}
	
	public int getGroupTotal(String groupName) {
		int ret = 0;
		
		
		return ret;
	}
	
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if(mFileStructArrayList != null)
			return mFileStructArrayList.size();
		return 0;
	}

	public Object getItem(int position) {
		return mFileStructArrayList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout item;
		FileStruct mFileStruct = mFileStructArrayList.get(position);
		// A row that starts a group always gets a freshly inflated view; plain rows reuse
		// convertView. Header rows have their header forced visible this way, while reused plain
		// rows only ever had it hidden.
		if (convertView == null || mFileStruct.changeGroup) {
			item = (LinearLayout) mInflater.inflate(R.layout.historyitemsection,
					parent, false);
		} else {
			item = (LinearLayout) convertView;
		}
		LinearLayout headerContainer = (LinearLayout) item.findViewById(R.id.group_container);
		item.setBackgroundColor(backgroundColor);
		
		TextView group = (TextView) item.findViewById(R.id.group);
		TextView header_group_total = (TextView) item.findViewById(R.id.group_total);
	
		// The badge background has to be a GradientDrawable for this cast to work; it is tinted
		// with the section colour.
		GradientDrawable shape = (GradientDrawable) header_group_total.getBackground();
		shape.setColor(sectionColor);

		headerContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyDrataro));
		header_group_total.setTextColor(sectionTextColor);
		
		// Only rows flagged changeGroup keep the header and get a click listener on the group
		// title.
		if (!mFileStruct.changeGroup) {
			headerContainer.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			header_group_total.setVisibility(View.GONE);
		}else{
			group.setOnClickListener(new mOnTitleClickListener(position));
		}
		
		group.setText(mFileStruct.group);
		
		if (groupCountMap != null && groupCountMap.containsKey(mFileStruct.group))
		{
			header_group_total.setText(String.valueOf(groupCountMap.get(mFileStruct.group)));
		}
		
		
		TextView title = (TextView) item.findViewById(R.id.title);
		title.setTextColor(textColor);

		TextView subtitle = (TextView) item.findViewById(R.id.subtitle);
		subtitle.setTextColor(textColor);

		TextView pushInfo = (TextView) item.findViewById(R.id.push_info);
		pushInfo.setTextColor(textColor);

		TextView dateInfo = (TextView) item.findViewById(R.id.date_info);
		dateInfo.setTextColor(textColor);

		title.setText(mFileStruct.title);
		subtitle.setText(mFileStruct.subtitle);
		title.setMaxLines(4);
		subtitle.setMaxLines(4);
		title.setEllipsize(TextUtils.TruncateAt.END);
		subtitle.setEllipsize(TextUtils.TruncateAt.END);

		// Picks one of four texts. If not in push mode and a recipient is set, it shows "sent to"
		// with the recipient's name. In push mode it shows "sent by" with the sender's name.
		// Otherwise it shows "filled by" with senderName when that is non-empty, and a blank line
		// when it is not.
		if (!isPush && mFileStruct.recipientId != null && !mFileStruct.recipientId.equals("")) {
			pushInfo.setText(mContext.getString(R.string.histo_send_to) + " " + DrataroLibrary.getUserName(usersList, mFileStruct.recipientId, userId, mContext));
		} else if (isPush) {
			pushInfo.setText(mContext.getString(R.string.send_by) + " " + DrataroLibrary.getUserName(usersList, mFileStruct.senderId, userId, mContext));
		} else if (mFileStruct.senderName != null && !mFileStruct.senderName.equals("")) {
			pushInfo.setText(mContext.getString(R.string.filled_by) + " " + mFileStruct.senderName);
		} else {
			pushInfo.setText("");
		}
		
		dateInfo.setText(mFileStruct.timeToShow);

		

		return item;
	}

	class mOnTitleClickListener implements View.OnClickListener {
		private int position;

		public mOnTitleClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}

	}

	@Override
	public Filter getFilter() {
		// Snapshots the current rows before any search, so later searches narrow the full set
		// rather than the previous result.
		if (mFileStructArrayListOriginal == null && mFileStructArrayList != null) {
			mFileStructArrayListOriginal = new ArrayList<FileStruct>(mFileStructArrayList);
		}
		Filter m = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Recomputes group starts over the filtered order, because a row that was not
				// first in its group may become first. For example, groups A, A, B give
				// changeGroup true, false, true. The first row is always true because lastGroup
				// starts as null.
				mFileStructArrayList = (ArrayList<FileStruct>) results.values;
				if (mFileStructArrayList != null) {
					String lastGroup = null;
					for (FileStruct file : mFileStructArrayList) {
						file.changeGroup = !file.group.equals(lastGroup);
						lastGroup = file.group;
					}
				}
				// When no row matches, notifyDataSetInvalidated is called instead of
				// notifyDataSetChanged.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// The current rows are snapshotted when the filter is taken and serve as the base
				// for later searches until updateItems replaces them.
				if (mFileStructArrayListOriginal == null)
				{
					mFileStructArrayListOriginal = new ArrayList<FileStruct>(mFileStructArrayList);
				}
				
				FilterResults oReturn = new FilterResults();
				final ArrayList<FileStruct> results = new ArrayList<FileStruct>();

				// Matching ignores case. An empty constraint matches every row, since every string
				// contains the empty string.
				String filterString = constraint.toString().toLowerCase();
				if (filterString == null || filterString.length() == 0) {
					oReturn.count = mFileStructArrayListOriginal.size();
					oReturn.values = mFileStructArrayListOriginal;
				}

				final ArrayList<FileStruct> original = mFileStructArrayListOriginal;
				final int count = original.size();
				for (int i = 0; i < count; i++) {
					FileStruct file = original.get(i);
					// The fields are joined with no separator, so a match can cross field edges.
					// For example, title "ab" and subtitle "cd" give "abcd", which matches "bc".
					// The sender's display name is included in the search.
					String item = file.title.toLowerCase() + file.subtitle.toLowerCase() + file.group.toLowerCase() + file.timeToShow.toLowerCase()
							+ DrataroLibrary.getUserName(usersList, file.senderId, userId, mContext).toLowerCase();
					if (item.contains(filterString)) {
						results.add(file);
					}
				}

				oReturn.values = results;
				oReturn.count = results.size();

				return oReturn;
			}
		};

		return m;
	}

}
