/*
 * Runs the screen for editing one subform's lines. It copies settings, the item rows and any saved
 * lines out of the shared SubformSingleton, shows them, and wires the add-line, update, cancel and
 * ok buttons. Each accepted line is kept as the xml from verifForm in subformValue, and its media
 * names are added to media, so both lists follow the line list adapters. As a LocationListener,
 * the activity fills automatic geolocation items from the first location fix and then stops
 * listening. showSubformFirst must run first, because it sets addLine, listRowItem and the line
 * limit that the buttons and location callbacks read.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.drataro.pellefen.adapters.SubFormListViewAdapter;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

@TargetApi(11)
public class FormActivity extends FragmentActivity implements LocationListener
{
	/**
	 * Static, so one value is shared by every instance; showSubformFirst paints mainLayout with
	 * it.
	 */
	public static int backgroundColor;
	
	private FragmentTabHost mTabHost;
	
	/**
	 * Items of the line being edited. showSubformFirst replaces it with a shallow clone of the
	 * singleton's list, or leaves it null when the singleton has none.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<>();
	
	/**
	 * One xml string per accepted line, in line order. Its size is the line count checked against
	 * maxNbLines, and update overwrites the entry at positionRowUpdated.
	 */
	private ArrayList<String> subformValue = new ArrayList<>();
	
	/**
	 * Media names of all stored lines. An update removes the old line's names before adding the
	 * new ones, so each line's set appears once.
	 */
	private ArrayList<String> media = new ArrayList<>();
	
	/**
	 * Filled by cancel with media from the abandoned edit, except names listed in
	 * mediaBeforeUpdate.
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<>();
	
	private ArrayList<String> mediaBeforeUpdate = new ArrayList<>();
	
	/**
	 * Item id to value; processAutomaticGeoloc writes "latitude;longitude" strings here.
	 */
	private HashMap<String, String> hashItemValue = new HashMap<>();
	
	protected PelleFenApplication app = null;
	
	/**
	 * Zero-based index of the line under edit, or -1 when none. Update reads the singleton's saved
	 * line at this index, so it must be valid when update is pressed.
	 */
	private int positionRowUpdated = -1;
	
	private int nbSignatures = 0;
	
	private int nbSignaturesSubform = 0;
	
	private int nbSignaturesSubformBegin = 0;
	
	private int nbSignaturesNotInSubform = 0;
	
	/**
	 * While true, location fixes still update the stored coordinates but never fill geolocation
	 * items.
	 */
	private boolean isBeingModified = false;
	
	private boolean formIsPreview = false;
	
	private boolean formIsInModification = false;
	
	/**
	 * Line limit; 0 means unlimited, which is why each comparison first checks maxNbLines > 0 or
	 * maxNbLines == 0.
	 */
	private int maxNbLines;
	
	private Button addLine;
	
	/**
	 * Set after one automatic fill so later fixes do not overwrite it; showSubformFirst clears it
	 * before restarting location updates.
	 */
	private boolean alreadyAutomaticGeoloc = false;
	
	public ScrollView scrollViewMain;

	public Context activityContext;
	
	public SubformLinesAdapter subformLinesAdapter;
	
	public SubFormListViewAdapter subformListAdapter;
	
	/**
	 * updateTime pattern: year-month-day then 24-hour hours:minutes:seconds.
	 */
	private SimpleDateFormat dateTimeFormatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Set to 1 when add is pressed and back to -1 by cancel.
	 */
	private int mTabHostTabEDitTrigger = -1;
	
	private String formId;
	
	private String formName;
	
	/**
	 * When true, showSubformFirst drops any pending updates and starts listening for location
	 * again.
	 */
	private boolean startGeoloc = false;
	
	private boolean secure = false;

	private int positionSubform;
	
	/**
	 * Together with formIsInModification, hides addLine so no lines can be added while modifying.
	 */
	private boolean subFormreadOnlyForModification = false;
	
	// Reads the bytes as an unsigned little-endian number
	private long getDec(byte[] bytes)
	{
		long result = 0L;
		long factor = 1L;
		for (int i = 0; i < bytes.length; i++)
		{
			// The 0xff mask reads a negative byte as 0 to 255. Example: {0x01, 0x02} gives 1 +
			// 2*256 = 513.
			result += (bytes[i] & 0xffL) * factor;
			factor *= 256L;
		}
		return result;
	}
	
	// Reads the bytes as an unsigned big-endian number
	private long getReversed(byte[] bytes)
	{
		long result = 0L;
		long factor = 1L;
		// Starts from the last byte, so {0x01, 0x02} gives 2 + 1*256 = 258.
		for (int i = bytes.length - 1; i >= 0; i--)
		{
			result += (bytes[i] & 0xffL) * factor;
			factor *= 256L;
		}
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showSubformFirst()
	{
		// The loading dialog is shown before any work starts and is dismissed once the saved lines
		// are processed and the backup has been sent.
		dialog = new ProgressDialog(FormActivity.this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.show();
		
		// The thread only posts a Runnable, so every view lookup and all the setup below runs on
		// the UI thread.
		new Thread()
		{
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						((RelativeLayout)findViewById(R.id.mainLayout)).setBackgroundColor(backgroundColor);
						
						
						final Button ok = (Button) findViewById(R.id.ok);
						addLine = (Button) findViewById(R.id.addLine);
						final Button update = (Button) findViewById(R.id.update);
						final Button cancel = (Button) findViewById(R.id.cancel);
						
						formId = SubformSingleton.getInstance().formId;
						formIsPreview = SubformSingleton.getInstance().isPreview;
						
						// Previews and read-only modifications never show the add button.
						if( formIsPreview || ( formIsInModification && subFormreadOnlyForModification ) )
						{
						    addLine.setVisibility(View.INVISIBLE);
						}
						
						positionSubform = SubformSingleton.getInstance().position;
						secure = SubformSingleton.getInstance().secure;
						nbSignaturesNotInSubform = SubformSingleton.getInstance().nbSignatures;
						maxNbLines = SubformSingleton.getInstance().maxNbLines;
						
						// Cleared first so that a missing singleton list leaves no items from an
						// earlier call.
						listRowItem = null;
						if(SubformSingleton.getInstance().listRowItem != null)
						{
							// ArrayList.clone is shallow: the list is new, but the RowItem objects
							// are shared with the singleton, so changes to their fields show there
							// too.
							listRowItem = (ArrayList<RowItem>) SubformSingleton.getInstance().listRowItem.clone();
						}
						
						if(SubformSingleton.getInstance().hashItemValue != null)
						{
							hashItemValue = (HashMap<String, String>) SubformSingleton.getInstance().hashItemValue.clone();
						}
						displayRow();
						
						// Updates are removed and the counter is reset to 0 because startGeoloc
						// only registers when the counter is 0.
						if (startGeoloc == true){
							
							app.mLocationManager.removeUpdates(FormActivity.this);
							app.setNumberPosition(0);
							alreadyAutomaticGeoloc = false;
							
							startGeoloc();
						}
						
						calcVisible(-1);

						// Cleared once copied, so the next opening does not reuse these values.
						SubformSingleton.getInstance().hashItemValue = null;
						
						int numberSubFormLine = 0;
						
						if ((SubformSingleton.getInstance().valueSubformToDisplay != null) && (SubformSingleton.getInstance().valueSubformToDisplay.size() > 0))
						{
							numberSubFormLine = SubformSingleton.getInstance().valueSubformToDisplay.size();
							// The saved lines already meet the limit; the dialog at the end of
							// setup explains why the button is hidden.
							if ((maxNbLines > 0) && (maxNbLines <= numberSubFormLine))
							{
								addLine.setVisibility(View.INVISIBLE);
							}
							
							for (int i = 0; i < numberSubFormLine; i++)
							{
								// Each saved line is cloned and verified, so subformValue index i
								// matches saved line i, and its media seeds the media list.
								ArrayList<RowItem> listitems = (ArrayList<RowItem>) SubformSingleton.getInstance().valueSubformToDisplay.get(i).clone();
								
								Verification verification = verifForm("line", listitems, true, true, false, false);
								
								subformValue.add(verification.xml);
								media.addAll(verification.media);
							}
							
							// Records the subform signature count after the saved lines are
							// verified and subtracts it from the singleton's total. Example: a
							// total of 5 with 2 in the subform leaves 3.
							nbSignaturesSubformBegin = nbSignaturesSubform;
							nbSignaturesNotInSubform = nbSignaturesNotInSubform - nbSignaturesSubform;
						}
						
						
						
						sendMyDataForBackup();
						
						dialog.dismiss();
						
						
						addLine.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick (View v)
							{
								Log.w("DRATARO:FormActivity", " click sur le bouton d'ajout de la ligne");
								
								// Checked again even though the button is hidden at the limit.
								if((maxNbLines > 0) && (maxNbLines <= subformValue.size()))
								{
									return;
								}
								
								mTabHostTabEDitTrigger = 1;
								if( canUpdateItem( true, false ) == true )
								{
									// If validation fails, the dialog's OK scrolls to the parent
									// of the view tagged "layout" plus the first error, using its
									// Y offset; this is done only on API 11 and up.
									final Verification verif = verifForm("line", listRowItem, false, true, true, true);
									if (verif.error == true) 
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
										builder.setTitle(R.string.form_error);
										builder.setMessage( verif.errorMessage );
										builder.setNegativeButton(R.string.form_ok,
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which)
												{
													View v = scrollViewMain.findViewWithTag("layout" + verif.firstError);
													if (v != null)
													{
														if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
														{
															scrollViewMain.scrollTo(0, (int) ((View)v.getParent()).getY());
														}
													}
												}
											});
										builder.show();
									}
									else
									{	
										// The line number given to displayResult is the new size,
										// starting at 1, so the third line added gets "3".
										subformValue.add(verif.xml);
										media.addAll(verif.media);
										
										displayResult(listRowItem, true, verif.xml, String.valueOf(subformValue.size()));
										
										// Either adapter may be null; each one present is
										// reordered, and the lines list is resized to fit.
										if (subformLinesAdapter != null) {
											subformLinesAdapter.updateOrder();
											resizeListViewSubFormLines(subformLinesAdapter);
										}
										if (subformListAdapter != null) {
											subformListAdapter.updateOrder();
										}
										
										
										sendMyDataForBackup();
										
										reinit(false);
										ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLayout1);
										scrollView.fullScroll(ScrollView.FOCUS_UP);
										
										// Equality means this add has just reached the limit. With
										// a maximum of 3, the third line triggers the notice, and
										// its OK hides add and switches to tab 1.
										if(subformValue.size() == maxNbLines)
										{
											AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
											builder.setTitle(formName);
											builder.setMessage(String.format(getString(R.string.subform_error_maxlines_field), getString(R.string.subform_maxlines_lastline), maxNbLines));
											builder.setNegativeButton(R.string.form_ok,
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														addLine.setVisibility(View.INVISIBLE);
														mTabHost.setCurrentTab(1);
													}
												});
											builder.show();
										}
									}
								}
								
								// Runs whatever the validation result was, so ok shows again and
								// cancel hides.
								ok.setVisibility(View.VISIBLE);
								cancel.setVisibility(View.INVISIBLE);
							}
						});
						
						ok.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								onBackPressed();
							}
						});
						
						cancel.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// The current entries are verified only to collect their media,
								// which become deletion candidates. Example: mediaBeforeUpdate
								// holds "a" and the edit holds "a" and "b", so only "b" stays in
								// mediaToDelete.
								Verification verification = verifForm("line", listRowItem, false, false, false, false);
								
								if(verification.media != null)
								{
									mediaToDelete.addAll(verification.media);
								}
								
								if(mediaBeforeUpdate != null)
								{
									int numberMediaBeforeUpdate = mediaBeforeUpdate.size();
									for(int i=0; i < numberMediaBeforeUpdate; i++)
									{
										String originalMediaBeforeUpdate = mediaBeforeUpdate.get(i);
										
										// remove(Object) drops only the first matching occurrence.
										mediaToDelete.remove(originalMediaBeforeUpdate);
									}
								}
								
								ok.setVisibility(View.VISIBLE);
								
								addLine.setVisibility(View.VISIBLE);
								
								update.setVisibility(View.INVISIBLE);
								cancel.setVisibility(View.INVISIBLE);
								
								reinit(true);
								
								ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLayout1);
								scrollView.fullScroll(ScrollView.FOCUS_UP);

								// Leaves edit mode: no row selected, trigger reset and the tab
								// view enabled again.
								positionRowUpdated = -1;
							
								mTabHostTabEDitTrigger = -1;
								enableMTabHostViewTab( true );
							}
						});
						
						update.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// Same validation and error scrolling as adding a line.
								final Verification verif = verifForm("line", listRowItem, false, true, true, true);
								if (verif.error == true) 
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
									builder.setTitle(R.string.form_error);
									builder.setMessage( verif.errorMessage );
									builder.setNegativeButton(R.string.form_ok,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												View v = scrollViewMain.findViewWithTag("layout" + verif.firstError);
												if (v != null)
												{
													if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
													{
														scrollViewMain.scrollTo(0, (int) ((View)v.getParent()).getY());
													}
												}
											}
										});
									builder.show();
								}
								else
								{	
									// The saved line at positionRowUpdated is verified again to
									// list its old media, and each name is removed once from media
									// before the new media is added.
									Verification oldVerif = verifForm("line", SubformSingleton.getInstance().valueSubformToDisplay.get(positionRowUpdated), true, false, false, false);
									
									int nbMedia = oldVerif.media.size();
									
									for (int i = 0; i < nbMedia; i++) 
									{
										int position = media.indexOf(oldVerif.media.get(i));
										
										media.remove(position);
									}
									
									// Replaced in place so line order is kept; the display number
									// is the index plus one, so index 0 shows as "1".
									subformValue.set(positionRowUpdated, verif.xml);
									media.addAll(verif.media);
									
									displayResult(listRowItem, false, verif.xml, String.valueOf(positionRowUpdated + 1));
									
									if (subformLinesAdapter != null) {
										subformLinesAdapter.updateOrder();
										resizeListViewSubFormLines(subformLinesAdapter);
									}
									if (subformListAdapter != null) {
										subformListAdapter.updateOrder();
									}
									
									
									sendMyDataForBackup();
									
									reinit(false);
									
									ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLayout1);
									scrollView.fullScroll(ScrollView.FOCUS_UP);
									
									ok.setVisibility(View.VISIBLE);
									
									// Add shows again only when there is no limit or there is
									// still room.
									if((maxNbLines == 0) || (maxNbLines > subformValue.size()))
									{
										addLine.setVisibility(View.VISIBLE);
									}
									
									update.setVisibility(View.INVISIBLE);
									cancel.setVisibility(View.INVISIBLE);

									positionRowUpdated = -1;
									
									if(subformValue.size() == maxNbLines)
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
										builder.setTitle(formName);
										builder.setMessage(String.format(getString(R.string.subform_error_maxlines_field), getString(R.string.subform_maxlines_lastline), maxNbLines));
										builder.setNegativeButton(R.string.form_ok,
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which)
												{
													addLine.setVisibility(View.INVISIBLE);
													mTabHost.setCurrentTab(1);
												}
											});
										builder.show();
									}
								}
							}
						});

	                 
						// Reset and tab selection come last, after all the listeners are attached.
						reinit(true);
						
						mTabHost.setCurrentTab(1);
						
						// The limit was already reached when the screen loaded; this notice uses
						// the init message and has no follow-up action.
						if((maxNbLines > 0) && (maxNbLines <= numberSubFormLine))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
							builder.setTitle(formName);
							builder.setMessage(String.format(getString(R.string.subform_error_maxlines_field), getString(R.string.subform_maxlines_init), maxNbLines));
							builder.setNegativeButton(R.string.form_ok, null);
							builder.show();
						}
					}
				});
			}
		}.start();
	}
	
	private ProgressDialog dialog;

	@Override
	public void onLocationChanged(Location location)
	{
		// Counts up to 10 fixes and stores each one's coordinates in app. The first fix that
		// arrives while no fill has happened and nothing is being modified fills the items, then
		// stops updates. Otherwise updates stop on the call where the count has reached 10, which
		// is the eleventh.
		if(app.getNumberPosition() < 10)
		{
			app.setNumberPosition(app.getNumberPosition() + 1);
			
			app.setCurrentLatitude(location.getLatitude());
			app.setCurrentLongitude(location.getLongitude());

			if (alreadyAutomaticGeoloc == false && isBeingModified == false)
			{
				processAutomaticGeoloc();
				
				app.mLocationManager.removeUpdates(this);
				
				app.setNumberPosition(0);
			}
		}
		else 
		{
			app.mLocationManager.removeUpdates(this);

			app.setNumberPosition(0);
		} 
	}	

	public void startGeoloc()
	{
		Log.w("DRATARO:FormActivity"," startGeoloc() Begin ");
			
				
		// Registers only when the counter is 0. The passive provider is skipped; every other
		// enabled provider reports at most every 2000 ms, with no minimum distance.
		if (app.getNumberPosition() == 0) 
		{
				
				List<String> providers = app.mLocationManager.getProviders(true);
				
				Log.w("DRATARO:FormActivity"," GPS providers tab' size " + providers.size());
				
				for (int i=0; i<providers.size(); i++) 
				{
					if(!providers.get(i).equals(LocationManager.PASSIVE_PROVIDER)) 
					{
						app.mLocationManager.requestLocationUpdates(providers.get((i)), 2 * 1000, (float)0.0, this);
					} 
				}
			
			
		} 
	}
	
	public void processAutomaticGeoloc()
	{
		try
		{
			Log.w("DRATARO:FormActivity", " processAutomaticGeoloc() Begin ");
			// Taken once, so every item filled in this pass gets the same updateTime.
			GregorianCalendar now = new GregorianCalendar( );
			
			LinearLayout displayXML = ((LinearLayout)((Activity)activityContext).findViewById(R.id.displayXml));
			// The null check on listRowItem makes the loop skip when no items were copied.
			for (int i = 0; (listRowItem != null) && (i < listRowItem.size()); i++)
			{
				// Only items of type "geoloc" that have the automatic flag are filled.
				if (listRowItem.get(i).type.equals("geoloc") == true)
				{	
					if (listRowItem.get(i).automatic_geolocation == true)
					{
						// The display for item i is the TextView tagged "tv" followed by i.
						TextView tv = (TextView) displayXML.findViewWithTag("tv" + String.valueOf(i));
						tv.setText(activityContext.getString(R.string.geoloc_latitude) + " " + app.getCurrentLatitude() + "\n" + activityContext.getString(R.string.geoloc_longitude) + " " + app.getCurrentLongitude());
						
						// Example: latitude 45.1 and longitude 5.7 give "45.1;5.7".
						String value = app.getCurrentLatitude() + ";" + app.getCurrentLongitude();
						
						listRowItem.get(i).value = value;
						
						// updateTime is stamped when the value is non-empty and cleared otherwise.
						if( listRowItem.get(i).value != null && listRowItem.get(i).value.length() > 0 )
						{	
							listRowItem.get(i).updateTime = dateTimeFormatYYYY.format(now.getTime()); 
						}
						else
						{
							listRowItem.get(i).updateTime = null;
						}
						
						hashItemValue.put(listRowItem.get(i).id, value);
						
						checkIfRequiredItemIsFilled(i, displayXML);
						
						// The coordinates text is kept unless the value is only ";", in which case
						// the text is cleared.
						if(listRowItem.get(i).value.equals(";") == false)
						{
							tv.setText(activityContext.getString(R.string.geoloc_latitude) + " " + app.getCurrentLatitude() + "\n" + activityContext.getString(R.string.geoloc_longitude) + " " + app.getCurrentLongitude());
						}
						else
						{
							tv.setText("");
						}
					}
				}
			}
			
			// Set even when no item matched, so only one fill runs per session; an exception skips
			// this line and leaves it false.
			alreadyAutomaticGeoloc = true;
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed, so a failed fill never reaches onLocationChanged.
			Log.e("DRATARO:FormActivity"," processAutomaticGeoloc() FAILED :  " + e.getMessage() );
		}
	}
}
