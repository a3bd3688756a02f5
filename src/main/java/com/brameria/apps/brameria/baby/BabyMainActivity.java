/*
 * Shows the main screen for the baby held in Constants.CURRENT_BABY: a header with photo, name,
 * age and local weather, a date bar, and a four-page ViewPager of fragments switched by bottom tab
 * buttons. The selected day is kept in the shared fields Constants.CURRENT_NOW_START and
 * CURRENT_NOW_END. goOneDay sets them from the arrows, the today button or a date-picker
 * broadcast, then sends a broadcast announcing the change. For weather, the location client
 * connects in onStart, and onConnected geocodes the last known location off the main thread into a
 * city name and starts SyncWeather. The header's weather view changes only through the weather
 * broadcasts handled by the receiver, which is registered between onResume and onPause. onResume
 * also reloads the baby header and closes the screen when a shared flag or an empty user id calls
 * for it.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.SyncWeather;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.DatePickerFragment;
import com.brameria.apps.brameria.utils.DateUtility;
import com.brameria.apps.brameria.utils.QRCodeDialogFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as both connection and failure callback for its own GoogleApiClient, so location work
 * starts from onConnected once the connect() call in onStart succeeds.
 */
@SuppressWarnings("deprecation")
public class BabyMainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Log tag for the page-change and broadcast debug lines.
     */
    private final String TAG = BabyMainActivity.class.getSimpleName();
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last known location fetched in onConnected; when the fused provider has none it stays null
     * and no geocoding or weather sync is started.
     */
    private Location mLocationServices;

    private SharedPreferences pref;

    private LinearLayout layBaby;
    private LinearLayout layBabyInfo;
    private ImageView imgBg;
    private ImageView imgPhoto;
    private ImageView imgQRCode;
    private ImageView imgWeather;
    private TextView txtName;
    private TextView txtBirthday;
    private TextView txtTemperature;

    private LinearLayout laySub;
    private TextView btDateLeft;
    private TextView btDateRight;
    private TextView btToday;
    private TextView btDate;
    private TextView btDaily;
    private TextView btGrowing;
    private TextView btVaccine;
    private TextView btToast;

    /**
     * Header block that changeToolbar shows on the daily and reminder pages and hides on the
     * growth and vaccine pages.
     */
    private RelativeLayout layBabyMain;

    /**
     * Holds the most recently shown QR dialog; a new one is built on every tap of the QR image.
     */
    private QRCodeDialogFragment mQRCodeDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_main);
        // Slide-left entry animation; every exit path in this class uses the matching slide-right
        // pair.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        //補捉例外的事件,收集資訊
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // A baby id that is null or empty means no baby is selected, so the screen shows a toast
        // and finishes with the exit animation.
        if(Constants.CURRENT_BABY._id == null || Objects.equals(Constants.CURRENT_BABY._id, "")){
            Toast.makeText(this, R.string.toast_baby_main_id_loading_fail, Toast.LENGTH_SHORT).show();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            this.finish();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon acts as the home button; its taps arrive as android.R.id.home in
        // onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.bt_action_home);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Page changes, whether by swipe or by the tab buttons below, are routed to changeToolbar,
        // which keeps the title, tab highlight and header visibility in step with the page. The
        // listener does not fire for the first page shown, so that initial look comes from the
        // layout.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected position=" + position);
                changeToolbar(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        layBabyMain = (RelativeLayout)findViewById(R.id.layBabyMain);
        layBaby = (LinearLayout)findViewById(R.id.layBaby);
        layBabyInfo = (LinearLayout)findViewById(R.id.layBabyInfo);
        // Tapping the baby header opens the management screen; on return, onResume calls
        // reloadBabyData so any edits appear.
        layBabyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BabyMainActivity.this, BabyManageActivity.class));
            }
        });
        laySub = (LinearLayout)findViewById(R.id.laySub);
        imgBg = (ImageView)findViewById(R.id.bg);
        imgPhoto = (ImageView)findViewById(R.id.photo);
        imgQRCode = (ImageView)findViewById(R.id.qrcode);
        imgWeather = (ImageView)findViewById(R.id.weather);
        txtName = (TextView)findViewById(R.id.name);
        txtBirthday = (TextView)findViewById(R.id.birthday);
        txtTemperature = (TextView)findViewById(R.id.temperature);

        btDateLeft = (TextView)findViewById(R.id.dateLeft);
        btDateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back 24 hours from the start of the shown day, and goOneDay truncates the
                // result to midnight; for example, a start of 00:00 on the 10th gives 00:00 on the
                // 9th.
                goOneDay(Constants.CURRENT_NOW_START - 86400000);
            }
        });
        btDateRight = (TextView)findViewById(R.id.dateRight);
        btDateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward 24 hours from the start of the shown day, landing on the next
                // day's midnight, which goOneDay keeps as the new start.
                goOneDay(Constants.CURRENT_NOW_START + 86400000);
            }
        });
        btToday = (TextView)findViewById(R.id.today);
        btToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps back to the current day from whatever day is shown.
                goOneDay(new GregorianCalendar().getTimeInMillis());
            }
        });
        btDate = (TextView)findViewById(R.id.date);
        // The tag carries the selected time in milliseconds for the date picker; goOneDay
        // overwrites it on every date change.
        btDate.setTag(System.currentTimeMillis());
        btDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the time stored in the tag; the chosen date comes back as
                // the BroadcastDatePickerSet action handled in receiver.
                DialogFragment newFragment = new DatePickerFragment(Constants.TYPE_DATE_PICKER_NORMAL, (Long) v.getTag());
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btDaily = (TextView)findViewById(R.id.btDaily);
        btDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab button only moves the pager with a smooth scroll; the highlight is
                // updated afterwards through onPageSelected.
                mViewPager.setCurrentItem(FRAGMENT_DAILY, true);
            }
        });
        btGrowing = (TextView)findViewById(R.id.btGrowing);
        btGrowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(FRAGMENT_GROWING, true);
            }
        });
        btVaccine = (TextView)findViewById(R.id.btVaccine);
        btVaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(FRAGMENT_VACCINE, true);
            }
        });
        btToast = (TextView)findViewById(R.id.btToast);
        btToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(FRAGMENT_TOAST, true);
            }
        });

        // Location client used to look up the user's city for the weather
        if (mGoogleApiClient == null) {
            // Connection callbacks and the location API are registered before build; connect and
            // disconnect follow the visibility lifecycle in onStart and onStop.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Starts on today's range and sends the first change broadcast.
        goOneDay(new GregorianCalendar().getTimeInMillis());
    }

    /**
     * Sets the date label and tag from the given time, then turns that time into the shared day
     * range. Example: 15:30 on a day gives CURRENT_NOW_START at 00:00:00.000 of that day and
     * CURRENT_NOW_END at START + 86,399,999 ms, which is 23:59:59.999. The broadcast is sent after
     * both bounds are written, so receivers see a consistent range.
     */
    private void goOneDay(long times) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times);
        btDate.setText(DateUtility.formatYearMonthDay(c.getTimeInMillis()));
        // The tag keeps the raw time that was passed in, not the truncated midnight value.
        btDate.setTag(times);

        // Set the clock to 00:00:00.000 on the same date, so the range covers the whole local calendar
        // day that contains the given time.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        // The six-argument set call leaves milliseconds untouched, so they must be cleared here or
        // the start would carry the milliseconds of the original time.
        c.set(Calendar.MILLISECOND, 0);
        Constants.CURRENT_NOW_START = c.getTimeInMillis();
        // The end is inclusive: one millisecond before the next midnight.
        Constants.CURRENT_NOW_END = Constants.CURRENT_NOW_START + (24 * 60 * 60 * 1000) - 1;

        // 更新
        sendBroadcast(new Intent("BroadcastBabyMainTimesChange"));
    }

    /**
     * Refreshes the header from Constants.CURRENT_BABY. It runs on every onResume, so it redoes
     * the whole header each time rather than relying on earlier state.
     */
    private void reloadBabyData() {
        // An empty background path falls back to a plain colour chosen by sex, where 1 selects the
        // boy colour and any other value the girl colour. The image is cleared so an earlier
        // loaded picture does not remain.
        if(Constants.CURRENT_BABY.bg.equals("")){
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            imgBg.setImageResource(android.R.color.transparent);
        }else{
            // With a custom background, the colour is made transparent so only the loaded image
            // shows.
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader loader = new ImageLoader(BabyMainActivity.this);
            loader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }
        ImageLoader loader = new ImageLoader(BabyMainActivity.this);
        loader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);
        // Name and sex label are joined as "name / label", using the same sex == 1 rule as the
        // background.
        txtName.setText(Constants.CURRENT_BABY.name + " / " + (Constants.CURRENT_BABY.sex == 1 ? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
        txtBirthday.setText(DateUtility.formatBabyTime(BabyMainActivity.this, Constants.CURRENT_BABY.birthday));

        // The listener reads the baby fields at tap time, so the QR content follows the current
        // baby data. The id, name_ec, sex as text, birthday and photo fill the format string in
        // that order.
        imgQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQRCodeDialogFragment = new QRCodeDialogFragment(String.format(getString(R.string.dialog_qrcode_content),
                        Constants.CURRENT_BABY._id, Constants.CURRENT_BABY.name_ec, Constants.CURRENT_BABY.sex + "", Constants.CURRENT_BABY.birthday, Constants.CURRENT_BABY.photo));
                mQRCodeDialogFragment.show(getSupportFragmentManager(), "qrcode");
            }
        });
    }

    /**
     * Page indices; they must match the order of FRAGMENT_LIST and the switches in changeToolbar
     * and SectionsPagerAdapter.getItem.
     */
    private final int FRAGMENT_DAILY = 0;
    private final int FRAGMENT_GROWING = 1;
    private final int FRAGMENT_VACCINE = 2;
    private final int FRAGMENT_TOAST = 3;
    /**
     * Tab title string ids by page index; the array's length also sets the page count.
     */
    private final int[] FRAGMENT_LIST = {
            R.string.tabs_baby_daily,
            R.string.tabs_baby_growth,
            R.string.tabs_baby_vaccine,
            R.string.tabs_baby_toast
    };

    /**
     * Highlights the tab at position with its pressed icon and its own colour, and resets the
     * other three to their normal icons and the default tab colour. The date bar laySub shows only
     * on the daily page, and the baby header only on the daily and reminder pages. position must
     * be 0 to 3, since the title lookup indexes FRAGMENT_LIST before the switch runs.
     */
    private void changeToolbar(int position) {
        setTitle(getString(FRAGMENT_LIST[position]));
        switch (position) {
            case FRAGMENT_DAILY:
                btDaily.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_daily_p, 0, 0);
                btGrowing.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_growth_n, 0, 0);
                btVaccine.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_vaccine_n, 0, 0);
                btToast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_toast_n, 0, 0);
                btDaily.setTextColor(ContextCompat.getColor(BabyMainActivity.this, R.color.colorToolBabyDaily));
                btGrowing.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btVaccine.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btToast.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                laySub.setVisibility(View.VISIBLE);
                layBabyMain.setVisibility(View.VISIBLE);
                break;
            case FRAGMENT_GROWING:
                btDaily.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_daily_n, 0, 0);
                btGrowing.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_growth_p, 0, 0);
                btVaccine.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_vaccine_n, 0, 0);
                btToast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_toast_n, 0, 0);
                btDaily.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btGrowing.setTextColor(ContextCompat.getColor(BabyMainActivity.this, R.color.colorToolBabyGrowing));
                btVaccine.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btToast.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                laySub.setVisibility(View.GONE);
                layBabyMain.setVisibility(View.GONE);
                break;
            case FRAGMENT_VACCINE:
                btDaily.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_daily_n, 0, 0);
                btGrowing.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_growth_n, 0, 0);
                btVaccine.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_vaccine_p, 0, 0);
                btToast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_toast_n, 0, 0);
                btDaily.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btGrowing.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btVaccine.setTextColor(ContextCompat.getColor(BabyMainActivity.this, R.color.colorToolBabyVaccine));
                btToast.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                laySub.setVisibility(View.GONE);
                layBabyMain.setVisibility(View.GONE);
                break;
            case FRAGMENT_TOAST:
                btDaily.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_daily_n, 0, 0);
                btGrowing.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_growth_n, 0, 0);
                btVaccine.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_vaccine_n, 0, 0);
                btToast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_toast_p, 0, 0);
                btDaily.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btGrowing.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btVaccine.setTextColor(ContextCompat.getColor(BabyMainActivity.this, android.R.color.tab_indicator_text));
                btToast.setTextColor(ContextCompat.getColor(BabyMainActivity.this, R.color.colorToolBabyToast));
                laySub.setVisibility(View.GONE);
                layBabyMain.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_baby_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen with the slide-out transition.
        int id = item.getItemId();

        // Leaves the screen with the same slide-right animation as the back button.
        if (id == android.R.id.home) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the three actions registered in onResume, so it receives them only while the
     * activity is between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            // Weather success reads the shared weather fields. A day/night flag of 1 shows the
            // maximum temperature and a day icon; 0 shows the minimum temperature and a night
            // icon. Both icons are loaded from the weather service by the CURRENT_WEATHER_WX code.
            if (action.equals("BroadcastSyncWeatherSuccess")) {
                if (Constants.CURRENT_WEATHER_WX_DN == 1) {
                    txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "°");
                    ImageLoader loader = new ImageLoader(BabyMainActivity.this);
                    loader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
                } else if (Constants.CURRENT_WEATHER_WX_DN == 0) {
                    txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "°");
                    ImageLoader loader = new ImageLoader(BabyMainActivity.this);
                    loader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
                } else {
                    // Any other flag value shows the unknown icon and a question-mark temperature.
                    imgWeather.setImageResource(R.drawable.ic_weather_unknown);
                    txtTemperature.setText("？°");
                }
            } else if (action.equals("BroadcastSyncWeatherFail")) {
                // On failure only the icon is reset; the temperature text keeps its last value.
                imgWeather.setImageResource(R.drawable.ic_weather_unknown);
            } else if (action.equals("BroadcastDatePickerSet")) {
                GregorianCalendar datePickerSetCalendar = new GregorianCalendar();
                // Falls back to the current time when the extra is missing, then moves the whole
                // screen to that day.
                long millis = intent.getLongExtra("IntentDatePickerSetMillis", datePickerSetCalendar.getTimeInMillis());
                goOneDay(millis);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens here and unregistration in onPause, so the two must stay paired in
        // these callbacks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastSyncWeatherSuccess");
        filter.addAction("BroadcastSyncWeatherFail");
        filter.addAction("BroadcastDatePickerSet");
        registerReceiver(receiver, filter);

        // Reloaded each time the screen returns, which picks up edits made in other screens.
        reloadBabyData();

        // The flag is cleared before finishing, so the request is used up once and does not also
        // close the next instance.
        if (Constants.DELETE_FLAG_ACTIVITY) {
            Constants.DELETE_FLAG_ACTIVITY = false;
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            this.finish();
        }

        // With no signed-in user id, the screen finishes without the slide animation.
        if (Constants.CURRENT_USER_ID.equals(""))
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        // Connecting on start leads to onConnected, which fetches the location and the weather
        // each time the screen becomes visible.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnect pairs with the connect call in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the slide-right transition applies to the finish caused by the back
        // press.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first grant brings the weather at once, not at the next onStart.
        if (requestCode == Constants.PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is checked. onConnected ignores its bundle, so null is
            // passed.
            onConnected(null);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location is read when either fine or coarse permission is granted. With neither,
        // Constants.checkLocationPermission is asked to request it, and a grant comes back through
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Constants.checkLocationPermission(this);
        } else {
            // getLastLocation returns a cached fix and may be null, for example when no fix has
            // been made yet; then nothing further happens and the weather view keeps its state.
            mLocationServices = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLocationServices != null) {
                // The geocoder asks the network, so it runs off the main thread; the address is
                // handled back on it.
                new AsyncTask<Location, Void, List<Address>>() {
                    @Override
                    protected List<Address> doInBackground(Location... locations) {
                        // Locale.TAIWAN sets the language of the returned address names.
                        Geocoder gcd = new Geocoder(BabyMainActivity.this, Locale.TAIWAN);
                        List<Address> addresses = null;
                        try {
                            // Asks for at most one address; an IOException leaves addresses null,
                            // which onPostExecute treats like an empty result.
                            addresses = gcd.getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return addresses;
                    }

                    @Override
                    protected void onPostExecute(List<Address> addresses) {
                        // An address without an admin area names no city, so it counts as none.
                        if (addresses != null && addresses.size() > 0 && addresses.get(0).getAdminArea() != null) {
                            Log.d(TAG, "address=" + addresses.get(0).toString());
                            // The stored coordinates come from the geocoded address rather than
                            // from the raw location.
                            Constants.CURRENT_USER_LAT = addresses.get(0).getLatitude();
                            Constants.CURRENT_USER_LNG = addresses.get(0).getLongitude();
                            // Each occurrence of the first character in the replace call is
                            // swapped for the second before the city is stored and passed to
                            // SyncWeather. SyncWeather runs on the thread pool, so it does not
                            // queue behind other serial AsyncTasks.
                            Constants.CURRENT_USER_CITY = addresses.get(0).getAdminArea().replace("台", "臺");
                            new SyncWeather(BabyMainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.CURRENT_USER_CITY);
                        } else {
                            // With no usable address, the shared location is reset to zero
                            // coordinates and an empty city, and no weather sync is started.
                            Constants.CURRENT_USER_LAT = 0d;
                            Constants.CURRENT_USER_LNG = 0d;
                            Constants.CURRENT_USER_CITY = "";
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mLocationServices);
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            // Builds a new fragment for the page index; FragmentPagerAdapter calls this only when
            // the FragmentManager does not already hold a fragment for that position. An index
            // outside 0 to 3 gets a blank Fragment.
            switch (position) {
                case FRAGMENT_DAILY:
                    fragment = BabyDailyFragment.newInstance();
                    break;
                case FRAGMENT_GROWING:
                    fragment = BabyGrowthFragment.newInstance();
                    break;
                case FRAGMENT_VACCINE:
                    fragment = BabyVaccineFragment.newInstance();
                    break;
                case FRAGMENT_TOAST:
                    fragment = BabyRemindFragment.newInstance();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        /**
         * The count comes from FRAGMENT_LIST, so adding a page means adding a title there and a
         * case in getItem and in changeToolbar.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return FRAGMENT_LIST.length;
        }

        /**
         * Reporting POSITION_NONE makes the ViewPager treat every page as gone on
         * notifyDataSetChanged and instantiate each page again.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }

        /**
         * Left empty, so the superclass's detach is never called and fragments scrolled away from
         * the current page stay attached in the FragmentManager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        /**
         * Uses the same title strings that changeToolbar puts in the toolbar.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(FRAGMENT_LIST[position]);
        }
    }
}
