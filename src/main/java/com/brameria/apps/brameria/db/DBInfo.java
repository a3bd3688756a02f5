/*
 * Defines the contract shared by a content provider and its callers: one authority string, a base
 * content URI built from it, and one nested class of constants per table. Each table class builds
 * its CONTENT_URI by appending its TABLE_NAME to the base URI. It also gives directory and
 * single-row MIME strings, an SQL default sort order, column-name constants, and a PROJECTION
 * array whose positions the INDEX_ constants mirror. Callers query with a class's PROJECTION and
 * read cursor columns by its INDEX_ values, so the two must always change together. SNSTable
 * stands apart: it has no URI or projection, only string keys and values.
 */
package com.brameria.apps.brameria.db;

import android.net.Uri;

/**
 * Holds only static constants and nested classes, with no instance fields or methods, so it is
 * read purely through its static members.
 */
public class DBInfo {
	/**
     * An identifier for the content provider
     */
   public static final String AUTHORITY = "com.brameria.apps.brameria.db.provider";
   
   /**
    * Puts the content scheme in front of AUTHORITY, giving a URI with AUTHORITY as its host and an
    * empty path. Every table class appends its own segment to this value, so changing AUTHORITY
    * moves every table URI at once.
    */
   public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
   
   /**
    * Unlike every other nested class here, it has no CONTENT_URI, MIME types, sort order, indexes
    * or projection, so it describes no provider table. It only groups string constants used as
    * keys and values, which the inline comments arrange from an app value down to baby-area
    * actions.
    */
   public static final class SNSTable {
	   /**
	    * APP and ACTION are key names, while the APP_ constants further down are the candidate
	    * values grouped under them.
	    */
	   public static final String APP = "app";
	   public static final String ACTION = "action";
	   /**
	    * ACTION_APP holds the same string as APP, so any code that compares by value sees one key;
	    * the two differ only in which constant name the caller writes.
	    */
	   public static final String ACTION_APP = "app";
	   /**
	    * ACTION_URL and URL, at the end of this class, both hold "url", so they are
	    * interchangeable wherever the string itself is compared.
	    */
	   public static final String ACTION_URL = "url";
	   
	   /**
	    * Three distinct APP_ values; of these, only APP_BABY has further constants nested under it
	    * below.
	    */
	   public static final String APP_PUBLISH = "publish";
	   public static final String APP_BABY = "baby";
	   public static final String APP_OPEN = "open";
	   
	   //APP_BABY action
	   public static final String APP_BABY_AREA = "baby_area";
	   
	   //APP_BABY_AREA action
	   public static final String APP_BABY_AREA_GROWTH = "growth";
	   /**
	    * The four APP_BABY_AREA_ strings are all distinct, so an equals check on any one of them
	    * picks exactly one area.
	    */
	   public static final String APP_BABY_AREA_BILLBOARD = "billboard";
	   /**
	    * Plain lowercase words, so they can be compared with equals without any case folding.
	    */
	   public static final String APP_BABY_AREA_COUPON = "coupon";
	   /**
	    * GROWTH's string is the same as GrowthTable.TABLE_NAME, but nothing here links the two; a
	    * match between them holds only by string value.
	    */
	   public static final String APP_BABY_AREA_DICTIONARY = "dictionary";
	   
	   /**
	    * MSG and MESSAGE are different strings ("msg" versus "message"), so the two are not
	    * interchangeable as keys even though they read alike.
	    */
	   public static final String MSG = "msg";
	   /**
	    * The same string "arn" is also a column name in NannyTable and ParentsTable, so a value
	    * read under this key can be stored under those columns' constants without renaming.
	    */
	   public static final String ARN = "arn";
	   /**
	    * CMD, MESSAGE and URL complete a second group of keys, separate from the APP/ACTION tree
	    * above.
	    */
	   public static final String CMD = "cmd";
	   public static final String MESSAGE = "message";
	   public static final String URL = "url";
   }
	
	/**
    * Nanny system table class
    */
   public static final class DataNannySystemTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_nanny_system");
        
        /**
         * Following the Android convention, the vnd.android.cursor.dir prefix marks a result of
         * any number of rows and the vnd.android.cursor.item type on the next line marks a single
         * row. Both end in the table name, as in every table class here.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_nanny_system";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_nanny_system";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_nanny_system";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "city_id ASC, name ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER is an SQL ORDER BY list: rows are grouped by city_id, and names run
         * in ascending order within each city. Both names must stay declared columns of this
         * table, or a query using that order fails.
         */
        public static final String CITY_ID = "city_id";
        public static final String NAME = "name";
        public static final String ORGANIZER = "organizer";
        /**
         * Between NAME and TEL, a service area and an address sit as separate columns, each with
         * its own index.
         */
        public static final String SERVICE_AREA = "service_area";
        public static final String ADDRESS = "address";
        public static final String TEL = "tel";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Each INDEX_ value is the position of the matching name in PROJECTION. For example,
         * INDEX_TEL is 6 because TEL is the seventh entry. The indexes hold only on a cursor
         * queried with exactly this PROJECTION, and inserting a column shifts every later index.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_CITY_ID = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_ORGANIZER = 3;
        public static final int INDEX_SERVICE_AREA = 4;
        public static final int INDEX_ADDRESS = 5;
        public static final int INDEX_TEL = 6;
        /**
         * As in every table class here, _ID is first and IS_DELETE and UPDATED take the last two
         * positions, here 7 and 8 out of nine columns.
         */
        public static final int INDEX_IS_DELETE = 7;
        public static final int INDEX_UPDATED = 8;

        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		CITY_ID,
    		NAME,
    		ORGANIZER,
    		SERVICE_AREA,
    		ADDRESS,
    		TEL,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Diaper table class
    */
   public static final class DataDiaperTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_diaper");
        
        /**
         * The dir and item types differ only in their prefix, so a single table name yields both.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_diaper";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_diaper";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_diaper";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "no ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER sorts by the no column alone. Rows that share a no value therefore
         * come back in whatever order the database picks.
         */
        public static final String NO = "no";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * DataMilkTable, DataAllergenTable, DataRemindTable and DataSolidsTable use this same
         * seven-column layout with identical index values. Code keyed on these indexes fits all
         * five, but it does not fit DataActivityTable or DataMedicineTable, whose layouts differ.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NO = 1;
        public static final int INDEX_NAME = 2;
        /**
         * IMAGE at 3 and LANG at 4 are the columns where DataActivityTable and DataMedicineTable
         * break from this layout.
         */
        public static final int INDEX_IMAGE = 3;
        public static final int INDEX_LANG = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NO,
    		NAME,
    		IMAGE,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Milk table class
    */
   public static final class DataMilkTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_milk");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_milk";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_milk";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_milk";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "no ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Sorted by no ascending by default, as in DataDiaperTable. Ties keep no defined order.
         */
        public static final String NO = "no";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * The indexes match DataDiaperTable one for one, from INDEX_ID 0 to INDEX_UPDATED 6,
         * because the two PROJECTION arrays list the same names in the same order.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NO = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_IMAGE = 3;
        public static final int INDEX_LANG = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NO,
    		NAME,
    		IMAGE,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Allergen table class
    */
   public static final class DataAllergenTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_allergen");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_allergen";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_allergen";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_allergen";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "no ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same columns and no ASC default order as DataDiaperTable. Only the table name and URI
         * differ.
         */
        public static final String NO = "no";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Seven positions, 0 to 6, in the same order as PROJECTION. Reordering either one without
         * the other makes getters read the wrong column.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NO = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_IMAGE = 3;
        public static final int INDEX_LANG = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NO,
    		NAME,
    		IMAGE,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Remind table class
    */
   public static final class DataRemindTable {
   		/**
   		 * The segment data_remind equals TABLE_NAME. This is a different table and URI from
   		 * RemindTable, whose segment is remind and whose columns differ entirely.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_remind");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_remind";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_remind";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_remind";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "no ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Unlike RemindTable, there is no baby, user or times column here. The layout is the
         * no/name/image/lang shape shared with DataDiaperTable.
         */
        public static final String NO = "no";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * These indexes apply only to data_remind cursors. RemindTable's INDEX_ values for the
         * same positions name other columns; for example, its index 1 is BABY, not NO.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NO = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_IMAGE = 3;
        public static final int INDEX_LANG = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NO,
    		NAME,
    		IMAGE,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Vaccine table class
    */
   public static final class DataVaccineTable {
   		/**
   		 * The segment data_vaccine equals TABLE_NAME. VaccineTable is a separate table at the
   		 * vaccine segment.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_vaccine");
        
        /**
         * The MIME strings, like the URI, carry the data_ prefix that tells this table apart from
         * VaccineTable's.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_vaccine";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_vaccine";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_vaccine";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "lang ASC, rule ASC, name ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER groups rows by lang, then by rule, then by name, all ascending. Each
         * of the three names is a declared column here.
         */
        public static final String NAME = "name";
        /**
         * The constant is named DESC but holds the string "description". Queries must use the
         * constant or that full string, since the column is stored under the full string.
         */
        public static final String DESC = "description";
        public static final String RULE = "rule";
        public static final String FLAG = "flag";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * With no NO column, NAME moves up to index 1. FLAG lands at 4, the same index
         * VaccineTable gives its own flag column, although the columns before it differ.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NAME = 1;
        public static final int INDEX_DESC = 2;
        public static final int INDEX_RULE = 3;
        public static final int INDEX_FLAG = 4;
        public static final int INDEX_LANG = 5;
        public static final int INDEX_IS_DELETE = 6;
        public static final int INDEX_UPDATED = 7;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NAME,
    		DESC,
    		RULE,
    		FLAG,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Activity table class
    */
   public static final class DataActivityTable {
   		/**
   		 * The segment data_activity equals TABLE_NAME. This is separate from ActivityTable, at the
   		 * activity segment.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_activity");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_activity";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_activity";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_activity";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "no ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Sorted by no ascending by default, like the other data_ tables that have a no column.
         */
        public static final String NO = "no";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
        public static final String URL = "url";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        public static final int INDEX_ID = 0;
        public static final int INDEX_NO = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_IMAGE = 3;
        /**
         * URL at 4 pushes LANG to 5, IS_DELETE to 6 and UPDATED to 7. From LANG onward, indexes
         * copied from DataDiaperTable's layout would be off by one.
         */
        public static final int INDEX_URL = 4;
        public static final int INDEX_LANG = 5;
        public static final int INDEX_IS_DELETE = 6;
        public static final int INDEX_UPDATED = 7;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NO,
    		NAME,
    		IMAGE,
    		URL,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Medicine table class
    */
   public static final class DataMedicineTable {
   		/**
   		 * The segment data_medicine equals TABLE_NAME, separate from MedicineTable at the medicine
   		 * segment.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_medicine");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_medicine";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_medicine";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_medicine";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "no ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * There is no IMAGE column here; URL takes its place, and the default order is still no
         * ascending.
         */
        public static final String NO = "no";
        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        public static final int INDEX_ID = 0;
        public static final int INDEX_NO = 1;
        public static final int INDEX_NAME = 2;
        /**
         * INDEX_URL is 3, the position the image-bearing data_ tables give to IMAGE. A reader
         * written for those tables would read a URL string where it expects an image value.
         */
        public static final int INDEX_URL = 3;
        public static final int INDEX_LANG = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NO,
    		NAME,
    		URL,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Data Solids table class
    */
   public static final class DataSolidsTable {
   		/**
   		 * The segment data_solids equals TABLE_NAME, separate from SolidsTable at the solids
   		 * segment.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data_solids");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data_solids";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/data_solids";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "data_solids";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "no ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same seven columns and no ASC default order as DataDiaperTable.
         */
        public static final String NO = "no";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
        public static final String LANG = "lang";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * The indexes run 0 to 6 in PROJECTION order and match DataDiaperTable's values exactly.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NO = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_IMAGE = 3;
        public static final int INDEX_LANG = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NO,
    		NAME,
    		IMAGE,
    		LANG,
    		IS_DELETE,
    		UPDATED
        };
   }
	
	/**
    * Publish nanny table class
    */
   public static final class PublishNannyTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "publish_nanny");
        
        /**
         * Directory and single-row MIME strings, built from the table name in the same way as
         * every other table class here.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/publish_nanny";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/publish_nanny";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "publish_nanny";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "city_id ASC, town_id ASC, period ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER sorts by city_id, then town_id, then period, all ascending. Rows from
         * the same city and town therefore sit together, ordered by period.
         */
        public static final String USER_ID = "user_id";
        public static final String CITY_ID = "city_id";
        public static final String TOWN_ID = "town_id";
        public static final String PERIOD = "period";
        public static final String STATE = "state";
        public static final String PAY = "pay";
        public static final String REMARK = "remark";
        public static final String PICTURE = "picture";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Eleven positions, 0 to 10, that mirror PROJECTION. IS_DELETE and UPDATED close the list
         * at 9 and 10.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_USER_ID = 1;
        public static final int INDEX_CITY_ID = 2;
        public static final int INDEX_TOWN_ID = 3;
        public static final int INDEX_PERIOD = 4;
        public static final int INDEX_STATE = 5;
        /**
         * PAY is at 6 here, but at 9 in PublishParentsTable. The two publish tables share column
         * names, not positions, so their indexes must not be mixed.
         */
        public static final int INDEX_PAY = 6;
        public static final int INDEX_REMARK = 7;
        public static final int INDEX_PICTURE = 8;
        public static final int INDEX_IS_DELETE = 9;
        public static final int INDEX_UPDATED = 10;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		USER_ID,
    		CITY_ID,
    		TOWN_ID,
    		PERIOD,
    		STATE,
    		PAY,
    		REMARK,
    		PICTURE,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Publish parents table class
    */
   public static final class PublishParentsTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "publish_parents");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/publish_parents";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/publish_parents";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "publish_parents";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "city_id ASC, town_id ASC, start ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER sorts by city_id, town_id, then start, all ascending. It uses start
         * where PublishNannyTable uses period, even though period is also a column here.
         */
        public static final String USER_ID = "user_id";
        public static final String CITY_ID = "city_id";
        public static final String TOWN_ID = "town_id";
        public static final String PERIOD = "period";
        public static final String START = "start";
        public static final String TIMES = "times";
        public static final String BABY = "baby";
        public static final String DEMAND = "demand";
        public static final String PAY = "pay";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Thirteen positions, 0 to 12, that mirror PROJECTION. The first five, through PERIOD,
         * line up with PublishNannyTable; after that the two layouts diverge.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_USER_ID = 1;
        public static final int INDEX_CITY_ID = 2;
        public static final int INDEX_TOWN_ID = 3;
        public static final int INDEX_PERIOD = 4;
        /**
         * START, TIMES, BABY and DEMAND occupy 5 to 8 only in this table, which pushes PAY and
         * REMARK to 9 and 10.
         */
        public static final int INDEX_START = 5;
        public static final int INDEX_TIMES = 6;
        public static final int INDEX_BABY = 7;
        public static final int INDEX_DEMAND = 8;
        public static final int INDEX_PAY = 9;
        public static final int INDEX_REMARK = 10;
        public static final int INDEX_IS_DELETE = 11;
        public static final int INDEX_UPDATED = 12;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		USER_ID,
    		CITY_ID,
    		TOWN_ID,
    		PERIOD,
    		START,
    		TIMES,
    		BABY,
    		DEMAND,
    		PAY,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Vaccine table class
    */
   public static final class VaccineTable {
   		/**
   		 * The segment vaccine equals TABLE_NAME, separate from DataVaccineTable at data_vaccine.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "vaccine");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vaccine";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vaccine";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "vaccine";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "baby ASC, flag ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER groups rows by baby, then orders them by flag within each baby.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        /**
         * The column flag also exists in DataVaccineTable, and both tables give it index 4. A join
         * or lookup between the two would compare these columns by name.
         */
        public static final String FLAG = "flag";
        public static final String IS_FINISH = "is_finish";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Eight positions, 0 to 7, that mirror PROJECTION. IS_FINISH at 5 appears in no other
         * table here.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_FLAG = 4;
        public static final int INDEX_IS_FINISH = 5;
        public static final int INDEX_IS_DELETE = 6;
        public static final int INDEX_UPDATED = 7;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		FLAG,
    		IS_FINISH,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * HWeight table class
    */
   public static final class HWeightTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "hweight");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/hweight";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/hweight";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "hweight";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "record_date DESC, updated DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER puts the latest record_date first. Among rows with the same
         * record_date, the most recently updated comes first, since both keys are DESC.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String HEIGHT = "height";
        public static final String WEIGHT = "weight";
        public static final String RECORD_DATE = "record_date";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Nine positions, 0 to 8, that mirror PROJECTION, with HEIGHT and WEIGHT as adjacent
         * columns at 4 and 5.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_HEIGHT = 4;
        public static final int INDEX_WEIGHT = 5;
        public static final int INDEX_RECORD_DATE = 6;
        public static final int INDEX_IS_DELETE = 7;
        public static final int INDEX_UPDATED = 8;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		HEIGHT,
    		WEIGHT,
    		RECORD_DATE,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Remind table class
    */
   public static final class RemindTable {
   		/**
   		 * The segment remind equals TABLE_NAME. This is a different table from DataRemindTable at
   		 * data_remind.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "remind");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/remind";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/remind";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "remind";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER sorts by times descending, so the row with the largest times value
         * comes first. Ties keep no defined order.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String VALUE = "value";
        public static final String REMARK = "remark";
        /**
         * PRIVACY appears in no other table here. It sits between REMARK and IS_DELETE, at index
         * 7.
         */
        public static final String PRIVACY = "privacy";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Ten positions, 0 to 9, that mirror PROJECTION. BABY, USER_TYPE and USER_ID at 1 to 3
         * repeat across the per-baby record tables that follow.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_VALUE = 5;
        public static final int INDEX_REMARK = 6;
        public static final int INDEX_PRIVACY = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		VALUE,
    		REMARK,
    		PRIVACY,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Growth table class
    */
   public static final class GrowthTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "growth");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/growth";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/growth";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "growth";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Sorted by times descending by default, like RemindTable and the per-baby record tables
         * that follow.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        /**
         * IS_ORGANIZER, CONTENT and PICTURE at 5 to 7 make this layout unique. The
         * VALUE/FEEL/REMARK indexes of the nearby record tables do not apply here.
         */
        public static final String IS_ORGANIZER = "is_organizer";
        public static final String CONTENT = "content";
        public static final String PICTURE = "picture";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Ten positions, 0 to 9, that mirror PROJECTION. Only the first five, through TIMES, match
         * the other record tables.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_IS_ORGANIZER = 5;
        public static final int INDEX_CONTENT = 6;
        public static final int INDEX_PICTURE = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		IS_ORGANIZER,
    		CONTENT,
    		PICTURE,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Activity table class
    */
   public static final class ActivityTable {
   		/**
   		 * The segment activity equals TABLE_NAME. This is separate from DataActivityTable at
   		 * data_activity.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "activity");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/activity";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/activity";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "activity";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Sorted by times descending by default, so the newest row by times value comes first.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String VALUE = "value";
        public static final String FEEL = "feel";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * SolidsTable, MedicineTable, TemperatureTable, SleepTable and DrinkTable share this exact
         * ten-column layout and these index values. PooTable has no VALUE column, so its FEEL is
         * at 5 rather than 6.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_VALUE = 5;
        public static final int INDEX_FEEL = 6;
        public static final int INDEX_REMARK = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		VALUE,
    		FEEL,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   
   /**
    * Solids table class
    */
   public static final class SolidsTable {
   		/**
   		 * The segment solids equals TABLE_NAME. This is separate from DataSolidsTable at
   		 * data_solids.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "solids");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/solids";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/solids";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "solids";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same columns and times DESC order as ActivityTable; only the table, URI and MIME strings
         * differ.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String VALUE = "value";
        public static final String FEEL = "feel";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * The indexes match ActivityTable one for one, since the PROJECTION arrays list the same
         * names in the same order.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_VALUE = 5;
        public static final int INDEX_FEEL = 6;
        public static final int INDEX_REMARK = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		VALUE,
    		FEEL,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Medicine table class
    */
   public static final class MedicineTable {
   		/**
   		 * The segment medicine equals TABLE_NAME. This is separate from DataMedicineTable at
   		 * data_medicine, whose layout has no baby or user columns.
   		 */
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "medicine");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/medicine";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/medicine";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "medicine";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same columns and times DESC default order as ActivityTable.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String VALUE = "value";
        public static final String FEEL = "feel";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Ten positions, 0 to 9. Any change here should be matched in PROJECTION, or cursor reads
         * shift by the difference.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_VALUE = 5;
        public static final int INDEX_FEEL = 6;
        public static final int INDEX_REMARK = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		VALUE,
    		FEEL,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Temperature table class
    */
   public static final class TemperatureTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "temperature");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/temperature";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/temperature";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "temperature";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same columns and times DESC default order as ActivityTable; only the table name differs.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String VALUE = "value";
        public static final String FEEL = "feel";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * The indexes are identical to ActivityTable's, from INDEX_ID 0 to INDEX_UPDATED 9.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_VALUE = 5;
        public static final int INDEX_FEEL = 6;
        public static final int INDEX_REMARK = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		VALUE,
    		FEEL,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Sleep table class
    */
   public static final class SleepTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "sleep");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/sleep";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sleep";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "sleep";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same columns and times DESC default order as ActivityTable.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String VALUE = "value";
        public static final String FEEL = "feel";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Ten positions that mirror PROJECTION and match the shared record-table layout.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_VALUE = 5;
        public static final int INDEX_FEEL = 6;
        public static final int INDEX_REMARK = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		VALUE,
    		FEEL,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Poo table class
    */
   public static final class PooTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "poo");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/poo";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/poo";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "poo";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Still sorted by times descending, but there is no VALUE column, so the row has nine
         * columns instead of ten.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String FEEL = "feel";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Nine positions, 0 to 8, that mirror PROJECTION. Every index after TIMES is one lower
         * than in ActivityTable.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        /**
         * INDEX_FEEL is 5 here, while it is 6 in the ten-column record tables. Reusing their
         * constants on a poo cursor would read REMARK instead of FEEL.
         */
        public static final int INDEX_FEEL = 5;
        public static final int INDEX_REMARK = 6;
        public static final int INDEX_IS_DELETE = 7;
        public static final int INDEX_UPDATED = 8;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		FEEL,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Drink table class
    */
   public static final class DrinkTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "drink");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/drink";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/drink";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "drink";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "times DESC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same columns and times DESC default order as ActivityTable.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TIMES = "times";
        public static final String VALUE = "value";
        public static final String FEEL = "feel";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * The indexes are identical to ActivityTable's, with VALUE at 5 and FEEL at 6.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TIMES = 4;
        public static final int INDEX_VALUE = 5;
        public static final int INDEX_FEEL = 6;
        public static final int INDEX_REMARK = 7;
        public static final int INDEX_IS_DELETE = 8;
        public static final int INDEX_UPDATED = 9;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TIMES,
    		VALUE,
    		FEEL,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
      
   /**
    * Murmur table class
    */
   public static final class MurmurTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "murmur");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/murmur";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/murmur";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "murmur";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "record_date ASC, user_type DESC, updated ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER puts the oldest record_date first. Within a date, user_type runs
         * descending, and for equal user_type the earliest updated comes first.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String CONTENT = "content";
        public static final String RECORD_DATE = "record_date";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Eight positions, 0 to 7, that mirror PROJECTION. CONTENT at 4 and RECORD_DATE at 5 sit
         * where other tables place TIMES and VALUE.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_CONTENT = 4;
        public static final int INDEX_RECORD_DATE = 5;
        public static final int INDEX_IS_DELETE = 6;
        public static final int INDEX_UPDATED = 7;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		CONTENT,
    		RECORD_DATE,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Feedback table class
    */
   public static final class FeedbackTable {
   		/**
   		 * The segment feedback equals TABLE_NAME. The call is split over two lines but builds the
   		 * URI the same way as every other table class.
   		 */
   		public static final Uri CONTENT_URI =
   			Uri.withAppendedPath(AUTHORITY_URI, "feedback");
        
        /**
         * Dir and item MIME strings end in feedback, matching TABLE_NAME.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/feedback";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/feedback";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "feedback";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "user_type ASC, user_id ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER groups rows by user_type, then by user_id. Rows from one user sit
         * together, in no defined order among themselves.
         */
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String CONTENT = "content";
        public static final String IS_READ = "is_read";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * With no BABY column, USER_TYPE moves up to 1 and USER_ID to 2. These are one lower than
         * in the record tables that start with BABY.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_USER_TYPE = 1;
        public static final int INDEX_USER_ID = 2;
        public static final int INDEX_CONTENT = 3;
        /**
         * IS_READ at 4 appears in no other table here, which puts IS_DELETE and UPDATED at 5 and
         * 6.
         */
        public static final int INDEX_IS_READ = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		USER_TYPE,
    		USER_ID,
    		CONTENT,
    		IS_READ,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Relation table class
    */
   public static final class RelationTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "relation");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/relation";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/relation";
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "relation";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "user_type ASC, title ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER groups rows by user_type, then orders them by title ascending.
         */
        public static final String BABY = "baby";
        public static final String USER_TYPE = "user_type";
        public static final String USER_ID = "user_id";
        public static final String TITLE = "title";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Seven positions, 0 to 6, that mirror PROJECTION. The layout matches the record tables
         * through USER_ID at 3, then places TITLE at 4.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_BABY = 1;
        public static final int INDEX_USER_TYPE = 2;
        public static final int INDEX_USER_ID = 3;
        public static final int INDEX_TITLE = 4;
        public static final int INDEX_IS_DELETE = 5;
        public static final int INDEX_UPDATED = 6;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		BABY,
    		USER_TYPE,
    		USER_ID,
    		TITLE,
    		IS_DELETE,
    		UPDATED
        };
   }
	
	/**
    * Baby table class
    */
   public static final class BabyTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "baby");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/baby";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/baby";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "baby";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "birthday ASC, blood ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER puts the earliest birthday first and breaks ties by blood ascending.
         */
        public static final String NAME = "name";
        public static final String SEX = "sex";
        public static final String BIRTHDAY = "birthday";
        public static final String BLOOD = "blood";
        public static final String ALLERGEN = "allergen";
        public static final String MILK = "milk";
        public static final String DIAPER = "diaper";
        public static final String PHOTO = "photo";
        public static final String BG = "bg";
        public static final String REMARK = "remark";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Thirteen positions, 0 to 12, that mirror PROJECTION. ALLERGEN, MILK and DIAPER sit in
         * that order at 5 to 7, followed by PHOTO and BG at 8 and 9.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NAME = 1;
        public static final int INDEX_SEX = 2;
        public static final int INDEX_BIRTHDAY = 3;
        public static final int INDEX_BLOOD = 4;
        public static final int INDEX_ALLERGEN = 5;
        public static final int INDEX_MILK = 6;
        public static final int INDEX_DIAPER = 7;
        public static final int INDEX_PHOTO = 8;
        public static final int INDEX_BG = 9;
        public static final int INDEX_REMARK = 10;
        public static final int INDEX_IS_DELETE = 11;
        public static final int INDEX_UPDATED = 12;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		NAME,
    		SEX,
    		BIRTHDAY,
    		BLOOD,
    		ALLERGEN,
    		MILK,
    		DIAPER,
    		PHOTO,
    		BG,
    		REMARK,
    		IS_DELETE,
    		UPDATED
        };
   }
   
	/**
    * Nanny table class
    */
   public static final class NannyTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "nanny");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/nanny";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/nanny";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "nanny";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "city_id ASC, town_id ASC, device_type ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * DEFAULT_SORT_ORDER sorts by city_id, town_id, then device_type, all ascending, the same
         * order ParentsTable uses.
         */
        public static final String USER = "user";
        public static final String NAME = "name";
        public static final String SEX = "sex";
        public static final String BIRTHDAY = "birthday";
        public static final String EMAIL = "email";
        public static final String CITY_ID = "city_id";
        public static final String TOWN_ID = "town_id";
        public static final String ADDRESS = "address";
        public static final String PHONE = "phone";
        public static final String TEL = "tel";
        public static final String LINE = "line";
        public static final String WECHAT = "wechat";
        public static final String WHATSAPP = "whatsapp";
        public static final String PHOTO = "photo";
        public static final String EXP = "exp";	//服务经验
        public static final String EXP_YEAR = "exp_year";
        public static final String SYSTEM = "system";	//是否参加保姆公司
        public static final String SYSTEM_ID = "system_id";
        /**
         * The SYSTEM_ columns from 17 to 20 and LICENCE and TRAINING at 21 and 22 exist only in
         * this table. They are what separates its layout from ParentsTable's.
         */
        public static final String SYSTEM_CITY_ID = "system_city_id";
        public static final String SYSTEM_NAME = "system_name";
        public static final String LICENCE = "licence";
        public static final String TRAINING = "training";	//是否接受培训
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_TOKEN = "device_token";
        public static final String ARN = "arn";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Twenty-eight positions, 0 to 27, that mirror PROJECTION. The first fifteen, through
         * PHOTO at 14, equal ParentsTable's, so only those indexes can be shared between the two
         * tables.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_USER = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_SEX = 3;
        public static final int INDEX_BIRTHDAY = 4;
        public static final int INDEX_EMAIL = 5;
        public static final int INDEX_CITY_ID = 6;
        public static final int INDEX_TOWN_ID = 7;
        public static final int INDEX_ADDRESS = 8;
        public static final int INDEX_PHONE = 9;
        public static final int INDEX_TEL = 10;
        public static final int INDEX_LINE = 11;
        public static final int INDEX_WECHAT = 12;
        public static final int INDEX_WHATSAPP = 13;
        public static final int INDEX_PHOTO = 14;
        public static final int INDEX_EXP = 15;
        public static final int INDEX_EXP_YEAR = 16;
        public static final int INDEX_SYSTEM = 17;
        public static final int INDEX_SYSTEM_ID = 18;
        public static final int INDEX_SYSTEM_CITY_ID = 19;
        public static final int INDEX_SYSTEM_NAME = 20;
        public static final int INDEX_LICENCE = 21;
        public static final int INDEX_TRAINING = 22;
        /**
         * DEVICE_TYPE is at 23 here but 15 in ParentsTable, and DEVICE_TOKEN and ARN shift by the
         * same eight positions.
         */
        public static final int INDEX_DEVICE_TYPE = 23;
        public static final int INDEX_DEVICE_TOKEN = 24;
        public static final int INDEX_ARN = 25;
        public static final int INDEX_IS_DELETE = 26;
        public static final int INDEX_UPDATED = 27;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		USER,
    		NAME,
    		SEX,
    		BIRTHDAY,
    		EMAIL,
    		CITY_ID,
    		TOWN_ID,
    		ADDRESS,
    		PHONE,
    		TEL,
    		LINE,
    		WECHAT,
    		WHATSAPP,
    		PHOTO,
    		EXP,
    		EXP_YEAR,
    		SYSTEM,
    		SYSTEM_ID,
    		SYSTEM_CITY_ID,
    		SYSTEM_NAME,
    		LICENCE,
    		TRAINING,
    		DEVICE_TYPE,
    		DEVICE_TOKEN,
    		ARN,
    		IS_DELETE,
    		UPDATED
        };
   }
   
   /**
    * Parents table class
    */
   public static final class ParentsTable {
   		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "parents");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/parents";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/parents";    
        
        /**
         * Table Name
         */
        public static final String TABLE_NAME = "parents";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "city_id ASC, town_id ASC, device_type ASC";
        
        /**
         * Table field
         */
        public static final String _ID = "_id";
        /**
         * Same leading columns and the same city/town/device_type default order as NannyTable, but
         * without its experience, system, licence and training columns.
         */
        public static final String USER = "user";
        public static final String NAME = "name";
        public static final String SEX = "sex";
        public static final String BIRTHDAY = "birthday";
        public static final String EMAIL = "email";
        public static final String CITY_ID = "city_id";
        public static final String TOWN_ID = "town_id";
        public static final String ADDRESS = "address";
        public static final String PHONE = "phone";
        public static final String TEL = "tel";
        public static final String LINE = "line";
        public static final String WECHAT = "wechat";
        public static final String WHATSAPP = "whatsapp";
        public static final String PHOTO = "photo";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_TOKEN = "device_token";
        public static final String ARN = "arn";
        public static final String IS_DELETE = "is_delete";
        public static final String UPDATED = "updated";
        
        /**
         * Twenty positions, 0 to 19, that mirror PROJECTION. Indexes 0 to 14 equal NannyTable's;
         * everything after PHOTO is eight lower than there.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_USER = 1;
        public static final int INDEX_NAME = 2;
        public static final int INDEX_SEX = 3;
        public static final int INDEX_BIRTHDAY = 4;
        public static final int INDEX_EMAIL = 5;
        public static final int INDEX_CITY_ID = 6;
        public static final int INDEX_TOWN_ID = 7;
        public static final int INDEX_ADDRESS = 8;
        public static final int INDEX_PHONE = 9;
        public static final int INDEX_TEL = 10;
        public static final int INDEX_LINE = 11;
        public static final int INDEX_WECHAT = 12;
        public static final int INDEX_WHATSAPP = 13;
        public static final int INDEX_PHOTO = 14;
        /**
         * DEVICE_TYPE, DEVICE_TOKEN and ARN follow PHOTO directly at 15 to 17, which puts
         * IS_DELETE and UPDATED at 18 and 19.
         */
        public static final int INDEX_DEVICE_TYPE = 15;
        public static final int INDEX_DEVICE_TOKEN = 16;
        public static final int INDEX_ARN = 17;
        public static final int INDEX_IS_DELETE = 18;
        public static final int INDEX_UPDATED = 19;
        
        /**
         * Table projection
         */
    	public static final String[] PROJECTION = {
    		_ID,
    		USER,
    		NAME,
    		SEX,
    		BIRTHDAY,
    		EMAIL,
    		CITY_ID,
    		TOWN_ID,
    		ADDRESS,
    		PHONE,
    		TEL,
    		LINE,
    		WECHAT,
    		WHATSAPP,
    		PHOTO,
    		DEVICE_TYPE,
    		DEVICE_TOKEN,
    		ARN,
    		IS_DELETE,
    		UPDATED
        };
   }   
}
