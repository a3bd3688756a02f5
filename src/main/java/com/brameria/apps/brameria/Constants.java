/*
 * Collects the app's shared keys and settings: intent extra names, SharedPreferences keys, server
 * path fragments, broadcast action names and status tokens. It also holds static fields that act
 * as mutable, process-wide state for the current user, the current baby, cached records, weather
 * values and update flags. Four HTML strings each build a standalone Google Charts line chart with
 * three reference curves and a fourth series whose cells are the bare identifiers m_0 to m_60,
 * which the script itself never defines. A city array, a parallel array of running totals and a
 * flat town array form a two-level place lookup, which findPosByTownList searches. The static
 * methods request runtime permissions and register receivers, and they return before the user
 * answers, so permission results arrive later through the activity's callback.
 */
package com.brameria.apps.brameria;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.data.Nanny;
import com.brameria.apps.brameria.data.Parents;

import java.util.HashMap;

/**
 * Every member is static, so callers read and write them as Constants.NAME and every mutable field
 * is shared by all components in the process. Fields that are static final with a literal value
 * are compile-time constants, so javac copies them into each caller, and changing one means
 * recompiling those callers. The System.getProperty fields below are not compile-time constants,
 * so they are not copied that way.
 */
public class Constants {
    /*================== AppConstant ==================*/
    // AppConfig
    public static final int APP_VERSION = 18;

    // Permission
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 234;
    /**
     * A mutable static that starts false. checkPermission returns its own local result and neither
     * reads nor writes this field, so the field holds whatever other code last stored in it.
     */
    public static       boolean BOOLEAN_PERMISSION_CHECK_STATUS = false;
    /**
     * A mutable long that starts at zero. Nothing in this class reads or writes it.
     */
    public static       long TIME_GAP = 0;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds. The long literal is the last factor, so
     * the first four multiplications run in int (up to 604,800) and only the final one runs in
     * long. Any extension must keep the int part under 2,147,483,647. The field is not final, so
     * code elsewhere can change it.
     */
    public static       long TIME_GAP_FOR_VACCINE = 7*24*60*60*1000L; // one week

    // Language
    public static String SYSTEM_LANG = "zh-tw";

    // URL
    public static final String URL_USER_CONSENT  = "http://www.app-home.example/user_consent.html";

    // Bundle
    public static final String INTENT_TYPE          = "IntentType";
    public static final String INTENT_REFRESH       = "IntentRefresh";
    public static final String INTENT_ID            = "IntentID";
    public static final String INTENT_DATE_PICKER_SET        = "IntentDatePickerSet";
    public static final String INTENT_DATE_PICKER_SET_MILLIS = "IntentDatePickerSetMillis";
    public static final String INTENT_UPLOAD_IMAGE  = "IntentUploadImage";
    public static final String INTENT_RESULT_QRCODE = "IntentResultQRCode";

    /**
     * Login data extras, one key per field. Each value is unique, so all six can travel together
     * in one Intent.
     */
    public static final String INTENT_LOGIN_DATA_TYPE       = "IntentLoginDataType";
    public static final String INTENT_LOGIN_DATA_USER_ID    = "IntentLoginDataUserId";
    public static final String INTENT_LOGIN_DATA_NAME       = "IntentLoginDataName";
    public static final String INTENT_LOGIN_DATA_SEX        = "IntentLoginDataSex";
    public static final String INTENT_LOGIN_DATA_PIC        = "IntentLoginDataPic";
    public static final String INTENT_LOGIN_DATA_EMAIL      = "IntentLoginDataEmail";

    /**
     * Baby data extras. The *_OTHER keys each carry a different detail screen's extra value, and
     * no two keys share text.
     */
    public static final String INTENT_BABY_DATA_TYPE        = "IntentBabyDataType";
    public static final String INTENT_BABY_DATA_RELATION_ID = "IntentBabyDataRelationID";
    public static final String INTENT_BABY_DATA_ID          = "IntentBabyDataID";
    public static final String INTENT_BABY_DATA_MILK_OTHER  = "IntentBabyDataMilkOther";
    public static final String INTENT_BABY_DATA_DIAPER_OTHER    = "IntentBabyDataDiaperOther";
    public static final String INTENT_BABY_DATA_ALLERGEN_OTHER  = "IntentBabyDataAllergenOther";
    public static final String INTENT_BABY_DAILY_ACTIVITY_VALUE_OTHER   = "IntentBabyDailyActivityValueOther";
    public static final String INTENT_BABY_DAILY_MEDICINE_VALUE_OTHER   = "IntentBabyDailyMedicineValueOther";
    public static final String INTENT_BABY_DAILY_SOLIDS_VALUE_OTHER     = "IntentBabyDailySolidsValueOther";
    public static final String INTENT_BABY_REMIND_VALUE_OTHER           = "IntentBabyRemindValueOther";

    // check param type
    public static final int TYPE_BABY_DATA_ALL_NEW   = 0;
    public static final int TYPE_BABY_DATA_OTHER_NEW = 1;
    public static final int TYPE_BABY_DATA_UPDATE    = 2;

    /**
     * These user extras are separate from the INTENT_LOGIN_DATA_USER_ID key above, because their
     * text differs.
     */
    public static final String INTENT_USER_ARN = "IntentUserArn";
    public static final String INTENT_USER_ID  = "IntentUserID";

    // Date Picker
    public static final int TYPE_DATE_PICKER_DEC     = 0;
    public static final int TYPE_DATE_PICKER_NORMAL  = 1;

    // SharedPreferences
    public static final String  PREF_USER_TYPE                      = "pref_user_type";
    public static final String  PREF_USER_ID                        = "pref_user_id";
    /**
     * The numeric suffixes give four slots, numbered 0 to 3, for each of the four period groups
     * below, and three slots, numbered 0 to 2, for the nanny picture keys.
     */
    public static final String  PREF_PARENTS_PUBLISH_DATA_PERIOD_0  = "pref_parents_publish_data_period_0";
    public static final String  PREF_PARENTS_PUBLISH_DATA_PERIOD_1  = "pref_parents_publish_data_period_1";
    public static final String  PREF_PARENTS_PUBLISH_DATA_PERIOD_2  = "pref_parents_publish_data_period_2";
    public static final String  PREF_PARENTS_PUBLISH_DATA_PERIOD_3  = "pref_parents_publish_data_period_3";
    public static final String  PREF_PUBLISH_FIND_PARENTS_CITY      = "pref_publish_find_parents_city";
    public static final String  PREF_PUBLISH_FIND_PARENTS_PERIOD_0  = "pref_publish_find_parents_period_0";
    public static final String  PREF_PUBLISH_FIND_PARENTS_PERIOD_1  = "pref_publish_find_parents_period_1";
    public static final String  PREF_PUBLISH_FIND_PARENTS_PERIOD_2  = "pref_publish_find_parents_period_2";
    public static final String  PREF_PUBLISH_FIND_PARENTS_PERIOD_3  = "pref_publish_find_parents_period_3";
    public static final String  PREF_NANNY_PUBLISH_DATA_PERIOD_0    = "pref_nanny_publish_data_period_0";
    public static final String  PREF_NANNY_PUBLISH_DATA_PERIOD_1    = "pref_nanny_publish_data_period_1";
    public static final String  PREF_NANNY_PUBLISH_DATA_PERIOD_2    = "pref_nanny_publish_data_period_2";
    public static final String  PREF_NANNY_PUBLISH_DATA_PERIOD_3    = "pref_nanny_publish_data_period_3";
    public static final String  PREF_NANNY_PUBLISH_DATA_PICTURE_0   = "pref_nanny_publish_data_picture_0";
    public static final String  PREF_NANNY_PUBLISH_DATA_PICTURE_1   = "pref_nanny_publish_data_picture_1";
    public static final String  PREF_NANNY_PUBLISH_DATA_PICTURE_2   = "pref_nanny_publish_data_picture_2";
    public static final String  PREF_PUBLISH_FIND_NANNY_CITY        = "pref_publish_find_nanny_city";
    public static final String  PREF_PUBLISH_FIND_NANNY_PERIOD_0    = "pref_publish_find_nanny_period_0";
    public static final String  PREF_PUBLISH_FIND_NANNY_PERIOD_1    = "pref_publish_find_nanny_period_1";
    public static final String  PREF_PUBLISH_FIND_NANNY_PERIOD_2    = "pref_publish_find_nanny_period_2";
    public static final String  PREF_PUBLISH_FIND_NANNY_PERIOD_3    = "pref_publish_find_nanny_period_3";
    /**
     * One preference key per daily record type. Their names match the CURRENT_BABY_DAILY_*_FEEL
     * arrays further down, but this class does not link the two.
     */
    public static final String  PREF_BABY_DAILY_ACTIVITY_FEEL       = "pref_baby_daily_activity_feel";
    public static final String  PREF_BABY_DAILY_MEDICINE_FEEL       = "pref_baby_daily_medicine_feel";
    public static final String  PREF_BABY_DAILY_SOLIDS_FEEL         = "pref_baby_daily_solids_feel";
    public static final String  PREF_BABY_DAILY_TEMPERATURE_FEEL    = "pref_baby_daily_temperature_feel";
    public static final String  PREF_BABY_DAILY_DRINK_FEEL          = "pref_baby_daily_drink_feel";
    public static final String  PREF_BABY_DAILY_POO_FEEL            = "pref_baby_daily_poo_feel";
    public static final String  PREF_BABY_DAILY_SLEEP_FEEL          = "pref_baby_daily_sleep_feel";
    public static final String  PREF_BABY_GROWTH_DATA_ID            = "pref_baby_growth_data_id";

    /**
     * These values end in an underscore, unlike the PREF_UPDATED_DATA_ keys below. A key built by
     * appending text to one of them therefore stays apart from the others. For example, the prefix
     * plus "42" gives a key distinct from every fixed key here.
     */
    public static final String  PREF_UPDATED_PARENTS                = "pref_updated_parents_";
    public static final String  PREF_UPDATED_NANNY                  = "pref_updated_nanny_";
    public static final String  PREF_UPDATED_BABY_LIFE              = "pref_updated_baby_life_";
    public static final String  PREF_UPDATED_REMIND                 = "pref_updated_remind_";
    public static final String  PREF_UPDATED_HWEIGHT                = "pref_updated_hweight_";
    public static final String  PREF_UPDATED_GROWTH                 = "pref_updated_growth_";
    public static final String  PREF_UPDATED_VACCINE                = "pref_updated_vaccine_";
    /**
     * Fixed keys with no trailing underscore. Each stands for one entry and is not used as a
     * prefix.
     */
    public static final String  PREF_VERSION_7_UPDATE_MEDICINE      = "pref_version_7_update_medicine";
    public static final String  PREF_VERSION_7_UPDATE_SOLIDS        = "pref_version_7_update_solids";
    public static final String  PREF_VERSION_7_UPDATE_ACTIVITY      = "pref_version_7_update_activity";
    /**
     * Unlike the prefixes above, these fixed names take no suffix, so each names exactly one
     * stored entry.
     */
    public static final String  PREF_UPDATED_DATA_REMIND            = "pref_updated_data_remind";
    public static final String  PREF_UPDATED_DATA_VACCINE           = "pref_updated_data_vaccine";
    public static final String  PREF_UPDATED_DATA_MEDICINE          = "pref_updated_data_medicine";
    public static final String  PREF_UPDATED_DATA_ACTIVITY          = "pref_updated_data_activity";
    public static final String  PREF_UPDATED_DATA_NANNY_SYSTEM      = "pref_updated_data_nanny_system";
    public static final String  PREF_UPDATED_DATA_SOLIDS            = "pref_updated_data_solids";
    public static final String  PREF_UPDATED_PUBLISH_PARENTS        = "pref_updated_publish_parents_";
    public static final String  PREF_UPDATED_PUBLISH_NANNY          = "pref_updated_publish_nanny_";

    /**
     * Ends in an underscore like the PREF_UPDATED_ prefixes, so appending text yields one key per
     * suffix.
     */
    public static final String  PREF_BABY_VACCINE_FLAG    = "pref_baby_vaccine_flag_";

    public static final String  PREF_VERSION_9_UPDATE_MILK          = "pref_version_9_update_solids";
    public static final String  PREF_UPDATED_DATA_MILK              = "pref_updated_data_milk";
    public static final String  PREF_VERSION_9_UPDATE_DIAPER        = "pref_version_9_update_solids";
    public static final String  PREF_UPDATED_DATA_DIAPER            = "pref_updated_data_diaper";
    public static final String  PREF_VERSION_9_UPDATE_ALLERGEN      = "pref_version_9_update_solids";
    public static final String  PREF_UPDATED_DATA_ALLERGEN          = "pref_updated_data_allergen";

    // App setting
    public static final String LOCAL_DIR_NAME = "Brameria";

    // AWS connect
    public static final String AWS_S3_BUCKET = "YOUR_S3_BUCKET";
    public static final String AWS_S3_IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";

    // Line
    public static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";

    // Baby growth
    public static final String HTML_BOY_HEIGHT   = "<html><head><script type='text/javascript' src='https://www.gstatic.com/charts/loader.js'></script><script type='text/javascript'>google.charts.load('current', {'packages':['corechart']});google.charts.setOnLoadCallback(drawChart);function drawChart() {var data = google.visualization.arrayToDataTable([['\u5e74\u9f61', '\u6700\u5c0f\u503c', '\u5e73\u5747\u503c', '\u6700\u5927\u503c', '\u5bf6\u5bf6\u8eab\u9ad8'],['\u51fa\u751f', 46.3, 49.9, 53.4, m_0],['', 51.1, 54.7, 58.4, m_1],['', 54.7, 58.4, 62.2, m_2],['', 57.6, 61.4, 65.3, m_3],['', 60, 63.9, 67.8, m_4],['', 61.9, 65.9, 69.9, m_5],['', 63.6, 67.6, 71.6, m_6],['', 65.1, 69.2, 73.2, m_7],['', 66.5, 70.6, 74.7, m_8],['', 67.7, 72, 76.2, m_9],['', 69, 73.3, 77.6, m_10],['', 70.2, 74.5, 78.9, m_11],['1\u6b72', 71.3, 75.7, 80.2, m_12],['', 72.4, 76.9, 81.5, m_13],['', 73.4, 78, 82.7, m_14],['', 74.4, 79.1, 83.9, m_15],['', 75.4, 80.2, 85.1, m_16],['', 76.3, 81.2, 86.2, m_17],['', 77.2, 82.3, 87.3, m_18],['', 78.1, 83.2, 88.4, m_19],['', 78.9, 84.2, 89.5, m_20],['', 79.7, 85.1, 90.5, m_21],['', 80.5, 86, 91.6, m_22],['', 81.3, 86.9, 92.6, m_23],['2\u6b72', 82.1, 87.8, 93.6, m_24],['', 82.1, 88, 93.8, m_25],['', 82.8, 88.8, 94.8, m_26],['', 83.5, 89.6, 95.7, m_27],['', 84.2, 90.4, 96.6, m_28],['', 84.9, 91.2, 97.5, m_29],['', 85.5, 91.9, 98.3, m_30],['', 86.2, 92.7, 99.2, m_31],['', 86.8, 93.4, 100, m_32],['', 87.4, 94.1, 100.8, m_33],['', 88, 94.8, 101.5, m_34],['', 88.5, 95.4, 102.3, m_35],['3\u6b72', 89.1, 96.1, 103.1, m_36],['', 89.7, 96.7, 103.8, m_37],['', 90.2, 97.4, 104.5, m_38],['', 90.8, 98, 105.2, m_39],['', 91.3, 98.6, 105.9, m_40],['', 91.9, 99.2, 106.6, m_41],['', 92.4, 99.9, 107.3, m_42],['', 92.9, 100.4, 108, m_43],['', 93.4, 101, 108.6, m_44],['', 93.9, 101.6, 109.3, m_45],['', 94.4, 102.2, 109.9, m_46],['', 94.9, 102.8, 110.6, m_47],['4\u6b72', 95.4, 103.3, 111.2, m_48],['', 95.9, 103.9, 111.8, m_49],['', 96.4, 104.4, 112.5, m_50],['', 96.9, 105, 113.1, m_51],['', 97.4, 105.6, 113.7, m_52],['', 97.9, 106.1, 114.3, m_53],['', 98.4, 106.7, 115, m_54],['', 98.8, 107.2, 115.6, m_55],['', 99.3, 107.8, 116.2, m_56],['', 99.8, 108.3, 116.8, m_57],['', 100.3, 108.9, 117.4, m_58],['', 100.8, 109.4, 118.1, m_59],['5\u6b72', 101.2, 110, 118.7, m_60]]);var options = {hAxis:{textStyle:{fontSize:18}}, wAxis:{textStyle:{fontSize:18}}, curveType: 'function',legend: { position: 'bottom' }};var chart = new google.visualization.LineChart(document.getElementById('curve_chart'));chart.draw(data, options);}</script></head><body><div id='curve_chart' style='width: 100%; height: 100%'></div></body></html>";
    /**
     * Uses the same page layout, options and identifiers m_0 to m_60 as HTML_BOY_HEIGHT, with its
     * own numbers: row 0 is 2.5, 3.3, 4.3 and row 60 is 14.3, 18.3, 23.8. Since the identifiers
     * are plain text, a replacement of m_1 that is not bounded would also change m_10 to m_19. For
     * example, m_12 would become the m_1 value followed by "2". Replacing from m_60 downward, or
     * matching whole tokens, avoids this.
     */
    public static final String HTML_BOY_WEIGHT   = "<html><head><script type='text/javascript' src='https://www.gstatic.com/charts/loader.js'></script><script type='text/javascript'>google.charts.load('current', {'packages':['corechart']});google.charts.setOnLoadCallback(drawChart);function drawChart() {var data = google.visualization.arrayToDataTable([['\u5e74\u9f61', '\u6700\u5c0f\u503c', '\u5e73\u5747\u503c', '\u6700\u5927\u503c', '\u5bf6\u5bf6\u9ad4\u91cd'],['\u51fa\u751f', 2.5, 3.3, 4.3, m_0],['', 3.4, 4.5, 5.7, m_1],['', 4.4, 5.6, 7, m_2],['', 5.1, 6.4, 7.9, m_3],['', 5.6, 7, 8.6, m_4],['', 6.1, 7.5, 9.2, m_5],['', 6.4, 7.9, 9.7, m_6],['', 6.7, 8.3, 10.2, m_7],['', 7, 8.6, 10.5, m_8],['', 7.2, 8.9, 10.9, m_9],['', 7.5, 9.2, 11.2, m_10],['', 7.7, 9.4, 11.5, m_11],['1\u6b72', 7.8, 9.6, 11.8, m_12],['', 8, 9.9, 12.1, m_13],['', 8.2, 10.1, 12.4, m_14],['', 8.4, 10.3, 12.7, m_15],['', 8.5, 10.5, 12.9, m_16],['', 8.7, 10.7, 13.2, m_17],['', 8.9, 10.9, 13.5, m_18],['', 9, 11.1, 13.7, m_19],['', 9.2, 11.3, 14, m_20],['', 9.3, 11.5, 14.3, m_21],['', 9.5, 11.8, 14.5, m_22],['', 9.7, 12, 14.8, m_23],['2\u6b72', 9.8, 12.2, 15.1, m_24],['', 10, 12.4, 15.3, m_25],['', 10.1, 12.5, 15.6, m_26],['', 10.2, 12.7, 15.9, m_27],['', 10.4, 12.9, 16.1, m_28],['', 10.5, 13.1, 16.4, m_29],['', 10.7, 13.3, 16.6, m_30],['', 10.8, 13.5, 16.9, m_31],['', 10.9, 13.7, 17.1, m_32],['', 11.1, 13.8, 17.3, m_33],['', 11.2, 14, 17.6, m_34],['', 11.3, 14.2, 17.8, m_35],['3\u6b72', 11.4, 14.3, 18, m_36],['', 11.6, 14.5, 18.3, m_37],['', 11.7, 14.7, 18.5, m_38],['', 11.8, 14.8, 18.7, m_39],['', 11.9, 15, 19, m_40],['', 12.1, 15.2, 19.2, m_41],['', 12.2, 15.3, 19.4, m_42],['', 12.3, 15.5, 19.7, m_43],['', 12.4, 15.7, 19.9, m_44],['', 12.5, 15.8, 20.1, m_45],['', 12.7, 16, 20.4, m_46],['', 12.8, 16.2, 20.6, m_47],['4\u6b72', 12.9, 16.3, 20.9, m_48],['', 13, 16.5, 21.1, m_49],['', 13.1, 16.7, 21.3, m_50],['', 13.3, 16.8, 21.6, m_51],['', 13.4, 17, 21.8, m_52],['', 13.5, 17.2, 22.1, m_53],['', 13.6, 17.3, 22.3, m_54],['', 13.7, 17.5, 22.5, m_55],['', 13.8, 17.7, 22.8, m_56],['', 13.9, 17.8, 23, m_57],['', 14.1, 18, 23.3, m_58],['', 14.2, 18.2, 23.5, m_59],['5\u6b72', 14.3, 18.3, 23.8, m_60]]);var options = {hAxis:{textStyle:{fontSize:18}}, wAxis:{textStyle:{fontSize:18}},curveType: 'function',legend: { position: 'bottom' }};var chart = new google.visualization.LineChart(document.getElementById('curve_chart'));chart.draw(data, options);}</script></head><body><div id='curve_chart' style='width: 100%; height: 100%'></div></body></html>";
    /**
     * Same structure as the two charts above, with cells written as "45.6 ,49.1" instead of "46.3,
     * 49.9". The JavaScript array literal ignores that spacing. Text rewriting must not depend on
     * a fixed ", " before each identifier. Row 0 here is 45.6, 49.1, 52.7, and row 60 is 100.5,
     * 109.4, 118.4.
     */
    public static final String HTML_GIRL_HEIGHT  = "<html><head><script type='text/javascript' src='https://www.gstatic.com/charts/loader.js'></script><script type='text/javascript'>google.charts.load('current', {'packages':['corechart']});google.charts.setOnLoadCallback(drawChart);function drawChart() {var data = google.visualization.arrayToDataTable([['\u5e74\u9f61', '\u6700\u5c0f\u503c', '\u5e73\u5747\u503c', '\u6700\u5927\u503c', '\u5bf6\u5bf6\u8eab\u9ad8'],['\u51fa\u751f', 45.6 ,49.1 ,52.7 ,m_0],['', 50 ,53.7 ,57.4 ,m_1],['', 53.2 ,57.1 ,60.9 ,m_2],['', 55.8 ,59.8 ,63.8 ,m_3],['', 58 ,62.1 ,66.2 ,m_4],['', 59.9 ,64 ,68.2 ,m_5],['', 61.5 ,65.7 ,70 ,m_6],['', 62.9 ,67.3 ,71.6 ,m_7],['', 64.3 ,68.7 ,73.2 ,m_8],['', 65.6 ,70.1 ,74.7 ,m_9],['', 66.8 ,71.5 ,76.1 ,m_10],['', 68 ,72.8 ,77.5 ,m_11],['1\u6b72', 69.2 ,74 ,78.9 ,m_12],['', 70.3 ,75.2 ,80.2 ,m_13],['', 71.3 ,76.4 ,81.4 ,m_14],['', 72.4 ,77.5 ,82.7 ,m_15],['', 73.3 ,78.6 ,83.9 ,m_16],['', 74.3 ,79.7 ,85 ,m_17],['', 75.2 ,80.7 ,86.2 ,m_18],['', 76.2 ,81.7 ,87.3 ,m_19],['', 77 ,82.7 ,88.4 ,m_20],['', 77.9 ,83.7 ,89.4 ,m_21],['', 78.7 ,84.6 ,90.5 ,m_22],['', 79.6 ,85.5 ,91.5 ,m_23],['2\u6b72', 80.3 ,86.4 ,92.5 ,m_24],['', 80.4 ,86.6 ,92.8 ,m_25],['', 81.2 ,87.4 ,93.7 ,m_26],['', 81.9 ,88.3 ,94.6 ,m_27],['', 82.6 ,89.1 ,95.6 ,m_28],['', 83.4 ,89.9 ,96.4 ,m_29],['', 84 ,90.7 ,97.3 ,m_30],['', 84.7 ,91.4 ,98.2 ,m_31],['', 85.4 ,92.2 ,99 ,m_32],['', 86 ,92.9 ,99.8 ,m_33],['', 86.7 ,93.6 ,100.6 ,m_34],['', 87.3 ,94.4 ,101.4 ,m_35],['3\u6b72', 87.9 ,95.1 ,102.2 ,m_36],['', 88.5 ,95.7 ,103 ,m_37],['', 89.1 ,96.4 ,103.7 ,m_38],['', 89.7 ,97.1 ,104.5 ,m_39],['', 90.3 ,97.7 ,105.2 ,m_40],['', 90.8 ,98.4 ,106 ,m_41],['', 91.4 ,99 ,106.7 ,m_42],['', 92 ,99.7 ,107.4 ,m_43],['', 92.5 ,100.3 ,108.1 ,m_44],['', 93 ,100.9 ,108.8 ,m_45],['', 93.6 ,101.5 ,109.5 ,m_46],['', 94.1 ,102.1 ,110.2 ,m_47],['4\u6b72', 94.6 ,102.7 ,110.8 ,m_48],['', 95.1 ,103.3 ,111.5 ,m_49],['', 95.7 ,103.9 ,112.1 ,m_50],['', 96.2 ,104.5 ,112.8 ,m_51],['', 96.7 ,105 ,113.4 ,m_52],['', 97.2 ,105.6 ,114.1 ,m_53],['', 97.6 ,106.2 ,114.7 ,m_54],['', 98.1 ,106.7 ,115.3 ,m_55],['', 98.6 ,107.3 ,116 ,m_56],['', 99.1 ,107.8 ,116.6 ,m_57],['', 99.6 ,108.4 ,117.2 ,m_58],['', 100 ,108.9 ,117.8 ,m_59],['5\u6b72', 100.5 ,109.4 ,118.4 ,m_60]]);var options = {hAxis:{textStyle:{fontSize:18}}, wAxis:{textStyle:{fontSize:18}},curveType: 'function',legend: { position: 'bottom' }};var chart = new google.visualization.LineChart(document.getElementById('curve_chart'));chart.draw(data, options);}</script></head><body><div id='curve_chart' style='width: 100%; height: 100%'></div></body></html>";
    /**
     * Same layout and identifiers as the other three charts. Row 0 is 2.4, 3.2, 4.2, and row 60 is
     * 14, 18.2, 24.4. The three reference columns rise across the rows, and the fourth column is
     * always the m_ identifier whose number equals the row index.
     */
    public static final String HTML_GIRL_WEIGHT  = "<html><head><script type='text/javascript' src='https://www.gstatic.com/charts/loader.js'></script><script type='text/javascript'>google.charts.load('current', {'packages':['corechart']});google.charts.setOnLoadCallback(drawChart);function drawChart() {var data = google.visualization.arrayToDataTable([['\u5e74\u9f61', '\u6700\u5c0f\u503c', '\u5e73\u5747\u503c', '\u6700\u5927\u503c', '\u5bf6\u5bf6\u9ad4\u91cd'],['\u51fa\u751f', 2.4, 3.2, 4.2, m_0],['', 3.2, 4.2, 5.4, m_1],['', 4, 5.1, 6.5, m_2],['', 4.6, 5.8, 7.4, m_3],['', 5.1, 6.4, 8.1, m_4],['', 5.5, 6.9, 8.7, m_5],['', 5.8, 7.3, 9.2, m_6],['', 6.1, 7.6, 9.6, m_7],['', 6.3, 7.9, 10, m_8],['', 6.6, 8.2, 10.4, m_9],['', 6.8, 8.5, 10.7, m_10],['', 7, 8.7, 11, m_11],['1\u6b72', 7.1, 8.9, 11.3, m_12],['', 7.3, 9.2, 11.6, m_13],['', 7.5, 9.4, 11.9, m_14],['', 7.7, 9.6, 12.2, m_15],['', 7.8, 9.8, 12.5, m_16],['', 8, 10, 12.7, m_17],['', 8.2, 10.2, 13, m_18],['', 8.3, 10.4, 13.3, m_19],['', 8.5, 10.6, 13.5, m_20],['', 8.7, 10.9, 13.8, m_21],['', 8.8, 11.1, 14.1, m_22],['', 9, 11.3, 14.3, m_23],['2\u6b72', 9.2, 11.5, 14.6, m_24],['', 9.3, 11.7, 14.9, m_25],['', 9.5, 11.9, 15.2, m_26],['', 9.6, 12.1, 15.4, m_27],['', 9.8, 12.3, 15.7, m_28],['', 10, 12.5, 16, m_29],['', 10.1, 12.7, 16.2, m_30],['', 10.3, 12.9, 16.5, m_31],['', 10.4, 13.1, 16.8, m_32],['', 10.5, 13.3, 17, m_33],['', 10.7, 13.5, 17.3, m_34],['', 10.8, 13.7, 17.6, m_35],['3\u6b72', 11, 13.9, 17.8, m_36],['', 11.1, 14, 18.1, m_37],['', 11.2, 14.2, 18.4, m_38],['', 11.4, 14.4, 18.6, m_39],['', 11.5, 14.6, 18.9, m_40],['', 11.6, 14.8, 19.2, m_41],['', 11.8, 15, 19.5, m_42],['', 11.9, 15.2, 19.7, m_43],['', 12, 15.3, 20, m_44],['', 12.1, 15.5, 20.3, m_45],['', 12.3, 15.7, 20.6, m_46],['', 12.4, 15.9, 20.8, m_47],['4\u6b72', 12.5, 16.1, 21.1, m_48],['', 12.6, 16.3, 21.4, m_49],['', 12.8, 16.4, 21.7, m_50],['', 12.9, 16.6, 22, m_51],['', 13, 16.8, 22.2, m_52],['', 13.1, 17, 22.5, m_53],['', 13.2, 17.2, 22.8, m_54],['', 13.4, 17.3, 23.1, m_55],['', 13.5, 17.5, 23.3, m_56],['', 13.6, 17.7, 23.6, m_57],['', 13.7, 17.9, 23.9, m_58],['', 13.8, 18, 24.2, m_59],['5\u6b72', 14, 18.2, 24.4, m_60]]);var options = {hAxis:{textStyle:{fontSize:18}}, wAxis:{textStyle:{fontSize:18}},curveType: 'function',legend: { position: 'bottom' }};var chart = new google.visualization.LineChart(document.getElementById('curve_chart'));chart.draw(data, options);}</script></head><body><div id='curve_chart' style='width: 100%; height: 100%'></div></body></html>";

    /**
     * Process-wide maps keyed by String. HashMap is not synchronized and allows a null key.
     * Nothing in this class clears them, so entries stay until other code removes them or the
     * process ends.
     */
    public static HashMap<String, Parents> HASH_TEMP_PARENTS = new HashMap<String, Parents>();
    public static HashMap<String, Nanny>   HASH_TEMP_NANNY   = new HashMap<String, Nanny>();
    public static HashMap<String, Baby>    HASH_TEMP_BABY    = new HashMap<String, Baby>();

    /**
     * These start as null, and the user type starts at -1. Code that reads them before any
     * assignment must handle those values. Like all static fields, they return to these defaults
     * whenever the process is recreated.
     */
    public static Baby      CURRENT_BABY                        = null;
    public static Parents   CURRENT_PARENTS                     = null;
    public static Nanny     CURRENT_NANNY                       = null;
    public static int       CURRENT_USER_TYPE                   = -1;
    public static String    CURRENT_USER_ID                     = "";
    public static String    CURRENT_DEVICE_TOKEN                = "";
    /**
     * Boxed Doubles. If one is assigned null, unboxing it into a double throws
     * NullPointerException.
     */
    public static Double    CURRENT_USER_LAT                    = 0.0;
    public static Double    CURRENT_USER_LNG                    = 0.0;
    public static String    CURRENT_USER_CITY                   = "";
    /**
     * Both start at zero until some code assigns them. Nothing here keeps START at or below END.
     */
    public static long      CURRENT_NOW_START                   = 0;
    public static long      CURRENT_NOW_END                     = 0;
    /**
     * The string fields start out holding key-like text rather than weather readings, and the int
     * starts at -1. A reader cannot tell a real value from the initial one unless it compares
     * against these literals.
     */
    public static String    CURRENT_WEATHER_WX                  = "IntentWeatherWx";
    public static int       CURRENT_WEATHER_WX_DN               = -1;
    public static String    CURRENT_WEATHER_MINT                = "IntentWeatherMinT";
    public static String    CURRENT_WEATHER_MAXT                = "IntentWeatherMaxT";
    /**
     * Boxed Integer arrays that start null. Both the array reference and its individual elements
     * can be null, and unboxing a null element throws.
     */
    public static Integer[]    CURRENT_BABY_DAILY_ACTIVITY_FEEL_SELECTED         = null;
    public static Integer[]    CURRENT_BABY_DAILY_ACTIVITY_FEEL_SELECTED_SMALL   = null;
    public static Integer[]    CURRENT_BABY_DAILY_ACTIVITY_FEEL_NOSELECT         = null;
    /**
     * These start null, so code must fill each one before indexing it.
     */
    public static String[]  CURRENT_BABY_DAILY_MEDICINE_FEEL            = null;
    public static String[]  CURRENT_BABY_DAILY_SOLIDS_FEEL              = null;
    public static String[]  CURRENT_BABY_DAILY_TEMPERATURE_FEEL         = null;
    public static String[]  CURRENT_BABY_DAILY_DRINK_FEEL               = null;
    public static String[]  CURRENT_BABY_DAILY_POO_FEEL                 = null;
    public static String[]  CURRENT_BABY_DAILY_SLEEP_FEEL               = null;
    /**
     * Plain static booleans that start false. A flag set to true stays true until some code clears
     * it, and the class itself never resets one.
     */
    public static boolean   UPDATE_FLAG_BABY_LIFE                   = false;
    public static boolean   UPDATE_FLAG_BABY_HWEIGHT                = false;
    public static boolean   UPDATE_FLAG_RELATION                    = false;
    public static boolean   UPDATE_FLAG_GROWTH                      = false;
    public static boolean   UPDATE_FLAG_REMIND                      = false;
    public static boolean   DELETE_FLAG_ACTIVITY                    = false;

    /*============ Http ============*/
    public static final String URL_HOST            = System.getProperty("url.host", "http://203.0.113.10");
    /**
     * Kept apart from URL_HOST. URL_TEMPERATURE does not include it, so any use of it must join
     * the parts explicitly.
     */
    public static final String URL_PATH            = "/Brameria";
    /**
     * Built by concatenation while the class initializes. If url.host is "H", this becomes
     * "H/baby_temperature.html", and a host value that ends in a slash would produce a double
     * slash.
     */
    public static final String URL_TEMPERATURE     = URL_HOST + "/baby_temperature.html";
    /**
     * Uses the url.storage.host system property, with the literal as the fallback. It is read once
     * at class initialization, just like URL_HOST.
     */
    public static final String URL_STORAGE_HOST    = System.getProperty("url.storage.host", "https://s3.amazonaws.com");

    /**
     * %s is a java.util.Formatter conversion. String.format with one argument such as "01" fills
     * it in, giving a path that ends in day/01.png. The night pattern below works the same way.
     */
    public static final String URL_WEATHER_ICON_DAY    = "http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png";
    public static final String URL_WEATHER_ICON_NIGHT  = "http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png";
    /**
     * Taken from the url.weather.host system property when it is set, otherwise from the literal,
     * and fixed for the life of the process once the class has loaded.
     */
    public static final String URL_WEATHER_HOST        = System.getProperty("url.weather.host", "https://opendata.cwb.gov.tw");
    /**
     * A path with a leading slash and no host, so it has to be appended to a base before it is
     * requested.
     */
    public static final String URL_WEATHER_FORECAST    = "/api/v1/rest/datastore/F-C0032-001";

    // Func
    public static final String URL_CHECK_VERSION_FUNC   = "/brameria_android.ini";

    public static final String URL_AWS_SNS_FUNC         = "/sendSNS";

    public static final String URL_FEEDBACK_INSERT_FUNC = "/feedbackInsert";

    public static final String URL_PARENTS_INSERT_FUNC  = "/parentsInsert";
    public static final String URL_PARENTS_UPDATE_FUNC  = "/parentsUpdate";

    public static final String URL_NANNY_INSERT_FUNC    = "/nannyInsert";
    public static final String URL_NANNY_UPDATE_FUNC    = "/nannyUpdate";

    public static final String URL_USER_LOGIN_FUNC      = "/userLogin";

    public static final String URL_PUBLISH_PARENTS_INSERT_FUNC = "/publishParentsInsert";
    public static final String URL_PUBLISH_PARENTS_UPDATE_FUNC = "/publishParentsUpdate";
    public static final String URL_PUBLISH_PARENTS_VIEW_FUNC   = "/publishParentsView";

    public static final String URL_PUBLISH_NANNY_INSERT_FUNC   = "/publishNannyInsert";
    public static final String URL_PUBLISH_NANNY_UPDATE_FUNC   = "/publishNannyUpdate";
    public static final String URL_PUBLISH_NANNY_VIEW_FUNC     = "/publishNannyView";

    /**
     * Most record types come as an Insert, Delete, Update and View set. The poo, temperature,
     * murmur and sleep groups have no View entry, and several reads use separate /data…View paths.
     */
    public static final String URL_BABY_INSERT_FUNC         = "/babyInsert";
    public static final String URL_BABY_DELETE_FUNC         = "/babyDelete";
    public static final String URL_BABY_UPDATE_FUNC         = "/babyUpdate";
    public static final String URL_BABY_LIFE_VIEW_FUNC      = "/babyLifeView";

    public static final String URL_BABY_REMIND_INSERT_FUNC  = "/remindInsert";
    public static final String URL_BABY_REMIND_DELETE_FUNC  = "/remindDelete";
    public static final String URL_BABY_REMIND_UPDATE_FUNC  = "/remindUpdate";
    public static final String URL_BABY_REMIND_VIEW_FUNC    = "/remindView";

    public static final String URL_RELATION_INSERT_FUNC     = "/relationInsert";
    public static final String URL_RELATION_DELETE_FUNC     = "/relationDelete";
    public static final String URL_RELATION_UPDATE_FUNC     = "/relationUpdate";
    public static final String URL_RELATION_VIEW_FUNC       = "/relationView";

    public static final String URL_BABY_GROWTH_INSERT_FUNC  = "/growthInsert";
    public static final String URL_BABY_GROWTH_DELETE_FUNC  = "/growthDelete";
    public static final String URL_BABY_GROWTH_UPDATE_FUNC  = "/growthUpdate";
    public static final String URL_BABY_GROWTH_VIEW_FUNC    = "/growthView";

    public static final String URL_BABY_DAILY_ACTIVITY_INSERT_FUNC   = "/activityInsert";
    public static final String URL_BABY_DAILY_ACTIVITY_DELETE_FUNC   = "/activityDelete";
    public static final String URL_BABY_DAILY_ACTIVITY_UPDATE_FUNC   = "/activityUpdate";
    public static final String URL_DATA_ACTIVITY_VIEW_FUNC           = "/dataActivityView";

    /**
     * Each of these path strings is a distinct literal. Two constants that shared one text would
     * reach the same endpoint no matter what their names say.
     */
    public static final String URL_BABY_DAILY_POO_INSERT_FUNC   = "/pooInsert";
    public static final String URL_BABY_DAILY_POO_DELETE_FUNC   = "/pooDelete";
    public static final String URL_BABY_DAILY_POO_UPDATE_FUNC   = "/pooUpdate";

    public static final String URL_BABY_DAILY_MEDICINE_INSERT_FUNC   = "/medicineInsert";
    public static final String URL_BABY_DAILY_MEDICINE_DELETE_FUNC   = "/medicineDelete";
    public static final String URL_BABY_DAILY_MEDICINE_UPDATE_FUNC   = "/medicineUpdate";
    public static final String URL_DATA_MEDICINE_VIEW_FUNC           = "/dataMedicineView";

    public static final String URL_BABY_DAILY_TEMPERATURE_INSERT_FUNC    = "/temperatureInsert";
    public static final String URL_BABY_DAILY_TEMPERATURE_DELETE_FUNC    = "/temperatureDelete";
    public static final String URL_BABY_DAILY_TEMPERATURE_UPDATE_FUNC    = "/temperatureUpdate";

    public static final String URL_BABY_DAILY_MURMUR_INSERT_FUNC    = "/murmurInsert";
    public static final String URL_BABY_DAILY_MURMUR_DELETE_FUNC    = "/murmurDelete";
    public static final String URL_BABY_DAILY_MURMUR_UPDATE_FUNC    = "/murmurUpdate";


    public static final String URL_BABY_DAILY_SLEEP_INSERT_FUNC          = "/sleepInsert";
    public static final String URL_BABY_DAILY_SLEEP_DELETE_FUNC          = "/sleepDelete";
    public static final String URL_BABY_DAILY_SLEEP_UPDATE_FUNC          = "/sleepUpdate";

    public static final String URL_BABY_DAILY_SOLIDS_INSERT_FUNC         = "/solidsInsert";
    public static final String URL_BABY_DAILY_SOLIDS_DELETE_FUNC         = "/solidsDelete";
    public static final String URL_BABY_DAILY_SOLIDS_UPDATE_FUNC         = "/solidsUpdate";
    public static final String URL_DATA_SOLIDS_VIEW_FUNC                 = "/dataSolidsView";

    public static final String URL_BABY_DAILY_DRINK_INSERT_FUNC          = "/drinkInsert";
    public static final String URL_BABY_DAILY_DRINK_DELETE_FUNC          = "/drinkDelete";
    public static final String URL_BABY_DAILY_DRINK_UPDATE_FUNC          = "/drinkUpdate";
    public static final String URL_DATA_MILK_VIEW_FUNC                   = "/dataMilkView";

    public static final String URL_DATA_NANNY_SYSTEM_VIEW_FUNC       = "/dataNannySystemView";

    public static final String URL_DATA_REMIND_VIEW_FUNC             = "/dataRemindView";

    public static final String URL_BABY_VACCINE_INSERT_FUNC          = "/vaccineInsert";
    public static final String URL_BABY_VACCINE_DELETE_FUNC          = "/vaccineDelete";
    public static final String URL_BABY_VACCINE_UPDATE_FUNC          = "/vaccineUpdate";
    public static final String URL_BABY_VACCINE_VIEW_FUNC            = "/vaccineView";
    public static final String URL_DATA_VACCINE_VIEW_FUNC            = "/dataVaccineView";

    public static final String URL_BABY_HWEIGHT_INSERT_FUNC          = "/hweightInsert";
    public static final String URL_BABY_HWEIGHT_DELETE_FUNC          = "/hweightDelete";
    public static final String URL_BABY_HWEIGHT_UPDATE_FUNC          = "/hweightUpdate";
    public static final String URL_BABY_HWEIGHT_VIEW_FUNC            = "/hweightView";

    public static final String URL_DATA_ALLERGEN_VIEW_FUNC           = "/dataAllergenView";

    public static final String URL_DATA_DIAPER_VIEW_FUNC             = "/dataDiaperView";

    // Baby area
    public static final String URL_BABY_AREA_DICTIONARY             = "/baby.jsp";
    public static final String URL_BABY_AREA_COUPON                 = "/coupon.jsp";
    public static final String URL_BABY_AREA_BILLBOARD              = "/billboard.jsp";
    public static final String URL_BABY_AREA_GROWTH                 = "/baby_growth.jsp";

    /**
     * Keys that pair with the URL_BABY_AREA_ page paths above. The last one names a baby id rather
     * than a page.
     */
    public static final String GO_PAGE_BABY_AREA_DICTIONARY         = "go_page_baby_area_dictionary";
    public static final String GO_PAGE_BABY_AREA_COUPON             = "go_page_baby_area_coupon";
    public static final String GO_PAGE_BABY_AREA_BILLBOARD          = "go_page_baby_area_billboard";
    public static final String GO_PAGE_BABY_AREA_GROWTH             = "go_page_baby_area_growth";
    public static final String GO_PAGE_BABY_ID                      = "go_page_baby_id";

    // Other key
    public static final String SERVLET_PERMISSION_ERROR         = "PERMISSION_ERROR";
    public static final String SERVLET_SUCCESS_INSERT           = "SUCCESS_INSERT";
    public static final String SERVLET_SUCCESS_UPDATED          = "SUCCESS_UPDATED";
    public static final String SERVLET_SUCCESS_VIEW             = "SUCCESS_VIEW";
    public static final String SERVLET_SUCCESS_DELETE           = "SUCCESS_DELETE";
    public static final String SERVLET_PERMISSION_FAIL          = "PERMISSION_FAIL";
    public static final String SERVLET_FAIL_UPDATE              = "FAIL_UPDATE";

    public static final String SERVLET_PERMISSION_NOT_MANAGER   = "PERMISSION_NOT_MANAGER";
    public static final String SERVLET_PARAMETER_FORMAT_ERROR   = "PARAMETER_FORMAT_ERROR";
    public static final String SERVLET_DATA_ALREADY_EXIST       = "DATA_ALREADY_EXIST";
    public static final String SERVLET_DATA_ALREADY_USE         = "DATA_ALREADY_USE";
    public static final String SERVLET_DATA_EMPTY               = "DATA_EMPTY";
    public static final String SERVLET_DATA_NO_CHANGE           = "DATA_NO_CHANGE";

    /*============ BROADCAST ============*/
    public static final String BROADCAST_BABY_LIST_REFRESH      = "BroadcastBabyListRefresh";
    public static final String BROADCAST_BABY_ADAPTER_REFRESH   = "BroadcastBabyAdapterRefresh";

    public static final String BROADCAST_BABY_RECORD_QRCODE_START = "BroadcastBabyRecordQRCodeStart";
    public static final String BROADCAST_BABY_RECORD_QRCODE = "BroadcastBabyRecordQRCode";

    public static final String BROADCAST_APPLICATION_UPDATE = "BroadcastApplictionUpdate";
    public static final String BROADCAST_APPLICATION_UPDATE_NONE = "BroadcastApplictionUpdateNone";

    public static final String BROADCAST_DATE_PICKER_SET                = "BroadcastDatePickerSet";

    /**
     * The constant's name says HWEIGHT while its value says Height. Receivers match on the value,
     * so anything that builds this action by hand has to use the value's text.
     */
    public static final String BROADCAST_BABY_HWEIGHT_LOADING_FINISH    = "BroadcastBabyHeightLoadingFinish";
    public static final String BROADCAST_BABY_MAIN_TIMES_CHANGE         = "BroadcastBabyMainTimesChange";

    public static final String BROADCAST_BABY_DAILY_ACTIVITY_VALUE_FINISH   = "BroadcastBabyDailyActivityValueFinish";
    public static final String BROADCAST_BABY_DAILY_MEDICINE_VALUE_FINISH   = "BroadcastBabyDailyMedicineValueFinish";
    public static final String BROADCAST_BABY_DAILY_SOLIDS_VALUE_FINISH     = "BroadcastBabyDailySolidsValueFinish";
    public static final String BROADCAST_BABY_REMIND_VALUE_FINISH           = "BroadcastBabyRemindValueFinish";

    public static final String BROADCAST_BABY_DAILY_MEDICINE_ITEM_CHECKED   = "BroadcastBabyDailyMedicineItemChecked";
    public static final String BROADCAST_BABY_REMIND_ITEM_CHECKED           = "BroadcastBabyRemindItemChecked";

    public static final String BROADCAST_BABY_DAILY_MURMUR_ADAPTER_REFRESH = "BroadcastBabyDailyMurmurAdapterRefresh";

    public static final String BROADCAST_BABY_DATA_MILK_FINISH          = "BroadcastBabyDataMilkFinish";
    public static final String BROADCAST_BABY_DATA_MILK_ITEM_CHECKED    = "BroadcastBabyDataMilkItemChecked";
    public static final String BROADCAST_BABY_DATA_ALLERGEN_FINISH      = "BroadcastBabyDataAllergenFinish";
    public static final String BROADCAST_BABY_DATA_DIAPER_FINISH        = "BroadcastBabyDataDiaperFinish";
    public static final String BROADCAST_BABY_DATA_DIAPER_ITEM_CHECKED  = "BroadcastBabyDataDiaperItemChecked";

    public static final String BROADCAST_SYNC_WEATHER_SUCCESS   = "BroadcastSyncWeatherSuccess";
    public static final String BROADCAST_SYNC_WEATHER_FAIL      = "BroadcastSyncWeatherFail";

    /**
     * Each task has a SUCCESS action and a FAIL action. A receiver that adds only one of the pair
     * to its filter never hears about the other outcome, so the listener has to register both.
     */
    public static final String BROADCAST_TASK_LOGIN_DATA_INSERT_SUCCESS     = "BroadcastLoginDataInsertSuccess";
    public static final String BROADCAST_TASK_LOGIN_DATA_INSERT_FAIL        = "BroadcastLoginDataInsertFail";
    public static final String BROADCAST_TASK_FEEDBACK_INSERT_SUCCESS       = "BroadcastFeedbackInsertSuccess";
    public static final String BROADCAST_TASK_FEEDBACK_INSERT_FAIL          = "BroadcastFeedbackInsertFail";
    public static final String BROADCAST_TASK_PARENTS_UPDATE_SUCCESS        = "BroadcastParentsUpdateSuccess";
    public static final String BROADCAST_TASK_PARENTS_UPDATE_FAIL           = "BroadcastParentsUpdateFail";
    public static final String BROADCAST_TASK_NANNY_UPDATE_SUCCESS          = "BroadcastNannyUpdateSuccess";
    public static final String BROADCAST_TASK_NANNY_UPDATE_FAIL             = "BroadcastNannyUpdateFail";
    public static final String BROADCAST_TASK_DOWNLOAD_IMAGE_SUCCESS        = "BroadcastDownloadImageSuccess";
    public static final String BROADCAST_TASK_DOWNLOAD_IMAGE_FAIL           = "BroadcastDownloadImageFail";
    public static final String BROADCAST_TASK_UPLOAD_IMAGE_SUCCESS          = "BroadcastUploadImageSuccess";
    public static final String BROADCAST_TASK_UPLOAD_IMAGE_FAIL             = "BroadcastUploadImageFail";
    public static final String BROADCAST_TASK_USER_LOGIN_SUCCESS            = "BroadcastTaskUserLoginSuccess";
    public static final String BROADCAST_TASK_USER_LOGIN_FAIL               = "BroadcastTaskUserLoginFail";
    public static final String BROADCAST_TASK_BABY_INSERT_SUCCESS           = "BroadcastBabyInsertSuccess";
    public static final String BROADCAST_TASK_BABY_INSERT_FAIL              = "BroadcastBabyInsertFail";
    public static final String BROADCAST_TASK_BABY_VACCINE_VIEW_SUCCESS     = "BroadcastBabyVaccineViewSuccess";
    public static final String BROADCAST_TASK_BABY_VACCINE_VIEW_FAIL        = "BroadcastBabyVaccineViewFail";
    public static final String BROADCAST_TASK_BABY_VACCINE_INSERT_SUCCESS   = "BroadcastBabyVaccineInsertSuccess";
    public static final String BROADCAST_TASK_BABY_VACCINE_INSERT_FAIL      = "BroadcastBabyVaccineInsertFail";
    public static final String BROADCAST_TASK_BABY_VACCINE_UPDATE_SUCCESS   = "BroadcastBabyVaccineUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_VACCINE_UPDATE_FAIL      = "BroadcastBabyVaccineUpdateFail";
    public static final String BROADCAST_TASK_BABY_REMIND_INSERT_SUCCESS    = "BroadcastBabyRemindInsertSuccess";
    public static final String BROADCAST_TASK_BABY_REMIND_INSERT_FAIL       = "BroadcastBabyRemindInsertFail";
    public static final String BROADCAST_TASK_BABY_REMIND_VIEW_SUCCESS      = "BroadcastBabyRemindViewSuccess";
    public static final String BROADCAST_TASK_BABY_REMIND_VIEW_FAIL         = "BroadcastBabyRemindViewFail";
    public static final String BROADCAST_TASK_BABY_REMIND_UPDATE_SUCCESS    = "BroadcastBabyRemindUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_REMIND_UPDATE_FAIL       = "BroadcastBabyRemindUpdateFail";
    public static final String BROADCAST_TASK_BABY_HWEIGHT_VIEW_SUCCESS     = "BroadcastBabyHWeightViewSuccess";
    public static final String BROADCAST_TASK_BABY_HWEIGHT_VIEW_FAIL        = "BroadcastBabyHWeightViewFail";
    public static final String BROADCAST_TASK_BABY_HWEIGHT_INSERT_SUCCESS   = "BroadcastBabyHWeightInsertSuccess";
    public static final String BROADCAST_TASK_BABY_HWEIGHT_INSERT_FAIL      = "BroadcastBabyHWeightInsertFail";
    public static final String BROADCAST_TASK_BABY_HWEIGHT_UPDATE_SUCCESS   = "BroadcastBabyHWeightUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_HWEIGHT_UPDATE_FAIL      = "BroadcastBabyHWeightUpdateFail";
    public static final String BROADCAST_TASK_BABY_GROWTH_VIEW_SUCCESS      = "BroadcastBabyGrowthViewSuccess";
    public static final String BROADCAST_TASK_BABY_GROWTH_VIEW_FAIL         = "BroadcastBabyGrowthViewFail";
    public static final String BROADCAST_TASK_BABY_GROWTH_INSERT_SUCCESS    = "BroadcastBabyGrowthInsertSuccess";
    public static final String BROADCAST_TASK_BABY_GROWTH_INSERT_FAIL       = "BroadcastBabyGrowthInsertFail";
    public static final String BROADCAST_TASK_BABY_GROWTH_UPDATE_SUCCESS    = "BroadcastBabyGrowthUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_GROWTH_UPDATE_FAIL       = "BroadcastBabyGrowthUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_MEDICINE_INSERT_SUCCESS    = "BroadcastBabyDailyMedicineInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_MEDICINE_INSERT_FAIL       = "BroadcastBabyDailyMedicineInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_MEDICINE_UPDATE_SUCCESS    = "BroadcastBabyDailyMedicineUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_MEDICINE_UPDATE_FAIL       = "BroadcastBabyDailyMedicineUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_SOLIDS_INSERT_SUCCESS      = "BroadcastBabyDailySolidsInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_SOLIDS_INSERT_FAIL         = "BroadcastBabyDailySolidsInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_SOLIDS_UPDATE_SUCCESS      = "BroadcastBabyDailySolidsUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_SOLIDS_UPDATE_FAIL         = "BroadcastBabyDailySolidsUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_ACTIVITY_INSERT_SUCCESS    = "BroadcastBabyDailyActivityInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_ACTIVITY_INSERT_FAIL       = "BroadcastBabyDailyActivityInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_ACTIVITY_UPDATE_SUCCESS    = "BroadcastBabyDailyActivityUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_ACTIVITY_UPDATE_FAIL       = "BroadcastBabyDailyActivityUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_SLEEP_INSERT_SUCCESS       = "BroadcastBabyDailySleepInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_SLEEP_INSERT_FAIL          = "BroadcastBabyDailySleepInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_SLEEP_UPDATE_SUCCESS       = "BroadcastBabyDailySleepUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_SLEEP_UPDATE_FAIL          = "BroadcastBabyDailySleepUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_TEMPERATURE_INSERT_SUCCESS = "BroadcastBabyDailyTemperatureInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_TEMPERATURE_INSERT_FAIL    = "BroadcastBabyDailyTemperatureInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_TEMPERATURE_UPDATE_SUCCESS = "BroadcastBabyDailyTemperatureUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_TEMPERATURE_UPDATE_FAIL    = "BroadcastBabyDailyTemperatureUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_MURMUR_INSERT_SUCCESS      = "BroadcastBabyDailyMurmurInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_MURMUR_INSERT_FAIL         = "BroadcastBabyDailyMurmurInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_MURMUR_UPDATE_SUCCESS      = "BroadcastBabyDailyMurmurUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_MURMUR_UPDATE_FAIL         = "BroadcastBabyDailyMurmurUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_POO_INSERT_SUCCESS         = "BroadcastBabyDailyPooInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_POO_INSERT_FAIL            = "BroadcastBabyDailyPooInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_POO_UPDATE_SUCCESS         = "BroadcastBabyDailyPooUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_POO_UPDATE_FAIL            = "BroadcastBabyDailyPooUpdateFail";
    public static final String BROADCAST_TASK_BABY_DAILY_DRINK_INSERT_SUCCESS       = "BroadcastBabyDailyDrinkInsertSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_DRINK_INSERT_FAIL          = "BroadcastBabyDailyDrinkInsertFail";
    public static final String BROADCAST_TASK_BABY_DAILY_DRINK_UPDATE_SUCCESS       = "BroadcastBabyDailyDrinkUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_DAILY_DRINK_UPDATE_FAIL          = "BroadcastBabyDailyDrinkUpdateFail";


    /**
     * The relation insert adds a third outcome, EXIST, so a listener for that task needs all three
     * actions in its filter.
     */
    public static final String BROADCAST_TASK_RELATION_INSERT_SUCCESS       = "BroadcastRelationInsertSuccess";
    public static final String BROADCAST_TASK_RELATION_INSERT_EXIST         = "BroadcastRelationInsertExist";
    public static final String BROADCAST_TASK_RELATION_INSERT_FAIL          = "BroadcastRelationInsertFail";
    public static final String BROADCAST_TASK_RELATION_DELETE_SUCCESS       = "BroadcastRelationDeleteSuccess";
    public static final String BROADCAST_TASK_RELATION_DELETE_FAIL          = "BroadcastRelationDeleteFail";
    public static final String BROADCAST_TASK_RELATION_UPDATE_SUCCESS       = "BroadcastRelationUpdateSuccess";
    public static final String BROADCAST_TASK_RELATION_UPDATE_FAIL          = "BroadcastRelationUpdateFail";
    public static final String BROADCAST_TASK_RELATION_VIEW_SUCCESS         = "BroadcastRelationViewSuccess";
    public static final String BROADCAST_TASK_RELATION_VIEW_FAIL            = "BroadcastRelationViewFail";
    /**
     * The publish view tasks add an EMPTY outcome next to SUCCESS and FAIL, so a screen waiting on
     * one of these views must register all three actions.
     */
    public static final String BROADCAST_TASK_PUBLISH_PARENTS_VIEW_SUCCESS   = "BroadcastPublishParentsViewSuccess";
    public static final String BROADCAST_TASK_PUBLISH_PARENTS_VIEW_FAIL      = "BroadcastPublishParentsViewFail";
    public static final String BROADCAST_TASK_PUBLISH_PARENTS_VIEW_EMPTY     = "BroadcastPublishParentsViewEmpty";
    public static final String BROADCAST_TASK_PUBLISH_PARENTS_INSERT_SUCCESS = "BroadcastPublishParentsInsertSuccess";
    public static final String BROADCAST_TASK_PUBLISH_PARENTS_INSERT_FAIL    = "BroadcastPublishParentsInsertFail";
    public static final String BROADCAST_TASK_PUBLISH_PARENTS_UPDATE_SUCCESS = "BroadcastPublishParentsUpdateSuccess";
    public static final String BROADCAST_TASK_PUBLISH_PARENTS_UPDATE_FAIL    = "BroadcastPublishParentsUpdateFail";
    public static final String BROADCAST_TASK_PUBLISH_NANNY_VIEW_SUCCESS   = "BroadcastPublishNannyViewSuccess";
    public static final String BROADCAST_TASK_PUBLISH_NANNY_VIEW_FAIL      = "BroadcastPublishNannyViewFail";
    public static final String BROADCAST_TASK_PUBLISH_NANNY_VIEW_EMPTY     = "BroadcastPublishNannyViewEmpty";
    public static final String BROADCAST_TASK_PUBLISH_NANNY_INSERT_SUCCESS = "BroadcastPublishNannyInsertSuccess";
    public static final String BROADCAST_TASK_PUBLISH_NANNY_INSERT_FAIL    = "BroadcastPublishNannyInsertFail";
    public static final String BROADCAST_TASK_PUBLISH_NANNY_UPDATE_SUCCESS = "BroadcastPublishNannyUpdateSuccess";
    public static final String BROADCAST_TASK_PUBLISH_NANNY_UPDATE_FAIL    = "BroadcastPublishNannyUpdateFail";
    /**
     * Data view results follow the same pairing: one SUCCESS and one FAIL action per data kind,
     * and each value is distinct.
     */
    public static final String BROADCAST_TASK_DATA_REMIND_VIEW_SUCCESS    = "BroadcastDataRemindViewSuccess";
    public static final String BROADCAST_TASK_DATA_REMIND_VIEW_FAIL       = "BroadcastDataRemindViewFail";
    public static final String BROADCAST_TASK_DATA_VACCINE_VIEW_SUCCESS   = "BroadcastDataVaccineViewSuccess";
    public static final String BROADCAST_TASK_DATA_VACCINE_VIEW_FAIL      = "BroadcastDataVaccineViewFail";
    public static final String BROADCAST_TASK_DATA_ACTIVITY_VIEW_SUCCESS  = "BroadcastDataActivityViewSuccess";
    public static final String BROADCAST_TASK_DATA_ACTIVITY_VIEW_FAIL     = "BroadcastDataActivityViewFail";
    public static final String BROADCAST_TASK_DATA_MEDICINE_VIEW_SUCCESS  = "BroadcastDataMedicineViewSuccess";
    public static final String BROADCAST_TASK_DATA_MEDICINE_VIEW_FAIL     = "BroadcastDataMedicineViewFail";
    public static final String BROADCAST_TASK_DATA_NANNY_SYSTEM_VIEW_SUCCESS  = "BroadcastDataNannySystemViewSuccess";
    public static final String BROADCAST_TASK_DATA_NANNY_SYSTEM_VIEW_FAIL     = "BroadcastDataNannySystemViewFail";
    public static final String BROADCAST_TASK_DATA_SOLIDS_VIEW_SUCCESS        = "BroadcastDataSolidsViewSuccess";
    public static final String BROADCAST_TASK_DATA_SOLIDS_VIEW_FAIL           = "BroadcastDataSolidsViewFail";
    public static final String BROADCAST_TASK_DATA_MILK_VIEW_SUCCESS          = "BroadcastDataMilkViewSuccess";
    public static final String BROADCAST_TASK_DATA_MILK_VIEW_FAIL             = "BroadcastDataMilkViewFail";
    public static final String BROADCAST_TASK_DATA_ALLERGEN_VIEW_SUCCESS      = "BroadcastDataAllergenViewSuccess";
    public static final String BROADCAST_TASK_DATA_ALLERGEN_VIEW_FAIL         = "BroadcastDataAllergenViewFail";
    public static final String BROADCAST_TASK_DATA_DIAPER_VIEW_SUCCESS        = "BroadcastDataDiaperViewSuccess";
    public static final String BROADCAST_TASK_DATA_DIAPER_VIEW_FAIL           = "BroadcastDataDiaperViewFail";

    /**
     * The baby life view and baby update tasks follow the same SUCCESS and FAIL pairing, so both
     * actions must be registered.
     */
    public static final String BROADCAST_TASK_BABY_LIFE_VIEW_SUCCESS        = "BroadcastBabyLifeViewSuccess";
    public static final String BROADCAST_TASK_BABY_LIFE_VIEW_FAIL           = "BroadcastBabyLifeViewFail";
    public static final String BROADCAST_TASK_BABY_UPDATE_SUCCESS           = "BroadcastBabyUpdateSuccess";
    public static final String BROADCAST_TASK_BABY_UPDATE_FAIL              = "BroadcastBabyUpdateFail";


    /*============ APP Permission ============*/
    public static String[] PERMISSIONS_STORAGE = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Differs from 123 and 234, so the storage request started by verifyStoragePermissions can be
     * told apart in the permission callback.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static final int PIC_HW_MAX = 2048;
    /**
     * 22 entries, each at the same index as its entry in CITY_TOWN_COUNT.
     */
    public static final String[] CITY_LIST = {"\u57fa\u9686\u5e02", "\u81fa\u5317\u5e02", "\u65b0\u5317\u5e02",
            "\u6843\u5712\u5e02", "\u65b0\u7af9\u5e02", "\u65b0\u7af9\u7e23", "\u82d7\u6817\u7e23",
            "\u81fa\u4e2d\u5e02", "\u5f70\u5316\u7e23", "\u5357\u6295\u7e23", "\u96f2\u6797\u7e23",
            "\u5609\u7fa9\u5e02", "\u5609\u7fa9\u7e23", "\u81fa\u5357\u5e02", "\u9ad8\u96c4\u5e02",
            "\u5c4f\u6771\u7e23", "\u81fa\u6771\u7e23", "\u82b1\u84ee\u7e23", "\u5b9c\u862d\u7e23",
            "\u6f8e\u6e56\u7e23", "\u91d1\u9580\u7e23", "\u9023\u6c5f\u7e23"};
    /**
     * The values rise strictly from 7 to 371, one for each of the 22 CITY_LIST entries, so each
     * reads as a running total rather than a count on its own. The difference between neighbours
     * gives the size of one slice of TOWN_LIST: 19 − 7 = 12 for index 1, and 48 − 19 = 29 for
     * index 2.
     */
    public static final int[]     CITY_TOWN_COUNT = {
            7,
            19,
            48,
            61,
            64,
            77,
            95,
            124,
            150,
            163,
            183,
            185,
            203,
            240,
            280,
            313,
            329,
            342,
            355,
            361,
            367,
            371
    };
    /**
     * A flat array in which the same text can appear more than once. Indexes 2 and 7 hold
     * identical strings, for example, so a town's text alone does not identify which slice, and so
     * which city, it came from.
     */
    public static final String[] TOWN_LIST = {"\u4ec1\u611b\u5340", "\u4fe1\u7fa9\u5340", "\u4e2d\u6b63\u5340",
            "\u4e2d\u5c71\u5340", "\u5b89\u6a02\u5340", "\u6696\u6696\u5340", "\u4e03\u5835\u5340",
            "\u4e2d\u6b63\u5340", "\u5927\u540c\u5340", "\u4e2d\u5c71\u5340", "\u677e\u5c71\u5340",
            "\u5927\u5b89\u5340", "\u842c\u83ef\u5340", "\u4fe1\u7fa9\u5340", "\u58eb\u6797\u5340",
            "\u5317\u6295\u5340", "\u5167\u6e56\u5340", "\u5357\u6e2f\u5340", "\u6587\u5c71\u5340",
            "\u842c\u91cc\u5340", "\u91d1\u5c71\u5340", "\u677f\u6a4b\u5340", "\u6c50\u6b62\u5340",
            "\u6df1\u5751\u5340", "\u77f3\u7887\u5340", "\u745e\u82b3\u5340", "\u5e73\u6eaa\u5340",
            "\u96d9\u6eaa\u5340", "\u8ca2\u5bee\u5340", "\u65b0\u5e97\u5340", "\u576a\u6797\u5340",
            "\u70cf\u4f86\u5340", "\u6c38\u548c\u5340", "\u4e2d\u548c\u5340", "\u571f\u57ce\u5340",
            "\u4e09\u5cfd\u5340", "\u6a39\u6797\u5340", "\u9daf\u6b4c\u5340", "\u4e09\u91cd\u5340",
            "\u65b0\u838a\u5340", "\u6cf0\u5c71\u5340", "\u6797\u53e3\u5340", "\u8606\u6d32\u5340",
            "\u4e94\u80a1\u5340", "\u516b\u91cc\u5340", "\u6de1\u6c34\u5340", "\u4e09\u829d\u5340",
            "\u77f3\u9580\u5340", "\u4e2d\u58e2\u5340", "\u5e73\u93ae\u5340", "\u9f8d\u6f6d\u5340",
            "\u694a\u6885\u5340", "\u65b0\u5c4b\u5340", "\u89c0\u97f3\u5340", "\u6843\u5712\u5340",
            "\u9f9c\u5c71\u5340", "\u516b\u5fb7\u5340", "\u5927\u6eaa\u5340", "\u5fa9\u8208\u5340",
            "\u5927\u5712\u5340", "\u8606\u7af9\u5340", "\u6771\u5340", "\u5317\u5340", "\u9999\u5c71\u5340",
            "\u7af9\u5317\u5e02", "\u6e56\u53e3\u9109", "\u65b0\u8c50\u9109", "\u65b0\u57d4\u93ae",
            "\u95dc\u897f\u93ae", "\u828e\u6797\u9109", "\u5bf6\u5c71\u9109", "\u7af9\u6771\u93ae",
            "\u4e94\u5cf0\u9109", "\u6a6b\u5c71\u9109", "\u5c16\u77f3\u9109", "\u5317\u57d4\u9109",
            "\u5ce8\u7709\u9109", "\u7af9\u5357\u93ae", "\u982d\u4efd\u5e02", "\u4e09\u7063\u9109",
            "\u5357\u5e84\u9109", "\u7345\u6f6d\u9109", "\u5f8c\u9f8d\u93ae", "\u901a\u9704\u93ae",
            "\u82d1\u88e1\u93ae", "\u82d7\u6817\u5e02", "\u9020\u6a4b\u9109", "\u982d\u5c4b\u9109",
            "\u516c\u9928\u9109", "\u5927\u6e56\u9109", "\u6cf0\u5b89\u9109", "\u9285\u947c\u9109",
            "\u4e09\u7fa9\u9109", "\u897f\u6e56\u9109", "\u5353\u862d\u93ae", "\u4e2d\u5340", "\u6771\u5340",
            "\u5357\u5340", "\u897f\u5340", "\u5317\u5340", "\u5317\u5c6f\u5340", "\u897f\u5c6f\u5340",
            "\u5357\u5c6f\u5340", "\u592a\u5e73\u5340", "\u5927\u91cc\u5340", "\u9727\u5cf0\u5340",
            "\u70cf\u65e5\u5340", "\u8c50\u539f\u5340", "\u540e\u91cc\u5340", "\u77f3\u5ca1\u5340",
            "\u6771\u52e2\u5340", "\u548c\u5e73\u5340", "\u65b0\u793e\u5340", "\u6f6d\u5b50\u5340",
            "\u5927\u96c5\u5340", "\u795e\u5ca1\u5340", "\u5927\u809a\u5340", "\u6c99\u9e7f\u5340",
            "\u9f8d\u4e95\u5340", "\u68a7\u68f2\u5340", "\u6e05\u6c34\u5340", "\u5927\u7532\u5340",
            "\u5916\u57d4\u5340", "\u5927\u5b89\u5340", "\u5f70\u5316\u5e02", "\u82ac\u5712\u9109",
            "\u82b1\u58c7\u9109", "\u79c0\u6c34\u9109", "\u9e7f\u6e2f\u93ae", "\u798f\u8208\u9109",
            "\u7dda\u897f\u9109", "\u548c\u7f8e\u93ae", "\u4f38\u6e2f\u9109", "\u54e1\u6797\u5e02",
            "\u793e\u982d\u9109", "\u6c38\u9756\u9109", "\u57d4\u5fc3\u9109", "\u6eaa\u6e56\u93ae",
            "\u5927\u6751\u9109", "\u57d4\u9e7d\u9109", "\u7530\u4e2d\u93ae", "\u5317\u6597\u93ae",
            "\u7530\u5c3e\u9109", "\u57e4\u982d\u9109", "\u6eaa\u5dde\u9109", "\u7af9\u5858\u9109",
            "\u4e8c\u6797\u93ae", "\u5927\u57ce\u9109", "\u82b3\u82d1\u9109", "\u4e8c\u6c34\u9109",
            "\u5357\u6295\u5e02", "\u4e2d\u5bee\u9109", "\u8349\u5c6f\u93ae", "\u570b\u59d3\u9109",
            "\u57d4\u91cc\u93ae", "\u4ec1\u611b\u9109", "\u540d\u9593\u9109", "\u96c6\u96c6\u93ae",
            "\u6c34\u91cc\u9109", "\u9b5a\u6c60\u9109", "\u4fe1\u7fa9\u9109", "\u7af9\u5c71\u93ae",
            "\u9e7f\u8c37\u9109", "\u6597\u5357\u93ae", "\u5927\u57e4\u9109", "\u864e\u5c3e\u93ae",
            "\u571f\u5eab\u93ae", "\u8912\u5fe0\u9109", "\u6771\u52e2\u9109", "\u81fa\u897f\u9109",
            "\u5d19\u80cc\u9109", "\u9ea5\u5bee\u9109", "\u6597\u516d\u5e02", "\u6797\u5167\u9109",
            "\u53e4\u5751\u9109", "\u83bf\u6850\u9109", "\u897f\u87ba\u93ae", "\u4e8c\u5d19\u9109",
            "\u5317\u6e2f\u93ae", "\u6c34\u6797\u9109", "\u53e3\u6e56\u9109", "\u56db\u6e56\u9109",
            "\u5143\u9577\u9109", "\u6771\u5340", "\u897f\u5340", "\u756a\u8def\u9109", "\u6885\u5c71\u9109",
            "\u7af9\u5d0e\u9109", "\u963f\u91cc\u5c71\u9109", "\u4e2d\u57d4\u9109", "\u5927\u57d4\u9109",
            "\u6c34\u4e0a\u9109", "\u9e7f\u8349\u9109", "\u592a\u4fdd\u5e02", "\u6734\u5b50\u5e02",
            "\u6771\u77f3\u9109", "\u516d\u8173\u9109", "\u65b0\u6e2f\u9109", "\u6c11\u96c4\u9109",
            "\u5927\u6797\u93ae", "\u6eaa\u53e3\u9109", "\u7fa9\u7af9\u9109", "\u5e03\u888b\u93ae",
            "\u4e2d\u897f\u5340", "\u6771\u5340", "\u5357\u5340", "\u5317\u5340", "\u5b89\u5e73\u5340",
            "\u5b89\u5357\u5340", "\u6c38\u5eb7\u5340", "\u6b78\u4ec1\u5340", "\u65b0\u5316\u5340",
            "\u5de6\u93ae\u5340", "\u7389\u4e95\u5340", "\u6960\u897f\u5340", "\u5357\u5316\u5340",
            "\u4ec1\u5fb7\u5340", "\u95dc\u5edf\u5340", "\u9f8d\u5d0e\u5340", "\u5b98\u7530\u5340",
            "\u9ebb\u8c46\u5340", "\u4f73\u91cc\u5340", "\u897f\u6e2f\u5340", "\u4e03\u80a1\u5340",
            "\u5c07\u8ecd\u5340", "\u5b78\u7532\u5340", "\u5317\u9580\u5340", "\u65b0\u71df\u5340",
            "\u5f8c\u58c1\u5340", "\u767d\u6cb3\u5340", "\u6771\u5c71\u5340", "\u516d\u7532\u5340",
            "\u4e0b\u71df\u5340", "\u67f3\u71df\u5340", "\u9e7d\u6c34\u5340", "\u5584\u5316\u5340",
            "\u5927\u5167\u5340", "\u5c71\u4e0a\u5340", "\u65b0\u5e02\u5340", "\u5b89\u5b9a\u5340",
            "\u65b0\u8208\u5340", "\u524d\u91d1\u5340", "\u82d3\u96c5\u5340", "\u9e7d\u57d5\u5340",
            "\u9f13\u5c71\u5340", "\u65d7\u6d25\u5340", "\u524d\u93ae\u5340", "\u4e09\u6c11\u5340",
            "\u6960\u6893\u5340", "\u5c0f\u6e2f\u5340", "\u5de6\u71df\u5340", "\u4ec1\u6b66\u5340",
            "\u5927\u793e\u5340", "\u6771\u6c99\u7fa4\u5cf6", "\u5357\u6c99\u7fa4\u5cf6", "\u5ca1\u5c71\u5340",
            "\u8def\u7af9\u5340", "\u963f\u84ee\u5340", "\u7530\u5bee\u5340", "\u71d5\u5de2\u5340",
            "\u6a4b\u982d\u5340", "\u6893\u5b98\u5340", "\u5f4c\u9640\u5340", "\u6c38\u5b89\u5340",
            "\u6e56\u5167\u5340", "\u9cf3\u5c71\u5340", "\u5927\u5bee\u5340", "\u6797\u5712\u5340",
            "\u9ce5\u677e\u5340", "\u5927\u6a39\u5340", "\u65d7\u5c71\u5340", "\u7f8e\u6fc3\u5340",
            "\u516d\u9f9c\u5340", "\u5167\u9580\u5340", "\u6749\u6797\u5340", "\u7532\u4ed9\u5340",
            "\u6843\u6e90\u5340", "\u90a3\u746a\u590f\u5340", "\u8302\u6797\u5340", "\u8304\u8423\u5340",
            "\u5c4f\u6771\u5e02", "\u4e09\u5730\u9580\u9109", "\u9727\u81fa\u9109", "\u746a\u5bb6\u9109",
            "\u4e5d\u5982\u9109", "\u91cc\u6e2f\u9109", "\u9ad8\u6a39\u9109", "\u9e7d\u57d4\u9109",
            "\u9577\u6cbb\u9109", "\u9e9f\u6d1b\u9109", "\u7af9\u7530\u9109", "\u5167\u57d4\u9109",
            "\u842c\u4e39\u9109", "\u6f6e\u5dde\u93ae", "\u6cf0\u6b66\u9109", "\u4f86\u7fa9\u9109",
            "\u842c\u5dd2\u9109", "\u5d01\u9802\u9109", "\u65b0\u57e4\u9109", "\u5357\u5dde\u9109",
            "\u6797\u908a\u9109", "\u6771\u6e2f\u93ae", "\u7409\u7403\u9109", "\u4f73\u51ac\u9109",
            "\u65b0\u5712\u9109", "\u678b\u5bee\u9109", "\u678b\u5c71\u9109", "\u6625\u65e5\u9109",
            "\u7345\u5b50\u9109", "\u8eca\u57ce\u9109", "\u7261\u4e39\u9109", "\u6046\u6625\u93ae",
            "\u6eff\u5dde\u9109", "\u81fa\u6771\u5e02", "\u7da0\u5cf6\u9109", "\u862d\u5dbc\u9109",
            "\u5ef6\u5e73\u9109", "\u5351\u5357\u9109", "\u9e7f\u91ce\u9109", "\u95dc\u5c71\u93ae",
            "\u6d77\u7aef\u9109", "\u6c60\u4e0a\u9109", "\u6771\u6cb3\u9109", "\u6210\u529f\u93ae",
            "\u9577\u6ff1\u9109", "\u592a\u9ebb\u91cc\u9109", "\u91d1\u5cf0\u9109", "\u5927\u6b66\u9109",
            "\u9054\u4ec1\u9109", "\u82b1\u84ee\u5e02", "\u65b0\u57ce\u9109", "\u79c0\u6797\u9109",
            "\u5409\u5b89\u9109", "\u58fd\u8c50\u9109", "\u9cf3\u6797\u93ae", "\u5149\u5fa9\u9109",
            "\u8c50\u6ff1\u9109", "\u745e\u7a57\u9109", "\u842c\u69ae\u9109", "\u7389\u91cc\u93ae",
            "\u5353\u6eaa\u9109", "\u5bcc\u91cc\u9109", "\u5b9c\u862d\u5e02", "\u982d\u57ce\u93ae",
            "\u7901\u6eaa\u9109", "\u58ef\u570d\u9109", "\u54e1\u5c71\u9109", "\u7f85\u6771\u93ae",
            "\u4e09\u661f\u9109", "\u5927\u540c\u9109", "\u4e94\u7d50\u9109", "\u51ac\u5c71\u9109",
            "\u8607\u6fb3\u93ae", "\u5357\u6fb3\u9109", "\u91e3\u9b5a\u81fa", "\u99ac\u516c\u5e02",
            "\u897f\u5dbc\u9109", "\u671b\u5b89\u9109", "\u4e03\u7f8e\u9109", "\u767d\u6c99\u9109",
            "\u6e56\u897f\u9109", "\u91d1\u6c99\u93ae", "\u91d1\u6e56\u93ae", "\u91d1\u5be7\u9109",
            "\u91d1\u57ce\u93ae", "\u70c8\u5dbc\u9109", "\u70cf\u5775\u9109", "\u5357\u7aff\u9109",
            "\u5317\u7aff\u9109", "\u8392\u5149\u9109", "\u6771\u5f15\u9109"};

    /**
     * Scans TOWN_LIST from the start and returns the index of the first entry equal to town_name,
     * or -1 if none is equal. Under the running-total reading of CITY_TOWN_COUNT, a result maps
     * back to a city at the first i whose total is greater than it. For example, 10 is not below 7
     * but is below 19, giving i = 1. Because duplicates return the earliest index, a name shared
     * by two cities always resolves to the earlier one.
     */
    public static int findPosByTownList(String town_name)
    {
        // Stays -1 when no entry matches, which includes any text that differs from every entry by
        // case or whitespace.
        int pos = -1;
        int len = TOWN_LIST.length;
        // A linear pass over all entries on each call. Nothing is cached between calls.
        for (int i=0;i<len;i++)
        {
            // The call is made on town_name, so a null argument throws NullPointerException on the
            // first comparison. The match is exact, so "x " does not equal "x".
            if (town_name.equals(TOWN_LIST[i]))
            {
                pos = i;
                // Stopping at the first hit is what makes duplicated names resolve to their lowest
                // index. For example, the text at index 7 returns 2.
                break;
            }
        }
        return pos;
    }

    /*============ CHECK PERMISSION ============*/
    public static void verifyStoragePermissions(Activity activity)
    {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write access is tested. If it is granted, the method returns without any request.
        // If not, both entries of PERMISSIONS_STORAGE are requested together under code 1.
        // requestPermissions is asynchronous, so the method returns before the user answers.
        if (permission != PackageManager.PERMISSION_GRANTED)
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Returns true only when the API level is below 23 or read access is already granted. In every
     * other case it starts a rationale dialog or a request and returns false at once, and the
     * outcome arrives later in the activity's permission callback under code 123. The Context is
     * cast to Activity in that branch, so passing any other kind of Context there throws
     * ClassCastException.
     */
    @TargetApi(16)
    public static boolean checkPermission(final Context context)
    {
        // Starts false, so every path that still needs the user's answer falls through to a false
        // return.
        boolean check_status = false;
        // Below API 23, permissions are granted at install time, so the method reports success
        // without checking.
        if (Build.VERSION.SDK_INT>=23)
        {
            if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The framework returns true here when the user has denied the permission before
                // but has not blocked further prompts. In that case an explanation is shown before
                // any request is made.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    // The dialog is cancelable. Dismissing it with back or by tapping outside
                    // requests nothing, and the method has already returned false.
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(R.string.permission_title);
                    alertBuilder.setMessage(R.string.permission_external_storage_msg);
                    // The positive button is the only action. Tapping it sends the same
                    // single-permission request as the branch without a rationale, under the same
                    // code.
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(16)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    // show does not block. The dialog appears after this method has returned
                    // false, so callers cannot wait on the return value for the user's choice.
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    // Reached when no rationale is needed, either on the first request or after
                    // the user has blocked prompts. In the latter case, the system answers with a
                    // denial without showing anything.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            } else {
                // Read access is already held, which is the only case at API 23 and above in which
                // true is returned.
                check_status = true;
            }
        }
        else
        {
            check_status = true;
        }

        return check_status;
    }

    /** Registers the receiver for this app's own broadcasts only (not exported where the platform asks for it). */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
    {
        // Context.RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), so the overload that
        // takes a flag is called only at that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older devices use the overload without a flag, so how the receiver is exported is
            // left to the platform's default on those versions.
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns nothing, and a request it starts answers later in the callback under code 234. The
     * Context is cast to Activity whenever coarse location is missing, so any other kind of
     * Context throws there.
     */
    public static void checkLocationPermission(Context context)
    {
        // Nothing happens when coarse location is already granted.
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When this rationale check returns true, the branch is empty: no dialog is shown and
            // no request is sent.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_CONTACTS)) {

            } else {
                // Requests coarse location alone, with the code 234 declared above, so the
                // callback can tell this result apart from the storage requests.
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }
        }
    }
}
