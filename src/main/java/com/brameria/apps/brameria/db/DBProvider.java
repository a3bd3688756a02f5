/*
 * Stores the app's records in one SQLite file and exposes them through an Android ContentProvider,
 * with 28 tables each reachable by a table URI and a single-row URI under one authority. A static
 * UriMatcher turns each incoming URI into a code, and every public method switches on that code to
 * pick the table name; query also picks a projection map and a default sort order. The nested open
 * helper builds the full schema for a new file and applies stepwise changes to older ones.
 * onCreate opens one writable connection that all other methods share. insert checks required
 * columns and fills defaults per table, bulkInsert upserts by _id inside one transaction by
 * calling update and then insert, and writes notify the content resolver so cursors from query can
 * refresh.
 */
package com.brameria.apps.brameria.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * All methods read the db field that onCreate assigns, and all of them decide what to do from the
 * mUriMatcher code alone. A URI that matches nothing makes getType, query, update and insert throw
 * IllegalArgumentException, while delete quietly returns 0 for it. Adding a table means touching
 * the constants, the schema in the helper, the matcher and projection maps in the static block,
 * and every switch below, or some operations will reject the new URI.
 */
public class DBProvider extends ContentProvider {
	/**
	 * Log tag shared by the helper's create and upgrade logging and by bulkInsert.
	 */
	private static final String TAG = "DBProvider";
	
	/**
	 * File name handed to SQLiteOpenHelper, which keeps the file in the app's own database
	 * directory and reopens it on later starts.
	 */
	private static final String DATABASE_NAME = "brameria.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a new file goes through
	 * onCreate and an older one through onUpgrade with its stored number. Raising it therefore
	 * needs a matching new step in onUpgrade, and onCreate must build the same final layout that
	 * the upgrade chain reaches.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * Each table name is also the URI path segment registered for it in the static block, so
	 * renaming a constant changes the table's public URI as well as its SQL name; getType spells
	 * the same names again as literal strings inside its MIME types.
	 */
	private static final String PARENTS_TABLE_NAME = "parents";
	private static final String NANNY_TABLE_NAME = "nanny";
	private static final String BABY_TABLE_NAME = "baby";
	private static final String RELATION_TABLE_NAME = "relation";
	private static final String MURMUR_TABLE_NAME = "murmur";
	private static final String DRINK_TABLE_NAME = "drink";
	private static final String POO_TABLE_NAME = "poo";
	private static final String SLEEP_TABLE_NAME = "sleep";
	private static final String TEMPERATURE_TABLE_NAME = "temperature";
	private static final String MEDICINE_TABLE_NAME = "medicine";
	private static final String SOLIDS_TABLE_NAME = "solids";
	private static final String ACTIVITY_TABLE_NAME = "activity";
	private static final String GROWTH_TABLE_NAME = "growth";
	private static final String REMIND_TABLE_NAME = "remind";
	private static final String HWEIGHT_TABLE_NAME = "hweight";
	private static final String VACCINE_TABLE_NAME = "vaccine";
	private static final String PUBLISH_PARENTS_TABLE_NAME = "publish_parents";
	private static final String PUBLISH_NANNY_TABLE_NAME = "publish_nanny";
	/**
	 * The data_ tables mostly share a no, name and lang layout with an image or url column;
	 * data_vaccine and data_nanny_system have their own columns instead. query sorts the no-based
	 * ones by no by default.
	 */
	private static final String DATA_SOLIDS_TABLE_NAME = "data_solids";
	private static final String DATA_MEDICINE_TABLE_NAME = "data_medicine";
	private static final String DATA_ACTIVITY_TABLE_NAME = "data_activity";
	private static final String DATA_VACCINE_TABLE_NAME = "data_vaccine";
	private static final String DATA_REMIND_TABLE_NAME = "data_remind";
	private static final String FEEDBACK_TABLE_NAME = "feedback";
	private static final String DATA_ALLERGEN_TABLE_NAME = "data_allergen";
	private static final String DATA_MILK_TABLE_NAME = "data_milk";
	private static final String DATA_DIAPER_TABLE_NAME = "data_diaper";
	private static final String DATA_NANNY_SYSTEM_TABLE_NAME = "data_nanny_system";
	
	/**
	 * Codes come in pairs: the odd code stands for a whole table URI such as .../drink and the
	 * next even code for one row such as .../drink/7. insert accepts only the odd codes. Every
	 * code must stay unique, because UriMatcher hands it back as is and each switch below keys on
	 * it.
	 */
	private static final int PARENTS_ID = 1;
	private static final int PARENTS_ENTRY_ID = 2;
	private static final int NANNY_ID = 3;
	private static final int NANNY_ENTRY_ID = 4;
	private static final int BABY_ID = 5;
	private static final int BABY_ENTRY_ID = 6;
	private static final int RELATION_ID = 7;
	private static final int RELATION_ENTRY_ID = 8;
	private static final int MURMUR_ID = 9;
	private static final int MURMUR_ENTRY_ID = 10;
	private static final int DRINK_ID = 11;
	private static final int DRINK_ENTRY_ID = 12;
	private static final int POO_ID = 13;
	private static final int POO_ENTRY_ID = 14;
	private static final int SLEEP_ID = 15;
	private static final int SLEEP_ENTRY_ID = 16;
	private static final int TEMPERATURE_ID = 17;
	private static final int TEMPERATURE_ENTRY_ID = 18;
	private static final int MEDICINE_ID = 19;
	private static final int MEDICINE_ENTRY_ID = 20;
	private static final int SOLIDS_ID = 21;
	private static final int SOLIDS_ENTRY_ID = 22;
	private static final int ACTIVITY_ID = 23;
	private static final int ACTIVITY_ENTRY_ID = 24;
	private static final int GROWTH_ID = 25;
	private static final int GROWTH_ENTRY_ID = 26;
	private static final int REMIND_ID = 27;
	private static final int REMIND_ENTRY_ID = 28;
	private static final int HWEIGHT_ID = 29;
	private static final int HWEIGHT_ENTRY_ID = 30;
	private static final int VACCINE_ID = 31;
	private static final int VACCINE_ENTRY_ID = 32;
	private static final int PUBLISH_PARENTS_ID = 33;
	private static final int PUBLISH_PARENTS_ENTRY_ID = 34;
	private static final int PUBLISH_NANNY_ID = 35;
	private static final int PUBLISH_NANNY_ENTRY_ID = 36;
	private static final int DATA_SOLIDS_ID = 37;
	private static final int DATA_SOLIDS_ENTRY_ID = 38;
	private static final int DATA_MEDICINE_ID = 39;
	private static final int DATA_MEDICINE_ENTRY_ID = 40;
	private static final int DATA_ACTIVITY_ID = 41;
	private static final int DATA_ACTIVITY_ENTRY_ID = 42;
	private static final int DATA_VACCINE_ID = 43;
	private static final int DATA_VACCINE_ENTRY_ID = 44;
	private static final int DATA_REMIND_ID = 45;
	private static final int DATA_REMIND_ENTRY_ID = 46;
	private static final int FEEDBACK_ID = 47;
	private static final int FEEDBACK_ENTRY_ID = 48;
	private static final int DATA_ALLERGEN_ID = 49;
	private static final int DATA_ALLERGEN_ENTRY_ID = 50;
	private static final int DATA_MILK_ID = 51;
	private static final int DATA_MILK_ENTRY_ID = 52;
	private static final int DATA_DIAPER_ID = 53;
	private static final int DATA_DIAPER_ENTRY_ID = 54;
	private static final int DATA_NANNY_SYSTEM_ID = 55;
	private static final int DATA_NANNY_SYSTEM_ENTRY_ID = 56;

	/**
	 * Filled once in the static block and only read afterwards. For a path it does not know it
	 * returns UriMatcher.NO_MATCH, which no case below handles.
	 */
	private static UriMatcher mUriMatcher;
	/**
	 * One projection map per table for SQLiteQueryBuilder, mapping each column name a caller may
	 * request to the same column. With a null projection, query selects the columns listed in the
	 * table's map, so a column added to the schema but not to its map cannot be read through this
	 * provider.
	 */
	private static HashMap<String, String> mProjectionParents;
	private static HashMap<String, String> mProjectionNanny;
	private static HashMap<String, String> mProjectionBaby;
	private static HashMap<String, String> mProjectionRelation;
	private static HashMap<String, String> mProjectionMurmur;
	private static HashMap<String, String> mProjectionDrink;
	private static HashMap<String, String> mProjectionPoo;
	private static HashMap<String, String> mProjectionSleep;
	private static HashMap<String, String> mProjectionTemperature;
	private static HashMap<String, String> mProjectionMedicine;
	private static HashMap<String, String> mProjectionSolids;
	private static HashMap<String, String> mProjectionActivity;
	private static HashMap<String, String> mProjectionGrowth;
	private static HashMap<String, String> mProjectionRemind;
	private static HashMap<String, String> mProjectionHWeight;
	private static HashMap<String, String> mProjectionVaccine;
	private static HashMap<String, String> mProjectionPublishParents;
	private static HashMap<String, String> mProjectionPublishNanny;
	private static HashMap<String, String> mProjectionDataSolids;
	private static HashMap<String, String> mProjectionDataMedicine;
	private static HashMap<String, String> mProjectionDataActivity;
	private static HashMap<String, String> mProjectionDataVaccine;
	private static HashMap<String, String> mProjectionDataRemind;
	private static HashMap<String, String> mProjectionFeedback;
	private static HashMap<String, String> mProjectionDataAllergen;
	private static HashMap<String, String> mProjectionDataMilk;
	private static HashMap<String, String> mProjectionDataDiaper;
	private static HashMap<String, String> mProjectionDataNannySystem;
	
	/**
	 * Created in onCreate and used there only to obtain db.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * The single connection used by every query, insert, update, delete and by the bulkInsert
	 * transaction. Because bulkInsert's nested update and insert calls run on this same object,
	 * they take part in its open transaction instead of committing one by one.
	 */
	private SQLiteDatabase db;
	/**
	 * Decides, through SQLiteOpenHelper, whether the file needs creating or upgrading; the base
	 * class calls onCreate or onUpgrade from getWritableDatabase and records the new version
	 * afterwards.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * Passes a null cursor factory, so default cursors are produced; the name and version
		 * constants decide which file is opened and whether an upgrade runs.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Runs once, for a file with no stored version, and builds all 28 tables at their latest
		 * layout, so none of the onUpgrade steps apply to such a file afterwards. SQLiteOpenHelper
		 * runs it inside a transaction, so a failing statement leaves no half-built schema. Any
		 * table or column added in an upgrade step must also appear here, or fresh installs and
		 * upgraded installs end up with different schemas.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "start");
			// parents, nanny and baby use a TEXT _id, so row URIs on them compare _id with a
			// quoted string. All other tables use INTEGER PRIMARY KEY, which SQLite treats as an
			// alias of the rowid, so their _id is also the value insert gets back. Every table in
			// this schema ends with is_delete and updated.
			db.execSQL("CREATE TABLE " + PARENTS_TABLE_NAME + " (" 
					+ "_id TEXT PRIMARY KEY," 
					+ "user TEXT," 
					+ "name TEXT," 
					+ "sex INTEGER," 
					+ "birthday TEXT," 
					+ "email TEXT," 
					+ "city_id INTEGER," 
					+ "town_id INTEGER," 
					+ "address TEXT," 
					+ "phone TEXT," 
					+ "tel TEXT," 
					+ "line TEXT," 
					+ "wechat TEXT," 
					+ "whatsapp TEXT," 
					+ "photo TEXT," 
					+ "device_type INTEGER," 
					+ "device_token TEXT," 
					+ "arn TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// system_id, system_city_id, system_name, licence and training belong to the version 6
			// layout; files from version 5 or older receive these five columns from the ALTER
			// TABLE statements of the case 5 upgrade step, while system is never added by any
			// step.
			db.execSQL("CREATE TABLE " + NANNY_TABLE_NAME + " (" 
					+ "_id TEXT PRIMARY KEY," 
					+ "user TEXT," 
					+ "name TEXT," 
					+ "sex INTEGER," 
					+ "birthday TEXT," 
					+ "email TEXT," 
					+ "city_id INTEGER," 
					+ "town_id INTEGER," 
					+ "address TEXT," 
					+ "phone TEXT," 
					+ "tel TEXT," 
					+ "line TEXT," 
					+ "wechat TEXT," 
					+ "whatsapp TEXT," 
					+ "photo TEXT," 
					+ "exp INTEGER," 
					+ "exp_year INTEGER," 
					+ "system INTEGER," 
					+ "system_id INTEGER," 
					+ "system_city_id INTEGER," 
					+ "system_name TEXT," 
					+ "licence TEXT," 
					+ "training TEXT," 
					+ "device_type INTEGER," 
					+ "device_token TEXT," 
					+ "arn TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// Third and last table with a TEXT _id. On insert, milk and diaper are required while
			// allergen defaults to an empty string.
			db.execSQL("CREATE TABLE " + BABY_TABLE_NAME + " (" 
					+ "_id TEXT PRIMARY KEY," 
					+ "name TEXT," 
					+ "sex INTEGER," 
					+ "birthday TEXT," 
					+ "blood INTEGER," 
					+ "allergen TEXT," 
					+ "milk TEXT," 
					+ "diaper TEXT," 
					+ "photo TEXT," 
					+ "bg TEXT," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// Every table from relation through vaccine carries baby, user_type and user_id, which
			// query does not filter on by itself; callers narrow rows through their own selection.
			db.execSQL("CREATE TABLE " + RELATION_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "title TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + MURMUR_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "content TEXT," 
					+ "record_date TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// drink, sleep and temperature share this layout with an INTEGER value; medicine,
			// solids and activity have the same columns but store value as TEXT, and poo has no
			// value column at all.
			db.execSQL("CREATE TABLE " + DRINK_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "value INTEGER," 
					+ "feel INTEGER," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + POO_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "feel INTEGER," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + SLEEP_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "value INTEGER," 
					+ "feel INTEGER," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + TEMPERATURE_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "value INTEGER," 
					+ "feel INTEGER," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + MEDICINE_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "value TEXT," 
					+ "feel INTEGER," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + SOLIDS_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "value TEXT," 
					+ "feel INTEGER," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + ACTIVITY_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "value TEXT," 
					+ "feel INTEGER," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// is_organizer is the one column that insert defaults to 1 when absent; content is
			// required and picture defaults to an empty string.
			db.execSQL("CREATE TABLE " + GROWTH_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "is_organizer INTEGER," 
					+ "content TEXT," 
					+ "picture TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// privacy is TEXT and is required by insert, while remark is optional.
			db.execSQL("CREATE TABLE " + REMIND_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "times INTEGER," 
					+ "value TEXT," 
					+ "remark TEXT," 
					+ "privacy TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// height and weight are the only REAL columns in the schema, so they keep fractional
			// values; query lists these rows by record_date and then updated, newest first.
			db.execSQL("CREATE TABLE " + HWEIGHT_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "height REAL," 
					+ "weight REAL," 
					+ "record_date TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// No foreign keys are declared anywhere in this schema, so nothing in SQLite ties
			// baby, user_id or flag values to rows in other tables.
			db.execSQL("CREATE TABLE " + VACCINE_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "baby TEXT," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "flag INTEGER," 
					+ "is_finish INTEGER," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// times and baby are TEXT here, unlike the INTEGER times of the record tables; insert
			// requires both, plus pay, and defaults demand to 0.
			db.execSQL("CREATE TABLE " + PUBLISH_PARENTS_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "user_id TEXT," 
					+ "city_id INTEGER," 
					+ "town_id INTEGER," 
					+ "period TEXT," 
					+ "start TEXT," 
					+ "times TEXT," 
					+ "baby TEXT," 
					+ "demand INTEGER," 
					+ "pay TEXT," 
					+ "remark TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + PUBLISH_NANNY_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "user_id TEXT," 
					+ "city_id INTEGER," 
					+ "town_id INTEGER," 
					+ "period TEXT," 
					+ "state TEXT," 
					+ "pay TEXT," 
					+ "remark TEXT," 
					+ "picture TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// Reference table with a no column that query uses as its default order; insert
			// requires _id, no, name and lang and defaults image to an empty string.
			db.execSQL("CREATE TABLE " + DATA_SOLIDS_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "no INTEGER," 
					+ "name TEXT," 
					+ "image TEXT," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + DATA_MEDICINE_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "no INTEGER," 
					+ "name TEXT," 
					+ "url TEXT," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + DATA_ACTIVITY_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "no INTEGER," 
					+ "name TEXT," 
					+ "image TEXT," 
					+ "url TEXT," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// Unlike the other data_ tables it has no no column, so query orders it by lang, then
			// rule, then name.
			db.execSQL("CREATE TABLE " + DATA_VACCINE_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "name TEXT," 
					+ "description TEXT," 
					+ "rule TEXT," 
					+ "flag INTEGER," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + DATA_REMIND_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "no INTEGER," 
					+ "name TEXT," 
					+ "image TEXT," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// Has no baby column; insert defaults is_read to 0, and query groups rows by user_type
			// and then user_id by default.
			db.execSQL("CREATE TABLE " + FEEDBACK_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "user_type INTEGER," 
					+ "user_id TEXT," 
					+ "content TEXT," 
					+ "is_read INTEGER," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + DATA_ALLERGEN_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "no INTEGER," 
					+ "name TEXT," 
					+ "image TEXT," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + DATA_MILK_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "no INTEGER," 
					+ "name TEXT," 
					+ "image TEXT," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			db.execSQL("CREATE TABLE " + DATA_DIAPER_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "no INTEGER," 
					+ "name TEXT," 
					+ "image TEXT," 
					+ "lang TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
			// Arrives in older files through the case 5 upgrade step together with the new nanny
			// columns.
			db.execSQL("CREATE TABLE " + DATA_NANNY_SYSTEM_TABLE_NAME + " (" 
					+ "_id INTEGER PRIMARY KEY," 
					+ "city_id INTEGER," 
					+ "name TEXT," 
					+ "organizer TEXT," 
					+ "service_area TEXT," 
					+ "address TEXT," 
					+ "tel TEXT," 
					+ "is_delete INTEGER," 
					+ "updated INTEGER);");
		}
		
		/**
		 * Runs the schema steps from the stored version up to the current one, starting at the
		 * case equal to oldVersion. For example, oldVersion 3 runs the feedback table in case 3,
		 * the allergen, milk and diaper tables in case 4, and the nanny columns plus
		 * data_nanny_system in case 5, then stops at the break. An oldVersion outside 1 to 5
		 * matches no case and changes nothing. newVersion is only logged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Each step falls through to apply all later schema changes
			switch (oldVersion)
			{ 
			// Version 1 files lack the two vaccine tables. Each statement in these steps must
			// match the one in onCreate column for column, or upgraded and fresh files diverge.
			case 1:
				db.execSQL("CREATE TABLE " + DATA_VACCINE_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "name TEXT," 
						+ "description TEXT," 
						+ "rule TEXT," 
						+ "flag INTEGER," 
						+ "lang TEXT," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
				db.execSQL("CREATE TABLE " + VACCINE_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "baby TEXT," 
						+ "user_type INTEGER," 
						+ "user_id TEXT," 
						+ "flag INTEGER," 
						+ "is_finish INTEGER," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
			// Version 2 files already hold the vaccine tables, so they enter here; running case 1
			// again would fail, because CREATE TABLE without IF NOT EXISTS throws when the table
			// exists.
			case 2:
				db.execSQL("CREATE TABLE " + DATA_REMIND_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "no INTEGER," 
						+ "name TEXT," 
						+ "image TEXT," 
						+ "lang TEXT," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
			// Version 3 files start here and only lack feedback and what the later steps add.
			case 3:
				db.execSQL("CREATE TABLE " + FEEDBACK_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "user_type INTEGER," 
						+ "user_id TEXT," 
						+ "content TEXT," 
						+ "is_read INTEGER," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
			// Version 4 files start with the three reference tables added in this step.
			case 4:
				db.execSQL("CREATE TABLE " + DATA_ALLERGEN_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "no INTEGER," 
						+ "name TEXT," 
						+ "image TEXT," 
						+ "lang TEXT," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
				db.execSQL("CREATE TABLE " + DATA_MILK_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "no INTEGER," 
						+ "name TEXT," 
						+ "image TEXT," 
						+ "lang TEXT," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
				db.execSQL("CREATE TABLE " + DATA_DIAPER_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "no INTEGER," 
						+ "name TEXT," 
						+ "image TEXT," 
						+ "lang TEXT," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
			// ALTER TABLE ADD COLUMN leaves existing nanny rows with NULL in the five new columns;
			// the defaults that insert fills for system_city_id, system_name, licence and training
			// only reach rows inserted later.
			case 5:
				db.execSQL("ALTER TABLE " + NANNY_TABLE_NAME + " ADD COLUMN " 
						+ "system_id INTEGER;");
				db.execSQL("ALTER TABLE " + NANNY_TABLE_NAME + " ADD COLUMN " 
						+ "system_city_id INTEGER;");
				db.execSQL("ALTER TABLE " + NANNY_TABLE_NAME + " ADD COLUMN " 
						+ "system_name TEXT;");
				db.execSQL("ALTER TABLE " + NANNY_TABLE_NAME + " ADD COLUMN " 
						+ "licence TEXT;");
				db.execSQL("ALTER TABLE " + NANNY_TABLE_NAME + " ADD COLUMN " 
						+ "training TEXT;");
				db.execSQL("CREATE TABLE " + DATA_NANNY_SYSTEM_TABLE_NAME + " (" 
						+ "_id INTEGER PRIMARY KEY," 
						+ "city_id INTEGER," 
						+ "name TEXT," 
						+ "organizer TEXT," 
						+ "service_area TEXT," 
						+ "address TEXT," 
						+ "tel TEXT," 
						+ "is_delete INTEGER," 
						+ "updated INTEGER);");
				// Only exit of the chain. A later version needs its case placed after case 5 and
				// before this break, so that every older version falls through into it too.
				break;
			}
		}
	}
	
	static {
		// Runs once when the class loads, before any provider instance handles a call, and fills
		// the matcher and all projection maps that the instance methods only read.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", PARENTS_TABLE_NAME, PARENTS_ID);
		// Because # accepts digits only, a parents, nanny or baby row is reachable through a row
		// URI only when its TEXT _id is all digits; other ids must go through the table URI with a
		// where clause on _id.
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", PARENTS_TABLE_NAME + "/#", PARENTS_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", NANNY_TABLE_NAME, NANNY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", NANNY_TABLE_NAME + "/#", NANNY_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", BABY_TABLE_NAME, BABY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", BABY_TABLE_NAME + "/#", BABY_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", RELATION_TABLE_NAME, RELATION_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", RELATION_TABLE_NAME + "/#", RELATION_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", MURMUR_TABLE_NAME, MURMUR_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", MURMUR_TABLE_NAME + "/#", MURMUR_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DRINK_TABLE_NAME, DRINK_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DRINK_TABLE_NAME + "/#", DRINK_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", POO_TABLE_NAME, POO_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", POO_TABLE_NAME + "/#", POO_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", SLEEP_TABLE_NAME, SLEEP_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", SLEEP_TABLE_NAME + "/#", SLEEP_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", TEMPERATURE_TABLE_NAME, TEMPERATURE_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", TEMPERATURE_TABLE_NAME + "/#", TEMPERATURE_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", MEDICINE_TABLE_NAME, MEDICINE_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", MEDICINE_TABLE_NAME + "/#", MEDICINE_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", SOLIDS_TABLE_NAME, SOLIDS_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", SOLIDS_TABLE_NAME + "/#", SOLIDS_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", ACTIVITY_TABLE_NAME, ACTIVITY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", ACTIVITY_TABLE_NAME + "/#", ACTIVITY_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", GROWTH_TABLE_NAME, GROWTH_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", GROWTH_TABLE_NAME + "/#", GROWTH_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", REMIND_TABLE_NAME, REMIND_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", REMIND_TABLE_NAME + "/#", REMIND_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", HWEIGHT_TABLE_NAME, HWEIGHT_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", HWEIGHT_TABLE_NAME + "/#", HWEIGHT_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", VACCINE_TABLE_NAME, VACCINE_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", VACCINE_TABLE_NAME + "/#", VACCINE_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", PUBLISH_PARENTS_TABLE_NAME, PUBLISH_PARENTS_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", PUBLISH_PARENTS_TABLE_NAME + "/#", PUBLISH_PARENTS_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", PUBLISH_NANNY_TABLE_NAME, PUBLISH_NANNY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", PUBLISH_NANNY_TABLE_NAME + "/#", PUBLISH_NANNY_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_SOLIDS_TABLE_NAME, DATA_SOLIDS_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_SOLIDS_TABLE_NAME + "/#", DATA_SOLIDS_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_MEDICINE_TABLE_NAME, DATA_MEDICINE_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_MEDICINE_TABLE_NAME + "/#", DATA_MEDICINE_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_ACTIVITY_TABLE_NAME, DATA_ACTIVITY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_ACTIVITY_TABLE_NAME + "/#", DATA_ACTIVITY_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_VACCINE_TABLE_NAME, DATA_VACCINE_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_VACCINE_TABLE_NAME + "/#", DATA_VACCINE_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_REMIND_TABLE_NAME, DATA_REMIND_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_REMIND_TABLE_NAME + "/#", DATA_REMIND_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", FEEDBACK_TABLE_NAME, FEEDBACK_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", FEEDBACK_TABLE_NAME + "/#", FEEDBACK_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_ALLERGEN_TABLE_NAME, DATA_ALLERGEN_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_ALLERGEN_TABLE_NAME + "/#", DATA_ALLERGEN_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_MILK_TABLE_NAME, DATA_MILK_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_MILK_TABLE_NAME + "/#", DATA_MILK_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_DIAPER_TABLE_NAME, DATA_DIAPER_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_DIAPER_TABLE_NAME + "/#", DATA_DIAPER_ENTRY_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_NANNY_SYSTEM_TABLE_NAME, DATA_NANNY_SYSTEM_ID);
		mUriMatcher.addURI("com.brameria.apps.brameria.db.provider", DATA_NANNY_SYSTEM_TABLE_NAME + "/#", DATA_NANNY_SYSTEM_ENTRY_ID);

		// Identity maps: each key is the name a caller may request and each value the column it
		// selects. SQLiteQueryBuilder rejects a projection column that is not a key here, so the
		// map must list every column of the table.
		mProjectionParents = new HashMap<String, String>();
		mProjectionParents.put("_id", "_id");
		mProjectionParents.put("user", "user");
		mProjectionParents.put("name", "name");
		mProjectionParents.put("sex", "sex");
		mProjectionParents.put("birthday", "birthday");
		mProjectionParents.put("email", "email");
		mProjectionParents.put("city_id", "city_id");
		mProjectionParents.put("town_id", "town_id");
		mProjectionParents.put("address", "address");
		mProjectionParents.put("phone", "phone");
		mProjectionParents.put("tel", "tel");
		mProjectionParents.put("line", "line");
		mProjectionParents.put("wechat", "wechat");
		mProjectionParents.put("whatsapp", "whatsapp");
		mProjectionParents.put("photo", "photo");
		mProjectionParents.put("device_type", "device_type");
		mProjectionParents.put("device_token", "device_token");
		mProjectionParents.put("arn", "arn");
		mProjectionParents.put("is_delete", "is_delete");
		mProjectionParents.put("updated", "updated");
		// Includes the five columns that version 6 added, so they are readable both in new files
		// and in files upgraded by case 5.
		mProjectionNanny = new HashMap<String, String>();
		mProjectionNanny.put("_id", "_id");
		mProjectionNanny.put("user", "user");
		mProjectionNanny.put("name", "name");
		mProjectionNanny.put("sex", "sex");
		mProjectionNanny.put("birthday", "birthday");
		mProjectionNanny.put("email", "email");
		mProjectionNanny.put("city_id", "city_id");
		mProjectionNanny.put("town_id", "town_id");
		mProjectionNanny.put("address", "address");
		mProjectionNanny.put("phone", "phone");
		mProjectionNanny.put("tel", "tel");
		mProjectionNanny.put("line", "line");
		mProjectionNanny.put("wechat", "wechat");
		mProjectionNanny.put("whatsapp", "whatsapp");
		mProjectionNanny.put("photo", "photo");
		mProjectionNanny.put("exp", "exp");
		mProjectionNanny.put("exp_year", "exp_year");
		mProjectionNanny.put("system", "system");
		mProjectionNanny.put("system_id", "system_id");
		mProjectionNanny.put("system_city_id", "system_city_id");
		mProjectionNanny.put("system_name", "system_name");
		mProjectionNanny.put("licence", "licence");
		mProjectionNanny.put("training", "training");
		mProjectionNanny.put("device_type", "device_type");
		mProjectionNanny.put("device_token", "device_token");
		mProjectionNanny.put("arn", "arn");
		mProjectionNanny.put("is_delete", "is_delete");
		mProjectionNanny.put("updated", "updated");
		mProjectionBaby = new HashMap<String, String>();
		mProjectionBaby.put("_id", "_id");
		mProjectionBaby.put("name", "name");
		mProjectionBaby.put("sex", "sex");
		mProjectionBaby.put("birthday", "birthday");
		mProjectionBaby.put("blood", "blood");
		mProjectionBaby.put("allergen", "allergen");
		mProjectionBaby.put("milk", "milk");
		mProjectionBaby.put("diaper", "diaper");
		mProjectionBaby.put("photo", "photo");
		mProjectionBaby.put("bg", "bg");
		mProjectionBaby.put("remark", "remark");
		mProjectionBaby.put("is_delete", "is_delete");
		mProjectionBaby.put("updated", "updated");
		mProjectionRelation = new HashMap<String, String>();
		mProjectionRelation.put("_id", "_id");
		mProjectionRelation.put("baby", "baby");
		mProjectionRelation.put("user_type", "user_type");
		mProjectionRelation.put("user_id", "user_id");
		mProjectionRelation.put("title", "title");
		mProjectionRelation.put("is_delete", "is_delete");
		mProjectionRelation.put("updated", "updated");
		mProjectionMurmur = new HashMap<String, String>();
		mProjectionMurmur.put("_id", "_id");
		mProjectionMurmur.put("baby", "baby");
		mProjectionMurmur.put("user_type", "user_type");
		mProjectionMurmur.put("user_id", "user_id");
		mProjectionMurmur.put("content", "content");
		mProjectionMurmur.put("record_date", "record_date");
		mProjectionMurmur.put("is_delete", "is_delete");
		mProjectionMurmur.put("updated", "updated");
		mProjectionDrink = new HashMap<String, String>();
		mProjectionDrink.put("_id", "_id");
		mProjectionDrink.put("baby", "baby");
		mProjectionDrink.put("user_type", "user_type");
		mProjectionDrink.put("user_id", "user_id");
		mProjectionDrink.put("times", "times");
		mProjectionDrink.put("value", "value");
		mProjectionDrink.put("feel", "feel");
		mProjectionDrink.put("remark", "remark");
		mProjectionDrink.put("is_delete", "is_delete");
		mProjectionDrink.put("updated", "updated");
		mProjectionPoo = new HashMap<String, String>();
		mProjectionPoo.put("_id", "_id");
		mProjectionPoo.put("baby", "baby");
		mProjectionPoo.put("user_type", "user_type");
		mProjectionPoo.put("user_id", "user_id");
		mProjectionPoo.put("times", "times");
		mProjectionPoo.put("feel", "feel");
		mProjectionPoo.put("remark", "remark");
		mProjectionPoo.put("is_delete", "is_delete");
		mProjectionPoo.put("updated", "updated");
		mProjectionSleep = new HashMap<String, String>();
		mProjectionSleep.put("_id", "_id");
		mProjectionSleep.put("baby", "baby");
		mProjectionSleep.put("user_type", "user_type");
		mProjectionSleep.put("user_id", "user_id");
		mProjectionSleep.put("times", "times");
		mProjectionSleep.put("value", "value");
		mProjectionSleep.put("feel", "feel");
		mProjectionSleep.put("remark", "remark");
		mProjectionSleep.put("is_delete", "is_delete");
		mProjectionSleep.put("updated", "updated");
		mProjectionTemperature = new HashMap<String, String>();
		mProjectionTemperature.put("_id", "_id");
		mProjectionTemperature.put("baby", "baby");
		mProjectionTemperature.put("user_type", "user_type");
		mProjectionTemperature.put("user_id", "user_id");
		mProjectionTemperature.put("times", "times");
		mProjectionTemperature.put("value", "value");
		mProjectionTemperature.put("feel", "feel");
		mProjectionTemperature.put("remark", "remark");
		mProjectionTemperature.put("is_delete", "is_delete");
		mProjectionTemperature.put("updated", "updated");
		mProjectionMedicine = new HashMap<String, String>();
		mProjectionMedicine.put("_id", "_id");
		mProjectionMedicine.put("baby", "baby");
		mProjectionMedicine.put("user_type", "user_type");
		mProjectionMedicine.put("user_id", "user_id");
		mProjectionMedicine.put("times", "times");
		mProjectionMedicine.put("value", "value");
		mProjectionMedicine.put("feel", "feel");
		mProjectionMedicine.put("remark", "remark");
		mProjectionMedicine.put("is_delete", "is_delete");
		mProjectionMedicine.put("updated", "updated");
		mProjectionSolids = new HashMap<String, String>();
		mProjectionSolids.put("_id", "_id");
		mProjectionSolids.put("baby", "baby");
		mProjectionSolids.put("user_type", "user_type");
		mProjectionSolids.put("user_id", "user_id");
		mProjectionSolids.put("times", "times");
		mProjectionSolids.put("value", "value");
		mProjectionSolids.put("feel", "feel");
		mProjectionSolids.put("remark", "remark");
		mProjectionSolids.put("is_delete", "is_delete");
		mProjectionSolids.put("updated", "updated");
		mProjectionActivity = new HashMap<String, String>();
		mProjectionActivity.put("_id", "_id");
		mProjectionActivity.put("baby", "baby");
		mProjectionActivity.put("user_type", "user_type");
		mProjectionActivity.put("user_id", "user_id");
		mProjectionActivity.put("times", "times");
		mProjectionActivity.put("value", "value");
		mProjectionActivity.put("feel", "feel");
		mProjectionActivity.put("remark", "remark");
		mProjectionActivity.put("is_delete", "is_delete");
		mProjectionActivity.put("updated", "updated");
		mProjectionGrowth = new HashMap<String, String>();
		mProjectionGrowth.put("_id", "_id");
		mProjectionGrowth.put("baby", "baby");
		mProjectionGrowth.put("user_type", "user_type");
		mProjectionGrowth.put("user_id", "user_id");
		mProjectionGrowth.put("times", "times");
		mProjectionGrowth.put("is_organizer", "is_organizer");
		mProjectionGrowth.put("content", "content");
		mProjectionGrowth.put("picture", "picture");
		mProjectionGrowth.put("is_delete", "is_delete");
		mProjectionGrowth.put("updated", "updated");
		mProjectionRemind = new HashMap<String, String>();
		mProjectionRemind.put("_id", "_id");
		mProjectionRemind.put("baby", "baby");
		mProjectionRemind.put("user_type", "user_type");
		mProjectionRemind.put("user_id", "user_id");
		mProjectionRemind.put("times", "times");
		mProjectionRemind.put("value", "value");
		mProjectionRemind.put("remark", "remark");
		mProjectionRemind.put("privacy", "privacy");
		mProjectionRemind.put("is_delete", "is_delete");
		mProjectionRemind.put("updated", "updated");
		mProjectionHWeight = new HashMap<String, String>();
		mProjectionHWeight.put("_id", "_id");
		mProjectionHWeight.put("baby", "baby");
		mProjectionHWeight.put("user_type", "user_type");
		mProjectionHWeight.put("user_id", "user_id");
		mProjectionHWeight.put("height", "height");
		mProjectionHWeight.put("weight", "weight");
		mProjectionHWeight.put("record_date", "record_date");
		mProjectionHWeight.put("is_delete", "is_delete");
		mProjectionHWeight.put("updated", "updated");
		mProjectionVaccine = new HashMap<String, String>();
		mProjectionVaccine.put("_id", "_id");
		mProjectionVaccine.put("baby", "baby");
		mProjectionVaccine.put("user_type", "user_type");
		mProjectionVaccine.put("user_id", "user_id");
		mProjectionVaccine.put("flag", "flag");
		mProjectionVaccine.put("is_finish", "is_finish");
		mProjectionVaccine.put("is_delete", "is_delete");
		mProjectionVaccine.put("updated", "updated");
		mProjectionPublishParents = new HashMap<String, String>();
		mProjectionPublishParents.put("_id", "_id");
		mProjectionPublishParents.put("user_id", "user_id");
		mProjectionPublishParents.put("city_id", "city_id");
		mProjectionPublishParents.put("town_id", "town_id");
		mProjectionPublishParents.put("period", "period");
		mProjectionPublishParents.put("start", "start");
		mProjectionPublishParents.put("times", "times");
		mProjectionPublishParents.put("baby", "baby");
		mProjectionPublishParents.put("demand", "demand");
		mProjectionPublishParents.put("pay", "pay");
		mProjectionPublishParents.put("remark", "remark");
		mProjectionPublishParents.put("is_delete", "is_delete");
		mProjectionPublishParents.put("updated", "updated");
		mProjectionPublishNanny = new HashMap<String, String>();
		mProjectionPublishNanny.put("_id", "_id");
		mProjectionPublishNanny.put("user_id", "user_id");
		mProjectionPublishNanny.put("city_id", "city_id");
		mProjectionPublishNanny.put("town_id", "town_id");
		mProjectionPublishNanny.put("period", "period");
		mProjectionPublishNanny.put("state", "state");
		mProjectionPublishNanny.put("pay", "pay");
		mProjectionPublishNanny.put("remark", "remark");
		mProjectionPublishNanny.put("picture", "picture");
		mProjectionPublishNanny.put("remark", "remark");
		mProjectionPublishNanny.put("is_delete", "is_delete");
		mProjectionPublishNanny.put("updated", "updated");
		mProjectionDataSolids = new HashMap<String, String>();
		mProjectionDataSolids.put("_id", "_id");
		mProjectionDataSolids.put("no", "no");
		mProjectionDataSolids.put("name", "name");
		mProjectionDataSolids.put("image", "image");
		mProjectionDataSolids.put("lang", "lang");
		mProjectionDataSolids.put("is_delete", "is_delete");
		mProjectionDataSolids.put("updated", "updated");
		mProjectionDataMedicine = new HashMap<String, String>();
		mProjectionDataMedicine.put("_id", "_id");
		mProjectionDataMedicine.put("no", "no");
		mProjectionDataMedicine.put("name", "name");
		mProjectionDataMedicine.put("url", "url");
		mProjectionDataMedicine.put("lang", "lang");
		mProjectionDataMedicine.put("is_delete", "is_delete");
		mProjectionDataMedicine.put("updated", "updated");
		mProjectionDataActivity = new HashMap<String, String>();
		mProjectionDataActivity.put("_id", "_id");
		mProjectionDataActivity.put("no", "no");
		mProjectionDataActivity.put("name", "name");
		mProjectionDataActivity.put("image", "image");
		mProjectionDataActivity.put("url", "url");
		mProjectionDataActivity.put("lang", "lang");
		mProjectionDataActivity.put("is_delete", "is_delete");
		mProjectionDataActivity.put("updated", "updated");
		mProjectionDataVaccine = new HashMap<String, String>();
		mProjectionDataVaccine.put("_id", "_id");
		mProjectionDataVaccine.put("name", "name");
		mProjectionDataVaccine.put("description", "description");
		mProjectionDataVaccine.put("rule", "rule");
		mProjectionDataVaccine.put("flag", "flag");
		mProjectionDataVaccine.put("lang", "lang");
		mProjectionDataVaccine.put("is_delete", "is_delete");
		mProjectionDataVaccine.put("updated", "updated");
		mProjectionDataRemind = new HashMap<String, String>();
		mProjectionDataRemind.put("_id", "_id");
		mProjectionDataRemind.put("no", "no");
		mProjectionDataRemind.put("name", "name");
		mProjectionDataRemind.put("image", "image");
		mProjectionDataRemind.put("lang", "lang");
		mProjectionDataRemind.put("is_delete", "is_delete");
		mProjectionDataRemind.put("updated", "updated");
		mProjectionFeedback = new HashMap<String, String>();
		mProjectionFeedback.put("_id", "_id");
		mProjectionFeedback.put("user_type", "user_type");
		mProjectionFeedback.put("user_id", "user_id");
		mProjectionFeedback.put("content", "content");
		mProjectionFeedback.put("is_read", "is_read");
		mProjectionFeedback.put("is_delete", "is_delete");
		mProjectionFeedback.put("updated", "updated");
		mProjectionDataAllergen = new HashMap<String, String>();
		mProjectionDataAllergen.put("_id", "_id");
		mProjectionDataAllergen.put("no", "no");
		mProjectionDataAllergen.put("name", "name");
		mProjectionDataAllergen.put("image", "image");
		mProjectionDataAllergen.put("lang", "lang");
		mProjectionDataAllergen.put("is_delete", "is_delete");
		mProjectionDataAllergen.put("updated", "updated");
		mProjectionDataMilk = new HashMap<String, String>();
		mProjectionDataMilk.put("_id", "_id");
		mProjectionDataMilk.put("no", "no");
		mProjectionDataMilk.put("name", "name");
		mProjectionDataMilk.put("image", "image");
		mProjectionDataMilk.put("lang", "lang");
		mProjectionDataMilk.put("is_delete", "is_delete");
		mProjectionDataMilk.put("updated", "updated");
		mProjectionDataDiaper = new HashMap<String, String>();
		mProjectionDataDiaper.put("_id", "_id");
		mProjectionDataDiaper.put("no", "no");
		mProjectionDataDiaper.put("name", "name");
		mProjectionDataDiaper.put("image", "image");
		mProjectionDataDiaper.put("lang", "lang");
		mProjectionDataDiaper.put("is_delete", "is_delete");
		mProjectionDataDiaper.put("updated", "updated");
		// Last map; any table added later needs its own map filled here and set in the matching
		// query case.
		mProjectionDataNannySystem = new HashMap<String, String>();
		mProjectionDataNannySystem.put("_id", "_id");
		mProjectionDataNannySystem.put("city_id", "city_id");
		mProjectionDataNannySystem.put("name", "name");
		mProjectionDataNannySystem.put("organizer", "organizer");
		mProjectionDataNannySystem.put("service_area", "service_area");
		mProjectionDataNannySystem.put("address", "address");
		mProjectionDataNannySystem.put("tel", "tel");
		mProjectionDataNannySystem.put("is_delete", "is_delete");
		mProjectionDataNannySystem.put("updated", "updated");
	}

	/**
	 * Joins the array items into one string, separated by commas.
	 * @param ary the array to join
	 * @return the joined string
	 */
	private static String getArrayToStringMergeComma(String[] ary){ 
		StringBuffer sb = new StringBuffer(); 
		// Stops one short of the end so the last item is appended without a trailing comma:
		// {"a","b","c"} gives "a,b,c" and {"a"} gives "a". String concatenation turns a null item
		// into the text null. An empty array skips the loop and then reads index -1, which throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0;i < ary.length - 1;i++){ 
			sb.append(ary[i] + ",");
		} 
		sb.append(ary[ary.length - 1]); 
		return sb.toString(); 
	}
	
	/**
	 * Opens the database eagerly, so creating or upgrading the schema happens when the provider
	 * starts rather than on the first query; returning true reports a successful load, and a
	 * failure to open throws out of this method instead.
	 */
	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DatabaseHelper(getContext());
		// This call is what makes SQLiteOpenHelper run DatabaseHelper.onCreate or onUpgrade when
		// needed.
		db = mDatabaseHelper.getWritableDatabase();
		return true;
	}

	/**
	 * Deletes from the table chosen by the match code and returns the number of rows SQLite
	 * removed. For a table URI the caller's where and whereArgs pass through unchanged; for a row
	 * URI the id from the path is combined with them.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		String rowId = "";
		switch (mUriMatcher.match(uri)) {
		case PARENTS_ID:
			// A null where removes every row of the table, since SQLiteDatabase.delete treats a
			// null clause as no filter.
			count = db.delete(PARENTS_TABLE_NAME, where, whereArgs);
			break;
		case PARENTS_ENTRY_ID:
			// For .../parents/12 getPathSegments() returns [parents, 12], so index 1 is the id,
			// which the # pattern already limited to digits.
			rowId = uri.getPathSegments().get(1);
			// Quoted because parents._id is TEXT: id 12 with where is_delete=0 becomes _id='12'
			// AND (is_delete=0). The parentheses keep an OR inside the caller's clause from
			// bypassing the id test, and whereArgs bind only the placeholders of that caller part.
			count = db.delete(PARENTS_TABLE_NAME,
					"_id='" + rowId + "'"
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case NANNY_ID:
			count = db.delete(NANNY_TABLE_NAME, where, whereArgs);
			break;
		case NANNY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(NANNY_TABLE_NAME,
					"_id='" + rowId + "'"
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case BABY_ID:
			count = db.delete(BABY_TABLE_NAME, where, whereArgs);
			break;
		case BABY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(BABY_TABLE_NAME,
					"_id='" + rowId + "'"
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case RELATION_ID:
			count = db.delete(RELATION_TABLE_NAME, where, whereArgs);
			break;
		case RELATION_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			// Unquoted because relation._id is an INTEGER PRIMARY KEY: relation/5 with where
			// baby=? becomes _id=5 AND (baby=?). This form holds for every table below.
			count = db.delete(RELATION_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case MURMUR_ID:
			count = db.delete(MURMUR_TABLE_NAME, where, whereArgs);
			break;
		case MURMUR_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(MURMUR_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DRINK_ID:
			count = db.delete(DRINK_TABLE_NAME, where, whereArgs);
			break;
		case DRINK_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DRINK_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case POO_ID:
			count = db.delete(POO_TABLE_NAME, where, whereArgs);
			break;
		case POO_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(POO_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case SLEEP_ID:
			count = db.delete(SLEEP_TABLE_NAME, where, whereArgs);
			break;
		case SLEEP_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(SLEEP_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case TEMPERATURE_ID:
			count = db.delete(TEMPERATURE_TABLE_NAME, where, whereArgs);
			break;
		case TEMPERATURE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(TEMPERATURE_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case MEDICINE_ID:
			count = db.delete(MEDICINE_TABLE_NAME, where, whereArgs);
			break;
		case MEDICINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(MEDICINE_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case SOLIDS_ID:
			count = db.delete(SOLIDS_TABLE_NAME, where, whereArgs);
			break;
		case SOLIDS_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(SOLIDS_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case ACTIVITY_ID:
			count = db.delete(ACTIVITY_TABLE_NAME, where, whereArgs);
			break;
		case ACTIVITY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(ACTIVITY_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case GROWTH_ID:
			count = db.delete(GROWTH_TABLE_NAME, where, whereArgs);
			break;
		case GROWTH_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(GROWTH_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case REMIND_ID:
			count = db.delete(REMIND_TABLE_NAME, where, whereArgs);
			break;
		case REMIND_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(REMIND_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case HWEIGHT_ID:
			count = db.delete(HWEIGHT_TABLE_NAME, where, whereArgs);
			break;
		case HWEIGHT_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(HWEIGHT_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case VACCINE_ID:
			count = db.delete(VACCINE_TABLE_NAME, where, whereArgs);
			break;
		case VACCINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(VACCINE_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case PUBLISH_PARENTS_ID:
			count = db.delete(PUBLISH_PARENTS_TABLE_NAME, where, whereArgs);
			break;
		case PUBLISH_PARENTS_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(PUBLISH_PARENTS_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case PUBLISH_NANNY_ID:
			count = db.delete(PUBLISH_NANNY_TABLE_NAME, where, whereArgs);
			break;
		case PUBLISH_NANNY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(PUBLISH_NANNY_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_SOLIDS_ID:
			count = db.delete(DATA_SOLIDS_TABLE_NAME, where, whereArgs);
			break;
		case DATA_SOLIDS_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_SOLIDS_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_MEDICINE_ID:
			count = db.delete(DATA_MEDICINE_TABLE_NAME, where, whereArgs);
			break;
		case DATA_MEDICINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_MEDICINE_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_ACTIVITY_ID:
			count = db.delete(DATA_ACTIVITY_TABLE_NAME, where, whereArgs);
			break;
		case DATA_ACTIVITY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_ACTIVITY_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_VACCINE_ID:
			count = db.delete(DATA_VACCINE_TABLE_NAME, where, whereArgs);
			break;
		case DATA_VACCINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_VACCINE_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_REMIND_ID:
			count = db.delete(DATA_REMIND_TABLE_NAME, where, whereArgs);
			break;
		case DATA_REMIND_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_REMIND_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case FEEDBACK_ID:
			count = db.delete(FEEDBACK_TABLE_NAME, where, whereArgs);
			break;
		case FEEDBACK_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(FEEDBACK_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_ALLERGEN_ID:
			count = db.delete(DATA_ALLERGEN_TABLE_NAME, where, whereArgs);
			break;
		case DATA_ALLERGEN_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_ALLERGEN_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_MILK_ID:
			count = db.delete(DATA_MILK_TABLE_NAME, where, whereArgs);
			break;
		case DATA_MILK_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_MILK_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_DIAPER_ID:
			count = db.delete(DATA_DIAPER_TABLE_NAME, where, whereArgs);
			break;
		case DATA_DIAPER_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_DIAPER_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_NANNY_SYSTEM_ID:
			count = db.delete(DATA_NANNY_SYSTEM_TABLE_NAME, where, whereArgs);
			break;
		case DATA_NANNY_SYSTEM_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.delete(DATA_NANNY_SYSTEM_TABLE_NAME,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		// Unmatched URIs land here: count stays 0 and no exception is raised, unlike getType,
		// query, update and insert.
		default:
			break;
		}
		// Notifies the URI exactly as passed, even when count is 0 or the URI matched nothing, so
		// observers registered on it requery regardless.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Maps each match code to a MIME type: the dir form for a table URI and the item form for a
	 * row URI, both with the table name as subtype, so .../baby/3 gives
	 * vnd.android.cursor.item/baby. Unknown URIs throw IllegalArgumentException rather than
	 * returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String type = "";
		switch (mUriMatcher.match(uri)) {
		case PARENTS_ID:
			type = "vnd.android.cursor.dir/parents";
			break;
		case PARENTS_ENTRY_ID:
			type = "vnd.android.cursor.item/parents";
			break;
		case NANNY_ID:
			type = "vnd.android.cursor.dir/nanny";
			break;
		case NANNY_ENTRY_ID:
			type = "vnd.android.cursor.item/nanny";
			break;
		case BABY_ID:
			type = "vnd.android.cursor.dir/baby";
			break;
		case BABY_ENTRY_ID:
			type = "vnd.android.cursor.item/baby";
			break;
		case RELATION_ID:
			type = "vnd.android.cursor.dir/relation";
			break;
		case RELATION_ENTRY_ID:
			type = "vnd.android.cursor.item/relation";
			break;
		case MURMUR_ID:
			type = "vnd.android.cursor.dir/murmur";
			break;
		case MURMUR_ENTRY_ID:
			type = "vnd.android.cursor.item/murmur";
			break;
		case DRINK_ID:
			type = "vnd.android.cursor.dir/drink";
			break;
		case DRINK_ENTRY_ID:
			type = "vnd.android.cursor.item/drink";
			break;
		case POO_ID:
			type = "vnd.android.cursor.dir/poo";
			break;
		case POO_ENTRY_ID:
			type = "vnd.android.cursor.item/poo";
			break;
		case SLEEP_ID:
			type = "vnd.android.cursor.dir/sleep";
			break;
		case SLEEP_ENTRY_ID:
			type = "vnd.android.cursor.item/sleep";
			break;
		case TEMPERATURE_ID:
			type = "vnd.android.cursor.dir/temperature";
			break;
		case TEMPERATURE_ENTRY_ID:
			type = "vnd.android.cursor.item/temperature";
			break;
		case MEDICINE_ID:
			type = "vnd.android.cursor.dir/medicine";
			break;
		case MEDICINE_ENTRY_ID:
			type = "vnd.android.cursor.item/medicine";
			break;
		case SOLIDS_ID:
			type = "vnd.android.cursor.dir/solids";
			break;
		case SOLIDS_ENTRY_ID:
			type = "vnd.android.cursor.item/solids";
			break;
		case ACTIVITY_ID:
			type = "vnd.android.cursor.dir/activity";
			break;
		case ACTIVITY_ENTRY_ID:
			type = "vnd.android.cursor.item/activity";
			break;
		case GROWTH_ID:
			type = "vnd.android.cursor.dir/growth";
			break;
		case GROWTH_ENTRY_ID:
			type = "vnd.android.cursor.item/growth";
			break;
		case REMIND_ID:
			type = "vnd.android.cursor.dir/remind";
			break;
		case REMIND_ENTRY_ID:
			type = "vnd.android.cursor.item/remind";
			break;
		case HWEIGHT_ID:
			type = "vnd.android.cursor.dir/hweight";
			break;
		case HWEIGHT_ENTRY_ID:
			type = "vnd.android.cursor.item/hweight";
			break;
		case VACCINE_ID:
			type = "vnd.android.cursor.dir/vaccine";
			break;
		case VACCINE_ENTRY_ID:
			type = "vnd.android.cursor.item/vaccine";
			break;
		case PUBLISH_PARENTS_ID:
			type = "vnd.android.cursor.dir/publish_parents";
			break;
		case PUBLISH_PARENTS_ENTRY_ID:
			type = "vnd.android.cursor.item/publish_parents";
			break;
		case PUBLISH_NANNY_ID:
			type = "vnd.android.cursor.dir/publish_nanny";
			break;
		case PUBLISH_NANNY_ENTRY_ID:
			type = "vnd.android.cursor.item/publish_nanny";
			break;
		case DATA_SOLIDS_ID:
			type = "vnd.android.cursor.dir/data_solids";
			break;
		case DATA_SOLIDS_ENTRY_ID:
			type = "vnd.android.cursor.item/data_solids";
			break;
		case DATA_MEDICINE_ID:
			type = "vnd.android.cursor.dir/data_medicine";
			break;
		case DATA_MEDICINE_ENTRY_ID:
			type = "vnd.android.cursor.item/data_medicine";
			break;
		case DATA_ACTIVITY_ID:
			type = "vnd.android.cursor.dir/data_activity";
			break;
		case DATA_ACTIVITY_ENTRY_ID:
			type = "vnd.android.cursor.item/data_activity";
			break;
		case DATA_VACCINE_ID:
			type = "vnd.android.cursor.dir/data_vaccine";
			break;
		case DATA_VACCINE_ENTRY_ID:
			type = "vnd.android.cursor.item/data_vaccine";
			break;
		case DATA_REMIND_ID:
			type = "vnd.android.cursor.dir/data_remind";
			break;
		case DATA_REMIND_ENTRY_ID:
			type = "vnd.android.cursor.item/data_remind";
			break;
		case FEEDBACK_ID:
			type = "vnd.android.cursor.dir/feedback";
			break;
		case FEEDBACK_ENTRY_ID:
			type = "vnd.android.cursor.item/feedback";
			break;
		case DATA_ALLERGEN_ID:
			type = "vnd.android.cursor.dir/data_allergen";
			break;
		case DATA_ALLERGEN_ENTRY_ID:
			type = "vnd.android.cursor.item/data_allergen";
			break;
		case DATA_MILK_ID:
			type = "vnd.android.cursor.dir/data_milk";
			break;
		case DATA_MILK_ENTRY_ID:
			type = "vnd.android.cursor.item/data_milk";
			break;
		case DATA_DIAPER_ID:
			type = "vnd.android.cursor.dir/data_diaper";
			break;
		case DATA_DIAPER_ENTRY_ID:
			type = "vnd.android.cursor.item/data_diaper";
			break;
		case DATA_NANNY_SYSTEM_ID:
			type = "vnd.android.cursor.dir/data_nanny_system";
			break;
		case DATA_NANNY_SYSTEM_ENTRY_ID:
			type = "vnd.android.cursor.item/data_nanny_system";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/**
	 * Accepts table URIs only. It copies the values, checks that the table's required columns are
	 * present, fills optional ones with defaults, stamps updated with the current time when it is
	 * absent, inserts, and on success notifies and returns the table's DBInfo CONTENT_URI with the
	 * new rowid appended. A missing required column or an insert that SQLite rejects leaves the
	 * switch and ends in the SQLException at the bottom.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Each comparison calls match again. The condition is true only for row URIs and unknown
		// URIs, so an insert to .../drink/7 throws IllegalArgumentException here before any value
		// is read. A new table needs its code added both to this list and to the switch below.
		if (mUriMatcher.match(uri) != PARENTS_ID
				&& mUriMatcher.match(uri) != NANNY_ID
				&& mUriMatcher.match(uri) != BABY_ID
				&& mUriMatcher.match(uri) != RELATION_ID
				&& mUriMatcher.match(uri) != MURMUR_ID
				&& mUriMatcher.match(uri) != DRINK_ID
				&& mUriMatcher.match(uri) != POO_ID
				&& mUriMatcher.match(uri) != SLEEP_ID
				&& mUriMatcher.match(uri) != TEMPERATURE_ID
				&& mUriMatcher.match(uri) != MEDICINE_ID
				&& mUriMatcher.match(uri) != SOLIDS_ID
				&& mUriMatcher.match(uri) != ACTIVITY_ID
				&& mUriMatcher.match(uri) != GROWTH_ID
				&& mUriMatcher.match(uri) != REMIND_ID
				&& mUriMatcher.match(uri) != HWEIGHT_ID
				&& mUriMatcher.match(uri) != VACCINE_ID
				&& mUriMatcher.match(uri) != PUBLISH_PARENTS_ID
				&& mUriMatcher.match(uri) != PUBLISH_NANNY_ID
				&& mUriMatcher.match(uri) != DATA_SOLIDS_ID
				&& mUriMatcher.match(uri) != DATA_MEDICINE_ID
				&& mUriMatcher.match(uri) != DATA_ACTIVITY_ID
				&& mUriMatcher.match(uri) != DATA_VACCINE_ID
				&& mUriMatcher.match(uri) != DATA_REMIND_ID
				&& mUriMatcher.match(uri) != FEEDBACK_ID
				&& mUriMatcher.match(uri) != DATA_ALLERGEN_ID
				&& mUriMatcher.match(uri) != DATA_MILK_ID
				&& mUriMatcher.match(uri) != DATA_DIAPER_ID
				&& mUriMatcher.match(uri) != DATA_NANNY_SYSTEM_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Defaults go into this copy, leaving the caller's ContentValues unchanged. A null
		// argument becomes an empty set, which then fails the first required-column check and ends
		// in the SQLException.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		Uri uriReturn = null;
		switch (mUriMatcher.match(uri)) {
		// Required: _id, user, name, sex, birthday, email, city_id, town_id, address, phone,
		// device_type, device_token and arn. Every case requires _id, so SQLite never picks a key
		// on its own. containsKey tests presence only, so a key present with a null value passes.
		case PARENTS_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("user") == false ||
					values.containsKey("name") == false ||
					values.containsKey("sex") == false ||
					values.containsKey("birthday") == false ||
					values.containsKey("email") == false ||
					values.containsKey("city_id") == false ||
					values.containsKey("town_id") == false ||
					values.containsKey("address") == false ||
					values.containsKey("phone") == false
					) {
				break;
			}
			// Contact and photo fields default to empty strings, so rows inserted through here
			// hold "" rather than NULL for them.
			if (values.containsKey("tel") == false) {
				values.put("tel", "");
			}
			if (values.containsKey("line") == false) {
				values.put("line", "");
			}
			if (values.containsKey("wechat") == false) {
				values.put("wechat", "");
			}
			if (values.containsKey("whatsapp") == false) {
				values.put("whatsapp", "");
			}
			if (values.containsKey("photo") == false) {
				values.put("photo", "");
			}
			// These checks come after some defaults were already added; a value missing arn still
			// had its defaults put into the copy, but the break leaves that copy unused.
			if (values.containsKey("device_type") == false ||
					values.containsKey("device_token") == false ||
					values.containsKey("arn") == false
					) {
				break;
			}
			// New rows start with is_delete 0. query, update and delete do not filter on this
			// column themselves.
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			// When absent, updated becomes the current time in milliseconds since the epoch, taken
			// from a fresh GregorianCalendar; a supplied value is stored unchanged.
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			// Declared in this first case and reused by every later one, because all cases of a
			// switch share one block scope; moving or removing this case means declaring rowId
			// elsewhere. SQLiteDatabase.insert returns -1 when SQLite rejects the row, for example
			// on a duplicate _id. For parents, nanny and baby the returned number is SQLite's own
			// rowid, since their _id is TEXT; for every other table it equals the supplied _id.
			long rowId = db.insert(PARENTS_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				// The returned URI is built from DBInfo's CONTENT_URI for this table and then
				// notified, so cursors registered on it see the new row.
				uriReturn = ContentUris.withAppendedId(
						DBInfo.ParentsTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			// Reached when insert did not return a positive rowid; control leaves the switch and
			// the method throws SQLException.
			break;
		// Same required set as parents, plus exp, exp_year and system_id; system defaults to 0 and
		// system_city_id to -1, and system_name, licence and training default to empty strings.
		case NANNY_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("user") == false ||
					values.containsKey("name") == false ||
					values.containsKey("sex") == false ||
					values.containsKey("birthday") == false ||
					values.containsKey("email") == false ||
					values.containsKey("city_id") == false ||
					values.containsKey("town_id") == false ||
					values.containsKey("address") == false ||
					values.containsKey("phone") == false
					) {
				break;
			}
			if (values.containsKey("tel") == false) {
				values.put("tel", "");
			}
			if (values.containsKey("line") == false) {
				values.put("line", "");
			}
			if (values.containsKey("wechat") == false) {
				values.put("wechat", "");
			}
			if (values.containsKey("whatsapp") == false) {
				values.put("whatsapp", "");
			}
			if (values.containsKey("photo") == false) {
				values.put("photo", "");
			}
			if (values.containsKey("exp") == false ||
					values.containsKey("exp_year") == false
					) {
				break;
			}
			if (values.containsKey("system") == false) {
				values.put("system", 0);
			}
			// system_id is required even though the neighbouring system columns have defaults, so
			// a nanny row cannot be inserted without it.
			if (values.containsKey("system_id") == false) {
				break;
			}
			if (values.containsKey("system_city_id") == false) {
				values.put("system_city_id", -1);
			}
			if (values.containsKey("system_name") == false) {
				values.put("system_name", "");
			}
			if (values.containsKey("licence") == false) {
				values.put("licence", "");
			}
			if (values.containsKey("training") == false) {
				values.put("training", "");
			}
			if (values.containsKey("device_type") == false ||
					values.containsKey("device_token") == false ||
					values.containsKey("arn") == false
					) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(NANNY_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.NannyTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Required: _id, name, sex, birthday, blood, milk and diaper; allergen, photo, bg and
		// remark default to empty strings.
		case BABY_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("name") == false ||
					values.containsKey("sex") == false ||
					values.containsKey("birthday") == false ||
					values.containsKey("blood") == false
					) {
				break;
			}
			if (values.containsKey("allergen") == false) {
				values.put("allergen", "");
			}
			if (values.containsKey("milk") == false ||
					values.containsKey("diaper") == false
					) {
				break;
			}
			if (values.containsKey("photo") == false) {
				values.put("photo", "");
			}
			if (values.containsKey("bg") == false) {
				values.put("bg", "");
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(BABY_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.BabyTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Every relation column apart from is_delete and updated is required, including the
		// integer _id that becomes the rowid.
		case RELATION_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("title") == false
					) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(RELATION_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.RelationTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// content and record_date are required along with the key and the baby and user columns;
		// nothing here is defaulted except is_delete and updated.
		case MURMUR_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("content") == false ||
					values.containsKey("record_date") == false
					) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(MURMUR_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.MurmurTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Required: _id, baby, user_type, user_id, times, value and feel, with remark the only
		// optional column. sleep, temperature, medicine, solids and activity follow this same
		// rule, and poo the same without value.
		case DRINK_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("value") == false ||
					values.containsKey("feel") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DRINK_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DrinkTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case POO_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("feel") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(POO_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.PooTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case SLEEP_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("value") == false ||
					values.containsKey("feel") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(SLEEP_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.SleepTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case TEMPERATURE_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("value") == false ||
					values.containsKey("feel") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(TEMPERATURE_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.TemperatureTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case MEDICINE_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("value") == false ||
					values.containsKey("feel") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(MEDICINE_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.MedicineTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case SOLIDS_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("value") == false ||
					values.containsKey("feel") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(SOLIDS_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.SolidsTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case ACTIVITY_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("value") == false ||
					values.containsKey("feel") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(ACTIVITY_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.ActivityTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// The key, baby, user and times columns are checked first; content is checked only after
		// is_organizer has been defaulted, and without content the copy is dropped.
		case GROWTH_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false
					) {
				break;
			}
			if (values.containsKey("is_organizer") == false) {
				values.put("is_organizer", 1);
			}
			if (values.containsKey("content") == false) {
				break;
			}
			if (values.containsKey("picture") == false) {
				values.put("picture", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(GROWTH_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.GrowthTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// value and privacy are required and remark is optional; privacy is checked after remark
		// has been defaulted.
		case REMIND_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("times") == false ||
					values.containsKey("value") == false
					) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("privacy") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(REMIND_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.RemindTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Every content column is required, including height, weight and record_date; nothing is
		// defaulted apart from is_delete and updated.
		case HWEIGHT_ID :
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("height") == false ||
					values.containsKey("weight") == false ||
					values.containsKey("record_date") == false
					) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(HWEIGHT_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.HWeightTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// flag and is_finish are both required; only is_delete and updated get defaults.
		case VACCINE_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("baby") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("flag") == false ||
					values.containsKey("is_finish") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(VACCINE_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.VaccineTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Required: _id, user_id, city_id, town_id, period, start, times, baby and pay; demand
		// defaults to 0 and remark to an empty string.
		case PUBLISH_PARENTS_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("city_id") == false ||
					values.containsKey("town_id") == false ||
					values.containsKey("period") == false ||
					values.containsKey("start") == false ||
					values.containsKey("times") == false ||
					values.containsKey("baby") == false) {
				break;
			}
			if (values.containsKey("demand") == false) {
				values.put("demand", 0);
			}
			if (values.containsKey("pay") == false) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(PUBLISH_PARENTS_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.PublishParentsTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Required through pay; remark and picture default to empty strings.
		case PUBLISH_NANNY_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("city_id") == false ||
					values.containsKey("town_id") == false ||
					values.containsKey("period") == false ||
					values.containsKey("state") == false ||
					values.containsKey("pay") == false) {
				break;
			}
			if (values.containsKey("remark") == false) {
				values.put("remark", "");
			}
			if (values.containsKey("picture") == false) {
				values.put("picture", "");
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(PUBLISH_NANNY_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.PublishNannyTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Required: _id, no, name and lang; image defaults to an empty string. data_remind,
		// data_allergen, data_milk and data_diaper use this same rule, data_medicine defaults url
		// instead of image, and data_activity defaults both.
		case DATA_SOLIDS_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("no") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("image") == false) {
				values.put("image", "");
			}
			if (values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_SOLIDS_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataSolidsTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case DATA_MEDICINE_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("no") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("url") == false) {
				values.put("url", "");
			}
			if (values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_MEDICINE_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataMedicineTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case DATA_ACTIVITY_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("no") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("image") == false) {
				values.put("image", "");
			}
			if (values.containsKey("url") == false) {
				values.put("url", "");
			}
			if (values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_ACTIVITY_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataActivityTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// All content columns, lang included, are required; only is_delete and updated get
		// defaults.
		case DATA_VACCINE_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("name") == false ||
					values.containsKey("description") == false ||
					values.containsKey("rule") == false ||
					values.containsKey("flag") == false ||
					values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_VACCINE_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataVaccineTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case DATA_REMIND_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("no") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("image") == false) {
				values.put("image", "");
			}
			if (values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_REMIND_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataRemindTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Required: _id, user_type, user_id and content; is_read defaults to 0.
		case FEEDBACK_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("user_type") == false ||
					values.containsKey("user_id") == false ||
					values.containsKey("content") == false) {
				break;
			}
			if (values.containsKey("is_read") == false) {
				values.put("is_read", 0);
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(FEEDBACK_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.FeedbackTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case DATA_ALLERGEN_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("no") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("image") == false) {
				values.put("image", "");
			}
			if (values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_ALLERGEN_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataAllergenTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case DATA_MILK_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("no") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("image") == false) {
				values.put("image", "");
			}
			if (values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_MILK_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataMilkTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		case DATA_DIAPER_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("no") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("image") == false) {
				values.put("image", "");
			}
			if (values.containsKey("lang") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_DIAPER_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataDiaperTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		// Required: _id, city_id, name, address and tel; organizer and service_area default to
		// empty strings.
		case DATA_NANNY_SYSTEM_ID:
			if (values.containsKey("_id") == false ||
					values.containsKey("city_id") == false ||
					values.containsKey("name") == false) {
				break;
			}
			if (values.containsKey("organizer") == false) {
				values.put("organizer", "");
			}
			if (values.containsKey("service_area") == false) {
				values.put("service_area", "");
			}
			if (values.containsKey("address") == false ||
					values.containsKey("tel") == false) {
				break;
			}
			if (values.containsKey("is_delete") == false) {
				values.put("is_delete", 0);
			}
			if (values.containsKey("updated") == false) {
				GregorianCalendar calendar = new GregorianCalendar();
				values.put("updated", calendar.getTimeInMillis());
			}
			rowId = db.insert(DATA_NANNY_SYSTEM_TABLE_NAME, "_id", values);
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(
						DBInfo.DataNannySystemTable.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(uriReturn, null);
				return uriReturn;
			}
			break;
		}
		// Reached only through a break: a missing required column or a non-positive rowid.
		// Successful cases return inside the switch, and the guard above ensures the switch only
		// sees table codes, so it needs no default branch.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Upserts each value by its _id: update on the given URI with _id=?, and insert only when
	 * update changed no row. All values share one transaction on db and commit together at the
	 * end, while update and insert each send their own change notification per row. Returns the
	 * number of values that were updated or inserted without throwing. A null array throws at the
	 * log line before any work starts.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		Log.d(TAG, "bulkInsert values.len=" + values.length);

		int count = 0;
		// Column used as the match key; each value needs it for update to find its row and for
		// insert's required-column check.
		String id = "_id";
		try {
			// Opened before the loop so the per-row update and insert calls, which use this same
			// connection, join it instead of committing one by one.
			db.beginTransaction();
			// For three values where the first matches an existing _id, the second is new and
			// complete and the third is new but lacks a required column: the first is updated, the
			// second inserted, the third throws SQLException from insert and is skipped, so count
			// is 2 and the first two commit.
			for (ContentValues value : values) {
				try {
					// Update the row with the same id, or insert it when none exists
					if (update(uri, value, id + "=?",
							new String[] { value.getAsString(id) }) == 0) {
						insert(uri, value);
					}
					// Counted only when neither update nor insert threw for this value.
					count++;
				} catch (Exception e) {
					// A failing value is logged and skipped; the loop goes on and the transaction
					// is still marked successful, so one bad value does not roll back the others.
					e.printStackTrace();
				}
			}
			// Marks the transaction for commit; if an exception reaches the outer catch, this is
			// skipped and endTransaction rolls the whole batch back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Always ends the transaction, committing when it was marked successful and rolling
			// back otherwise.
			db.endTransaction();
		}
		// Can be below values.length when some values failed.
		return count;
	}
	
	/**
	 * Builds a SQLiteQueryBuilder for the matched table, limits readable columns through that
	 * table's projection map, adds an _id test for row URIs, and falls back to a per-table default
	 * order when sortOrder is empty. The caller's selection and selectionArgs go to the builder
	 * unchanged. Unknown URIs throw IllegalArgumentException.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		String default_sort_order;
		switch (mUriMatcher.match(uri)) {
		case PARENTS_ID:
			qb.setTables(PARENTS_TABLE_NAME);
			qb.setProjectionMap(mProjectionParents);
			// Used only when the caller passes no sortOrder; row URIs keep the same default, which
			// makes no difference for a single row.
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, device_type ASC";
			break;
		case PARENTS_ENTRY_ID:
			qb.setTables(PARENTS_TABLE_NAME);
			qb.setProjectionMap(mProjectionParents);
			// The builder joins this text to the caller's selection with AND, so parents/12 with
			// selection name=? returns only rows where both _id='12' and name=? hold. The quotes
			// are needed because parents._id is TEXT.
			qb.appendWhere("_id='"
					+ uri.getPathSegments().get(1) + "'");
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, device_type ASC";
			break;
		case NANNY_ID:
			qb.setTables(NANNY_TABLE_NAME);
			qb.setProjectionMap(mProjectionNanny);
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, device_type ASC";
			break;
		case NANNY_ENTRY_ID:
			qb.setTables(NANNY_TABLE_NAME);
			qb.setProjectionMap(mProjectionNanny);
			qb.appendWhere("_id='"
					+ uri.getPathSegments().get(1) + "'");
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, device_type ASC";
			break;
		case BABY_ID:
			qb.setTables(BABY_TABLE_NAME);
			qb.setProjectionMap(mProjectionBaby);
			default_sort_order = "birthday ASC, "
					+ "blood ASC";
			break;
		case BABY_ENTRY_ID:
			qb.setTables(BABY_TABLE_NAME);
			qb.setProjectionMap(mProjectionBaby);
			qb.appendWhere("_id='"
					+ uri.getPathSegments().get(1) + "'");
			default_sort_order = "birthday ASC, "
					+ "blood ASC";
			break;
		case RELATION_ID:
			qb.setTables(RELATION_TABLE_NAME);
			qb.setProjectionMap(mProjectionRelation);
			default_sort_order = "user_type ASC, "
					+ "title ASC";
			break;
		case RELATION_ENTRY_ID:
			qb.setTables(RELATION_TABLE_NAME);
			qb.setProjectionMap(mProjectionRelation);
			// relation._id is an INTEGER PRIMARY KEY, so the digits from the path go in unquoted;
			// the same holds for every table below.
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "user_type ASC, "
					+ "title ASC";
			break;
		case MURMUR_ID:
			qb.setTables(MURMUR_TABLE_NAME);
			qb.setProjectionMap(mProjectionMurmur);
			// record_date ascending first, then higher user_type values first within a date, then
			// updated ascending.
			default_sort_order = "record_date ASC, "
					+ "user_type DESC, updated ASC";
			break;
		case MURMUR_ENTRY_ID:
			qb.setTables(MURMUR_TABLE_NAME);
			qb.setProjectionMap(mProjectionMurmur);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "record_date ASC, "
					+ "user_type DESC, updated ASC";
			break;
		case DRINK_ID:
			qb.setTables(DRINK_TABLE_NAME);
			qb.setProjectionMap(mProjectionDrink);
			// Record tables list the largest times first; times is an INTEGER column here, so the
			// ordering is numeric.
			default_sort_order = "times DESC";
			break;
		case DRINK_ENTRY_ID:
			qb.setTables(DRINK_TABLE_NAME);
			qb.setProjectionMap(mProjectionDrink);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case POO_ID:
			qb.setTables(POO_TABLE_NAME);
			qb.setProjectionMap(mProjectionPoo);
			default_sort_order = "times DESC";
			break;
		case POO_ENTRY_ID:
			qb.setTables(POO_TABLE_NAME);
			qb.setProjectionMap(mProjectionPoo);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case SLEEP_ID:
			qb.setTables(SLEEP_TABLE_NAME);
			qb.setProjectionMap(mProjectionSleep);
			default_sort_order = "times DESC";
			break;
		case SLEEP_ENTRY_ID:
			qb.setTables(SLEEP_TABLE_NAME);
			qb.setProjectionMap(mProjectionSleep);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case TEMPERATURE_ID:
			qb.setTables(TEMPERATURE_TABLE_NAME);
			qb.setProjectionMap(mProjectionTemperature);
			default_sort_order = "times DESC";
			break;
		case TEMPERATURE_ENTRY_ID:
			qb.setTables(TEMPERATURE_TABLE_NAME);
			qb.setProjectionMap(mProjectionTemperature);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case MEDICINE_ID:
			qb.setTables(MEDICINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionMedicine);
			default_sort_order = "times DESC";
			break;
		case MEDICINE_ENTRY_ID:
			qb.setTables(MEDICINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionMedicine);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case SOLIDS_ID:
			qb.setTables(SOLIDS_TABLE_NAME);
			qb.setProjectionMap(mProjectionSolids);
			default_sort_order = "times DESC";
			break;
		case SOLIDS_ENTRY_ID:
			qb.setTables(SOLIDS_TABLE_NAME);
			qb.setProjectionMap(mProjectionSolids);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case ACTIVITY_ID:
			qb.setTables(ACTIVITY_TABLE_NAME);
			qb.setProjectionMap(mProjectionActivity);
			default_sort_order = "times DESC";
			break;
		case ACTIVITY_ENTRY_ID:
			qb.setTables(ACTIVITY_TABLE_NAME);
			qb.setProjectionMap(mProjectionActivity);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case GROWTH_ID:
			qb.setTables(GROWTH_TABLE_NAME);
			qb.setProjectionMap(mProjectionGrowth);
			default_sort_order = "times DESC";
			break;
		case GROWTH_ENTRY_ID:
			qb.setTables(GROWTH_TABLE_NAME);
			qb.setProjectionMap(mProjectionGrowth);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case REMIND_ID:
			qb.setTables(REMIND_TABLE_NAME);
			qb.setProjectionMap(mProjectionRemind);
			default_sort_order = "times DESC";
			break;
		case REMIND_ENTRY_ID:
			qb.setTables(REMIND_TABLE_NAME);
			qb.setProjectionMap(mProjectionRemind);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "times DESC";
			break;
		case HWEIGHT_ID:
			qb.setTables(HWEIGHT_TABLE_NAME);
			qb.setProjectionMap(mProjectionHWeight);
			// Newest record_date first, with updated breaking ties, also newest first.
			default_sort_order = "record_date DESC, "
					+ "updated DESC";
			break;
		case HWEIGHT_ENTRY_ID:
			qb.setTables(HWEIGHT_TABLE_NAME);
			qb.setProjectionMap(mProjectionHWeight);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "record_date DESC, "
					+ "updated DESC";
			break;
		case VACCINE_ID:
			qb.setTables(VACCINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionVaccine);
			// Groups rows by baby and then orders each baby's rows by flag.
			default_sort_order = "baby ASC, "
					+ "flag ASC";
			break;
		case VACCINE_ENTRY_ID:
			qb.setTables(VACCINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionVaccine);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "baby ASC, "
					+ "flag ASC";
			break;
		case PUBLISH_PARENTS_ID:
			qb.setTables(PUBLISH_PARENTS_TABLE_NAME);
			qb.setProjectionMap(mProjectionPublishParents);
			// Orders postings by city_id, then town_id, then start.
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, "
					+ "start ASC";
			break;
		case PUBLISH_PARENTS_ENTRY_ID:
			qb.setTables(PUBLISH_PARENTS_TABLE_NAME);
			qb.setProjectionMap(mProjectionPublishParents);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, "
					+ "start ASC";
			break;
		case PUBLISH_NANNY_ID:
			qb.setTables(PUBLISH_NANNY_TABLE_NAME);
			qb.setProjectionMap(mProjectionPublishNanny);
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, "
					+ "period ASC";
			break;
		case PUBLISH_NANNY_ENTRY_ID:
			qb.setTables(PUBLISH_NANNY_TABLE_NAME);
			qb.setProjectionMap(mProjectionPublishNanny);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "city_id ASC, "
					+ "town_id ASC, "
					+ "period ASC";
			break;
		case DATA_SOLIDS_ID:
			qb.setTables(DATA_SOLIDS_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataSolids);
			default_sort_order = "no ASC";
			break;
		case DATA_SOLIDS_ENTRY_ID:
			qb.setTables(DATA_SOLIDS_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataSolids);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "no ASC";
			break;
		case DATA_MEDICINE_ID:
			qb.setTables(DATA_MEDICINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataMedicine);
			default_sort_order = "no ASC";
			break;
		case DATA_MEDICINE_ENTRY_ID:
			qb.setTables(DATA_MEDICINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataMedicine);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "no ASC";
			break;
		case DATA_ACTIVITY_ID:
			qb.setTables(DATA_ACTIVITY_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataActivity);
			default_sort_order = "no ASC";
			break;
		case DATA_ACTIVITY_ENTRY_ID:
			qb.setTables(DATA_ACTIVITY_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataActivity);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "no ASC";
			break;
		case DATA_VACCINE_ID:
			qb.setTables(DATA_VACCINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataVaccine);
			// Orders by lang first, so entries of one language stay together, then by rule and
			// name.
			default_sort_order = "lang ASC, "
					+ "rule ASC, "
					+ "name ASC";
			break;
		case DATA_VACCINE_ENTRY_ID:
			qb.setTables(DATA_VACCINE_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataVaccine);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "lang ASC, "
					+ "rule ASC, "
					+ "name ASC";
			break;
		case DATA_REMIND_ID:
			qb.setTables(DATA_REMIND_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataRemind);
			default_sort_order = "no ASC";
			break;
		case DATA_REMIND_ENTRY_ID:
			qb.setTables(DATA_REMIND_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataRemind);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "no ASC";
			break;
		case FEEDBACK_ID:
			qb.setTables(FEEDBACK_TABLE_NAME);
			qb.setProjectionMap(mProjectionFeedback);
			// Groups feedback rows by user_type and then by user_id.
			default_sort_order = "user_type ASC, "
					+ "user_id ASC";
			break;
		case FEEDBACK_ENTRY_ID:
			qb.setTables(FEEDBACK_TABLE_NAME);
			qb.setProjectionMap(mProjectionFeedback);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "user_type ASC, "
					+ "user_id ASC";
			break;
		case DATA_ALLERGEN_ID:
			qb.setTables(DATA_ALLERGEN_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataAllergen);
			default_sort_order = "no ASC";
			break;
		case DATA_ALLERGEN_ENTRY_ID:
			qb.setTables(DATA_ALLERGEN_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataAllergen);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "no ASC";
			break;
		case DATA_MILK_ID:
			qb.setTables(DATA_MILK_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataMilk);
			default_sort_order = "no ASC";
			break;
		case DATA_MILK_ENTRY_ID:
			qb.setTables(DATA_MILK_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataMilk);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "no ASC";
			break;
		case DATA_DIAPER_ID:
			qb.setTables(DATA_DIAPER_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataDiaper);
			default_sort_order = "no ASC";
			break;
		case DATA_DIAPER_ENTRY_ID:
			qb.setTables(DATA_DIAPER_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataDiaper);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "no ASC";
			break;
		case DATA_NANNY_SYSTEM_ID:
			qb.setTables(DATA_NANNY_SYSTEM_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataNannySystem);
			// Orders entries by city_id and then by name.
			default_sort_order = "city_id ASC, "
					+ "name ASC";
			break;
		case DATA_NANNY_SYSTEM_ENTRY_ID:
			qb.setTables(DATA_NANNY_SYSTEM_TABLE_NAME);
			qb.setProjectionMap(mProjectionDataNannySystem);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			default_sort_order = "city_id ASC, "
					+ "name ASC";
			break;
		// Unknown URIs stop here, before any SQL is built.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// TextUtils.isEmpty treats null and "" alike, so either one picks the default order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = default_sort_order;
		} else {
			orderBy = sortOrder;
		}
		// groupBy and having stay null; with a null projection the builder selects every column in
		// the projection map.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Registers the cursor for changes on this URI, so insert, update and delete
		// notifications reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Mirrors delete: table URIs pass where through unchanged, and row URIs prepend the id test,
	 * quoted for parents, nanny and baby and unquoted for the rest. Unlike delete, an unknown URI
	 * throws IllegalArgumentException. Returns the number of rows SQLite changed, which bulkInsert
	 * tests against 0 to decide whether to insert.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		String rowId = "";
		switch (mUriMatcher.match(uri)) {
		case PARENTS_ID:
			// A null where updates every row of the table with the given values.
			count = db.update(PARENTS_TABLE_NAME, values, where, whereArgs);
			break;
		case PARENTS_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			// parents/12 with where is_delete=0 updates only rows matching _id='12' AND
			// (is_delete=0). An empty values set is rejected by SQLiteDatabase.update with
			// IllegalArgumentException.
			count = db.update(PARENTS_TABLE_NAME, values,
					"_id='" + rowId + "'"
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case NANNY_ID:
			count = db.update(NANNY_TABLE_NAME, values, where, whereArgs);
			break;
		case NANNY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(NANNY_TABLE_NAME, values,
					"_id='" + rowId + "'"
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case BABY_ID:
			count = db.update(BABY_TABLE_NAME, values, where, whereArgs);
			break;
		case BABY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(BABY_TABLE_NAME, values,
					"_id='" + rowId + "'"
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case RELATION_ID:
			count = db.update(RELATION_TABLE_NAME, values, where, whereArgs);
			break;
		case RELATION_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			// Same combination as in delete: relation/5 with where baby=? becomes _id=5 AND
			// (baby=?), and every table below follows this form.
			count = db.update(RELATION_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case MURMUR_ID:
			count = db.update(MURMUR_TABLE_NAME, values, where, whereArgs);
			break;
		case MURMUR_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(MURMUR_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DRINK_ID:
			count = db.update(DRINK_TABLE_NAME, values, where, whereArgs);
			break;
		case DRINK_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DRINK_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case POO_ID:
			count = db.update(POO_TABLE_NAME, values, where, whereArgs);
			break;
		case POO_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(POO_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case SLEEP_ID:
			count = db.update(SLEEP_TABLE_NAME, values, where, whereArgs);
			break;
		case SLEEP_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(SLEEP_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case TEMPERATURE_ID:
			count = db.update(TEMPERATURE_TABLE_NAME, values, where, whereArgs);
			break;
		case TEMPERATURE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(TEMPERATURE_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case MEDICINE_ID:
			count = db.update(MEDICINE_TABLE_NAME, values, where, whereArgs);
			break;
		case MEDICINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(MEDICINE_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case SOLIDS_ID:
			count = db.update(SOLIDS_TABLE_NAME, values, where, whereArgs);
			break;
		case SOLIDS_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(SOLIDS_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case ACTIVITY_ID:
			count = db.update(ACTIVITY_TABLE_NAME, values, where, whereArgs);
			break;
		case ACTIVITY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(ACTIVITY_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case GROWTH_ID:
			count = db.update(GROWTH_TABLE_NAME, values, where, whereArgs);
			break;
		case GROWTH_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(GROWTH_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case REMIND_ID:
			count = db.update(REMIND_TABLE_NAME, values, where, whereArgs);
			break;
		case REMIND_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(REMIND_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case HWEIGHT_ID:
			count = db.update(HWEIGHT_TABLE_NAME, values, where, whereArgs);
			break;
		case HWEIGHT_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(HWEIGHT_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case VACCINE_ID:
			count = db.update(VACCINE_TABLE_NAME, values, where, whereArgs);
			break;
		case VACCINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(VACCINE_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case PUBLISH_PARENTS_ID:
			count = db.update(PUBLISH_PARENTS_TABLE_NAME, values, where, whereArgs);
			break;
		case PUBLISH_PARENTS_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(PUBLISH_PARENTS_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case PUBLISH_NANNY_ID:
			count = db.update(PUBLISH_NANNY_TABLE_NAME, values, where, whereArgs);
			break;
		case PUBLISH_NANNY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(PUBLISH_NANNY_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_SOLIDS_ID:
			count = db.update(DATA_SOLIDS_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_SOLIDS_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_SOLIDS_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_MEDICINE_ID:
			count = db.update(DATA_MEDICINE_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_MEDICINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_MEDICINE_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_ACTIVITY_ID:
			count = db.update(DATA_ACTIVITY_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_ACTIVITY_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_ACTIVITY_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_VACCINE_ID:
			count = db.update(DATA_VACCINE_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_VACCINE_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_VACCINE_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_REMIND_ID:
			count = db.update(DATA_REMIND_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_REMIND_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_REMIND_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case FEEDBACK_ID:
			count = db.update(FEEDBACK_TABLE_NAME, values, where, whereArgs);
			break;
		case FEEDBACK_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(FEEDBACK_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_ALLERGEN_ID:
			count = db.update(DATA_ALLERGEN_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_ALLERGEN_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_ALLERGEN_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_MILK_ID:
			count = db.update(DATA_MILK_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_MILK_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_MILK_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_DIAPER_ID:
			count = db.update(DATA_DIAPER_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_DIAPER_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_DIAPER_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		case DATA_NANNY_SYSTEM_ID:
			count = db.update(DATA_NANNY_SYSTEM_TABLE_NAME, values, where, whereArgs);
			break;
		case DATA_NANNY_SYSTEM_ENTRY_ID:
			rowId = uri.getPathSegments().get(1);
			count = db.update(DATA_NANNY_SYSTEM_TABLE_NAME, values,
					"_id=" + rowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
							whereArgs);
			break;
		// Unlike delete, an unmatched URI fails loudly here and nothing is notified.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies the URI as passed after every matched update, even when count is 0, so
		// bulkInsert sends one notification per value from this call alone, plus one more from
		// insert when a row is new.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
}
