/*
 * Shows the full details of one published nanny listing, picked by the "_id" long extra on the
 * launching intent. onCreate binds every view and then calls init. init reads the matching
 * undeleted row through the content provider and looks up a Nanny object in
 * Constants.HASH_TEMP_NANNY, using the row's column 1 as the key. It fills the profile text from
 * that object and fills period, state, pay, remark and photo URLs from the row itself. Phone
 * numbers open the dialer, messaging IDs copy to the clipboard, and photos open full screen
 * through showImage. Any failure to load shows a toast and usually leaves the screen.
 */
package com.brameria.apps.brameria.main.publish;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Nanny;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;

public class FindNannyDetailActivity extends AppCompatActivity {

    private final String TAG = "FindNyDetailActivity";
    private ImageView imgPhoto, imgPic0, imgPic1, imgPic2;
    private TextView txtName, txtSex, txtAge, txtExpYear, txtLocation, txtSystem, txtPay, txtState,
            txtPeriod, txtLicence0, txtLicence1, txtLicence2, txtTraining,
            txtPhone, txtTel, txtLine, txtWeChat, txtWhatsapp, txtRemark,
            lblPhone, lblTel, lblLine, lblWechat, lblWhatsapp;
    private LinearLayout laySystem;
    /**
     * Row id of the listing to show; -1 means the intent carried no id. It is set in onCreate
     * before init runs, and init puts it into the query selection.
     */
    private long _id = -1;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_find_nanny_detail);
        // Plays the slide-in-from-left animation; onBackPressed plays the matching right-side
        // animations when leaving.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 is the default used when the extra is missing, which is the value the next check
        // looks for.
        _id = getIntent().getLongExtra("_id", -1);
        Log.d(TAG, "_id=" + _id);
        // onBackPressed does not return from onCreate, so execution continues past this branch:
        // the views are still bound and init still runs with _id -1.
        if (_id==-1) {
            Toast.makeText(this, R.string.toast_publish_find_nanny_detail_fail, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // Every view field must be bound before init is called, because init writes into all of
        // them and sets their visibility.
        imgPhoto = (ImageView) findViewById(R.id.img);
        txtName = (TextView) findViewById(R.id.name);
        txtSex = (TextView) findViewById(R.id.sex);
        txtAge = (TextView) findViewById(R.id.age);
        txtExpYear = (TextView) findViewById(R.id.exp_year);
        txtLocation = (TextView) findViewById(R.id.location);
        txtSystem = (TextView) findViewById(R.id.system);
        laySystem = (LinearLayout) findViewById(R.id.laySystem);
        txtLicence0 = (TextView) findViewById(R.id.license_0);
        txtLicence1 = (TextView) findViewById(R.id.license_1);
        txtLicence2 = (TextView) findViewById(R.id.license_2);
        txtTraining = (TextView) findViewById(R.id.training);
        txtPeriod = (TextView) findViewById(R.id.period_type);
        txtPay = (TextView) findViewById(R.id.pay);
        txtState = (TextView) findViewById(R.id.state);
        lblPhone = (TextView) findViewById(R.id.lblPhone);
        lblTel = (TextView) findViewById(R.id.lblTel);
        lblLine = (TextView) findViewById(R.id.lblLine);
        lblWechat = (TextView) findViewById(R.id.lblWechat);
        lblWhatsapp = (TextView) findViewById(R.id.lblWhatsapp);
        txtPhone = (TextView) findViewById(R.id.phone);
        txtTel = (TextView) findViewById(R.id.tel);
        txtLine = (TextView) findViewById(R.id.line);
        txtWeChat = (TextView) findViewById(R.id.wechat);
        txtWhatsapp = (TextView) findViewById(R.id.whatsapp);
        txtRemark = (TextView) findViewById(R.id.remark);
        imgPic0 = (ImageView) findViewById(R.id.pic0);
        imgPic1 = (ImageView) findViewById(R.id.pic1);
        imgPic2 = (ImageView) findViewById(R.id.pic2);
        init();
    }

    /**
     * Queries the listing row and turns it into screen content. The Nanny object comes from the
     * in-memory map, while the cursor supplies column 1 (the map key), column 4 (period flags),
     * columns 5 and 6 (state and pay), column 7 (remark) and column 8 (photo URLs). On success it
     * fills the text fields, hides absent contact rows and wires click handlers. Each failure path
     * shows the same toast.
     */
    public void init () {
        Cursor cursor = null;
        try {
            // The selection is built by concatenating the long _id, so only undeleted rows with
            // that id match. Only the first returned row is read, so the sort order only decides
            // which row wins if several match.
            cursor = getContentResolver().query(DBInfo.PublishNannyTable.CONTENT_URI, DBInfo.PublishNannyTable.PROJECTION,
                    "is_delete=0 AND _id=" + _id, null, "city_id ASC, town_id ASC, period ASC");
            if (cursor!=null && cursor.moveToNext()) {
                Log.d(TAG, "cursor!=null");
                Nanny nanny = null;
                try {
                    // The Nanny is not built from the cursor; it must already be in
                    // Constants.HASH_TEMP_NANNY under this row's column 1 string, or the lookup
                    // yields null.
                    nanny = Constants.HASH_TEMP_NANNY.get(cursor.getString(1));
                    // As in onCreate, onBackPressed does not end this method, so the code below
                    // still runs.
                    if (nanny==null) {
                        Toast.makeText(this, R.string.toast_publish_find_nanny_detail_fail, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                    try {
                        // A new ImageLoader is created for each image. If creating or starting the
                        // load throws, the guest placeholder is shown instead, and the rest of the
                        // page still loads.
                        ImageLoader imgLoader = new ImageLoader(this);
                        imgLoader.DisplayImage(nanny.photo, imgPhoto, true);
                    } catch (Exception e) {
                        imgPhoto.setImageResource(R.drawable.ic_photo_guest);
                    }
                    // The name is stored URL-encoded as UTF-8, so it is decoded before being
                    // placed into the format string.
                    txtName.setText(String.format(getString(R.string.lbl_publish_find_nanny_name), URLDecoder.decode(nanny.name, "utf-8")));
                    // A sex value of 1 selects the male label; every other value, including 0 or
                    // unexpected numbers, selects female.
                    txtSex.setText(String.format(getString(R.string.lbl_publish_find_nanny_sex), getString(nanny.sex == 1 ? R.string.male : R.string.female)));
                    txtAge.setText(String.format(getString(R.string.lbl_publish_find_nanny_age), DateUtility.formatYearAge(nanny.birthday) + ""));
                    // Experience values 0 to 3 each have their own label. Anything outside that
                    // range falls back to the year-0 label instead of failing.
                    switch (nanny.exp_year) {
                        case 0:
                            txtExpYear.setText(getString(R.string.lbl_publish_find_nanny_exp_year0));
                            break;
                        case 1:
                            txtExpYear.setText(getString(R.string.lbl_publish_find_nanny_exp_year1));
                            break;
                        case 2:
                            txtExpYear.setText(getString(R.string.lbl_publish_find_nanny_exp_year2));
                            break;
                        case 3:
                            txtExpYear.setText(getString(R.string.lbl_publish_find_nanny_exp_year3));
                            break;
                        default:
                            txtExpYear.setText(getString(R.string.lbl_publish_find_nanny_exp_year0));
                            break;
                    }
                    txtLocation.setText(String.format(getString(R.string.lbl_publish_find_nanny_location), Constants.CITY_LIST[nanny.city_id] + Constants.TOWN_LIST[nanny.town_id]));
                    // A system_id of -1 selects the system_0 label and hides the licence and
                    // training section. Any other value selects system_1 and fills that section.
                    txtSystem.setText(String.format(getString(R.string.lbl_publish_find_nanny_system), getString(nanny.system_id != -1 ? R.string.lbl_login_data_system_1 : R.string.lbl_login_data_system_0)));
                    if (nanny.system_id != -1) {
                        laySystem.setVisibility(View.VISIBLE);

                        // The licence field must hold at least three comma-separated, URL-encoded
                        // entries. With fewer entries, indexing throws and the outer catch closes
                        // the screen; extra entries are ignored.
                        String aryLicence[] = nanny.licence.split(",");
                        txtLicence0.setText(String.format(getString(R.string.lbl_publish_find_nanny_licence0), URLDecoder.decode(aryLicence[0], "utf-8")));
                        txtLicence1.setText(String.format(getString(R.string.lbl_publish_find_nanny_licence1), URLDecoder.decode(aryLicence[1], "utf-8")));
                        txtLicence2.setText(String.format(getString(R.string.lbl_publish_find_nanny_licence2), URLDecoder.decode(aryLicence[2], "utf-8")));

                        // Each "first|second" entry becomes a line with both columns padded on the left
                        String aryTraining[] = nanny.training.split(",");
                        String training = "";
                        for (String m_train : aryTraining) {
                            try {
                                String test[] = m_train.split("\\|");
                                if (test.length == 2) {
                                    if (training.length() > 0)
                                        training += "\n";
                                    // The first column is left-padded to width 3 and the second to
                                    // width 20. For example, "12|First aid" gives 1 space, then
                                    // "12", then 11 spaces, then "First aid". Values longer than
                                    // the width get no padding and are not cut, and entries that
                                    // do not split into exactly two parts are skipped.
                                    int m_len = 3 - test[0].length();
                                    for (int j = 0; j < m_len; j++) {
                                        training += " ";
                                    }
                                    training += test[0];
                                    m_len = 20 - test[1].length();
                                    for (int j = 0; j < m_len; j++)
                                        training += " ";
                                    training += test[1];
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Shows an empty string when the training field holds no valid two-part
                        // entries.
                        txtTraining.setText(training);
                    } else
                        laySystem.setVisibility(View.GONE);

                    // Every '1' in the period flags selects the label at the same position
                    String aryPeriod = cursor.getString(4);
                    String aryPeriodString[] = getResources().getStringArray(R.array.array_publish_period_value);
                    String period = "";
                    for (int j = 0; j < aryPeriod.length(); j++) {
                        if (aryPeriod.substring(j, j + 1).equals("1")) {
                            if (period.length() == 0)
                                period = aryPeriodString[j];
                            else
                                period += "/" + aryPeriodString[j];
                        }
                    }
                    txtPeriod.setText(String.format(getString(R.string.lbl_publish_find_nanny_period_type), period));
                    try {
                        // The state value is stored as Base64 and then URL-encoded, so it is
                        // decoded in the reverse order. The bytes become a String in the platform
                        // default charset. Any decode failure shows an empty value and the page
                        // continues.
                        txtState.setText(String.format(getString(R.string.lbl_publish_find_nanny_state), new String(Base64.decode(URLDecoder.decode(cursor.getString(5), "utf-8").getBytes(), Base64.NO_WRAP))));
                    } catch (Exception e) {
                        txtState.setText(String.format(getString(R.string.lbl_publish_find_nanny_state), ""));
                    }
                    try {
                        // Pay is decoded the same way as state and, like state, shows an empty
                        // value when decoding fails.
                        txtPay.setText(String.format(getString(R.string.lbl_publish_find_nanny_pay), new String(Base64.decode(URLDecoder.decode(cursor.getString(6), "utf-8").getBytes(), Base64.NO_WRAP))));
                    } catch (Exception e) {
                        txtPay.setText(String.format(getString(R.string.lbl_publish_find_nanny_pay), ""));
                    }
                    // contact information
                    if (!nanny.phone.equals("")) {
                        txtPhone.setText(nanny.phone);
                        // The number is stored as the view's tag so the shared listener code reads
                        // it from the clicked view.
                        txtPhone.setTag(nanny.phone);
                        txtPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // it does not place the call. Any exception, such as no app
                                    // handling the intent, is silently ignored.
                                    Uri uri = Uri.parse("tel:" + v.getTag());
                                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, uri);
                                    startActivity(phoneIntent);
                                } catch (Exception e) {
                                }

                            }
                        });
                    } else {
                        lblPhone.setVisibility(View.GONE);
                        txtPhone.setVisibility(View.GONE);
                    }
                    if (!nanny.tel.equals("")) {
                        txtTel.setText(nanny.tel);
                        txtTel.setTag(nanny.tel);
                        txtTel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri = Uri.parse("tel:" + v.getTag());
                                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, uri);
                                    startActivity(phoneIntent);
                                } catch (Exception e) {
                                }

                            }
                        });
                    } else {
                        lblTel.setVisibility(View.GONE);
                        txtTel.setVisibility(View.GONE);
                    }
                    if (!nanny.line.equals("")) {
                        txtLine.setText(nanny.line);
                        txtLine.setTag(nanny.line);
                        txtLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String text = (String) v.getTag();
                                    // Below API 11 only the older android.text.ClipboardManager
                                    // exists. Newer devices use android.content.ClipboardManager
                                    // with a plain-text ClipData labelled "brameria". The toast
                                    // confirms the copy only when no exception occurred.
                                    if (android.os.Build.VERSION.SDK_INT < 11) {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(text);
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("brameria", text);
                                        clipboard.setPrimaryClip(clip);
                                    }
                                    Toast.makeText(FindNannyDetailActivity.this, R.string.toast_publish_find_nanny_im_copy, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }

                            }
                        });
                    } else {
                        lblLine.setVisibility(View.GONE);
                        txtLine.setVisibility(View.GONE);
                    }
                    if (!nanny.wechat.equals("")) {
                        txtWeChat.setText(nanny.wechat);
                        txtWeChat.setTag(nanny.wechat);
                        // Copies the WeChat ID with the same version-dependent clipboard logic as
                        // the Line handler above.
                        txtWeChat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String text = (String) v.getTag();
                                    if (android.os.Build.VERSION.SDK_INT < 11) {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(text);
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("brameria", text);
                                        clipboard.setPrimaryClip(clip);
                                    }
                                    Toast.makeText(FindNannyDetailActivity.this, R.string.toast_publish_find_nanny_im_copy, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        lblWechat.setVisibility(View.GONE);
                        txtWeChat.setVisibility(View.GONE);
                    }
                    if (!nanny.whatsapp.equals("")) {
                        txtWhatsapp.setText(nanny.whatsapp);
                        txtWhatsapp.setTag(nanny.whatsapp);
                        // Copies the WhatsApp number with the same version-dependent clipboard
                        // logic as the Line handler.
                        txtWhatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String text = (String) v.getTag();
                                    if (android.os.Build.VERSION.SDK_INT < 11) {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(text);
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("brameria", text);
                                        clipboard.setPrimaryClip(clip);
                                    }
                                    Toast.makeText(FindNannyDetailActivity.this, R.string.toast_publish_find_nanny_im_copy, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        lblWhatsapp.setVisibility(View.GONE);
                        txtWhatsapp.setVisibility(View.GONE);
                    }
                    try {
                        // The remark uses the same URL-then-Base64 encoding as state. Unlike
                        // state, both an empty remark and a decode failure hide the view entirely
                        // instead of showing an empty label.
                        String remark = cursor.getString(7);
                        if (!remark.equals("")) {
                            txtRemark.setText(String.format(getString(R.string.lbl_publish_find_nanny_remark),
                                    new String(Base64.decode(URLDecoder.decode(remark, "utf-8").getBytes(), Base64.NO_WRAP))));
                        } else {
                            txtRemark.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        txtRemark.setVisibility(View.GONE);
                    }

                    // Photos
                    String pics = cursor.getString(8);
                    // Column 8 holds comma-separated image URLs, and only the first three are
                    // shown. The length check still matters for a non-empty value: "," splits into
                    // a zero-length array, so no picture is shown.
                    if (!pics.equals("")) {
                        String aryPic[] = pics.split(",");
                        if (aryPic.length > 0) {
                            imgPic0.setVisibility(View.VISIBLE);
                            try {
                                // The tag is set before loading starts, so the click handler has
                                // the URL even if the loader throws and the launcher icon is shown
                                // instead.
                                imgPic0.setTag(aryPic[0]);
                                ImageLoader imgLoader = new ImageLoader(this);
                                imgLoader.DisplayImage(aryPic[0], imgPic0, false);
                            } catch (Exception e) {
                                imgPic0.setImageResource(R.mipmap.ic_launcher);
                            }
                            imgPic0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = (String) v.getTag();
                                    showImage(url);
                                }
                            });
                        }
                        // Shown only when a second URL is present.
                        if (aryPic.length > 1) {
                            imgPic1.setVisibility(View.VISIBLE);
                            try {
                                imgPic1.setTag(aryPic[1]);
                                ImageLoader imgLoader = new ImageLoader(this);
                                imgLoader.DisplayImage(aryPic[1], imgPic1, false);
                            } catch (Exception e) {
                                imgPic1.setImageResource(R.mipmap.ic_launcher);
                            }
                            imgPic1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = (String) v.getTag();
                                    showImage(url);
                                }
                            });
                        }
                        // Shown only when a third URL is present; any later URLs are ignored.
                        if (aryPic.length > 2) {
                            imgPic2.setVisibility(View.VISIBLE);
                            try {
                                imgPic2.setTag(aryPic[2]);
                                ImageLoader imgLoader = new ImageLoader(this);
                                imgLoader.DisplayImage(aryPic[2], imgPic2, false);
                            } catch (Exception e) {
                                imgPic2.setImageResource(R.mipmap.ic_launcher);
                            }
                            imgPic2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = (String) v.getTag();
                                    showImage(url);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception after a row was found lands here: the page shows the toast,
                    // leaves, and returns. The finally block still closes the cursor.
                    e.printStackTrace();
                    Toast.makeText(this, R.string.toast_publish_find_nanny_detail_fail, Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    return;
                }

            } else {
                // Reached when the query returns null or no matching row, for example an id of -1
                // or a listing marked deleted.
                Log.d (TAG, "cursor==null");
                Toast.makeText(this, R.string.toast_publish_find_nanny_detail_fail, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } catch (Exception e) {
            // A failure in the query itself only shows the toast; this path does not call
            // onBackPressed, so the activity stays open with unfilled views.
            e.printStackTrace();
            Toast.makeText (this, R.string.toast_publish_find_nanny_detail_fail, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Runs on every exit path, including the early returns above, so the cursor is closed
            // exactly once when it exists.
            if (cursor!=null)
                cursor.close();
        }
    }

    @Override
    public boolean
    onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button goes through onBackPressed so it plays the same exit animation
        // as the hardware back key.
        switch(item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d (TAG, "onResume()");
        // Checked on every return to the foreground, not only at creation, so the screen finishes
        // whenever Constants.CURRENT_USER_ID has become empty.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-to-right exit animation. It runs whenever the activity leaves through
        // back, including the error exits in init.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d (TAG, "action="+action);
        }
    };

    /**
     * Opens the image at url in an untitled dialog with a transparent background, filled by one
     * ImageView. The dialog is stored as the ImageView's tag so the click listener can find and
     * dismiss it with a single tap.
     */
    public void showImage(String url) {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        ImageView imageView = new ImageView(this);
        // The click listener reads the dialog back from this tag instead of capturing the local
        // variable.
        imageView.setTag(builder);
        try {
            ImageLoader imgLoader = new ImageLoader(this);
            imgLoader.DisplayImage(url, imageView, false);
        } catch (Exception e) {
            builder.dismiss();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog d = (Dialog)v.getTag();
                d.dismiss();
            }
        });
        // The image view fills the dialog content, so a tap anywhere on the image closes it.
        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The current window attributes are copied and only the width and height are widened to
        // fill the screen. They are applied after show(), so the displayed window takes the
        // full-screen size.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(builder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.show();
        builder.getWindow().setAttributes(lp);
    }
}
