/*
 * Builds and drives a form screen. It fills subform line tables from the current item list and the
 * shared subform singleton, and wires tap handlers for barcode scans, NFC tags, section toggles,
 * fixed images and links. It also writes NDEF messages to NFC tags and turns visibility-condition
 * JSON into an expression string. displayLinesResult shows a progress dialog and, once that dialog
 * is visible, fills one of two ListViews with a header row and the stored lines, then selects a
 * tab. The barcode and NFC listeners store the tapped item's index in shared fields before
 * starting their flow.
 */
package com.drataro.pellefen;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationListener;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.drataro.pellefen.adapters.SubFormListViewAdapter;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.pellefen.models.RowItem;
import com.pellefen.models.RowSubform;
import com.pellefen.models.SubformSingleton;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

	/**
	 * Items of the current form. Their order sets the column order of the header row, and the
	 * click listeners index into this list.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();

	public SubFormListViewAdapter subformListAdapter;
	/**
	 * One value per stored subform line, read by the same index as valueSubformToDisplay. Stored
	 * lines are replayed only when this list is non-empty.
	 */
	private ArrayList<String> subformValue = new ArrayList<String>();
	/**
	 * Field ids collected by processFormulaVisibleJSON. Nothing here clears the list, so repeated
	 * calls and repeated fields add duplicates.
	 */
	private ArrayList<String> itemLaunchVisible = new ArrayList<String>();
	/**
	 * Zero means no limit when displayLinesResult chooses a tab.
	 */
	private int maxNbLines;

	/**
	 * Stays at -1 until an NFC button is tapped.
	 */
	private int positionTagnfc = -1;

	public Context activityContext;
	private String[] usersId;
	private String[] usersName2;
	private String[] formsName;
	private int[] formsId;
	private String jsonOrder;
	private String userId;
	private String customerId;
	/**
	 * When true, DialogItemClickHandler asks for confirmation before sending.
	 */
	private boolean confirmTransfer;
	public SubformLinesAdapter subformLinesAdapter;
	private boolean formIsPreview = false;

	private int positionBarcode;
	private FragmentTabHost mTabHost;
	public ListView listViewSubFormLines;
	public ListView listViewSubFormLinesListTab;
	/**
	 * Set by the focus listener and read on a switch to landscape to scroll back to the focused
	 * field.
	 */
	LinearLayout currentLayoutItemContainer = null;
	public EditText currentEditText = null;
	private boolean startGeoloc = false;

	private String formId;
	/**
	 * String resource id that the section toggle's label is compared against. It is 0 until
	 * assigned.
	 */
	private int resIdPlus = 0;
	boolean subFormInViewModePriority = false;

	/**
	 * Kept as a field so the posted runnable can dismiss it. Each call replaces the previous
	 * dialog.
	 */
	private ProgressDialog dialog;

	/**
	 * typeLinesView 1 fills listLines through a SubformLinesAdapter, and 2 fills listLinesListTab
	 * through a SubFormListViewAdapter. Any other value returns before any list or tab work.
	 */
	public void displayLinesResult(final int typeLinesView) {
		dialog = new ProgressDialog(FormActivity.this);
		dialog.setMessage(this.getString(R.string.loading));
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);

		// The work starts from onShow, so the loading dialog is on screen before the lists are
		// built.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				// The worker thread immediately posts everything back to the UI thread, because
				// views and adapters are only touched there.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						FormActivity.this.runOnUiThread(new Runnable() {
							public void run() {

								if (typeLinesView == 1) {
									listViewSubFormLines = (ListView) findViewById(R.id.listLines);
								} else if (typeLinesView == 2) {
									listViewSubFormLinesListTab = (ListView) findViewById(R.id.listLinesListTab);
								} else {
									return;
								}

								ArrayList<RowSubform[]> listRowSubformList = new ArrayList<RowSubform[]>();
								RowSubform r;
								// Three fixed header columns come before the item columns. For
								// example, 5 items give an array of 8, with the items at indexes 3
								// to 7.
								int NB_EXTRA_COLS = 3;
								if (listRowItem != null) {
									RowSubform[] listRowItemColomn = new RowSubform[listRowItem
											.size() + NB_EXTRA_COLS];
									listRowItemColomn[0] = new RowSubform(true,
											"_", "#", "#");
									listRowItemColomn[1] = new RowSubform(true,
											"_", "xml", "xml");
									listRowItemColomn[2] = new RowSubform(true,
											"_", "#", "#");
									for (int i = 0; i < (listRowItem.size()); i++) {
										String caption = listRowItem.get(i).caption;
										// A caption longer than 30 characters is cut to 27
										// characters plus "...". A 40-character caption therefore
										// becomes exactly 30 characters.
										if (caption.length() > 30) {
											caption = caption.substring(0, 27)
													+ "...";
										}
										r = new RowSubform(true,
												listRowItem.get(i).id,
												listRowItem.get(i).type,
												caption,
												listRowItem.get(i).value);
										// Populate subtype
										r.subType = listRowItem.get(i).subtype;

										listRowItem.get(i).type.equals("photo");
										listRowItemColomn[i + NB_EXTRA_COLS] = r;
									}
									// This single header row is always element 0 of the list.
									listRowSubformList.add(listRowItemColomn);
								}

								if (typeLinesView == 1) {
									subformLinesAdapter = new SubformLinesAdapter(
											FormActivity.this,
											listRowSubformList, jsonOrder);
									if (listViewSubFormLines != null) {
										listViewSubFormLines
												.setAdapter(subformLinesAdapter);
									}
								} else if (typeLinesView == 2) {

									// The first row holds the column headers
									RowSubform[] listcolumnName = listRowSubformList
											.get(0);
									if (listRowSubformList.size() >= 1) {
										listRowSubformList.remove(0);
									}
									subformListAdapter = new SubFormListViewAdapter(
											FormActivity.this,
											listRowSubformList, jsonOrder,
											listcolumnName);
									if (listViewSubFormLinesListTab != null) {
										listViewSubFormLinesListTab
												.setAdapter(subformListAdapter);
									}
								}

								// Replays every stored line through displayResult so that each one
								// is added to the adapter that was just created.
								if (SubformSingleton.getInstance().valueSubformToDisplay != null){
									if (SubformSingleton.getInstance().valueSubformToDisplay
											.size() > 0) {
										int nbLines = SubformSingleton.getInstance().valueSubformToDisplay
												.size();
										int typeLinesViewTmp = typeLinesView;
										for (int i = 0; i < nbLines; i++) {
											// The ArrayList clone gives displayResult its own
											// list, but the RowItem objects inside it are shared
											// with the singleton.
											ArrayList<RowItem> listRowItemTmp = (ArrayList<RowItem>) SubformSingleton
													.getInstance().valueSubformToDisplay
													.get(i).clone();
											typeLinesViewTmp = typeLinesView;
											// subformValue.get(i) expects at least as many values
											// as there are stored lines.
											if (subformValue != null
													&& subformValue.size() > 0) {
												// Line numbers passed on are 1-based, so the first
												// stored line is "1".
												displayResult(listRowItemTmp,
														false,
														subformValue.get(i),
														String.valueOf(i + 1));
											}
										}
										// Ordering is refreshed once, after all lines are added.
										// In view 1 the ListView is also resized to fit the
										// adapter.
										if (typeLinesViewTmp == 1) {
											if (subformLinesAdapter != null) {
												subformLinesAdapter
														.updateOrder();
												resizeListViewSubFormLines(subformLinesAdapter);
											}
										} else if (typeLinesViewTmp == 2) {
											if (subformListAdapter != null) {
												subformListAdapter
														.updateOrder();
											}
										}
									}
								}

								if (typeLinesView == 1) {
									if (listViewSubFormLines != null) {
										listViewSubFormLines
												.setOnItemClickListener(listViewSubFormLinesListner);
									}
								} else if (typeLinesView == 2) {
									if (listViewSubFormLinesListTab != null) {
										listViewSubFormLinesListTab
												.setOnItemClickListener(listViewSubFormLinesListner);
									}
								}
								// The dialog is closed before the tab changes.
								dialog.dismiss();
								// Tab choice works as follows. View 2 goes to tab 2. Otherwise tab
								// 1 is chosen when view mode has priority and at least one line
								// exists. Otherwise tab 0 is chosen, unless this is a preview or
								// the line limit is reached. With maxNbLines 3, three stored lines
								// keep the current tab, while two lines switch to tab 0.
								if (typeLinesView == 2) {
									mTabHost.setCurrentTab(2);
								} else {
									if (subFormInViewModePriority
											&& SubformSingleton.getInstance().valueSubformToDisplay
													.size() >= 1) {
										mTabHost.setCurrentTab(1);
									} else {
										if (!formIsPreview) {
											if (maxNbLines != 0 && maxNbLines <= SubformSingleton
													.getInstance().valueSubformToDisplay.size()) {
												// maximum number of lines reached: stay on the current tab
											}else {
												mTabHost.setCurrentTab(0);
											}
										}
									}
								}
							}
						});
					}
				});
				thread.start();
			}
		});
		dialog.show();
	}

	/**
	 * When a field gains focus and its container's top lies below one third of the screen height,
	 * the main ScrollView moves so the container is at the top. On a 1920-pixel-high screen the
	 * threshold is 640, so a container at y=900 scrolls and one at y=500 does not.
	 */
	private void viewOnTopIfFocus(View childView, final LinearLayout layoutTop) {

		childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ScrollView mainScroller = (ScrollView) findViewById(R.id.scrollLayout1);
					int halfScreenHeight = mainScroller.getResources()
							.getDisplayMetrics().heightPixels / 3;
					int[] location = new int[2];
					layoutTop.getLocationOnScreen(location);
					int y = location[1];
					// View.getY needs API 11.
					if (y > halfScreenHeight && Build.VERSION.SDK_INT >= 11) {
						mainScroller.scrollTo(0, (int) layoutTop.getY());
					}
					// Remembered even when no scroll happens, so onConfigurationChanged can return
					// to it.
					currentLayoutItemContainer = layoutTop;

					if (v instanceof EditText) {
						currentEditText = (EditText) v;
					}
				}
			}
		});
	}

	/**
	 * Called on configuration changes; in landscape, scrolls back to the
	 * container of the focused field.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A focused view that is not an EditText throws on the cast. The catch absorbs that, so
		// nothing scrolls.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			View v = this.getCurrentFocus();
			if (v != null) {
				try {
					EditText editText = (EditText) v;
					// A selection start of 0 or more means the field holds a cursor.
					if (editText.getSelectionStart() > -1
							&& currentLayoutItemContainer != null) {
						ScrollView mainScroller = (ScrollView) findViewById(R.id.scrollLayout1);
						if (mainScroller != null) {
							if (Build.VERSION.SDK_INT >= 11) {
								mainScroller.scrollTo(0,
										(int) currentLayoutItemContainer.getY());
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes to an NDEF tag when the tag supports NDEF, and otherwise tries to format it with the
	 * message. It returns true only after a successful write or format. Every failure path shows a
	 * non-cancelable dialog and returns false.
	 */
	public boolean writeTag(NdefMessage message, Tag tag) {
		Log.w("kizeoamah", " NFC : writeTagBegin ");
		// The serialized message length is what gets compared with the tag's capacity.
		int size = message.toByteArray().length;
		Log.w("kizeoamah", " size =  " + size);
		try {
			Log.w("kizeoamah", " NFC : try success =  ");
			Ndef ndef = Ndef.get(tag);
			Log.w("kizeoamah", " ndef =  " + ndef);
			if (ndef != null) {
				Log.w("kizeoamah", " NFC : ndef =  not null");
				// The connection must be open before writeNdefMessage can perform I/O.
				ndef.connect();
				if (!ndef.isWritable()) {
					Log.w("kizeoamah", " NFC : ndef is not writable");
					new AlertDialog.Builder(this)
							.setTitle(R.string.writer_error_not_writable)
							.setPositiveButton(R.string.button_ok, null)
							.setCancelable(false).create().show();
					return false;
				}

				// check that the tag has room for the message
				int ndef_size = ndef.getMaxSize();
				// A 200-byte message on a tag whose maximum is 137 bytes is rejected here, before
				// any write.
				if (ndef_size < size) {
					Log.w("kizeoamah", " NFC : ndef_size < size , ndef_size = "
							+ ndef_size);
					new AlertDialog.Builder(this)
							.setTitle(R.string.writer_error_too_small)
							.setPositiveButton(R.string.button_ok, null)
							.setCancelable(false).create().show();
					return false;
				}
				ndef.writeNdefMessage(message);
				Log.w("kizeoamah", " NFC : ndef wrote msg ");
				return true;

			} else {
				Log.w("kizeoamah", " NFC : ndef isNull ");
				// there is no NDEF on this tag
				// check if we might be able to format
				NdefFormatable format = NdefFormatable.get(tag);
				Log.w("kizeoamah", " NFC : format = " + format);
				if (format != null) {
					// the tag can be formatted with the message
					Log.w("kizeoamah", " NFC : format is not Null ");
					try {
						format.connect();
						Log.w("kizeoamah", " NFC : format connecting  ");
						if (format.isConnected()) {
							Log.w("kizeoamah", " NFC : format isConnected  ");
							// Formatting writes the message in the same operation, so no separate
							// write follows.
							format.format(message);
							Log.w("kizeoamah", " NFC : format formated msg  ");
							return true;
						} else {
							new AlertDialog.Builder(this)
									.setTitle(R.string.writer_unknow_error)
									.setPositiveButton(R.string.button_ok, null)
									.setCancelable(false).create().show();
							return false;
						}
					} catch (Exception e) {
						Log.w("kizeoamah",
								" NFC : try format formatting msg failed  ");
						new AlertDialog.Builder(this)
								.setTitle(R.string.writer_unknow_error)
								.setPositiveButton(R.string.button_ok, null)
								.setCancelable(false).create().show();
						return false;
					}
				} else {
					new AlertDialog.Builder(this)
							.setTitle(R.string.writer_unknow_error)
							.setPositiveButton(R.string.button_ok, null)
							.setCancelable(false).create().show();
					return false;
				}
			}
		} catch (Exception e) {
			Log.w("kizeoamah", " try Ndef writeMsg failed =  ");
			new AlertDialog.Builder(this)
					.setTitle(R.string.writer_unknow_error)
					.setPositiveButton(R.string.button_ok, null)
					.setCancelable(false).create().show();
			return false;
		}
	}

	/**
	 * Recursively turns a condition group into a string. Each leaf {field, op, value} becomes
	 * $$field|op|value$$, and each nested group is wrapped in parentheses. Siblings are joined by
	 * the group's operator. For example, AND over a=1 and an OR group of b=2 and c=3 gives
	 * "$$a|=|1$$ && ($$b|=|2$$ || $$c|=|3$$)".
	 */
	public String processFormulaVisibleJSON(JSONObject formula) {

		String modelItem = "";
		String op;

		try {
			// An operator other than AND or OR is used as written. A missing op falls back to " &&
			// ".
			op = formula.getString("op");
			if (op.equals("AND")) {
				op = " && ";
			} else if (op.equals("OR")) {
				op = " || ";
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
			op = " && ";
		}

		if (formula.has("content")) {
			try {
				JSONArray arrays = formula.getJSONArray("content");
				for (int i = 0; i < arrays.length(); i++) {

					JSONObject item = arrays.getJSONObject(i);
					// An entry that has its own content is a nested group and is handled by
					// recursion.
					if (item.has("content")) {
						modelItem += "(";
						modelItem += processFormulaVisibleJSON(item);
						modelItem += ")";
					} else {
						// Each leaf's field id is also recorded in itemLaunchVisible.
						itemLaunchVisible.add(arrays.getJSONObject(i)
								.getString("field"));// Itemid
						modelItem += "$$"
								+ arrays.getJSONObject(i).getString("field")
								+ "|"
								+ arrays.getJSONObject(i).getString("op") + "|"
								+ arrays.getJSONObject(i).getString("value")
								+ "$$";
					}
					// The operator goes only between entries, never after the last one.
					if (i < arrays.length() - 1) {
						modelItem += op;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return modelItem;
	}

	private int getImageResourceWhenNoPhoto() {
		int imgResource = R.drawable.button_transparent;
		return imgResource;
	}

	/**
	 * The clicked index selects from the parallel arrays formsName and formsId. It builds a file
	 * name such as form12c3u7.xml for form 12, customer 3 and user 7 in the private "form"
	 * directory. The title is set even when that file does not exist, but the form is displayed
	 * and processed only when it does.
	 */
	public class DialogButtonClickHandler2 implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int clicked) {

			String name = formsName[clicked];
			formId = String.valueOf(formsId[clicked]);

			String input2 = "form" + formId + "c" + customerId + "u" + userId
					+ ".xml";

			setTitle(name);
			try {
				File directory = getDir("form", Context.MODE_PRIVATE);
				File form = new File(directory, input2);
				if (form.exists()) {
					displayForm(form);
					processExtraData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Provider status callbacks from LocationListener are not acted on.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Sends the form to the chosen user, asking first when the transfer
	 * must be confirmed
	 * 
	 */
	public class DialogItemClickHandler implements DialogInterface.OnClickListener {

		/**
		 * userIndex indexes both usersId and usersName2, which are expected to line up.
		 */
		public void onClick(DialogInterface dialog, final int userIndex) {
			if (confirmTransfer == false) {
				sendForm(false, usersId[userIndex]);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FormActivity.this);
				builder.setMessage(getString(R.string.do_you_want_to_transfer)
						+ " " + usersName2[userIndex] + " ?");

				builder.setPositiveButton(R.string.subform_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								sendForm(false, usersId[userIndex]);
							}
						});
				// Choosing no only closes the dialog, and nothing is sent.
				builder.setNegativeButton(R.string.subform_no,
						(DialogInterface.OnClickListener) null);
				builder.show();
			}
		}
	}

	/**
	 * ClickListener Barcode Detection
	 * 
	 */
	class clickListenerBarcode implements View.OnClickListener {

		private int position;

		public clickListenerBarcode(View v, int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The index is stored before the permission check, so it stays set even when this tap
			// stops to request permissions.
			positionBarcode = position;
			if (canUpdateItem(false, listRowItem.get(positionBarcode).read_only_for_modification)) {
				// On API 23 and above, missing runtime permissions are requested and this tap ends
				// without scanning.
				if (Build.VERSION.SDK_INT >= 23) {
					String[] permissionsNeeded = new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA, };
					if (!PelleFenLibrary.hasPermissions(activityContext,
							permissionsNeeded)) {
						ActivityCompat.requestPermissions(FormActivity.this,
								permissionsNeeded, 1);
						return;
					}
				}
				if (startGeoloc) {
					startGeoloc();
				}
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				// Limits the scan intent to this application's own package.
				intent.setPackage(getPackageName());
				startActivityForResult(intent, 8);
			}
		}
	}

	/**
	 * ClickListener NFC tag reading
	 * 
	 */
	class clickListenerTagnfc implements View.OnClickListener {
		private int position;

		public clickListenerTagnfc(View v, int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			positionTagnfc = position;
			if (canUpdateItem(false, listRowItem.get(positionTagnfc).read_only_for_modification)) {
				if (startGeoloc) {
					startGeoloc();
				}
				// The item's caption is passed to the NFC action.
				ActionTagNfc(listRowItem.get(position).caption);
			}
		}
	}

	/**
	 * ClickListener Show/Hide Subblock
	 * 
	 */
	class clickListenerPlus implements View.OnClickListener {
		private int position;
		TextView plus;

		public clickListenerPlus(View v, int pos) {
			plus = (TextView) v;
			position = pos;

		}

		@Override
		public void onClick(View v) {
			// The flag comes from comparing the label's current text with the resIdPlus string.
			calcVisibleSection(position,
					plus.getText() == getString(resIdPlus) ? true : false);
		}
	}

	/**
	 * Opens ImageZoomActivity with the image path passed as the "img_path" extra.
	 */
	class clickListenerFixedImage implements View.OnClickListener {
		private int position;
		private String img_path;

		public clickListenerFixedImage(int pos, String img_path) {
			position = pos;
			this.img_path = img_path;
		}

		@Override
		public void onClick(View v) {
			Intent viewFixedImageIntent = new Intent(getApplicationContext(),
					ImageZoomActivity.class);
			viewFixedImageIntent.putExtra("img_path", img_path);
			startActivity(viewFixedImageIntent);
		}
	}

	/*
	 * Opens the URL in the browser
	 */
	class openUrlListener implements View.OnClickListener {
		String url;

		public openUrlListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			if (url.startsWith("http") == false) {
				url = "http://" + url;
			}
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}
	}

}
