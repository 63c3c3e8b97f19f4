package com.drataro.pellefen;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.drataro.pellefen.adapters.HistoryAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.pellefen.models.FileStruct;

import java.util.ArrayList;

/**
 * Tab fragments of the history (NewHistoryActivity) and reception (NewReceptionActivity) screens.
 * The lists are built by the activities; the fragments show them and hand the taps back.
 */
public class FragmentReceptionHistory {

	private static final String LOG_TAG = "FragmentReceptionHistory";

	/**
	 * Drafts, waiting or sent forms: the activity's current tab says which folder displayHistory reads.
	 */
	public static class HistoryListFragment extends Fragment {
		ListView listHistory;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return showList(inflater.inflate(R.layout.new_history_list, container, false));
		}

		/** The view's listHistory shows the activity's list; a tap opens the row's actions. */
		View showList(View view) {
			listHistory = (ListView) view.findViewById(R.id.listHistory);
			listHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					NewHistoryActivity activity = (NewHistoryActivity) getActivity();
					activity.constructItemsForDialog(position, activity.mFileStructArrayList.get(position));
				}
			});
			refresh(true);
			return view;
		}

		/**
		 * Shows the activity's list again; with reload, the folder is read again first.
		 */
		public void refresh(boolean reload) {
			NewHistoryActivity activity = (NewHistoryActivity) getActivity();
			try {
				if (reload || activity.mFileStructArrayList == null)
					activity.displayHistory();
			} catch (Exception e) {
				Log.w(LOG_TAG, "history list: " + e);
			}
			ArrayList<FileStruct> list = activity.mFileStructArrayList != null ? activity.mFileStructArrayList : new ArrayList<FileStruct>();
			listHistory.setAdapter(new HistoryAdapter(activity, list, false, activity.groupCountMap));
		}
	}

	/**
	 * The server search: a text or a scanned code, and the forms found.
	 */
	public static class HistorySearchListFragment extends HistoryListFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.new_history_search, container, false);
			((NewHistoryActivity) getActivity()).searchHistory((EditText) view.findViewById(R.id.searchedText),
					(Button) view.findViewById(R.id.launchSearch), (Button) view.findViewById(R.id.launchSearchFromScan));
			return showList(view);
		}
	}

	/**
	 * Forms received from other users: downloaded, then listed.
	 */
	public static class ReceptionListFragment extends Fragment {
		ListView listReception;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.new_reception_list, container, false);
			listReception = (ListView) view.findViewById(R.id.listReception);
			listReception.setAdapter(new HistoryAdapter(getActivity(), new ArrayList<FileStruct>(), true));
			listReception.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					NewReceptionActivity activity = (NewReceptionActivity) getActivity();
					activity.openForm(activity.mFileStructArrayList.get(position).filename, position);
				}
			});
			final NewReceptionActivity activity = (NewReceptionActivity) getActivity();
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					activity.getPush();
					try {
						activity.initPush();
					} catch (Exception e) {
						Log.w(LOG_TAG, "reception list: " + e);
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (activity.mFileStructArrayList != null)
								listReception.setAdapter(new HistoryAdapter(activity, activity.mFileStructArrayList, true, activity.groupCountMap));
						}
					});
				}
			}.start();
			return view;
		}
	}

	/**
	 * The received forms that have a place, on a map.
	 */
	public static class ReceptionMapFragment extends Fragment {
		MapView mapView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.new_reception_map, container, false);
			mapView = (MapView) view.findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					NewReceptionActivity activity = (NewReceptionActivity) getActivity();
					try {
						if (activity.mFileStructArrayList == null)
							activity.initPush();
					} catch (Exception e) {
						Log.w(LOG_TAG, "reception map: " + e);
					}
					activity.displayPushMap(googleMap);
				}
			});
			return view;
		}

		/** The map view follows the fragment's life, as a map view needs. */
		@Override
		public void onResume() {
			super.onResume();
			mapView.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
			mapView.onPause();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			mapView.onDestroy();
		}
	}
}
