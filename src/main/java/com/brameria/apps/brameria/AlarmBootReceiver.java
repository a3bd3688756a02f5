/*
 * Re-registers vaccine and reminder alarms from stored data when this receiver gets a broadcast.
 * It reads the signed-in user's type and id from default preferences, then walks that user's
 * relation rows. For each linked baby it loads the name and birthday. It derives each vaccine's
 * due time from the birthday plus a per-vaccine offset, and reads the reminders for that baby that
 * this user can see. Each time later than one day ago becomes a one-shot RTC_WAKEUP alarm that
 * delivers baby name, table and decoded content extras to AlarmReceiver. A vaccine already flagged
 * in preferences has its alarm cancelled instead.
 */
package com.brameria.apps.brameria;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.Calendar;

public class AlarmBootReceiver extends BroadcastReceiver {
    private final String TAG = "AlarmBootReceiver";

    /**
     * Reassigned from default shared preferences on every onReceive call and read for both the
     * user identity and the per-vaccine done flags.
     */
    private SharedPreferences pref;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive");

        pref = PreferenceManager.getDefaultSharedPreferences(context);

        int currentUserType = pref.getInt("pref_user_type", -1);
        String currentUserId = pref.getString("pref_user_id", "");
        String currentBabyName = "";
        String currentBabyId = "";
        long tmpMillis1 = 0;

        // With no stored user type or id there is nobody to schedule for, so nothing is queried.
        if(currentUserType==-1 || currentUserId.equals("")){
            return;
        }

        Cursor cursor=null,cursor2=null,cursor4=null,cursor5=null;


        try {
            // Only relation rows of this user that are not deleted are read; column 1 of each row
            // is taken as the baby id.
            cursor = context.getContentResolver()
                    .query(DBInfo.RelationTable.CONTENT_URI, DBInfo.RelationTable.PROJECTION
                            , "user_type=" + currentUserType + " AND user_id='" + currentUserId + "'" + " AND is_delete=0"
                            , null
                            , "user_type ASC, title ASC");


            if (cursor!=null && cursor.getCount() > 0) {
                Calendar calendar = Calendar.getInstance();

                // only alarms later than one day ago are scheduled
                long minMillis = calendar.getTimeInMillis()-1000*60*60*24;

                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pintAlarm;

                Intent intentAlarm;

                // An exception for one relation row is caught inside the loop, so the remaining
                // babies are still processed.
                while (cursor.moveToNext()) {
                    try {
                        currentBabyId = cursor.getString(1);


                        cursor2 = context.getContentResolver()
                                .query(DBInfo.BabyTable.CONTENT_URI, DBInfo.BabyTable.PROJECTION
                                        , "_id='" + currentBabyId + "' AND is_delete=0"
                                        , null
                                        , "birthday ASC, blood ASC");

                        if (cursor2!=null && cursor2.moveToNext()) {

                            // Baby names are stored URL-encoded, so they are decoded before going
                            // into the notification extra.
                            currentBabyName = URLDecoder.decode((cursor2.getString(1)),"utf-8");

                            String currentBirthday = cursor2.getString(3);

                            // The vaccine query has no baby filter, so every non-deleted vaccine
                            // row is applied to each baby's birthday.
                            cursor4 = context.getContentResolver()
                                    .query(DBInfo.DataVaccineTable.CONTENT_URI, DBInfo.DataVaccineTable.PROJECTION
                                            , "is_delete=0"
                                            , null
                                            , "lang ASC, rule ASC, name ASC");

                            if (cursor4!=null && cursor4.getCount() > 0) {
                                while (cursor4.moveToNext()) {
                                    try {
                                        // Column 3 holds six underscore-separated integer offsets
                                        // in the order year, month, day, hour, minute, second.
                                        String[] tmpYmdHms = cursor4.getString(3).split("_");


                                        calendar.setTimeInMillis(DateUtility.getMillisFromYMD2(currentBirthday));

                                        // Calendar is lenient, so overflowing fields roll over.
                                        // For example, a birthday of 2020-11-15 with offsets
                                        // 0_3_0_0_0_0 sets month 13, which normalises to
                                        // 2021-02-15.
                                        calendar.set(calendar.get(Calendar.YEAR) + Integer.parseInt(tmpYmdHms[0]),
                                                calendar.get(Calendar.MONTH) + Integer.parseInt(tmpYmdHms[1]),
                                                calendar.get(Calendar.DAY_OF_MONTH) + Integer.parseInt(tmpYmdHms[2]),
                                                calendar.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(tmpYmdHms[3]),
                                                calendar.get(Calendar.MINUTE) + Integer.parseInt(tmpYmdHms[4]),
                                                calendar.get(Calendar.SECOND) + Integer.parseInt(tmpYmdHms[5]));


                                        // Compares against the cutoff fixed before the loops, even
                                        // though the same calendar object is reused for each due
                                        // time.
                                        if (minMillis < calendar.getTimeInMillis()) {


                                            // A nonzero value under this key, built from the baby
                                            // id and column 4, marks the vaccine as done.
                                            int isFinish = pref.getInt("pref_baby_vaccine_flag_" + currentBabyId + "_" + cursor4.getLong(4), 0);

                                            intentAlarm = new Intent(context, AlarmReceiver.class);
                                            // The category makes each intent distinct per baby and
                                            // vaccine, so PendingIntents sharing request code 1 do
                                            // not collapse into one.
                                            intentAlarm.addCategory("babyId=" + currentBabyId + ",tableName=vaccine,flag=" + cursor4.getLong(4));
                                            intentAlarm.putExtra("baby_name", currentBabyName);
                                            intentAlarm.putExtra("table", "vaccine");
                                            intentAlarm.putExtra("content", URLDecoder.decode(cursor4.getString(1), "utf-8"));

                                            pintAlarm = PendingIntent.getBroadcast(context, 1, intentAlarm, PendingIntent.FLAG_ONE_SHOT);

                                            // The same intent identity is used for both branches,
                                            // so cancel removes the alarm that an earlier set
                                            // registered.
                                            if (isFinish == 0) {
                                                alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintAlarm);
                                            } else {
                                                alarm.cancel(pintAlarm);
                                            }
                                        }
                                    } catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }


                            // The LIKE pattern matches a comma-delimited privacy list that
                            // contains this user id, so reminders shared with the user are
                            // included as well as their own.
                            cursor5 = context.getContentResolver()
                                    .query(DBInfo.RemindTable.CONTENT_URI, DBInfo.RemindTable.PROJECTION
                                            , "baby='" + currentBabyId + "' AND (user_id='" + currentUserId + "' OR privacy LIKE '%," + currentUserId + ",%') AND is_delete=0"
                                            , null
                                            , "times DESC");

                            if (cursor5!=null && cursor5.getCount() > 0) {
                                while (cursor5.moveToNext()) {
                                    try {
                                        // Column 4 is used directly as the epoch-millisecond
                                        // trigger time.
                                        tmpMillis1 = cursor5.getLong(4);

                                        if (minMillis < tmpMillis1) {

                                            intentAlarm = new Intent(context, AlarmReceiver.class);
                                            intentAlarm.addCategory("babyId=" + currentBabyId + ",tableName=remind,_id=" + cursor5.getLong(0));
                                            intentAlarm.putExtra("baby_name", currentBabyName);
                                            intentAlarm.putExtra("table", "remind");
                                            intentAlarm.putExtra("content", URLDecoder.decode(cursor5.getString(5), "utf-8"));

                                            // Reminder alarms use request code 2 and a category
                                            // holding the row id, which keeps them separate from
                                            // vaccine alarms.
                                            pintAlarm = PendingIntent.getBroadcast(context, 2, intentAlarm, PendingIntent.FLAG_ONE_SHOT);

                                            alarm.set(AlarmManager.RTC_WAKEUP, tmpMillis1, pintAlarm);
                                        }
                                    } catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
        }finally{
            // Closes whichever cursors are still referenced once the work ends, whether it
            // finished normally or threw.
            if(cursor!=null) cursor.close();
            if(cursor2!=null) cursor2.close();
            if(cursor4!=null) cursor4.close();
            if(cursor5!=null) cursor5.close();
        }
    }
}
