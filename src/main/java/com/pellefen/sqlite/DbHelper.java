/*
 * Manages the app's local SQLite file through Android's SQLiteOpenHelper. It holds three tables:
 * autocomplete suggestions, a wide external lists table with code/label pairs 1–9 and
 * ref_code/ref_label pairs 1–50, and a header table with an update time per list id. The
 * constructor opens the database for writing at once, which makes Android run onCreate or
 * onUpgrade, and then builds the external lists indexes. Other methods hand out read or write
 * handles, close the database, log table contents for debugging, and check whether a column
 * exists.
 */
package com.pellefen.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	private static final String CUSTOMER_ID = "customer_id";
	private static final String CONTROL_VALUE = "control_value";
	private static final String DATABASE_NAME = "pellefen.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which rebuilds
	 * the external lists tables.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String ID = "_id";
	private static final String USER_ID = "user_id";
	private static final String CONTROL_ID = "control_id";
	private static final String TABLE_AUTOCOMPLETE_SUGGESTION = "autocomplete_suggestions";
	private static final String CREATED_AT = "create_time";
	private static final String TABLE_FORM = "form";
	private static final String FORM_ID = "form_id";
	private static final String TABLE_EXTERNALLISTSHEADER = "external_lists_header";
	public static final String TABLE_EXTERNALLISTS = "external_lists";
	private static final String LIST_ID = "list_id";
	private static final String LIST_TYPE = "list_type";
	private static final String NAME = "name";
	private static final String CODE = "code";
	private static final String LABEL = "label";
	private static final String REF_CODE = "ref_code";
	private static final String REF_LABEL = "ref_label";

	private static final String UPDATE_TIME = "update_time";
	private static final String ID_LIST = "id";
	private static final String TABLE_FORM_EXTERNALLIST = "form_list";

	private static final String LOG_TAG = "DrataroDatabaseHelper";

	/**
	 * The UNIQUE clause covers customer, user, form, control and value together, so SQLite rejects
	 * a second row repeating all five, while the same value under another control or form is
	 * allowed.
	 */
	private static final String CREATE_TABLE_AUTOCOMPLETE_SUGGESTION = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_AUTOCOMPLETE_SUGGESTION
			+ " ("
			+ ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CUSTOMER_ID
			+ " INTEGER NOT NULL, "
			+ USER_ID
			+ " INTEGER NOT NULL, "
			+ FORM_ID
			+ " INTEGER NOT NULL, "
			+ CONTROL_ID
			+ " TEXT NOT NULL, "
			+ CONTROL_VALUE
			+ " TEXT NOT NULL, "
			+ CREATED_AT
			+ " TEXT NOT NULL, "
			+ " UNIQUE(" + CUSTOMER_ID + ", " + USER_ID
			+ ", " + FORM_ID + ", " + CONTROL_ID
			+ ", " + CONTROL_VALUE
			+ "))";
	// completed in onCreate with the code/label and ref_code/ref_label columns
	private static String CREATE_TABLE_EXTERNALLISTS = "CREATE TABLE IF NOT EXISTS " 
				+ TABLE_EXTERNALLISTS + 
				" (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CUSTOMER_ID 
				+ " INTEGER NOT NULL, "
				+ USER_ID
				+ " INTEGER NOT NULL, "
				+ LIST_ID
				+ " INTEGER NOT NULL, "
				+ LIST_TYPE
				+ " TEXT , "
				+ NAME
				+ " TEXT NOT NULL, "
				+ CODE
				+ " TEXT NOT NULL, "
				+ LABEL
				+ " TEXT NOT NULL"
				;

	/**
	 * The id here is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, and update_time may be
	 * null.
	 */
	private static String CREATE_TABLE_EXTERNALLISTSHEADER = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_EXTERNALLISTSHEADER + 
			" (" + ID_LIST
			+ " INTEGER PRIMARY KEY, "
			+ UPDATE_TIME 
			+ " TEXT"
			+ ")";
	
	/**
	 * getWritableDatabase must come first so the tables exist before createPelleFenIndex runs; its
	 * own getWritableDatabase call then gets the already open handle.
	 */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// on cree la bdd des maintenant
		getWritableDatabase();
		// cree les index si besoin
		createPelleFenIndex();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(LOG_TAG, "on create");
		String CREATE_TABLE_EXTERNALLISTS = DbHelper.CREATE_TABLE_EXTERNALLISTS;
		// i is declared outside the loops and only the second loop uses it. The finished table has
		// 8 base columns + 18 code/label columns + 100 ref columns = 126 columns.
		int i = 1;
		for(int j = 1 ; j <= 9 ; j++){
			// Builds code1..code9 and label1..label9 on a local copy of the base statement, so a
			// second onCreate or onUpgrade call in the same process starts from the base again.
			CREATE_TABLE_EXTERNALLISTS = CREATE_TABLE_EXTERNALLISTS + ", "
					+ CODE + j
					+ " TEXT, "
					+ LABEL + j
					+ " TEXT";
		}
		for(; i<=50 ; i ++){
			CREATE_TABLE_EXTERNALLISTS =  CREATE_TABLE_EXTERNALLISTS + ", " 
				+ REF_CODE + i
				+ " TEXT, "
				+ REF_LABEL + i 
				+ " TEXT";
		}
		
		// The base statement leaves its column list open, so the closing parenthesis is added only
		// after both loops.
		CREATE_TABLE_EXTERNALLISTS = CREATE_TABLE_EXTERNALLISTS +")";
		
		
		// One try covers all three statements, so if one fails, the statements after it are
		// skipped and the error is only logged; onCreate still returns normally.
		try{
			Log.e(LOG_TAG, "try creating table");
			db.execSQL(CREATE_TABLE_AUTOCOMPLETE_SUGGESTION);
			db.execSQL(CREATE_TABLE_EXTERNALLISTS);

			db.execSQL(CREATE_TABLE_EXTERNALLISTSHEADER);
		}catch (Exception e) {
			Log.e(LOG_TAG, "creation tables failed : " + e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change reruns onCreate; the external lists tables are dropped first so they
		// are recreated with the current columns. CREATE TABLE IF NOT EXISTS leaves the other
		// tables and their data untouched.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNALLISTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNALLISTSHEADER);
		onCreate(db);
	}
	
	/**
	 * methode de creation des index de la table external_lists
	 */
	public void createPelleFenIndex(){
		// Dropping external_lists in onUpgrade also drops these indexes, and the constructor's
		// call rebuilds them on the next construction. IF NOT EXISTS turns repeated runs into
		// no-ops, and any failure is printed, not thrown.
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_list_id ON " + TABLE_EXTERNALLISTS
					+ " (" + LIST_ID + ")");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_list_type ON " + TABLE_EXTERNALLISTS
					+ " (" + LIST_TYPE + ")");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code ON " + TABLE_EXTERNALLISTS
					+ " (" + CODE + ")");
			// Together with the three above this makes 12 indexes: list_id, list_type, code and
			// code1..code9. The label and ref columns get none.
			for(int i = 1; i <= 9 ; i++)db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code" + i
					+ " ON " + TABLE_EXTERNALLISTS
					+ " (" + CODE + i + ")");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * close db if opened
	 */
	public void closeDB(){
		Log.e(LOG_TAG, "closing db");
		// getReadableDatabase opens the database if it is not already open, so this may open it
		// only to close it again.
		SQLiteDatabase db = this.getReadableDatabase();
			if (db != null && db.isOpen()){
				db.close();	
			}
		
	}
	
	
	/**
	 * methode pour forcer Android a creer ma bdd
	 */
	public void createDb(){
		Log.e(LOG_TAG, " -- test creation db");
		// The first open triggers onCreate or onUpgrade; since the constructor already opened the
		// database, this normally just returns the open handle.
		this.getReadableDatabase();
	}
	
	/**
	 * return current db to write on
	 */
	public SQLiteDatabase getDbWritter(){
		return this.getWritableDatabase();
	}
	public SQLiteDatabase getDbReader(){
		return this.getReadableDatabase();
	}
	
	/**
	 * Debug dump chosen by id. 1 logs the external_lists row count, then, for each row, the column
	 * positions of code and label, which are the same on every row. 2 logs the suggestion count,
	 * the column names and the _id position per row. Any other id does nothing.
	 */
	public void showTest(int id){
		Cursor mCursor = null;
		if (id == 1){
			Log.e(LOG_TAG, "--show  external_lists");
			SQLiteDatabase mDb = this.getReadableDatabase();
			mCursor = mDb.rawQuery("select count(*) FROM " + TABLE_EXTERNALLISTS, null);
			mCursor.moveToFirst();
			
			Log.e(LOG_TAG, "\t* nombre de lignes : " + mCursor.getInt(0));
			mCursor.close();
			mCursor = mDb.rawQuery("SELECT * FROM external_lists", null);
			if (mCursor.moveToFirst()) {
			    while (!mCursor.isAfterLast()) {
			       Log.e(LOG_TAG, "field : " + mCursor.getColumnIndex(CODE) + " - " + mCursor.getColumnIndex(LABEL));
			       mCursor.moveToNext();
			    }
			}
			mCursor.close();
		}else if(id == 2){
			Log.e(LOG_TAG, "--show autocomplete_suggestions");
			SQLiteDatabase mDb = this.getReadableDatabase();
			
			mCursor = mDb.rawQuery("select count(*) FROM autocomplete_suggestions", null);
			mCursor.moveToFirst();
			int i = mCursor.getInt(0);
			mCursor.close();
			Log.e(LOG_TAG, "\t* nombre de lignes : " + i);
			// WHERE 0 matches no rows, but the cursor still carries the table's column names.
			mCursor = mDb
					.rawQuery("SELECT * FROM autocomplete_suggestions WHERE 0",
							null);
			try {
				Log.e(LOG_TAG, "\t* champs : " + i);
				String[] columnNames = mCursor.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(LOG_TAG, "field name: " + columnNames[j]);
				}
			} finally {
				mCursor.close();
			}
			
			mCursor = mDb.rawQuery("SELECT * FROM autocomplete_suggestions",
					null);
			if (mCursor.moveToFirst()) {
				while (!mCursor.isAfterLast()) {
					Log.e(LOG_TAG, "field : " + mCursor.getColumnIndex("_id"));
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		}
	}

	/**
	 * Return true if the field exists
	 */
	public boolean fieldExists(Context context, String table, String field) {
		boolean exists = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			// The table name is bound as a parameter, so an unknown table gives an empty cursor
			// and the method returns false.
			cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?;",
					new String[] { table });
			if (cursor.moveToFirst()) {
				// A missing column makes rawQuery throw, and the catch turns that into false. For
				// example, field "code3" on external_lists returns true once onCreate has built
				// the table.
				db.rawQuery("select " + field + " from " + table, null).close();
				exists = true;
			}
		} catch (Exception e) {
			exists = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exists;
	}
	
	/**
	 * Has no body, so calling it has no effect.
	 */
	public void cancel(){
	}
}
