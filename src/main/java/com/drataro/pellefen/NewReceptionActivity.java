/*
 * Shows received push form answers for the current customer in a list tab and a map tab, and opens
 * a picked one in FormActivity. On creation a worker thread waits for the main screen to reload
 * its form definitions. Each refresh does the same, then downloads new pushes via getPush,
 * rebuilds mFileStructArrayList and groupCountMap from the formpush directory in initPush, and
 * updates the visible tab on the UI thread. Both tabs index into mFileStructArrayList: map markers
 * carry an item's index in their snippet, and openForm records it in positionClicked so
 * onActivityResult can drop that item when the form returns. Shared preferences supply ids,
 * colours and the isReceiving flag that keeps downloads from overlapping.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.drataro.pellefen.adapters.HistoryAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.itemMarkerClustering;
import com.pellefen.models.FileStruct;
import com.ximpleware.NavException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewReceptionActivity extends FragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private Context activityContext;
	/**
	 * Raw result of PelleFenLibrary.getListFileStruct from initPush; displayPushMap checks it for
	 * null before drawing.
	 */
	public FileStruct[] fileStructArray;

	/**
	 * Items shown by both tabs. Positions in it are what positionClicked and marker snippets refer
	 * to, so a removal must be followed by a map redraw.
	 */
	public ArrayList<FileStruct> mFileStructArrayList;
	/**
	 * Number of items per group, built in initPush alongside the list and handed to the adapter
	 * with it.
	 */
	public Map<String, Integer> groupCountMap;

	private int textColor;
	private int sectionColor;
	private int sectionTextColor;
	/**
	 * When false, openForm finishes this activity right after launching the form.
	 */
	private boolean backToReception = false;

	boolean FormDefRefreshed = false;
	/**
	 * Optional formId extra, passed to getListFileStruct; when set and non-empty, only matching
	 * items get map markers.
	 */
	private String formIdIntent;
	/**
	 * Index into mFileStructArrayList of the last opened item, read by onActivityResult.
	 */
	private int positionClicked;
	private SharedPreferences sp; // pour accéder au sharedPrefs

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Replaced on every displayPushMap call; after the first camera fit it also becomes the map's
	 * camera listener.
	 */
	static ClusterManager<itemMarkerClustering> mClusterManager;
	private GoogleMap mapPush;
	/**
	 * Bounding box of all positioned items, computed in displayPushMap and read later by the
	 * camera callback, which may widen it.
	 */
	private double minLatitude;
	private double minLongitude;
	private double maxLatitude;
	private double maxLongitude;

	private FragmentTabHost mTabHost;
	/**
	 * Kept as strings because they are used in file names and passed to getListFileStruct.
	 */
	private String customerId;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PelleFenLibrary.setContentViewBarColorsAndTitle(this,
				R.layout.new_reception_history, getString(R.string.histo_push));

		if (Build.VERSION.SDK_INT >= 14) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		final ProgressDialog dialog = ProgressDialog
				.show(this, "", getText(R.string.main_update_forms), true);
		new Thread() {
			@Override
			public void run() {
				// The background thread needs a Looper for the Toasts and handlers that the called
				// code may create. The looper is quit once the work is done, so loop() returns and
				// the thread ends.
				Looper.prepare();
				refreshFormListFirst();
				dialog.cancel();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();

		activityContext = this;
		sp = DrataroLibrary.getSharedPreferences(activityContext);

		// A missing id reads as 0 and becomes "0".
		customerId = String.valueOf(sp.getLong("customerId", 0));
		userId = String.valueOf(sp.getLong("userId", 0));
		backToReception = sp.getBoolean("backToReception", false);

		// Colours are stored as longs and cast back to int ARGB: the default literal 0xFFFFFFFF is
		// the int -1, widened to -1L and cast back to -1, opaque white.
		textColor = (int) sp.getLong("textColor", 0xFFFFFFFF);
		sectionColor = (int) sp.getLong("sectionColor", 0xFF000000);

		sectionTextColor = (int) sp.getLong("sectionTextColor", 0xFFFFFFFF);

		SharedPreferences.Editor editor = sp.edit();
		// Resetting the flag on open means a true left behind by an earlier run does not block
		// getPush.
		editor.putBoolean("isReceiving", false);
		editor.commit();

		formIdIntent = getIntent().getStringExtra("formId");

		setContentView(R.layout.new_reception_history);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// realtabcontent hosts the current tab's fragment. Tab 0 is the list and tab 1 the map,
		// which are the indices that onActivityResult and displayPush test.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		mTabHost.addTab(
				mTabHost.newTabSpec("list").setIndicator(getString(R.string.list)),
				FragmentReceptionHistory.ReceptionListFragment.class, null);

		mTabHost.addTab(
				mTabHost.newTabSpec("map").setIndicator(getString(R.string.map)),
				FragmentReceptionHistory.ReceptionMapFragment.class, null);

		// Applied once here and again on each tab change, because the selected tab gets a
		// different background.
		refreshMtabHostColors();

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				refreshMtabHostColors();
			}

		});
	}

	/**
	 * Gives unselected tabs the barColor preference (falling back to sectionColor) and the
	 * selected tab sectionColor. Every tab title gets the contrast colour PelleFenLibrary picks
	 * for the stored theme, defaulting to green.
	 */
	public void refreshMtabHostColors() {
		for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			if (mTabHost.getCurrentTab() != i) {
				mTabHost
						.getTabWidget()
						.getChildAt(i)
						.setBackgroundColor((int) sp.getLong("barColor", sectionColor));
			} else {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(sectionColor);
			}

			((TextView) mTabHost.getTabWidget().getChildTabViewAt(i)
					.findViewById(android.R.id.title)).setTextColor(PelleFenLibrary
					.getBestContrastColor(activityContext, sp.getString("theme", "green")));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 999 is the request code openForm uses; a result code of 1 from FormActivity drops the
		// opened item from the current tab.
		if (requestCode == 999 && resultCode == 1) {

			if (mTabHost.getCurrentTab() == 0) {
				ListView myListView = (ListView) findViewById(R.id.listReception);
				if (myListView != null) {
					myListView.invalidateViews();
					HistoryAdapter myAdapter = (HistoryAdapter) myListView.getAdapter();
					if (myAdapter != null) {
						myAdapter.removeItem(positionClicked);
						myAdapter.notifyDataSetChanged();
					}
				}
			}

			if (mTabHost.getCurrentTab() == 1) {
				// Removal shifts later items down one index, so the map is redrawn to renumber
				// marker snippets.
				mFileStructArrayList.remove(positionClicked);
				displayPushMap(mapPush);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reception_menu, menu);

		// The swipe listener is attached when the menu is created; if the layout is not found,
		// swiping does nothing.
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setOnRefreshListener(this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The refresh item and the swipe gesture both end in displayPush.
		case R.id.refresh: {
			refreshReceptionList();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs on displayPush's worker thread. It downloads only when online and the stored userState
	 * is 1, passing the ids already on the phone to PelleFenLibrary.getFormData.
	 */
	public void getPush() {
		if (DrataroLibrary.isOnline(activityContext)) {

			SharedPreferences sp = DrataroLibrary.getSharedPreferences(activityContext);
			SharedPreferences.Editor editor = sp.edit();

			boolean isReceiving;
			SharedPreferences mSettings = DrataroLibrary
					.getSharedPreferences(activityContext);
			int state = (int) mSettings.getLong("userState", 0);
			int customerId = (int) mSettings.getLong("customerId", 0);
			int userId = (int) mSettings.getLong("userId", 0);

			// Reading and setting isReceiving under one class lock makes the check-and-set atomic
			// among callers in this process. The local copy keeps the value read inside the lock,
			// so only the caller that saw false goes on to download.
			synchronized (NewReceptionActivity.class) {
				isReceiving = sp.getBoolean("isReceiving", false);
				if (isReceiving == false && state == 1) {
					editor.putBoolean("isReceiving", true);
					editor.commit();
				}
			}
			if (isReceiving == false && state == 1) {

				try {

					String formIds = getPushsOnPhoneIdsJson();
					PelleFenLibrary.getFormData(activityContext,
							String.valueOf(customerId), String.valueOf(userId), formIds);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cleared after the try, so a failed download still releases the flag.
				editor.putBoolean("isReceiving", false);
				editor.commit();
			} else if (state == 1)
				// Shown from the UI thread: the worker that calls this quits its Looper right after.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activityContext, R.string.push_already_downloading_Android,
								Toast.LENGTH_LONG).show();
					}
				});

		}
	}

	/**
	 * Returns a JSON-style array of ids from the private formpush directory's files whose names
	 * start with c<customerId>f and end in .xml. The result is null when the directory cannot be
	 * listed and "[]" when nothing matches.
	 */
	public String getPushsOnPhoneIdsJson() {
		String formIds = null;
		File dir = activityContext.getDir("formpush", MODE_PRIVATE);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File file, String name) {
				return name.startsWith("c" + NewReceptionActivity.this.customerId + "f")
						&& name.endsWith(".xml");
			}
		};

		String[] fileContent = dir.list(filter);

		if (fileContent != null) {
			formIds = "[";
			for (int i = 0; i < fileContent.length; i++) {
				// Takes the text between the first 'd' and the first ".xml": c12f5d34.xml gives
				// 34, and two such files give [34,35]. A name with no 'd' keeps everything before
				// .xml.
				String strTmp = fileContent[i].substring(fileContent[i].indexOf("d") + 1,
						fileContent[i].indexOf(".xml") // on enlève c1u1f
						);
				formIds += strTmp;
				if (i < fileContent.length - 1) {
					formIds += ",";
				}
			}
			formIds += "]";
		}
		return formIds;
	}

	/**
	 * Reloads the push list from disk and marks group starts. Each item whose group differs from
	 * the one before it gets changeGroup true and restarts that group's count at 1. Groups A, A, B
	 * give flags true, false, true and counts A=2, B=1, while A, B, A leaves A at 1.
	 */
	public void initPush() throws XPathParseException, XPathEvalException, NavException {
		fileStructArray = PelleFenLibrary.getListFileStruct("formpush", userId,
				activityContext, customerId, formIdIntent);
		mFileStructArrayList = new ArrayList<FileStruct>();
		groupCountMap = new HashMap<String, Integer>();

		groupCountMap = new HashMap<String, Integer>();
		String oldGroup = null;
		FileStruct fileStruct;

		if (fileStructArray != null) {
			for (int i = 0; i < fileStructArray.length; i++) {

				fileStruct = fileStructArray[i];

				// oldGroup starts null, so the first item starts a group.
				if (!fileStructArray[i].group.equals(oldGroup)) {
					oldGroup = fileStructArray[i].group;
					fileStruct.changeGroup = true;
					groupCountMap.put(oldGroup, new Integer(1));
				} else {
					groupCountMap.put(oldGroup, groupCountMap.get(oldGroup) + 1);
					fileStruct.changeGroup = false;
				}
				mFileStructArrayList.add(fileStruct);

			}
		}
	}

	/**
	 * Runs the full refresh on a worker thread behind a progress dialog, in this order: form
	 * definitions, download, rebuild from disk, then a UI-thread update of whichever tab is
	 * showing.
	 */
	private void displayPush() {
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getText(R.string.main_update_push), true);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// The definitions first, off the main thread: the main screen sets the flag that
				// refreshFormListFirst waits for on the main thread.
				refreshFormListFirst();
				getPush();

				try {
					// The XPath and navigation errors can only come from getListFileStruct, before
					// any field is replaced, so on failure the UI update reuses the lists from the
					// previous call.
					initPush();
				} catch (XPathParseException e) {
					e.printStackTrace();
				} catch (XPathEvalException e) {
					e.printStackTrace();
				} catch (NavException e) {
					e.printStackTrace();
				}
				NewReceptionActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mTabHost.getCurrentTab() == 0) {

							ListView myListView = (ListView) findViewById(R.id.listReception);
							if (myListView != null) {
								myListView.invalidateViews();
								HistoryAdapter myAdapter = (HistoryAdapter) myListView
										.getAdapter();
								if (myAdapter != null) {
									myAdapter.updateItems(mFileStructArrayList, groupCountMap);
									myAdapter.notifyDataSetChanged();
								}
							}
						}

						if (mTabHost.getCurrentTab() == 1) {
							// Does nothing until the map fragment has passed a map in, because
							// mapPush is still null.
							displayPushMap(mapPush);
						}

						dialog.cancel();
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Redraws all markers on the given map and keeps it in mapPush for later redraws from
	 * displayPush and onActivityResult. The bounds cover every item with coordinates. Markers are
	 * added only for items matching formIdIntent, or for all items when it is empty, and each
	 * marker carries its list index.
	 */
	public void displayPushMap(GoogleMap map) {
		if (map == null)
			return;
		mapPush = map; // sauvgarder map

		// A new cluster manager on each redraw, so no items carry over from the previous draw.
		mClusterManager = new ClusterManager<itemMarkerClustering>(this, map);
		mClusterManager.setRenderer(new OwnIconRendered(this, map, mClusterManager));
		if (mapPush != null) {
			map.clear(); // Cleearer map
			CameraPosition cameraPosition = mapPush.getCameraPosition();
			// Moves to the current position, leaving the view unchanged while markers are rebuilt.
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			boolean first = true;
			if (fileStructArray != null) {
				for (int i = 0; i < (mFileStructArrayList.size()); i++) {
					FileStruct tmpFileStruct = mFileStructArrayList.get(i);

					if (tmpFileStruct.latitude != null && tmpFileStruct.longitude != null) {
						if (tmpFileStruct.latitude.length() > 0
								&& tmpFileStruct.longitude.length() > 0) {
							// Commas become dots so decimal-comma strings parse: "48,85" becomes
							// 48.85.
							double tmpLatitude = Double.valueOf(tmpFileStruct.latitude
									.replaceAll(",", "."));
							double tmpLongitude = Double.valueOf(tmpFileStruct.longitude
									.replaceAll(",", "."));

							if (first == true) {
								first = false;
								minLatitude = tmpLatitude;
								minLongitude = tmpLongitude;
								maxLatitude = tmpLatitude;
								maxLongitude = tmpLongitude;
							} else {
								minLatitude = Math.min(tmpLatitude, minLatitude);
								minLongitude = Math.min(tmpLongitude, minLongitude);
								maxLatitude = Math.max(tmpLatitude, maxLatitude);
								maxLongitude = Math.max(tmpLongitude, maxLongitude);
							}

							// The bounding box was already updated above, so filtered-out items
							// still shape the camera fit.
							if (formIdIntent == null
									|| formIdIntent.equals("")
									|| formIdIntent.equals(tmpFileStruct.formId)) {
								itemMarkerClustering offsetItem = new itemMarkerClustering(
										tmpLatitude, tmpLongitude, tmpFileStruct.title + "|"
												+ tmpFileStruct.subtitle, i);
								mClusterManager.addItem(offsetItem);
							}
						}
					}
				}
			}

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				public void onInfoWindowClick(Marker marker) {
					// The snippet holds the list index that OwnIconRendered stored, mapping the
					// clicked marker back to its item.
					int clickedindex = Integer.valueOf(marker.getSnippet());
					openForm(mFileStructArrayList.get(clickedindex).filename, clickedindex);
				}
			});

			// Set only when at least one item had coordinates. The fit runs on the next camera
			// change, and the finally block then hands camera events to the cluster manager even
			// if the fit throws, so the fit happens once.
			if (first != true) {
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition arg0) {
						try {
							MapsInitializer.initialize(activityContext);

							// A single point would give an empty box: (45.0, 5.0) becomes
							// 44.96–45.04 by 4.96–5.04 after this and the next check. When only
							// the latitudes match, latitude is not widened.
							if (minLatitude == maxLatitude && minLongitude == maxLongitude) {
								minLatitude = minLatitude - 0.04;
								maxLatitude = maxLatitude + 0.04;

							}

							if (minLongitude == maxLongitude) {
								minLongitude = minLongitude - 0.04;
								maxLongitude = maxLongitude + 0.04;
							}

							LatLng southwest = new LatLng(minLatitude, minLongitude);
							LatLng northeast = new LatLng(maxLatitude, maxLongitude);

							// 30 is the padding in pixels around the box.
							mapPush.moveCamera(CameraUpdateFactory
									.newLatLngBounds(new LatLngBounds(southwest, northeast),
											30));

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mapPush.setOnCameraChangeListener(mClusterManager);
						}

					}
				});
			}
		}
	}

	/**
	 * Reads the form name and the optional users_list attribute from the definition file
	 * form<id>c<customerId>u<userId>.xml in the form directory. It then reads formDataId
	 * (optional) and time from the push file's form element and starts FormActivity. Any missing
	 * file or attribute lands in the catch and shows a toast instead.
	 */
	public void openForm(String fileName, int clickedIndex) {
		// Set first, even if opening fails below.
		positionClicked = clickedIndex;

		File myDir = activityContext.getDir("form", Context.MODE_PRIVATE);

		SharedPreferences mSettings = DrataroLibrary.getSharedPreferences(activityContext);
		SharedPreferences.Editor editor = mSettings.edit();

		String id = DrataroLibrary.getFormId(fileName); // idForm
		String newFileName = "form" + id + "c" + customerId + "u" + userId + ".xml";// reconstruir
																					// le
																					// form

		File fdelete = new File(myDir, newFileName);

		try {
			Document document = DrataroLibrary.getDocumentXml(fdelete);
			Node node = document.getElementsByTagName("formid").item(0);
			NamedNodeMap namedNodeMap = node.getAttributes();
			Node nodeFormName = namedNodeMap.getNamedItem("name");
			String formName = nodeFormName.getNodeValue();

			String keylistNameNew = "users_list";
			String usersFormList = "";
			Node nodeUsersList;

			nodeUsersList = namedNodeMap.getNamedItem(keylistNameNew);
			if (namedNodeMap.getNamedItem(keylistNameNew) != null)
				usersFormList = nodeUsersList.getNodeValue();

			File directory = getDir("formpush", MODE_PRIVATE);
			File newFile = new File(directory, fileName);

			Document document2 = DrataroLibrary.getDocumentXml(newFile);
			Node node2 = document2.getElementsByTagName("form").item(0);
			NamedNodeMap userList = node2.getAttributes();

			String formDataId = "";
			Node nodeFormdataId = userList.getNamedItem("formDataId");
			// time has no null check, so a push file without it ends in the catch.
			Node nodeTime = userList.getNamedItem("time");
			String answerTime = nodeTime.getNodeValue();
			if (nodeFormdataId != null) {
				formDataId = nodeFormdataId.getNodeValue();
			}

			Intent intent = new Intent(activityContext, FormActivity.class);

			Bundle extras = new Bundle();
			extras.putString("formName", formName);
			extras.putString("formId", id);
			extras.putString("pathFile", "formpush");
			extras.putString("fileNameData", fileName);
			extras.putString("formDataId", formDataId);
			extras.putString("answerTime", answerTime);

			extras.putBoolean("alreadySent", false);
			extras.putBoolean("isDraft", false);
			extras.putBoolean("isPush", true);
			extras.putBoolean("isPreview", false);
			extras.putBoolean("isSearch", false);
			extras.putBoolean("isCopy", false);
			extras.putString("usersFormList", usersFormList);

			extras.putBoolean("subFormInViewModePriority", true);

			intent.putExtras(extras);
			// Request code 999 is the one onActivityResult checks.
			startActivityForResult(intent, 999);
			// After finishing here, no result comes back, so the removal in onActivityResult
			// applies only when backToReception is set.
			if (!backToReception)
				finish();
		}

		catch (Exception e) {
			Toast.makeText(activityContext, R.string.history_error_opening_file_Android,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Sets each marker's title from the item and its snippet to the item's list index, which the
	 * info-window listener reads back.
	 */
	class OwnIconRendered extends DefaultClusterRenderer<itemMarkerClustering> {
		public OwnIconRendered(Context context, GoogleMap map,
				ClusterManager<itemMarkerClustering> clusterManager) {
			super(context, map, clusterManager);
		}

		@Override
		protected void onBeforeClusterItemRendered(itemMarkerClustering item,
				MarkerOptions markerOptions) {

			markerOptions.title(item.getTitle());
			markerOptions.snippet(String.valueOf(item.getIndex()));
			super.onBeforeClusterItemRendered(item, markerOptions);
		}
	}

	@Override
	public void onRefresh() {
		refreshReceptionList();
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Asks the registered main screen to reload its form list, then busy-waits until its
	 * GettingListXmlDone flag turns true or 15 seconds pass. It does nothing when offline or when
	 * no main screen is registered. In this file it is called only from worker threads, because
	 * the refresh it posts runs on the UI thread.
	 */
	private void refreshFormListFirst() {
		if (DrataroLibrary.isOnline(this) && PelleFenLibrary.drataroFormActivityContext != null) {
			PelleFenActivity mLayoutDrataroForm = ((PelleFenActivity) PelleFenLibrary.drataroFormActivityContext);

			// Cleared before posting, so a true left from an earlier load does not end the wait at
			// once.
			mLayoutDrataroForm.GettingListXmlDone = false;
			boolean first = true;

			long time = System.nanoTime();

			// Trigger one refresh, then wait up to 15 seconds for the form list to be loaded
			while (true) {
				// The flag is only trusted after the refresh has been posted.
				if ((first == false && mLayoutDrataroForm.GettingListXmlDone == true)) {
					break;
				}

				if (first == true) {
					// On the UI thread: the dialog and Toasts of refresh() need a Looper that
					// outlives this worker's.
					mLayoutDrataroForm.runOnUiThread(new Runnable() {
						public void run() {
							mLayoutDrataroForm.refresh();
						}
					});
					first = false;
				}

				long end = System.nanoTime();
				long durationInNanoSeconds = end - time;
				// Nanoseconds to milliseconds: 15,000,000,000 ns gives 15000 ms, the timeout.
				long duree = durationInNanoSeconds / 1000000;
				if (duree >= 15000) {
					Log.i("kizeoamah", "duration out of time " + durationInNanoSeconds);
					break;
				}
			}
		}
	}

	private void refreshReceptionList() {
		Log.i("drataro_amah", " swipe on refreshing ");
		displayPush();
	}
}
