/*
 * Shows the user's form submissions in four tabs (draft, pending, sent and search) and runs the
 * actions a user picks on one entry. Each tab hosts a fragment from FragmentReceptionHistory.
 * displayHistory loads the entries for the folder that matches currentTab and works out the group
 * headers the list adapter shows. Tapping an entry goes through constructItemsForDialog, which
 * stores the clicked entry in fields and builds the action dialog. DialogButtonClickHandler then
 * sends to send, deleteXml, openForm or copyForm. File and network work runs on worker threads or
 * AsyncTasks, and results come back to the UI thread through runOnUiThread or onPostExecute. The
 * shared preference keys "isSending" and "formSent" stop a second upload from starting while one
 * is running.
 */
package com.drataro.pellefen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.adapters.HistoryAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.SendDataResult;
import com.pellefen.models.FileStruct;
import com.pellefen.models.RowItem;
import com.ximpleware.NavException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activity is its own SwipeRefreshLayout listener, so a pull on any bound tab layout calls
 * onRefresh below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewHistoryActivity extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared preferences from DrataroLibrary, read in onCreate for the ids and colours and in
     * refreshMtabHostColors for the bar colour and theme.
     */
    private SharedPreferences sp;
    /**
     * Holds the tag of the selected tab: "draft", "pending", "sent" or "search". displayHistory,
     * openForm, copyForm, deleteXml and send all use it to pick the storage folder, so it must
     * change along with the tab.
     */
    private String currentTab;
    private String customerId;
    private String userId;
    /**
     * Sender of the clicked entry. It is passed to getFormDataById when a search result has to be
     * downloaded before it can be opened.
     */
    private String userIdClicked;
    /**
     * Adapter position of the clicked entry. It is removed from the adapter after a successful
     * delete, or after a successful send from the pending tab.
     */
    private int positionClicked;
    /**
     * File name of the clicked entry, set by constructItemsForDialog. In search mode the dialog
     * handler replaces it with a locally built name before preview, update or copy.
     */
    private String fileName;
    private Context activityContext;
    /**
     * Position of each action in the current dialog, or -1 when the action is absent. The click
     * handler compares the clicked position against these values. A real position is never
     * negative, so an absent action can never match.
     */
    private int indexSendData;
    private int indexPreview;
    private int indexUpdate;
    private int indexCopy;
    private int indexDelete;
    private String usersList;
    private String formIdIntent;
    /**
     * Search criteria sent to the server. It is set from the search field by the search button or
     * from a barcode scan.
     */
    private String searchedText = "";
    /**
     * True only while the "search" tab is selected. It decides whether dialog actions download the
     * data first, and it is forwarded to FormActivity.
     */
    private boolean isSearch = false;
    /**
     * Search field handed in by searchHistory. A barcode result is written into it, and the
     * keyboard is hidden from its window after a search.
     */
    EditText searchedTextET = null;
    Typeface fontAwesome;
    private String formIdClicked;
    private String formDataIdClicked;
    private String timeFormattedForFileClicked;
    /**
     * Entries of the last displayHistory call, in display order, each with its changeGroup flag
     * set. deleteAll iterates this list, and the search path passes it to the adapter.
     */
    public ArrayList<FileStruct> mFileStructArrayList;
    /**
     * Number of entries in each group, counted over consecutive runs by displayHistory. It is
     * passed to the adapter together with mFileStructArrayList.
     */
    public Map<String,Integer> groupCountMap;
    private boolean start = true;

    /**
     * One field per tab, for the pending, sent and draft tabs. All three are found by the same
     * view id, so initSwiperefresh decides which field receives the layout from the tab that is
     * current at that moment.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayoutSent;
    private SwipeRefreshLayout swipeRefreshLayoutDraft;

    /**
     * Theme colours are stored as longs in the preferences. The int cast keeps the low 32 bits,
     * which hold the ARGB value.
     */
    private int backgroundColor;
    private int textColor;
    private int sectionColor;
    private int sectionTextColor;
    private FragmentTabHost mTabHost;
    /**
     * Request code for the barcode scanner started in searchHistory. onActivityResult matches on
     * it.
     */
    protected final static int WIN_BARCODE = 8;

    public FileStruct[] fileStructArray;
    private LinearLayout scrollContentHistory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and bar colours are applied through PelleFenLibrary with the history
        // title.
        super.onCreate(savedInstanceState);
        PelleFenLibrary.setContentViewBarColorsAndTitle(NewHistoryActivity.this, R.layout.new_reception_history, getString(R.string.histo));

        // The up arrow is only turned on where getActionBar is available for this activity, from
        // Ice Cream Sandwich onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        activityContext = this;
        sp = DrataroLibrary.getSharedPreferences(activityContext);
        // Both ids are stored as longs. A missing key gives the default 0, so the strings become
        // "0". They are used in file names such as "c<customerId>f<formId>u<userId>_…xml".
        customerId = String.valueOf(sp.getLong("customerId", 0));
        userId = String.valueOf(sp.getLong("userId", 0));
        usersList = sp.getString("usersList", "");

        backgroundColor = (int) sp.getLong("backgroundColor", Color.BLACK);
        textColor = (int) sp.getLong("textColor", Color.WHITE);

        sectionColor = (int) sp.getLong("sectionColor", Color.BLACK);
        sectionTextColor = (int) sp.getLong("sectionTextColor", Color.WHITE);

        Intent intent = getIntent();
        // Optional form id. When set, the lists and the server search are narrowed to this form.
        formIdIntent = intent.getStringExtra("formId");


        // The tab host below is looked up in this layout, so the layout must be in place before
        // the findViewById call.
        setContentView(R.layout.new_reception_history);
        // Tab 0 is "draft" and is selected first, so currentTab starts out matching it. The tab
        // listener keeps it in sync after that.
        currentTab = "draft";
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tab tags double as currentTab values. FragmentTabHost also uses them as fragment
        // tags, which refreshHistoryList relies on when it finds the pending and sent fragments.
        mTabHost.addTab(mTabHost.newTabSpec("draft").setIndicator(getString(R.string.form_draft)),
                FragmentReceptionHistory.HistoryListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("pending").setIndicator(getString(R.string.histo_pending)),
                FragmentReceptionHistory.HistoryListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("sent").setIndicator(getString(R.string.histo_sent)),
                FragmentReceptionHistory.HistoryListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("search").setIndicator(getString(R.string.histo_search)),
                FragmentReceptionHistory.HistorySearchListFragment.class, null);



        // The draft tab is current here, so at most the draft layout is bound. All three layouts
        // are then turned off, because pull-to-refresh only applies to pending and sent.
        initSwiperefresh();
        if(swipeRefreshLayoutDraft != null)
            swipeRefreshLayoutDraft.setEnabled(false);

        if(swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(false);

        if(swipeRefreshLayoutSent != null)
            swipeRefreshLayoutSent.setEnabled(false);


        refreshMtabHostColors();
        // On every tab switch the colours are redrawn, the options menu is rebuilt so that
        // onPrepareOptionsMenu shows the items for the new tab, and currentTab and isSearch are
        // updated.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                refreshMtabHostColors();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                currentTab = tabId;
                isSearch = currentTab.equals("search");

                // Only pending (1) and sent (2) turn their layout on, and each uses the layout
                // last bound by initSwiperefresh, which displayHistory calls. The draft tab, the
                // search tab and any other index turn everything off.
                int i = mTabHost.getCurrentTab();
                if(i == 0) {
                    initSwiperefresh();
                    if(swipeRefreshLayoutDraft != null)
                        swipeRefreshLayoutDraft.setEnabled(false);

                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(false);

                    if(swipeRefreshLayoutSent != null)
                        swipeRefreshLayoutSent.setEnabled(false);

                } else if(i == 1) {
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(true);

                    if(swipeRefreshLayoutDraft != null)
                        swipeRefreshLayoutDraft.setEnabled(false);
                } else if(i==2) {
                    if(swipeRefreshLayoutSent != null)
                        swipeRefreshLayoutSent.setEnabled(true);

                    if(swipeRefreshLayoutDraft != null)
                        swipeRefreshLayoutDraft.setEnabled(false);
                }
                else if (i == 3) {
                    if(swipeRefreshLayoutDraft != null)
                        swipeRefreshLayoutDraft.setEnabled(false);

                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(false);

                    if(swipeRefreshLayoutSent != null)
                        swipeRefreshLayoutSent.setEnabled(false);
                }
                else {
                    if(swipeRefreshLayoutDraft != null)
                        swipeRefreshLayoutDraft.setEnabled(false);

                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(false);

                    if(swipeRefreshLayoutSent != null)
                        swipeRefreshLayoutSent.setEnabled(false);
                }
            }
        });

        // The purge runs on its own thread, so opening the screen does not wait for the sent
        // folder to be scanned.
        purgeTwoMonths();
        PelleFenLibrary.cleanSearch(activityContext, "", customerId);

        FileStruct [] fileSructArr = null;

        try {
            // The draft list is loaded here only to choose the first tab. Any XPath or navigation
            // exception is printed and leaves the array null, which has the same effect as having
            // no drafts.
            fileSructArr = PelleFenLibrary.getListFileStruct("formdraft", userId, activityContext, customerId, formIdIntent, true);
        } catch (XPathParseException e) {
            e.printStackTrace();
        } catch (XPathEvalException e) {
            e.printStackTrace();
        } catch (NavException e) {
            e.printStackTrace();
        }

        // The tab the caller names (FormActivity asks for 2); else a null draft list makes the
        // activity open on the sent tab instead of the drafts.
        if(fileSructArr == null || intent.hasExtra("tab"))
            mTabHost.setCurrentTab(intent.getIntExtra("tab", 2));
    }

    /**
     * Redraws every tab indicator. Unselected tabs take the "barColor" preference, which falls
     * back to sectionColor, and the selected tab takes sectionColor. With no barColor saved, all
     * tabs look the same.
     */
    public void refreshMtabHostColors() {
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            if (mTabHost.getCurrentTab() != i) {
                mTabHost.getTabWidget().getChildAt(i).setBackgroundColor((int) sp.getLong("barColor", sectionColor));
            } else
                mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(sectionColor);

            TextView title = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            // The title colour is chosen by PelleFenLibrary from the theme preference, which
            // defaults to "green", so the text contrasts with the bar.
            title.setTextColor(PelleFenLibrary.getBestContrastColor(activityContext, sp.getString("theme", "green")));
            // The dimension is read in pixels and set with COMPLEX_UNIT_PX, so it is not scaled a
            // second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.mTabHostTextSize));
        }
    }

    /**
     * The pending, sent and draft tabs all use R.id.swipe_refresh_layout, and findViewById returns
     * the first match in the current hierarchy. Only the field for the current tab is bound. Tab 3
     * (search) binds nothing, and a null result is kept as null.
     */
    public void initSwiperefresh() {
        if (mTabHost.getCurrentTab() == 0) {
            swipeRefreshLayoutDraft = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            Log.i("kizeodev", "swipe init draft  ");
            if (swipeRefreshLayoutDraft != null){
                swipeRefreshLayoutDraft.setOnRefreshListener(this);
            }
        }
        if (mTabHost.getCurrentTab() == 1) {
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setOnRefreshListener(this);
        } else if (mTabHost.getCurrentTab() == 2) {
            swipeRefreshLayoutSent = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            if (swipeRefreshLayoutSent != null)
                swipeRefreshLayoutSent.setOnRefreshListener(this);
        }
    }

    /**
     * Builds the list for the current tab and returns the raw array. Side effects: it rebinds the
     * swipe layout, replaces mFileStructArrayList and groupCountMap, and sets changeGroup on each
     * entry. A null array from the library gives an empty list.
     */
    public FileStruct[] displayHistory() throws XPathParseException, XPathEvalException, NavException {
        FileStruct[] fileSructArr;

        String folder = "";
        if (currentTab.equals("pending")) {
            folder = "formattente";
            initSwiperefresh();
        } else if (currentTab.equals("sent")) {
            folder = "formok";
            initSwiperefresh();
        }else if (currentTab.equals("draft")) {
            folder = "formdraft";
            initSwiperefresh();
        }

        // Every tab except search reads stored files from the chosen folder. The search tab reads
        // whatever HistorySearchOnServer last saved.
        if (!currentTab.equals("search"))
            fileSructArr = PelleFenLibrary.getListFileStruct(folder, userId, activityContext,customerId, formIdIntent);
        else
            fileSructArr = PelleFenLibrary.getListFileStructFromSearch(activityContext);

        mFileStructArrayList = new ArrayList<>();
        groupCountMap = new HashMap<>();
        String lastGroup = null;
        for (int i = 0; (fileSructArr != null) && (i < fileSructArr.length); i++) {
            FileStruct fileStructMax = fileSructArr[i];

            // A null group joins the run before it. Example with groups A, A, B, null: A is first
            // with A=1, A continues with A=2, B is first with B=1, null continues with B=2. A null
            // at the very start opens a run under the null key. Counts are kept per consecutive
            // run, so a group that comes back after another one starts again at 1 and replaces its
            // earlier count.
            if(fileSructArr[i].group == null || fileSructArr[i].group.equals(lastGroup)){
                if(groupCountMap.get(lastGroup) != null){
                    fileStructMax.changeGroup = false;
                    groupCountMap.put(lastGroup,groupCountMap.get(lastGroup) + 1);
                }else{
                    fileStructMax.changeGroup = true;
                    lastGroup = fileSructArr[i].group;
                    groupCountMap.put(fileSructArr[i].group, new Integer(1));
                }
            }else{
                lastGroup = fileSructArr[i].group;
                fileStructMax.changeGroup = true;
                groupCountMap.put(fileSructArr[i].group, new Integer(1));
            }
            mFileStructArrayList.add(fileStructMax);
        }
        return fileSructArr;
    }

    /**
     * Records the tapped entry in fields, because the dialog listener only receives the clicked
     * position. It then builds the action list that fits the tab and the entry's rights, shows the
     * dialog, and returns the labels.
     */
    public String[] constructItemsForDialog(int paramPosition, FileStruct fileStruct) {
        // This local sp hides the field and reads preferences through the application context.
        // Only "isAdmin" is taken from it.
        SharedPreferences sp = DrataroLibrary.getSharedPreferences(PelleFenApplication.getContext());
        String[] dialogItems;
        boolean isAdmin = sp.getBoolean("isAdmin", false);

        positionClicked = paramPosition;
        fileName = fileStruct.filename;
        formDataIdClicked = fileStruct.formDataId;
        formIdClicked = fileStruct.formId;
        userIdClicked = fileStruct.senderId;
        timeFormattedForFileClicked = fileStruct.timeFormattedForFile;

        // Every index is reset first, so an action offered for the previous entry cannot match a
        // click on this one.
        indexSendData = -1;
        indexPreview = -1;
        indexUpdate = -1;
        indexCopy = -1;
        indexDelete = -1;

        // Pending entries always get send, preview, update and delete, plus copy when
        // formAllowCopy is set. Delete takes the last slot, 4 or 3.
        if (currentTab.equals("pending")) {

            dialogItems = new String[fileStruct.formAllowCopy ? 5 : 4];

            indexSendData = 0;
            indexPreview = 1;
            indexUpdate = 2;
            if (fileStruct.formAllowCopy) indexCopy = 3;
            indexDelete = fileStruct.formAllowCopy ? 4 : 3;

        } else if (currentTab.equals("sent")) {
            // On the sent tab, update is offered only when allowModify reads "true" (in any letter
            // case) and the entry has no recipient. Example: allowModify "True", empty recipient
            // and no copy right gives 4 items: send 0, preview 1, update 2, delete 3, with copy at
            // -1.
            if(fileStruct.allowModify.toLowerCase().equals("true") && (fileStruct.recipientId == null || fileStruct.recipientId.length() == 0)) {

                if (fileStruct.formAllowCopy) {

                    dialogItems = new String[5];

                    indexSendData = 0;
                    indexPreview = 1;
                    indexUpdate = 2;
                    indexCopy = 3;
                    indexDelete = 4;
                } else {

                    dialogItems = new String[4];

                    indexSendData = 0;
                    indexPreview = 1;
                    indexUpdate = 2;
                    indexDelete = 3;
                }

            } else if (fileStruct.recipientId == null || fileStruct.recipientId.length() == 0) {

                if (fileStruct.formAllowCopy) {

                    dialogItems = new String[4];

                    indexSendData = 0;
                    indexPreview = 1;
                    indexCopy = 2;
                    indexDelete = 3;
                } else {

                    dialogItems = new String[3];

                    indexSendData = 0;
                    indexPreview = 1;
                    indexDelete = 2;
                }

            } else {
                if (fileStruct.formAllowCopy) {

                    dialogItems = new String[3];


                    indexPreview = 0;
                    indexCopy = 1;
                    indexDelete = 2;
                } else {

                    dialogItems = new String[2];

                    indexPreview = 0;
                    indexDelete = 1;
                }
            }

        } else if (currentTab.equals("draft")) {
            // Drafts can only be edited, copied when allowed, or deleted. Preview and send are not
            // offered.
            if (fileStruct.formAllowCopy) {

                dialogItems = new String[3];

                indexUpdate = 0;
                indexCopy = 1;
                indexDelete = 2;
            } else {

                dialogItems = new String[2];

                indexUpdate = 0;
                indexDelete = 1;
            }

        } else {
            // The search tab never offers send or delete. Update needs three things: the entry
            // belongs to the user, the user is an admin, or the form allows all users to modify;
            // and on top of that allowModify must be "true".
            if (fileStruct.senderId.equals(userId) || isAdmin || fileStruct.allowModifyAllUsers.toLowerCase().equals("true")) {
                if (fileStruct.allowModify.toLowerCase().equals("true")) {
                    if (fileStruct.formAllowCopy) {

                        dialogItems = new String[3];

                        indexPreview = 0;
                        indexUpdate = 1;
                        indexCopy = 2;
                    } else {

                        dialogItems = new String[2];

                        indexPreview = 0;
                        indexUpdate = 1;
                    }
                } else {
                    if (fileStruct.formAllowCopy) {

                        dialogItems = new String[2];

                        indexPreview = 0;
                        indexCopy = 1;
                    } else {

                        dialogItems = new String[1];

                        indexPreview = 0;
                    }
                }
            } else {
                if (fileStruct.formAllowCopy) {

                    dialogItems = new String[2];

                    indexPreview = 0;
                    indexCopy = 1;
                } else {

                    dialogItems = new String[1];

                    indexPreview = 0;
                }
            }
        }

        // In every branch the chosen indexes cover 0 to length-1 exactly once, so each slot of
        // dialogItems gets a label.
        if (indexSendData > -1) dialogItems[indexSendData] = getString(R.string.histo_send);
        if (indexPreview > -1) dialogItems[indexPreview] = getString(R.string.histo_preview);
        if (indexUpdate > -1) dialogItems[indexUpdate] = getString(R.string.button_update2);
        if (indexCopy > -1) dialogItems[indexCopy] = getString(R.string.histo_copy);
        if (indexDelete > -1) dialogItems[indexDelete] = getString(R.string.histo_delete);

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(getString(R.string.form_dialog_title));
        builder.setItems(dialogItems, new DialogButtonClickHandler());
        AlertDialog alert = builder.create();
        alert.show();

        Log.i("drataro_dev", " history item clicked paramPosition = " + paramPosition + " ; formDataIdClicked = "  + formDataIdClicked);
        // paramPosition must be a valid index into mFileStructArrayList, because this line reads
        // the entry at that position.
        Log.i("drataro_dev", " history item clicked mFileStructArrayList.get(paramPosition).changeGroup = " + mFileStructArrayList.get(paramPosition).changeGroup + " ;  group = " + mFileStructArrayList.get(paramPosition).group);

        return dialogItems;
    }

    /**
     * Dispatches a dialog choice by comparing the clicked position with the index fields. Send and
     * delete are handled here directly. Preview, update and copy pass through an AsyncTask first,
     * so that a search result can be downloaded before it is used.
     */
    public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, final int which) {

            SharedPreferences sp = DrataroLibrary.getSharedPreferences(activityContext);
            // "formSent" holds the name of the file send is uploading and "isSending" says whether
            // any upload is running. Both are written by send on its worker thread.
            final String formSent = sp.getString("formSent", "");
            final boolean isSending = sp.getBoolean("isSending", false);
            Log.e("DRATARO DEV", indexSendData + " " + which);
            if (which == indexSendData) {
                // Uploading the same file twice, or starting a second upload, is refused with a
                // toast. Only an online device gets past these checks.
                if (fileName.equals(formSent))
                    Toast.makeText(activityContext, getString(R.string.is_sending), Toast.LENGTH_LONG).show();
                else if (isSending)
                    Toast.makeText(activityContext, getString(R.string.sending_in_progress_Android), Toast.LENGTH_LONG).show();
                else if (DrataroLibrary.isOnline(activityContext)) {
                    final ProgressDialog pd = new ProgressDialog(activityContext);
                    pd.setMessage(getText(R.string.history_sending_in_progress_Android));
                    pd.show();

                    Thread thread = new Thread() {
                        public void run() {
                            // The worker gets its own Looper. Quitting it before loop() makes
                            // loop() return at once, so the thread ends after the work.
                            Looper.prepare();

                            final String result = send(fileName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activityContext);
                                    // On success the entry is removed only on the pending tab,
                                    // because send has moved that file into the sent folder. A
                                    // re-send from the sent tab leaves the file in place.
                                    // Otherwise the message returned by send is shown.
                                    if (result.equals("ok")) {
                                        builder2.setMessage(R.string.history_sending_success_Android);
                                        ListView listHistory = (ListView) findViewById(R.id.listHistory);
                                        if (listHistory != null) {
                                            listHistory.invalidateViews();

                                            HistoryAdapter historyAdapter = (HistoryAdapter) listHistory.getAdapter();
                                            if (historyAdapter != null && currentTab.equals("pending")) {
                                                historyAdapter.removeItem(positionClicked);
                                                historyAdapter.notifyDataSetChanged();
                                            }
                                        }

                                    } else {
                                        builder2.setMessage(result);
                                    }
                                    builder2.setPositiveButton(R.string.button_close_Android, null);
                                    builder2.create().show();

                                }
                            });

                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    };
                    thread.start();
                } else {
                    AlertDialog.Builder builderDialog = new AlertDialog.Builder(activityContext);
                    builderDialog.setMessage(R.string.histo_connection_no_internet);
                    builderDialog.setPositiveButton(R.string.button_close_Android, null);
                    builderDialog.create().show();
                }

            } else if (which == indexDelete) {
                // A file that is being uploaded cannot be deleted. Anything else asks for
                // confirmation first.
                if(fileName.equals(formSent))
                    Toast.makeText(activityContext, getString(R.string.is_sending), Toast.LENGTH_LONG).show();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setTitle(R.string.history_delete_title_Android);
                    builder.setMessage(R.string.history_delete_message_Android);
                    builder.setPositiveButton(R.string.button_yes_Android, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            final ProgressDialog pd = new ProgressDialog(activityContext);
                            pd.setMessage(getText(R.string.history_deleting_in_progress_Android));
                            pd.show();

                            Thread thread = new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    // deleteXml picks the folder from currentTab and returns "ok"
                                    // only when the data file was removed. Any other result leaves
                                    // the list unchanged and shows a delete problem dialog.
                                    final String result = deleteXml(fileName);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            pd.dismiss();
                                            if (result.equals("ok")) {
                                                ListView listHistory = (ListView) findViewById(R.id.listHistory);
                                                if (listHistory != null) {
                                                    listHistory.invalidateViews();
                                                    HistoryAdapter historyAdapter = (HistoryAdapter) listHistory.getAdapter();
                                                    if (historyAdapter != null) {
                                                        historyAdapter.removeItem(positionClicked);
                                                        historyAdapter.notifyDataSetChanged();
                                                    }
                                                }


                                            } else {
                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(activityContext);
                                                builder2.setMessage(R.string.histo_problem_delete);
                                                builder2.setPositiveButton(R.string.button_close_Android, null);
                                                builder2.create().show();
                                            }
                                        }
                                    });


                                    Looper.myLooper().quit();
                                    Looper.loop();

                                }
                            };
                            thread.start();
                        }
                    });
                    builder.setNegativeButton(R.string.button_no_Android, null);
                    builder.create().show();
                }
            } else {

                // Search results must be fetched from the server when they are not stored locally,
                // so the search tab needs a connection here.
                if(isSearch && !DrataroLibrary.isOnline(activityContext)){
                    Toast.makeText(activityContext, R.string.address_no_connection, Toast.LENGTH_LONG).show();
                }else{
                    new AsyncTask<Void, Void, Integer>() {
                        ProgressDialog attente;

                        @Override
                        protected Integer doInBackground(Void... params) {
                            if(isSearch) {
                                File folder = getDir("formsearched", MODE_PRIVATE);

                                // Search results are stored under a name built from the customer,
                                // the clicked form, the current user and the entry's time.
                                // Example: customer 12, form 34, user 56, time T gives
                                // "c12f34u56_T.xml". The file is downloaded only when it does not
                                // exist yet, and fileName is switched to this name.
                                fileName = "c" + customerId + "f" + formIdClicked + "u" + userId + "_" + timeFormattedForFileClicked + ".xml";
                                File file = new File(folder, fileName);
                                if (!file.exists()) {
                                    PelleFenLibrary.getFormDataById(activityContext, customerId, "formsearched", formDataIdClicked, formIdClicked, userIdClicked, fileName, userId);
                                }
                            }
                            return 0;
                        }

                        protected void onPreExecute() {
                            super.onPreExecute();
                            attente = new ProgressDialog(activityContext);
                            attente.setMessage(getText(R.string.loading));
                            attente.show();
                        }

                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            attente.dismiss();
                            // An empty token means the session has expired. This check runs for
                            // every tab and blocks preview, update and copy alike.
                            if(PelleFenLibrary.getToken(activityContext).equals("")){
                                Toast.makeText(activityContext, R.string.session_expired, Toast.LENGTH_LONG).show();
                            }else{
                                if (which == indexPreview) {
                                    // Preview opens the form read-only and keeps this activity.
                                    // Update on a file that is being uploaded is refused, and
                                    // otherwise opens the form for editing.
                                    openForm(fileName, false, true);
                                } else if (which == indexUpdate) {
                                    if (fileName.equals(formSent))
                                        Toast.makeText(activityContext, getString(R.string.is_sending), Toast.LENGTH_LONG).show();
                                    else
                                        openForm(fileName, false, false);
                                } else if (which == indexCopy) {
                                    copyForm(fileName);
                                }
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Starts FormActivity for a stored data file. The form name and users list come from the form
     * definition "form<formId>c<customer>u<user>.xml" in the "form" folder. The answer time and
     * optional formDataId come from the first <form> element of the data file. Any exception, such
     * as a missing file or a missing name or time attribute, is printed and nothing is opened.
     */
    private void openForm(String fileName, boolean isCopy, boolean isPreview) {
        boolean alreadySent = false;
        boolean isDraft = false;
        boolean isPush = false;
        String folder = "";

        File folderForm = activityContext.getDir("form", MODE_PRIVATE);

        SharedPreferences sp = DrataroLibrary.getSharedPreferences(activityContext);
        SharedPreferences.Editor editor = sp.edit();

        String formId = DrataroLibrary.getFormId(fileName);
        String formDataId = "";

        File file = new File(folderForm, "form" + formId + "c" + customerId + "u" + userId + ".xml");
        try {
            Document documentForm = DrataroLibrary.getDocumentXml(file);
            NodeList listNodeForm = documentForm.getElementsByTagName("formid");
            Node nodeForm = listNodeForm.item(0);
            NamedNodeMap mapForm = nodeForm.getAttributes();
            String formName = mapForm.getNamedItem("name").getNodeValue();
            String usersList = "";

            if (mapForm.getNamedItem("users_list") != null)
                usersList = mapForm.getNamedItem("users_list").getNodeValue();


            // A copy always goes to the draft folder, whatever the tab. Editing a pending entry
            // stores its name under "formModified" before the form opens. Sent and search entries
            // are marked as already sent. Any other tab value maps to "formpush".
            if (currentTab.equals("draft") || isCopy) {

                folder = "formdraft";
                isDraft = true;
            } else if (currentTab.equals("pending")) {

                folder = "formattente";
                editor.putString("formModified", fileName);
                editor.commit();
            } else if (currentTab.equals("sent")) {

                folder = "formok";
                alreadySent = true;
            } else if(isSearch){
                alreadySent = true;
                folder = "formsearched";
            } else {
                folder = "formpush";
                isPush = true;
            }

            File folderFormUser = getDir(folder, MODE_PRIVATE);

            file = new File(folderFormUser, fileName);

            Document documentFormUser = DrataroLibrary.getDocumentXml(file);
            NodeList listNodeFormUser = documentFormUser.getElementsByTagName("form");
            Node nodeFormUser = listNodeFormUser.item(0);
            NamedNodeMap mapFormUser = nodeFormUser.getAttributes();

            Node formDataIdNode = mapFormUser.getNamedItem("formDataId");
            String answerTime = mapFormUser.getNamedItem("time").getNodeValue();
            if (formDataIdNode != null)
                formDataId = formDataIdNode.getNodeValue();


            Intent formIntent = new Intent(activityContext, FormActivity.class);
            Bundle b = new Bundle();
            b.putString("formName", formName);
            b.putString("formId", formId);
            b.putString("pathFile", folder);
            b.putString("fileNameData", fileName);
            b.putString("formDataId", formDataId);
            b.putString("answerTime", answerTime);
            b.putBoolean("alreadySent", alreadySent);
            b.putBoolean("isDraft", isDraft);
            b.putBoolean("isPush", isPush);
            b.putBoolean("isPreview", isPreview);
            b.putBoolean("isSearch", isSearch);
            b.putBoolean("isFromHistory", true);
            b.putBoolean("isCopy", isCopy);
            b.putString("usersFormList", usersList);

            // A copy asks FormActivity to drop signatures, in line with copyForm, which removes
            // signature references from the copied text.
            if (isCopy)
                b.putBoolean("deleteSignature", true);

            formIntent.putExtras(b);

            startActivity(formIntent);

            // Editing or copying closes the history screen. A preview leaves it open underneath.
            if (!isPreview)
                finish();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Duplicates an entry as a new draft stamped with the current time, then opens it as a copy.
     * Attached media are copied under new names, and the references to them in the form text are
     * rewritten. Signatures are dropped. Any exception ends in the copy-failed toast.
     */
    private void copyForm(String fileName) {
        Document document;
        NodeList listNode;
        Node node;
        NamedNodeMap map;

        String formId = "";
        String countMedia = "";
        String mediaList = "";
        String[] tabType = {"photo", "paint", "audio", "attached"};

        GregorianCalendar calendar = new GregorianCalendar();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This "yyyy-MM-dd HH:mm:ss" value becomes the new draft's time attribute. The file name
        // uses the compact form built further down.
        String answerTime = df.format(calendar.getTime());

        String folder = "";
        if (currentTab.equals("pending"))
            folder = "formattente";
        else if (currentTab.equals("sent"))
            folder = "formok";
        else if (currentTab.equals("draft"))
            folder = "formdraft";
        else if(isSearch)
            folder = "formsearched";
        else
            folder = "formpush";

        try {
            File draftPath = getDir("formdraft", MODE_PRIVATE);
            if (!draftPath.exists()) {
                draftPath.mkdir();
            }
            File folderPath = getDir(folder, MODE_PRIVATE);
            document = DrataroLibrary.getDocumentXml(new File(folderPath, fileName));

            listNode = document.getElementsByTagName("form");

            if (listNode != null) {
                node = listNode.item(0);
                map = node.getAttributes();

                if (map != null) {
                    // Only the first <form> element is read. A countMedia attribute that is
                    // present but empty becomes "0". An absent one stays "", which sends a
                    // non-empty mediaList down the media branch below.
                    if (map.getNamedItem("id") != null)
                        formId = map.getNamedItem("id").getNodeValue();
                    if (map.getNamedItem("countMedia") != null) {
                        countMedia = map.getNamedItem("countMedia").getNodeValue();
                        if (countMedia == null || countMedia.length() == 0)
                            countMedia = "0";
                    }
                    if (map.getNamedItem("mediaList") != null)
                        mediaList = map.getNamedItem("mediaList").getNodeValue();

                }
            }
            else
                node = null;

            // Without a form id no target name can be built, so the copy is refused.
            if (formId.length() > 0) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String currentTimeStamp = dateFormat.format(calendar.getTime());
                // Example: customer 12, form 34, user 56 and timestamp T give "c12f34u56_T.xml" in
                // the draft folder. A leftover file with that name is deleted first. If the delete
                // fails, the copy stops.
                String newFileName = "c" + customerId + "f" + formId + "u" + userId + "_" + currentTimeStamp + ".xml";
                File newFile = new File(draftPath, newFileName);

                boolean cantCopy = false;
                if (newFile.exists())
                    if (!newFile.delete())
                        cantCopy = true;

                if (cantCopy)
                    Toast.makeText(activityContext, R.string.history_cant_copy_Android, Toast.LENGTH_LONG).show();
                else {

                    newFile.createNewFile();

                    // With no media, the copy is the source's inner text wrapped in a fresh
                    // <formid><form> root. It gets the new time and an emptied recipient_id.
                    if (countMedia.equals("0") || mediaList.length() == 0) {
                        if (DrataroLibrary.writeFile(newFile, "<formid><form customer=\"" + customerId + "\" user=\"" + userId + "\" id=\"" + formId + "\" time=\"" + answerTime + "\" countMedia=\"" + countMedia + "\" mediaList=\"" + mediaList + "\" recipient_id=\"\">" + DrataroLibrary.getTextContent(node, false, false) + "</form></formid>")) {
                            openForm(newFileName, true, false);
                        }else {
                            newFile.delete();
                            Toast.makeText(activityContext, R.string.history_cant_copy_Android, Toast.LENGTH_LONG).show();
                        }
                    } else {

                        File fileDefinition = getDir("form", MODE_PRIVATE);
                        File file = new File(fileDefinition, "form" + formId + "c" + customerId + "u" + userId + ".xml");

                        // Each ";"-separated media name is copied on its own. Empty items are
                        // skipped.
                        String[] tabMedia = mediaList.split(";");

                        File mediaPath = getDir("medias", MODE_PRIVATE);
                        String newMediaList = "";

                        String textContent = DrataroLibrary.getTextContent(node, false, false);
                        DateFormat dfTime = new SimpleDateFormat("yyyyMMddHHmmss");
                        for (int i = 0; i < tabMedia.length; i++) {
                            String item = tabMedia[i];
                            String newMediaName = "";
                            if (item != null && item.length() > 0) {
                                boolean isInput = false;
                                String currentTime = dfTime.format(new GregorianCalendar().getTime());
                                int posUnderscore = item.indexOf("_");
                                int posDot = item.indexOf(".");
                                String str2add = "";
                                File fileMedia = new File(mediaPath, item);
                                String filePart1 = item.substring(0, posDot);
                                String filePart2 = item.substring(posDot);
                                String newMediaItemPart1 = item.substring(0, posUnderscore + 1);
                                // The new name is the prefix up to and including the first "_",
                                // then the current time, "_", the index padded by
                                // DrataroLibrary.lpad(i, "0", 3), and the original extension. An
                                // item with no "_" gets no prefix, and an item with no "." makes
                                // substring throw, which ends the whole copy.
                                newMediaName = newMediaItemPart1 + currentTime + "_" + DrataroLibrary.lpad(String.valueOf(i), "0", 3) + filePart2;
                                str2add = newMediaName.substring(0, newMediaName.indexOf("."));

                                // media whose prefix contains "fu" are referenced with their extension, others without
                                if (newMediaItemPart1.indexOf("fu") > -1) {
                                    str2add = newMediaName;
                                } else {
                                    item = filePart1;
                                }
                                if (fileMedia.exists()) {
                                    boolean mediaFound = false;
                                    String replacement = "";

                                    // Finds an element whose text is exactly the media reference.
                                    // The tag name is letters, digits or underscores. Optional
                                    // hidden="true|false" and time="…" attributes may follow, then
                                    // any other attributes, then ">" + item + "<".
                                    String regX = "<[a-zA-Z0-9_]+( hidden=\"(true|false)\")?( time=\"(\\d{4}(-\\d{2}){2} (\\d{2}:){2}\\d{2})?\")?[^>]*>" + item + "<";
                                    Pattern patternDef = Pattern.compile(regX);
                                    Matcher matcherDef = patternDef.matcher(textContent);
                                    // The loop stops at the first match it handles. This means the
                                    // matcher, which was built on the text before the edit, is
                                    // never used after textContent changes.
                                    while (matcherDef.find() && !mediaFound) {
                                        int posStart = matcherDef.start();
                                        int posEnd = matcherDef.end();
                                        replacement = textContent.substring(posStart, posEnd);
                                        int posFirstSpace = replacement.indexOf(" ");
                                        if (posFirstSpace == -1)
                                            posFirstSpace = replacement.indexOf(">");

                                        // The tag name runs from after "<" to the first space, or
                                        // to ">" when there are no attributes. It is looked up in
                                        // the form definition to learn the input's type.
                                        String attribut = replacement.substring(1, posFirstSpace);
                                        RowItem row = PelleFenLibrary.getInputDefinition(DrataroLibrary.getDocumentXml(file), attribut);

                                        // Only inside this match, a reference from a photo, paint,
                                        // audio or attached input is rewritten to the new name. A
                                        // signature reference is blanked, so the signature is not
                                        // carried over. Matches for other input types are skipped,
                                        // and the search goes on.
                                        if (row != null && DrataroLibrary.inArray(tabType, row.type)) {
                                            textContent = textContent.substring(0, posStart) + replacement.replace(item, str2add) + textContent.substring(posEnd);
                                            mediaFound = true;
                                            isInput = true;
                                        } else {
                                            if (row != null && row.type.equals("signature")) {
                                                textContent = textContent.substring(0, posStart) + replacement.replace(item, "") + textContent.substring(posEnd);
                                                mediaFound = true;
                                            }
                                        }
                                    }

                                    // Only media that exist on disk and matched a media input end
                                    // up in newMediaList and get copied. countMedia is still
                                    // written with the source's value.
                                    if (isInput) {
                                        newMediaList += (newMediaList.length() == 0 ? "" : ";") + newMediaName;
                                        File newImg = new File(mediaPath, newMediaName);
                                        if (newImg.exists())
                                            newImg.delete();
                                        newImg.createNewFile();
                                        // fileCopy is called with the new file first and the
                                        // original media second.
                                        DrataroLibrary.fileCopy(newImg, fileMedia);
                                    }
                                }
                            }
                        }
                        final String newFileNameFinal = newFileName;
                        if (DrataroLibrary.writeFile(newFile, "<formid><form customer=\"" + customerId + "\" user=\"" + userId + "\" id=\"" + formId + "\" time=\"" + answerTime + "\" countMedia=\"" + countMedia + "\" mediaList=\"" + newMediaList + "\" recipient_id=\"\">" + textContent + "</form></formid>")) {
                            // The background step does nothing. The task only shows a blank
                            // progress dialog and opens the copy from onPostExecute.
                            new AsyncTask<Void, Void, Integer>() {
                                ProgressDialog attente;


                                @Override
                                protected Integer doInBackground(Void... params) {
                                    return 0;
                                }

                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    attente = new ProgressDialog(activityContext);
                                    attente.setMessage("");
                                    attente.show();
                                }

                                protected void onPostExecute(Integer result) {
                                    super.onPostExecute(result);
                                    attente.dismiss();
                                    openForm(newFileNameFinal, true, false);
                                }
                            }.execute();
                        }else{
                            newFile.delete();
                            Toast.makeText(activityContext, R.string.history_cant_copy_Android, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                Toast.makeText(activityContext, R.string.history_cant_copy_Android, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activityContext, R.string.history_cant_copy_Android, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes a data file from the folder of the current tab. Any tab other than pending and sent,
     * search included, maps to the draft folder. The listed media are deleted first. The result is
     * "ok" on success, "nok" when the delete fails, or a fixed message when the file cannot be
     * written or does not exist.
     */
    private String deleteXml(String fileName) {
        String folder = "";
        if (currentTab.equals("pending"))
            folder = "formattente";
        else if (currentTab.equals("sent"))
            folder = "formok";
        else
            folder = "formdraft";

        File folderPath = getDir(folder, MODE_PRIVATE);
        File file = new File(folderPath, fileName);
        try {
            if (file.exists()) {
                Document document = DrataroLibrary.getDocumentXml(file);
                NodeList listNode = document.getElementsByTagName("form");
                Node node = listNode.item(0);
                node.getChildNodes();
                NamedNodeMap map = node.getAttributes();
                // A missing countMedia or mediaList attribute, or a countMedia that is not a
                // number, throws inside this try. The media is then left alone, and only the data
                // file is removed.
                int countMedia = Integer.valueOf(map.getNamedItem("countMedia").getNodeValue());
                String mediaList = map.getNamedItem("mediaList").getNodeValue();
                if (mediaList.length() > 0 && countMedia > 0) {
                    File mediaPath = getDir("medias", MODE_PRIVATE);
                    String[] tabMedia = mediaList.split(";");
                    for (int i = 0; i < tabMedia.length; i++) {
                        File fileMedia = new File(mediaPath, tabMedia[i]);
                        if (fileMedia.exists())
                            fileMedia.delete();
                    }
                }
            }
        } catch (Exception e) {
            // media cleanup is best effort; the data file is still deleted below
        }

        // Callers treat any result other than "ok" as a failure. The click handler shows its own
        // delete problem dialog rather than this text.
        if (file.exists()) {
            if (!file.canWrite())
                return "Pas le droit d'\u00ef\u00bf\u00bdcrire";
            else {
                if (file.delete()) {
                    return "ok";
                } else {
                    return "nok";
                }
            }
        } else {
            return "Le fichier n'existe pas.";
        }
    }

    /**
     * Uploads one data file. It runs on a worker thread started by the click handler and returns
     * "ok" or a message to show. The "isSending" and "formSent" preferences are set before the
     * upload and cleared after every outcome, including exceptions, so the dialog guards release
     * again.
     */
    private String send(String fileName) {

        SharedPreferences sp = DrataroLibrary.getSharedPreferences(activityContext);
        SharedPreferences.Editor editor = sp.edit();
        boolean isSending = true;
        editor.putBoolean("isSending", isSending);
        editor.commit();

        String idTel = DrataroLibrary.getIdTel(NewHistoryActivity.this);
        String answer = "";

        boolean fromPending = currentTab.equals("pending");
        // Pending entries are read from "formattente". Everything else is re-sent in place from
        // "formok".
        File folderPath = fromPending ? getDir("formattente", MODE_PRIVATE) : getDir("formok", MODE_PRIVATE);
        File folderFormOkPath = getDir("formok", MODE_PRIVATE);

        if (!folderFormOkPath.exists())
            folderFormOkPath.mkdir();

        editor.putString("formSent", fileName);
        editor.commit();


        File file = new File(folderPath, fileName);
        File formIsOk = new File(folderFormOkPath, fileName);
        try {
            SendDataResult sendResult = PelleFenLibrary.sendOneForm(file, idTel, activityContext);
            String result;

            // A positive formDataId from the server is the only sign of success.
            if (sendResult.formDataId > 0) {

                if (fromPending) {
                    // A sent pending file moves into the sent folder. For a new submission without
                    // a formDataId attribute, one is inserted right after "<form". Example:
                    // "<formid><form customer=…" with id 77 becomes "<formid><form
                    // formDataId=\"77\" customer=…". "<formid" does not match the search, because
                    // "<form " needs a space after "form".
                    file.renameTo(formIsOk);
                    if (!sendResult.formIsUpdated) {
                        String fileContent = DrataroLibrary.getFileContent(formIsOk);
                        int posFormDataId = fileContent.indexOf(" formDataId=\"");
                        if (posFormDataId == -1) {
                            String strReplace = " formDataId=\"" + sendResult.formDataId + "\"";
                            int posInit = fileContent.indexOf("<form ") + 5;
                            fileContent = fileContent.substring(0, posInit) + strReplace + fileContent.substring(posInit);
                            writeStringIntoFile(fileContent, formIsOk);
                        }
                    }

                }
                answer = "ok";

            } else {
                // An empty token after a failed upload points to an expired session. Any other
                // failure gets the generic sending-failed text.
                if (PelleFenLibrary.getToken(activityContext).equals(""))
                    result = getString(R.string.session_expired);
                else
                    result = getString(R.string.history_sending_failed_Android);

                answer = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = getString(R.string.history_sending_failed_Android);
        }

        editor.putString("formSent", "");
        editor.putBoolean("isSending", false);
        editor.commit();

        return answer;
    }

    /**
     * Replaces the file's content (DrataroLibrary.writeFile with the arguments swapped).
     */
    private boolean writeStringIntoFile(String content, File file) {
        return DrataroLibrary.writeFile(file, content);
    }

    @SuppressWarnings("unused")
    private String sendXmlFile(String fileName) {
        String result;

        String folder;
        if (currentTab.equals("pending"))
            folder = "formattente";
        else
            folder = "formok";

        File folderPath = getDir(folder, MODE_PRIVATE);
        File file = new File(folderPath, fileName);
        try {
            MultipartEntity multipartEntity = PelleFenLibrary.initMultipartEntityWithVersionApp(activityContext);
            FileBody fileBodyXml = new FileBody(file);
            multipartEntity.addPart("debug", fileBodyXml);

            result = PelleFenLibrary.sendFileHttp(activityContext, PelleFenLibrary.getServerUrl(activityContext, false) + "getfiledebug.php", multipartEntity);

            Log.w("HistoryTabActivity", "sendXmlFile, result : " + result);

        } catch (Exception e) {
            e.printStackTrace();
            result = e.toString();
        }

        return result;
    }

    private void purgeTwoMonths() {
        // +/- 2 months in seconds
        final long purgeDate = 60 * 60 * 24 * 60;
        Thread purgeThread = new Thread() {
            public void run() {
                // The thread gets its own Looper because the library calls inside it may need one.
                // The looper is quit before Looper.loop(), so this thread ends once the pass is done.
                Looper.prepare();
                try {
                    // Only the sent folder is purged, and the age comes from the file's
                    // last-modified time in seconds. Drafts and pending files are never touched
                    // here.
                    File folderPath = getDir("formok", MODE_PRIVATE);
                    GregorianCalendar calendar = new GregorianCalendar();
                    long timestampNow = calendar.getTime().getTime() / 1000;
                    if (folderPath.isDirectory()) {
                        String[] children = folderPath.list();
                        if (children != null && children.length > 0) {
                            for (int i = 0; i < children.length; i++) {
                                File file = new File(folderPath, children[i]);
                                long fileModificationTimestamp = file.lastModified() / 1000;
                                if (timestampNow - fileModificationTimestamp > purgeDate)
                                    PelleFenLibrary.deleteFormDataFile(file, true, activityContext);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        purgeThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A non-empty scan result becomes the search text and starts a server search at once.
        // Unlike the search button, this path does not check for a connection first.
        if (requestCode == WIN_BARCODE && data != null) {
            String result = data.getStringExtra("SCAN_RESULT");
            if (result != null && !result.equals("") && !result.isEmpty()) {
                if (searchedTextET != null)
                    searchedTextET.setText(result);
                searchedText = result;
                HistorySearchOnServer();
            }
        }

    }


    /**
     * The menu holds refresh and delete-all. onPrepareOptionsMenu decides which of them show for
     * the current tab.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh reloads the pending or sent fragment. Delete-all asks for confirmation and
            // then empties the current tab.
            case R.id.refresh:
                try {
                    refreshHistoryList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.delete_all:
                deleteAll(currentTab);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem refreshItem = menu.findItem(R.id.refresh);
        MenuItem deleteAllItem = menu.findItem(R.id.delete_all);

        // Refresh appears only on pending and sent, the tabs that also allow pull-to-refresh.
        // Delete-all appears on draft and sent.
        refreshItem.setVisible(currentTab.equals("pending") || currentTab.equals("sent"));
        deleteAllItem.setVisible(currentTab.equals("draft") || currentTab.equals("sent"));

        return true;
    }


    /**
     * Wires up the search tab's field and buttons. The icons come from the Font Awesome asset, and
     * a button keeps its own text when its string resource is not found, because getIdentifier
     * then returns 0.
     */
    public void searchHistory(final EditText pSearchedTextET, Button backButton, Button barcodeButton) {
        searchedTextET = pSearchedTextET;
        fontAwesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        int resId = getResources().getIdentifier("fa_search", "string", getPackageName());
        int resIdBarcode = getResources().getIdentifier("fa_barcode", "string", getPackageName());

        if (resId != 0) {
            backButton.setTypeface(fontAwesome);
            backButton.setText(getString(resId));
        }

        if (resIdBarcode != 0) {
            barcodeButton.setTypeface(fontAwesome);
            barcodeButton.setText(getString(resIdBarcode));
        }

        barcodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // From Android 6 (API 23) the scanner needs camera and storage permission. If any
                // is missing, the request is made and this tap ends, so the user must tap again
                // once permission is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    };
                    if (!PelleFenLibrary.hasPermissions(activityContext, permissions)) {
                        ActivityCompat.requestPermissions(NewHistoryActivity.this, permissions, 1);
                        return;
                    }
                }

                Intent intentScanner = new Intent("com.google.zxing.client.android.SCAN");
                // setPackage limits the SCAN intent to components of this app, so another
                // installed scanner app cannot answer it.
                intentScanner.setPackage(getPackageName());
                startActivityForResult(intentScanner, WIN_BARCODE);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The criteria are read when the button is pressed and kept in searchedText, which
                // the worker thread reads.
                searchedText = pSearchedTextET.getText().toString();

                if (!DrataroLibrary.isOnline(activityContext))
                    Toast.makeText(activityContext, R.string.address_no_connection, Toast.LENGTH_LONG).show();
                else
                    HistorySearchOnServer();
            }
        });
    }

    /**
     * Runs a server search on a worker thread and saves the reply as search_result.xml in
     * "formsearched". On the UI thread it then reloads the list through displayHistory, which
     * reads those results on the search tab, and passes the new list and group counts to the
     * adapter.
     */
    private void HistorySearchOnServer() {
        final ProgressDialog dialog = ProgressDialog.show(activityContext, "", getString(R.string.histo_search_progress), true);
        dialog.setCancelable(true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                String url = PelleFenLibrary.getServerUrl(activityContext, false) + getString(R.string.urlSearchHistory);

                File folder = getDir("formsearched", MODE_PRIVATE);
                File file = new File(folder, "search_result.xml");

                List<NameValuePair> pairs = PelleFenLibrary.initPairsWithVersionApp(activityContext);

                pairs.add(new BasicNameValuePair("search_criteria", searchedText));
                Log.e("DRATARO DEV", url + " " + searchedText);
                // The search is narrowed to one form only when this screen was opened with a
                // formId extra.
                if (formIdIntent != null && formIdIntent.length() > 0)
                    pairs.add(new BasicNameValuePair("form_id", formIdIntent));

                PelleFenLibrary.sendPostHttp(activityContext, url, pairs, file);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty token means the session expired during the request, so the list
                        // is left as it was.
                        if (!PelleFenLibrary.getToken(activityContext).equals("")) {

                            try {
                                displayHistory();
                            } catch (XPathParseException e) {
                                e.printStackTrace();
                            } catch (XPathEvalException e) {
                                e.printStackTrace();
                            } catch (NavException e) {
                                e.printStackTrace();
                            }

                            ListView listHistory = (ListView) findViewById(R.id.listHistory);

                            if (listHistory != null) {
                                listHistory.invalidateViews();
                                HistoryAdapter historyAdapter = (HistoryAdapter) listHistory.getAdapter();
                                if (historyAdapter != null) {
                                    historyAdapter.updateItems(mFileStructArrayList,groupCountMap);
                                    historyAdapter.notifyDataSetChanged();
                                }
                            }

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // searchedTextET must have been set by searchHistory before a search
                            // finishes with a valid token.
                            imm.hideSoftInputFromWindow(searchedTextET.getWindowToken(), 0);
                        }
                        else{
                            Toast.makeText(activityContext, R.string.session_expired, Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });

                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        t.start();
    }


    /**
     * The parameter hides the field. It only picks the label for the question: the draft label for
     * "draft", the sent label for any other value.
     */
    private void deleteAll(final String currentTab) {
        final Context context = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.histo_delete_all);
        String deleteText = getString(currentTab.equals("draft") ? R.string.histo_draft : R.string.histo_sent);
        builder.setMessage(String.format(getString(R.string.histo_delete_all_question), deleteText));
        builder.setNegativeButton(R.string.button_no_Android, null);

        builder.setPositiveButton(R.string.button_yes_Android, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Integer>() {
                    ProgressDialog attente;

                    @Override
                    protected Integer doInBackground(Void... params) {
                        // Deletes every entry of the last displayHistory list through deleteXml,
                        // which reads the currentTab field for the folder. Individual results are
                        // ignored, and the adapter is cleared in any case.
                        for (int i = 0; i < mFileStructArrayList.size(); i++) {
                            deleteXml(mFileStructArrayList.get(i).filename);
                        }
                        return 0;
                    }

                    protected void onPreExecute() {
                        super.onPreExecute();
                        attente = new ProgressDialog(activityContext);
                        attente.setMessage(getText(R.string.history_deleting_in_progress_Android));
                        attente.show();
                    }

                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        ListView listHistory = (ListView) findViewById(R.id.listHistory);
                        if (listHistory != null) {
                            listHistory.invalidateViews();
                            HistoryAdapter historyAdapter = (HistoryAdapter) listHistory.getAdapter();
                            if (historyAdapter != null) {
                                historyAdapter.removeAll();
                                historyAdapter.notifyDataSetChanged();
                            }
                        }
                        attente.dismiss();
                    }
                }.execute();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reloads the fragment of the pending or sent tab, found by the tag it was added with. On the
     * other tabs this does nothing.
     */
    public void refreshHistoryList(){
        FragmentManager manager = getSupportFragmentManager();
        if(mTabHost != null && mTabHost.getCurrentTab() == 1) {
            FragmentReceptionHistory.HistoryListFragment fragment = (FragmentReceptionHistory.HistoryListFragment) manager.findFragmentByTag("pending");
            fragment.refresh(true);
        }else if(mTabHost != null && mTabHost.getCurrentTab() == 2) {
            FragmentReceptionHistory.HistoryListFragment fragment = (FragmentReceptionHistory.HistoryListFragment) manager.findFragmentByTag("sent");
            fragment.refresh(true);
        }
    }

    @Override
    public void onRefresh() {
        Log.i("kizeodev", "swipe before refresh  ");


        refreshHistoryList();
        if(swipeRefreshLayoutDraft != null)
            swipeRefreshLayoutDraft.setRefreshing(false);
        else
            Log.i("kizeodev", "swipe pending swipeRefreshLayoutDraft is null ");

        if(swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        else
            Log.i("kizeodev", "swipe pending swipeRefreshLayout is null ");

        if(swipeRefreshLayoutSent != null)
            swipeRefreshLayoutSent.setRefreshing(false);
        else
            Log.i("kizeodev", "swipe sent swipeRefreshLayoutSent is null ");

        Log.i("kizeodev", "swipe refreshed ");
    }

}
