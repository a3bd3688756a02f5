/*
 * Shows a one-day summary for the current baby and opens a detail screen when a row is tapped.
 * onActivityCreated loads the preferences, finds each row and label, gives every row one shared
 * touch listener and then calls refreshBabyInfo. refreshBabyInfo runs one content-provider query
 * per section, reusing a single Cursor variable, and writes the results into the labels. It reads
 * the baby from Constants.CURRENT_BABY and the day bounds from Constants.CURRENT_NOW_START and
 * CURRENT_NOW_END, which are static values read fresh on every refresh. onResume registers a
 * broadcast receiver that calls refreshBabyInfo again and starts a BabyLifeViewTask, and onPause
 * unregisters that receiver; onResume relies on pref, which onActivityCreated has already set.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Relation;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.BabyLifeViewTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Fragment whose view fields stay null until onActivityCreated looks them up, so refreshBabyInfo
 * can only run after that point, whether it is called directly or from the receiver.
 */
public class BabyDailyFragment extends Fragment {

    /**
     * Log tag used by refreshBabyInfo and the broadcast receiver.
     */
    private final String TAG = "BabyDailyFragment";

    /**
     * Default shared preferences, set in onActivityCreated and read in onResume to look up the
     * last update time stored for each baby.
     */
    private SharedPreferences pref;

    /**
     * Each section pairs a LinearLayout row, which is the touch target, with one or two TextViews
     * that refreshBabyInfo fills. Every label is overwritten or cleared on each refresh, so stale
     * text from an earlier day does not stay, except where a branch below leaves a label as it is.
     */
    private LinearLayout layMurmur;
    private TextView txtMurmurNanny;
    private TextView txtMurmurParents;
    private LinearLayout layDrink;
    private TextView txtDrinkLast;
    private TextView txtDrinkTotal;
    private LinearLayout layPoo;
    private TextView txtPooLast;
    private LinearLayout laySleep;
    private TextView txtSleepLast;
    private TextView txtSleepTotal;
    private LinearLayout layTemperature;
    private TextView txtTemperatureLast;
    private LinearLayout layMedicine;
    private TextView txtMedicineLast;
    private TextView txtMedicineContent;
    private LinearLayout laySolids;
    private TextView txtSolidsLast;
    private TextView txtSolidsFood;
    private LinearLayout layActivity;
    private TextView txtActivityLast;
    private TextView txtActivityContent;

    /**
     * One listener shared by all eight rows. It picks the screen to open from the touched view's
     * id, so a new row needs both a setOnTouchListener call and a case in the up branch.
     */
    private View.OnTouchListener mTouchListener;

    public BabyDailyFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment BabyDailyFragment.
     */
    public static BabyDailyFragment newInstance() {
        // Takes no arguments; everything the fragment shows comes from the static Constants values
        // and the content provider.
        BabyDailyFragment fragment = new BabyDailyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_baby_daily, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before onResume runs, because onResume reads the per-baby update timestamp
        // from it.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Press feedback plus navigation: the row turns gray on down, and on up it opens its
        // screen and turns white again.
        mTouchListener = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getActionMasked strips the pointer index, so the cases compare against the bare
                // action codes.
                switch (motionEvent.getActionMasked()) {
                    // 開始事件，改變背景色
                    case MotionEvent.ACTION_DOWN: {
                        view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
                    }
                    // Returning true on down claims the gesture for this view, so the matching up
                    // or cancel event comes back to this listener and can restore the colour.
                    return true;

                    // 使用者離開觸屏事件，開啟對應頁面並還原背景色
                    case MotionEvent.ACTION_UP:
                        // Targets are named by fully qualified class-name strings, so renaming or
                        // moving one of those activities is not caught at compile time and only
                        // fails when the row is tapped. A row id with no matching case opens
                        // nothing, but its background is still reset below.
                        Intent i = new Intent();
                        switch (view.getId()) {
                            case R.id.layMurmur: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.MurmurActivity");
                                startActivity(i);
                            }
                            break;

                            case R.id.layDrink: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.DrinkActivity");
                                startActivity(i);
                            }
                            break;

                            case R.id.laySolids: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.SolidsActivity");
                                startActivity(i);
                            }
                            break;

                            case R.id.layPoo: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.PooActivity");
                                startActivity(i);
                            }
                            break;

                            case R.id.laySleep: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.SleepActivity");
                                startActivity(i);
                            }
                            break;

                            case R.id.layTemperature: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.TemperatureActivity");
                                startActivity(i);
                            }
                            break;

                            case R.id.layMedicine: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.MedicineActivity");
                                startActivity(i);
                            }
                            break;

                            case R.id.layActivity: {
                                i.setClassName(getContext(), "com.brameria.apps.brameria.baby.daily.ActivityActivity");
                                startActivity(i);
                            }
                            break;
                        }
                        // Leaves the outer switch and falls through to the white-background reset,
                        // so the row loses its gray after the tap.
                        break;

                    // 取消事件，還原背景色
                    case MotionEvent.ACTION_CANCEL:
                        break;

                    default:
                        // Move and other actions return here without touching the colour, so the
                        // row stays gray while the finger is down.
                        return false;
                }

                // Reached only for up and cancel: up after starting its activity, cancel straight
                // away.
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                return false;
            }
        };

        // getView() is non-null here because onCreateView returned the inflated layout; each
        // findViewById result is cast to the widget type the layout is expected to hold.
        layMurmur = (LinearLayout) getView().findViewById(R.id.layMurmur);
        layMurmur.setOnTouchListener(mTouchListener);
        txtMurmurNanny = (TextView) getView().findViewById(R.id.murmur_nanny);
        txtMurmurParents = (TextView) getView().findViewById(R.id.murmur_parents);

        layDrink = (LinearLayout) getView().findViewById(R.id.layDrink);
        layDrink.setOnTouchListener(mTouchListener);
        txtDrinkLast = (TextView) getView().findViewById(R.id.drink_last);
        txtDrinkTotal = (TextView) getView().findViewById(R.id.drink_total);

        layPoo = (LinearLayout) getView().findViewById(R.id.layPoo);
        layPoo.setOnTouchListener(mTouchListener);
        txtPooLast = (TextView) getView().findViewById(R.id.poo_last);

        laySleep = (LinearLayout) getView().findViewById(R.id.laySleep);
        laySleep.setOnTouchListener(mTouchListener);
        txtSleepLast = (TextView) getView().findViewById(R.id.sleep_last);
        txtSleepTotal = (TextView) getView().findViewById(R.id.sleep_total);

        layTemperature = (LinearLayout) getView().findViewById(R.id.layTemperature);
        layTemperature.setOnTouchListener(mTouchListener);
        txtTemperatureLast = (TextView) getView().findViewById(R.id.temperature_last);

        layMedicine = (LinearLayout) getView().findViewById(R.id.layMedicine);
        layMedicine.setOnTouchListener(mTouchListener);
        txtMedicineLast = (TextView) getView().findViewById(R.id.medicine_last);
        txtMedicineContent = (TextView) getView().findViewById(R.id.medicine_content);

        laySolids = (LinearLayout) getView().findViewById(R.id.laySolids);
        laySolids.setOnTouchListener(mTouchListener);
        txtSolidsLast = (TextView) getView().findViewById(R.id.solids_last);
        txtSolidsFood = (TextView) getView().findViewById(R.id.solids_food);

        layActivity = (LinearLayout) getView().findViewById(R.id.layActivity);
        layActivity.setOnTouchListener(mTouchListener);
        txtActivityLast = (TextView) getView().findViewById(R.id.activity_last);
        txtActivityContent = (TextView) getView().findViewById(R.id.activity_content);

        // Fills the summary once on creation; later refreshes come from the broadcast receiver.
        refreshBabyInfo();
    }

    /**
     * Runs every query synchronously on the caller's thread, which is the main thread both from
     * onActivityCreated and from the receiver. The relations step and each display section sit in
     * their own try, so a failure in one leaves the other labels as they are. The single cursor
     * variable is closed at the start of the next section and once more at the end.
     */
    private void refreshBabyInfo() {
        Log.d(TAG, "refreshBabyInfo()");
        // Murmur rows are matched on this formatted day string, while every other section filters
        // by the numeric times range between CURRENT_NOW_START and CURRENT_NOW_END.
        String record_date = DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START);
        Log.d(TAG, "record_date=" + record_date);
        Log.d(TAG, "times_start=" + Constants.CURRENT_NOW_START);
        Log.d(TAG, "times_end=" + Constants.CURRENT_NOW_END);

        Cursor cursor = null;
        HashMap<String, Relation> hashRelation = new HashMap<>();
        try {
            // Loads the baby's relations into a map keyed by user_id, which the murmur section
            // uses to look up the author's title. Rows are read in user_type then title order, and
            // put overwrites, so if two rows share a user_id the one read last is kept.
            cursor = getActivity().getContentResolver().query(DBInfo.RelationTable.CONTENT_URI, DBInfo.RelationTable.PROJECTION,
                    "baby=?", new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "user_type ASC, title ASC");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // A per-row try means a row that fails to read is skipped and the loop
                        // moves on.
                        try {
                            Relation mRelation = new Relation();

                            // Column positions follow DBInfo.RelationTable.PROJECTION: id, baby,
                            // user_type, user_id, title, is_delete, updated.
                            mRelation._id = cursor.getLong(0);
                            mRelation.baby = cursor.getString(1);
                            mRelation.user_type = cursor.getInt(2);
                            mRelation.user_id = cursor.getString(3);
                            mRelation.title = cursor.getString(4);
                            mRelation.is_delete = cursor.getInt(5);
                            mRelation.updated = cursor.getLong(6);

                            hashRelation.put(mRelation.user_id, mRelation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String nannyMurmur = "";
            String parentsMurmur = "";
            // Closes the relations cursor before reusing the variable for the murmur query.
            if (cursor != null) cursor.close();
            // Sort order user_type DESC puts type 1 rows before type 0, and updated ASC puts the
            // earliest message of each type first. Because each line is filled only while it is
            // still empty, the earliest-updated message of each type is the one shown.
            cursor = getActivity().getContentResolver().query(DBInfo.MurmurTable.CONTENT_URI, DBInfo.MurmurTable.PROJECTION,
                    "baby=? AND record_date=? AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id), String.valueOf(record_date)}, "record_date ASC, user_type DESC, updated ASC");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Column 2 decides the line: 1 fills the nanny line and 0 fills the
                        // parents line, and any other value is ignored. If building the text
                        // throws, the line stays empty and a later row of the same type can still
                        // fill it.
                        if (cursor.getInt(2) == 1 && nannyMurmur.equals("")) {
                            try {
                                // Text is the author's title, URL-decoded, then a full-width
                                // colon, then the message. The message is URL-decoded, then
                                // Base64-decoded, and the bytes are turned into a String with the
                                // platform default charset. A user_id with no entry in
                                // hashRelation makes get return null, so the exception is caught
                                // and the line stays empty.
                                nannyMurmur = URLDecoder.decode(hashRelation.get(cursor.getString(3)).title, "utf-8") + "：" + new String(Base64.decode(URLDecoder.decode(cursor.getString(4), "utf-8").getBytes(), Base64.DEFAULT));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (cursor.getInt(2) == 0 && parentsMurmur.equals("")) {
                            try {
                                parentsMurmur = URLDecoder.decode(hashRelation.get(cursor.getString(3)).title, "utf-8") + "：" + new String(Base64.decode(URLDecoder.decode(cursor.getString(4), "utf-8").getBytes(), Base64.DEFAULT));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // With no message, the line shows only the role label followed by the colon.
            if (nannyMurmur.equals("")) {
                txtMurmurNanny.setText(getString(R.string.nanny) + "：");
            } else {
                txtMurmurNanny.setText(nannyMurmur);
            }
            if (parentsMurmur.equals("")) {
                txtMurmurParents.setText(getString(R.string.parents) + "：");
            } else {
                txtMurmurParents.setText(parentsMurmur);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        /**
         * Drink
         */
        try {
            if (cursor != null) cursor.close();
            // The time bounds are joined straight into the selection text and only the baby id is
            // a bound argument. times DESC makes the first row the most recent one in the window.
            cursor = getActivity().getContentResolver().query(DBInfo.DrinkTable.CONTENT_URI, DBInfo.DrinkTable.PROJECTION,
                    "baby=? AND times>=" + Constants.CURRENT_NOW_START + " AND times<=" + Constants.CURRENT_NOW_END + " AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
            // Zero acts as the "no latest drink yet" marker. The newest row whose column 5 amount
            // is non-zero is the one that finally sets the text; for example, amounts 0, 120, 90
            // (newest first) end with 120 shown as latest and a total of 210.
            int drinkLastValue = 0;
            int drinkTotalValue = 0;
            // -1 means no feel string has been chosen yet.
            int res = -1;
            boolean isSerious = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "Drink count=" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        try {
                            if (drinkLastValue == 0) {
                                drinkLastValue = cursor.getInt(5);
                                // Column 6 picks the feel label: 0 and 1 are plain, 2 is shown in
                                // red, and any other value uses the feel_0 label and keeps
                                // isSerious as it was.
                                switch (cursor.getInt(6)) {
                                    case 0: {
                                        res = R.string.lbl_baby_daily_drink_feel_0;
                                        isSerious = false;
                                    }
                                    break;

                                    case 1: {
                                        res = R.string.lbl_baby_daily_drink_feel_1;
                                        isSerious = false;
                                    }
                                    break;

                                    case 2: {
                                        res = R.string.lbl_baby_daily_drink_feel_2;
                                        isSerious = true;
                                    }
                                    break;

                                    default: {
                                        res = R.string.lbl_baby_daily_drink_feel_0;
                                    }
                                }

                                String drinkLast;
                                if (isSerious) {
                                    // Only the serious case wraps the feel label in a red font
                                    // tag; Html.fromHtml turns the tag into styled text, with the
                                    // amount, unit and the column 4 time in front.
                                    drinkLast = drinkLastValue + " " + getString(R.string.lbl_baby_daily_drink_unit) + "  " + DateUtility.formatHMTime(cursor.getLong(4)) + " <font color='red'>( " + getString(res) + " )</font>";
                                } else {
                                    drinkLast = drinkLastValue + " " + getString(R.string.lbl_baby_daily_drink_unit) + "  " + DateUtility.formatHMTime(cursor.getLong(4)) + " ( " + getString(res) + " )";
                                }
                                txtDrinkLast.setText(Html.fromHtml(drinkLast));
                            }
                            // Every row in the window adds to the total, including the one shown
                            // as latest.
                            drinkTotalValue += cursor.getInt(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Clears the label when no row had a non-zero amount, including any text set earlier
            // in this run by a zero-amount row.
            if (drinkLastValue == 0) {
                txtDrinkLast.setText("");
            }
            // A total of zero shows an empty label instead of "0" plus the unit.
            if (drinkTotalValue != 0) {
                txtDrinkTotal.setText(drinkTotalValue + " " + getString(R.string.lbl_baby_daily_drink_unit));
            } else {
                txtDrinkTotal.setText("");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        /**
         * Poo
         */
        try {
            if (cursor != null) cursor.close();
            // Same window and newest-first order as the drink query, but only the first row is
            // used.
            cursor = getActivity().getContentResolver().query(DBInfo.PooTable.CONTENT_URI, DBInfo.PooTable.PROJECTION,
                    "baby=? AND times>=" + Constants.CURRENT_NOW_START + " AND times<=" + Constants.CURRENT_NOW_END + " AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
            long pooLastValue = 0;
            int res = -1;
            boolean isSerious = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "Poo count=" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        try {
                            // Column 4 is the event time and column 5 the status. The break at the
                            // end of the try stops after the first row that reads without error; a
                            // row that throws is skipped and the next one is tried.
                            pooLastValue = cursor.getLong(4);
                            // Status 0 and unknown values are plain; 1, 2 and 3 are shown in red.
                            switch (cursor.getInt(5)) {
                                case 0: {
                                    res = R.string.lbl_baby_daily_poo_status_0;
                                    isSerious = false;
                                }
                                break;

                                case 1: {
                                    res = R.string.lbl_baby_daily_poo_status_1;
                                    isSerious = true;
                                }
                                break;

                                case 2: {
                                    res = R.string.lbl_baby_daily_poo_status_2;
                                    isSerious = true;
                                }
                                break;

                                case 3: {
                                    res = R.string.lbl_baby_daily_poo_status_3;
                                    isSerious = true;
                                }
                                break;

                                default: {
                                    res = R.string.lbl_baby_daily_poo_status_0;
                                    isSerious = false;
                                }
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Both checks must hold: a status was chosen and the time is non-zero. Otherwise the
            // label is cleared.
            if (res != -1 && pooLastValue != 0) {
                // Builds "time ( status )", wrapping the status part in red only for serious
                // values.
                String pooLast = DateUtility.formatHMTime(pooLastValue) + " ";
                if (isSerious) {
                    pooLast = pooLast + "<font color='red'>( " + getString(res) + " )</font>";
                } else {
                    pooLast = pooLast + "( " + getString(res) + " )";
                }
                txtPooLast.setText(Html.fromHtml(pooLast));
            } else {
                txtPooLast.setText("");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        /**
         * Sleep
         */
        try {
            if (cursor != null) cursor.close();
            // Newest-first sleep rows in the window; column 4 is the start time and column 5 the
            // duration, in the same unit as times.
            cursor = getActivity().getContentResolver().query(DBInfo.SleepTable.CONTENT_URI, DBInfo.SleepTable.PROJECTION,
                    "baby=? AND times>=" + Constants.CURRENT_NOW_START + " AND times<=" + Constants.CURRENT_NOW_END + " AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
            long sleepLastTimesValue = 0;
            long sleepLastValue = 0;
            long sleepTotalValue = 0;
            int res = -1;
            boolean isSerious = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "Sleep count=" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        try {
                            // The first row with a non-zero start time sets the latest entry and
                            // its status; later rows only add to the total.
                            if (sleepLastTimesValue == 0) {
                                sleepLastTimesValue = cursor.getLong(4);
                                sleepLastValue = cursor.getLong(5);
                                // Status 0 and 1 are plain, 2 is red, and unknown values fall back
                                // to status_0 and plain.
                                switch (cursor.getInt(6)) {
                                    case 0: {
                                        res = R.string.lbl_baby_daily_sleep_status_0;
                                        isSerious = false;
                                    }
                                    break;

                                    case 1: {
                                        res = R.string.lbl_baby_daily_sleep_status_1;
                                        isSerious = false;
                                    }
                                    break;

                                    case 2: {
                                        res = R.string.lbl_baby_daily_sleep_status_2;
                                        isSerious = true;
                                    }
                                    break;

                                    default: {
                                        res = R.string.lbl_baby_daily_sleep_status_0;
                                        isSerious = false;
                                    }
                                }
                            }
                            // Sums the durations of every row in the window, including the latest
                            // one.
                            sleepTotalValue += cursor.getLong(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (res != -1 && sleepLastTimesValue != 0) {
                // The end time is start plus duration; for example, a 10:00 start with a duration
                // worth ninety minutes in that unit shows 10:00-11:30.
                String sleepLast = DateUtility.formatHMTime(sleepLastTimesValue) + "-" + DateUtility.formatHMTime(sleepLastTimesValue + sleepLastValue) + " ";
                if (isSerious) {
                    sleepLast = sleepLast + "<font color='red'>( " + getString(res) + " )</font>";
                } else {
                    sleepLast = sleepLast + "( " + getString(res) + " )";
                }
                txtSleepLast.setText(Html.fromHtml(sleepLast));

                // When the summed duration is zero the total label is left as it was rather than
                // cleared.
                if (sleepTotalValue != 0) {
                    // The total goes through DateUtility.formatHMOralTime, which takes the
                    // activity as its context.
                    txtSleepTotal.setText(DateUtility.formatHMOralTime(getActivity(), sleepTotalValue));
                }
            } else {
                txtSleepLast.setText("");
                txtSleepTotal.setText("");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        /**
         * Temperature
         */
        try {
            if (cursor != null) cursor.close();
            // Newest-first temperature rows; only the first row that reads without error is kept,
            // because of the break inside the try.
            cursor = getActivity().getContentResolver().query(DBInfo.TemperatureTable.CONTENT_URI, DBInfo.TemperatureTable.PROJECTION,
                    "baby=? AND times>=" + Constants.CURRENT_NOW_START + " AND times<=" + Constants.CURRENT_NOW_END + " AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
            long temperatureLastTimesValue = 0;
            float temperatureLastValue = 0;
            int res = -1;
            boolean isSerious = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "Temperature count=" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        try {
                            temperatureLastTimesValue = cursor.getLong(4);
                            // Column 5 is read as a float and column 6 as the status; status 1 is
                            // serious, while 0 and unknown values are plain.
                            temperatureLastValue = cursor.getFloat(5);
                            switch (cursor.getInt(6)) {
                                case 0: {
                                    res = R.string.lbl_baby_daily_temperature_status_0;
                                    isSerious = false;
                                }
                                break;

                                case 1: {
                                    res = R.string.lbl_baby_daily_temperature_status_1;
                                    isSerious = true;
                                }
                                break;

                                default: {
                                    res = R.string.lbl_baby_daily_temperature_status_0;
                                    isSerious = false;
                                }
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The inner catch blanks the label if formatting or the string lookup fails, so a
            // partial line is never left showing.
            if (res != -1 && temperatureLastTimesValue != 0) {
                try {
                    // Status 1 shows both the value and the status in red through HTML. The other
                    // branch sets plain text.
                    if (isSerious) {
                        txtTemperatureLast.setText(Html.fromHtml("<font color='red'>" + temperatureLastValue + getString(R.string.lbl_baby_daily_temperature_unit) + "</font> " + DateUtility.formatHMTime(temperatureLastTimesValue) + " <font color='red'>( " + getString(res) + " )</font>"));
                    } else {
                        // The float is joined with Float.toString, so 37.5 shows as "37.5" and 38
                        // as "38.0", directly followed by the unit with no space.
                        txtTemperatureLast.setText(temperatureLastValue + getString(R.string.lbl_baby_daily_temperature_unit) + " " + DateUtility.formatHMTime(temperatureLastTimesValue) + " ( " + getString(res) + " )");
                    }
                } catch (Exception e) {
                    txtTemperatureLast.setText("");
                }
            } else {
                txtTemperatureLast.setText("");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        /**
         * Medicine
         */
        try {
            if (cursor != null) cursor.close();
            // Newest-first medicine rows; column 4 is the time, column 6 the status and column 5
            // the URL-encoded content. Only the first row that reads without error is used.
            cursor = getActivity().getContentResolver().query(DBInfo.MedicineTable.CONTENT_URI, DBInfo.MedicineTable.PROJECTION,
                    "baby=? AND times>=" + Constants.CURRENT_NOW_START + " AND times<=" + Constants.CURRENT_NOW_END + " AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
            long medicineLastTimesValue = 0;
            int res = -1;
            String medicineContentValue = "";
            boolean isSerious = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "Medicine count=" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        try {
                            medicineLastTimesValue = cursor.getLong(4);
                            // Status 1 is red, while 0 and unknown values are plain and use the
                            // status_0 label.
                            switch (cursor.getInt(6)) {
                                case 0: {
                                    res = R.string.lbl_baby_daily_medicine_status_0;
                                    isSerious = false;
                                }
                                break;

                                case 1: {
                                    res = R.string.lbl_baby_daily_medicine_status_1;
                                    isSerious = true;
                                }
                                break;

                                default: {
                                    res = R.string.lbl_baby_daily_medicine_status_0;
                                    isSerious = false;
                                }
                            }
                            // Content is taken from the same newest row as the time and status, so
                            // the two labels always describe one entry.
                            medicineContentValue = cursor.getString(5);

                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Same rule as the other sections: a label is written only when a status was chosen
            // and the time is non-zero.
            if (res != -1 && medicineLastTimesValue != 0) {
                String medicineLast = DateUtility.formatHMTime(medicineLastTimesValue) + " ";
                if (isSerious) {
                    medicineLast = medicineLast + "<font color='red'>( " + getString(res) + " )</font>";
                } else {
                    medicineLast = medicineLast + "( " + getString(res) + " )";
                }
                txtMedicineLast.setText(Html.fromHtml(medicineLast));
            } else {
                txtMedicineLast.setText("");
            }

            // URL-decodes the content for display; an empty value decodes to an empty label, and a
            // null or malformed value throws, which the catch turns into an empty label.
            try {
                txtMedicineContent.setText(URLDecoder.decode(medicineContentValue, "utf-8"));
            } catch (Exception e) {
                txtMedicineContent.setText("");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        /**
         * Solids
         */
        try {
            if (cursor != null) cursor.close();
            // Newest-first solids rows; column 4 is the time, column 5 the URL-encoded food and
            // column 6 the feel. Only the first row that reads without error is used.
            cursor = getActivity().getContentResolver().query(DBInfo.SolidsTable.CONTENT_URI, DBInfo.SolidsTable.PROJECTION,
                    "baby=? AND times>=" + Constants.CURRENT_NOW_START + " AND times<=" + Constants.CURRENT_NOW_END + " AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
            long solidsLastTimesValue = 0;
            String foodValue = "";
            int res = -1;
            boolean isSerious = false;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "Solids count=" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        try {
                            solidsLastTimesValue = cursor.getLong(4);
                            foodValue = cursor.getString(5);
                            // Feel 0 and 1 are plain, 2 is red, and unknown values use feel_0 and
                            // plain.
                            switch (cursor.getInt(6)) {
                                case 0: {
                                    res = R.string.lbl_baby_daily_solids_feel_0;
                                    isSerious = false;
                                }
                                break;

                                case 1: {
                                    res = R.string.lbl_baby_daily_solids_feel_1;
                                    isSerious = false;
                                }
                                break;

                                case 2: {
                                    res = R.string.lbl_baby_daily_solids_feel_2;
                                    isSerious = true;
                                }
                                break;

                                default: {
                                    res = R.string.lbl_baby_daily_solids_feel_0;
                                    isSerious = false;
                                }
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (res != -1 && solidsLastTimesValue != 0) {
                try {
                    // Only the serious branch goes through Html.fromHtml; the plain branch sets
                    // ordinary text.
                    if (isSerious) {
                        txtSolidsLast.setText(Html.fromHtml(DateUtility.formatHMTime(solidsLastTimesValue) + " <font color='red'>( " + getString(res) + " )</font>"));
                    } else {
                        txtSolidsLast.setText(DateUtility.formatHMTime(solidsLastTimesValue) + " ( " + getString(res) + " )");
                    }
                } catch (Exception e) {
                    txtSolidsLast.setText("");
                }
            } else {
                txtSolidsLast.setText("");
            }

            // This decode sits outside the inner try, so a decode failure jumps to the section's
            // catch and leaves the food label as it was. An empty food value shows as an empty
            // label.
            txtSolidsFood.setText(URLDecoder.decode(foodValue, "utf-8"));
        } catch(Exception e) {
            e.printStackTrace();
        }

        /**
         * Activity
         */
        try {
            if (cursor != null) cursor.close();
            // Newest-first activity rows; column 4 is the time, column 5 the URL-encoded content
            // and column 6 the type. Here res holds a drawable id instead of a string id.
            cursor = getActivity().getContentResolver().query(DBInfo.ActivityTable.CONTENT_URI, DBInfo.ActivityTable.PROJECTION,
                    "baby=? AND times>=" + Constants.CURRENT_NOW_START + " AND times<=" + Constants.CURRENT_NOW_END + " AND is_delete=0",
                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
            long activityLastTimesValue = 0;
            String activityContentValue = "";
            int res = -1;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "Activity count=" + cursor.getCount());
                    while (cursor.moveToNext()) {
                        try {
                            activityLastTimesValue = cursor.getLong(4);
                            activityContentValue = cursor.getString(5);
                            // Types 0 to 4 each pick their own small icon, and any other value
                            // uses the type 0 icon.
                            switch (cursor.getInt(6)) {
                                case 0: {
                                    res = R.drawable.ic_behavior_small_0_p;
                                }
                                break;

                                case 1: {
                                    res = R.drawable.ic_behavior_small_1_p;
                                }
                                break;

                                case 2: {
                                    res = R.drawable.ic_behavior_small_2_p;
                                }
                                break;

                                case 3: {
                                    res = R.drawable.ic_behavior_small_3_p;
                                }
                                break;

                                case 4: {
                                    res = R.drawable.ic_behavior_small_4_p;
                                }
                                break;

                                default:
                                    res = R.drawable.ic_behavior_small_0_p;
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (res != -1 && activityLastTimesValue != 0) {
                try {
                    // The two trailing spaces keep the time text apart from the icon placed after
                    // it.
                    txtActivityLast.setText(DateUtility.formatHMTime(activityLastTimesValue) + "  ");
                    // Puts the icon at the end side of the label, sized to its intrinsic bounds;
                    // zero for the other positions means no drawable there.
                    txtActivityLast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, res, 0);
                    txtActivityContent.setText(URLDecoder.decode(activityContentValue, "utf-8"));
                } catch (Exception e) {
                    // On any failure, the time, the icon and the content are all cleared together,
                    // so the row never shows a mix of old and new data.
                    txtActivityLast.setText("");
                    txtActivityLast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    txtActivityContent.setText("");
                }
            } else {
                txtActivityLast.setText("");
                // Passing 0 for every position removes any icon left from an earlier refresh.
                txtActivityLast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                txtActivityContent.setText("");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Each section closes the previous cursor before its query; the last one is closed here.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Receiver that is registered only between onResume and onPause. It reloads the summary when
     * the viewed time changes or the life-view load succeeds; any other action reaching it,
     * including the fail action in the filter, changes nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            // The action strings must match the ones added to the IntentFilter in onResume
            // exactly.
            if (action.equals("BroadcastBabyMainTimesChange")) {
                refreshBabyInfo();
            } else if (action.equals("BroadcastBabyLifeViewSuccess")) {
                refreshBabyInfo();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered whenever this
        // runs and no refresh reaches a fragment that is not resumed.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens for the three life-view and time-change actions, but only two of them trigger a
        // refresh in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyMainTimesChange");
        filter.addAction("BroadcastBabyLifeViewSuccess");
        filter.addAction("BroadcastBabyLifeViewFail");
        // Registered before the task starts, so the screen is already listening for these actions
        // while the task runs.
        getActivity().registerReceiver(receiver, filter);

        // Task input is the baby id and the stored last-update time for that baby, sent as a
        // decimal string; the key embeds the baby id, so each baby keeps its own timestamp.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("baby", Constants.CURRENT_BABY._id);
        data.put("date", pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0) + "");
        // A stored value of 0, which is also the default when the key is missing, passes true as
        // the task's fourth argument; any other value passes false. THREAD_POOL_EXECUTOR lets the
        // task run alongside other AsyncTasks instead of waiting in the default serial queue.
        if (pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0) == 0) {
            new BabyLifeViewTask(getActivity(), data, Constants.CURRENT_BABY._id, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new BabyLifeViewTask(getActivity(), data, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
