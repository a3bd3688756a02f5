/*
 * Shows a form for creating or editing the signed-in user's nanny listing and submits it through
 * background insert or update tasks, whose results come back as broadcasts. Four period toggles,
 * three picture slots and the pay, state and remark fields make up the submitted data. The
 * licence, education, training and system indicators are filled from the current nanny record.
 * Period flags and picture URLs are mirrored into default SharedPreferences, so an unsent draft
 * survives between launches. Each picture goes through pick or capture, crop to a local file, then
 * upload, and the slot is chosen by whichever index was set when it was tapped. Passing an "_id"
 * extra switches to edit mode: the row is loaded from the content provider and ending the listing
 * becomes possible.
 */
package com.brameria.apps.brameria.main.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.PublishNannyInsertTask;
import com.brameria.apps.brameria.task.PublishNannyUpdateTask;
import com.brameria.apps.brameria.task.PublishNannyViewTask;
import com.brameria.apps.brameria.task.UploadImageTask;
import com.brameria.apps.brameria.utils.CrashHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class NannyDataActivity extends AppCompatActivity {
    private final String TAG = "NannyDataActivity";
    private View.OnClickListener mClickListener;
    /**
     * Local JPEG path for the picture in progress, set before the crop starts and read again when
     * the crop result returns, so it has to stay unchanged across that round trip.
     */
    private File filePhoto;
    private TextView cbPeriod0;
    private TextView cbPeriod1;
    private TextView cbPeriod2;
    private TextView cbPeriod3;
    private TextView cbLicense;
    private TextView txtLicense;
    private TextView cbEdu;
    private TextView cbTraining;
    private TextView rbSystemOff;
    private TextView rbSystemOn;
    private EditText txtState;
    private EditText txtPay;
    private EditText txtRemark;
    private ImageView imgPic0;
    private ImageView imgPic1;
    private ImageView imgPic2;
    private TextView btCancel;
    private TextView btOver;
    private TextView btComplete;
    /**
     * Default shared preferences, assigned in onCreate before any listener or callback can read
     * them, and holding the draft keys "pref_nanny_publish_data_period_0..3" and
     * "pref_nanny_publish_data_picture_0..2".
     */
    private SharedPreferences pref;

    /**
     * One flag per period toggle, sent in order as a four-digit string. The click handler keeps at
     * least one of them true.
     */
    private boolean bPeriod0 = true;
    private boolean bPeriod1 = true;
    private boolean bPeriod2 = true;
    private boolean bPeriod3 = true;
    /**
     * Row id of the listing being edited, or -1 for a new listing. It is read from the launching
     * intent at the end of onCreate, and it decides between update and insert on submit.
     */
    private long idSelf = -1;

    /**
     * These three values do double duty as startActivityForResult request codes (camera 0, gallery
     * 1, crop 2) and, for the first two, as the remembered choice in userChooseTask.
     */
    private int TASK_USER_CHOOSE_CAMERA = 0;
    private int TASK_USER_CHOOSE_GALLERY = 1;
    private int TASK_USER_CROP = 2;
    /**
     * Remembers whether the user last picked camera or gallery, so a permission grant that arrives
     * later can launch the same action again.
     */
    private int userChooseTask = TASK_USER_CHOOSE_CAMERA;
    /**
     * Picture slot (0 to 2) that the current pick, crop and upload belong to. It is set on tap and
     * read again by the crop result and the upload broadcast, so tapping another slot before an
     * upload finishes redirects that result to the new slot.
     */
    private int tmpImageIndex = 0;
    /**
     * Uploaded URL for each slot, or "" when the slot is empty. Submit and validation use only
     * these values, not what the ImageView shows.
     */
    private String tmpImageUrl0 = "";
    private String tmpImageUrl1 = "";
    private String tmpImageUrl2 = "";

    /**
     * Turns results of the background upload and publish tasks into UI changes. Upload results are
     * routed by tmpImageIndex at the moment the broadcast arrives. Publish results show a toast
     * and close the screen on success.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            // intent.getAction() is dereferenced directly. The filter registered in onResume lists
            // only named actions, so every intent delivered here carries one.
            if (action.equals("BroadcastUploadImageSuccess")) {
                // On success the URL in the "IntentUploadImage" extra becomes the slot's value in
                // both the field and preferences. The ImageView already shows the local cropped
                // bitmap from onCropAnImageResult, so it is not reloaded here.
                switch (tmpImageIndex) {
                    case 0:
                        tmpImageUrl0 = intent.getStringExtra("IntentUploadImage");
                        pref.edit().putString("pref_nanny_publish_data_picture_0", tmpImageUrl0).apply();
                        break;
                    case 1:
                        tmpImageUrl1 = intent.getStringExtra("IntentUploadImage");
                        pref.edit().putString("pref_nanny_publish_data_picture_1", tmpImageUrl1).apply();
                        break;
                    case 2:
                        tmpImageUrl2 = intent.getStringExtra("IntentUploadImage");
                        pref.edit().putString("pref_nanny_publish_data_picture_2", tmpImageUrl2).apply();
                        break;
                    default:
                        break;
                }
            } else if (action.equals("BroadcastUploadImageFail")) {
                // On failure the slot is fully reset, covering the field, the stored preference
                // and the placeholder icon, so validation no longer counts a picture that never
                // reached the server.
                switch (tmpImageIndex) {
                    case 0:
                        tmpImageUrl0 = "";
                        pref.edit().putString("pref_nanny_publish_data_picture_0", tmpImageUrl0).apply();
                        imgPic0.setImageResource(R.drawable.ic_picture_empty);
                        break;
                    case 1:
                        tmpImageUrl1 = "";
                        pref.edit().putString("pref_nanny_publish_data_picture_1", tmpImageUrl1).apply();
                        imgPic1.setImageResource(R.drawable.ic_picture_empty);
                        break;
                    case 2:
                        tmpImageUrl2 = "";
                        pref.edit().putString("pref_nanny_publish_data_picture_2", tmpImageUrl2).apply();
                        imgPic2.setImageResource(R.drawable.ic_picture_empty);
                        break;
                    default:
                        break;
                }

                Toast.makeText(NannyDataActivity.this, R.string.toast_login_data_picker_gallery_fail, Toast
                        .LENGTH_LONG)
                        .show();
            } else if (action.equals("BroadcastPublishNannyUpdateFail")) {
                Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_fail, Toast.LENGTH_SHORT)
                        .show();
            } else if (action.equals("BroadcastPublishNannyUpdateSuccess")) {
                Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_success, Toast.LENGTH_SHORT)
                        .show();

                finish();
            } else if (action.equals("BroadcastPublishNannyInsertFail")) {
                Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_fail, Toast.LENGTH_SHORT)
                        .show();
            } else if (action.equals("BroadcastPublishNannyInsertSuccess")) {
                Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_success, Toast.LENGTH_SHORT)
                        .show();

                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_nanny_data);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // setDefaultUncaughtExceptionHandler is a static Thread method, so calling it through
        // currentThread() still installs CrashHandler as the default for every thread in the
        // process.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // [周期]
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cbPeriod0:
                        bPeriod0 = !bPeriod0;
                        // If turning this period off would leave all four off, the toggle is
                        // reversed and the method returns before refreshPeriod, so neither the
                        // icons nor the stored preferences change. Example: with only period 1 on,
                        // tapping it gives false,false,false,false, which is reverted to period 1
                        // on.
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_period_empty,
                                    Toast.LENGTH_SHORT)
                                    .show();

                            bPeriod0 = !bPeriod0;
                            return;
                        }
                        break;
                    case R.id.cbPeriod1:
                        bPeriod1 = !bPeriod1;
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_period_empty,
                                    Toast.LENGTH_SHORT)
                                    .show();

                            bPeriod1 = !bPeriod1;
                            return;
                        }
                        break;
                    case R.id.cbPeriod2:
                        bPeriod2 = !bPeriod2;
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_period_empty,
                                    Toast.LENGTH_SHORT)
                                    .show();

                            bPeriod2 = !bPeriod2;
                            return;
                        }
                        break;
                    case R.id.cbPeriod3:
                        bPeriod3 = !bPeriod3;
                        if (bPeriod0 == false && bPeriod1 == false && bPeriod2 == false && bPeriod3 == false) {
                            Toast.makeText(NannyDataActivity.this, R.string.toast_publish_nanny_data_period_empty,
                                    Toast.LENGTH_SHORT)
                                    .show();

                            bPeriod3 = !bPeriod3;
                            return;
                        }
                        break;
                    default:
                        break;
                }

                refreshPeriod();
            }
        };

        cbPeriod0 = (TextView) findViewById(R.id.cbPeriod0);
        cbPeriod1 = (TextView) findViewById(R.id.cbPeriod1);
        cbPeriod2 = (TextView) findViewById(R.id.cbPeriod2);
        cbPeriod3 = (TextView) findViewById(R.id.cbPeriod3);

        cbPeriod0.setOnClickListener(mClickListener);
        cbPeriod1.setOnClickListener(mClickListener);
        cbPeriod2.setOnClickListener(mClickListener);
        cbPeriod3.setOnClickListener(mClickListener);

        // Draft values saved by refreshPeriod; a first launch defaults to all four periods on. In
        // edit mode these are overwritten later by the row's period string.
        bPeriod0 = pref.getBoolean("pref_nanny_publish_data_period_0", true);
        bPeriod1 = pref.getBoolean("pref_nanny_publish_data_period_1", true);
        bPeriod2 = pref.getBoolean("pref_nanny_publish_data_period_2", true);
        bPeriod3 = pref.getBoolean("pref_nanny_publish_data_period_3", true);

        refreshPeriod();

        // [证书]
        cbLicense = (TextView) findViewById(R.id.cbLicense);
        // The two appended commas plus limit -1 guarantee at least three elements, so indexes 0 to
        // 2 are always valid. Example: exp "A123,1" becomes "A123,1,,", which splits to
        // ["A123","1","",""], giving licence text "A123", education on and training off. A null
        // exp gives ["","",""], and everything shows as off.
        String[] aryLicense = ((Constants.CURRENT_NANNY.exp == null ? "" : Constants.CURRENT_NANNY.exp) + ",,").split(",", -1);
        boolean bLicense = false;

        // A first field of "0" or empty counts as no licence and leaves the licence text empty.
        // Any other value is shown verbatim as the licence text.
        if (aryLicense[0].equals("0") || aryLicense[0].equals("")) {
            bLicense = false;
        } else {
            bLicense = true;
        }

        cbLicense.setCompoundDrawablesRelativeWithIntrinsicBounds(bLicense == false ? R.drawable.ic_checkbox_off : R
                .drawable.ic_checkbox_on, 0, 0, 0);

        txtLicense = (EditText) findViewById(R.id.license);
        txtLicense.setText(bLicense == false ? "" : aryLicense[0]);

        // [学历]
        cbEdu = (TextView) findViewById(R.id.cbEdu);
        // Education and training are on only for the exact string "1"; anything else, including
        // "", shows as off.
        boolean bEdu = aryLicense[1].equals("1");

        cbEdu.setCompoundDrawablesRelativeWithIntrinsicBounds(bEdu == false ? R.drawable.ic_checkbox_off : R
                .drawable.ic_checkbox_on, 0, 0, 0);

        // [培训]
        cbTraining = (TextView) findViewById(R.id.cbTraining);
        boolean bTraining = aryLicense[2].equals("1");

        cbTraining.setCompoundDrawablesRelativeWithIntrinsicBounds(bTraining == false ? R.drawable.ic_checkbox_off :
                R.drawable.ic_checkbox_on, 0, 0, 0);

        // [制度]
        rbSystemOff = (TextView) findViewById(R.id.rbSystemOff);
        rbSystemOn = (TextView) findViewById(R.id.rbSystemOn);
        // System 0 selects the first radio and 1 the second. Any other value leaves both
        // unselected.
        int iSystem = Constants.CURRENT_NANNY.system;

        rbSystemOff.setCompoundDrawablesRelativeWithIntrinsicBounds(iSystem == 0 ? R.drawable.ic_radio_on : R
                .drawable.ic_radio_off, 0, 0, 0);
        rbSystemOn.setCompoundDrawablesRelativeWithIntrinsicBounds(iSystem == 1 ? R.drawable.ic_radio_on : R
                .drawable.ic_radio_off, 0, 0, 0);

        txtPay = (EditText) findViewById(R.id.pay);
        txtState = (EditText) findViewById(R.id.state);
        txtRemark = (EditText) findViewById(R.id.remark);

        imgPic0 = (ImageView) findViewById(R.id.pic0);
        imgPic1 = (ImageView) findViewById(R.id.pic1);
        imgPic2 = (ImageView) findViewById(R.id.pic2);

        // Restores draft picture URLs and starts loading each non-empty one into its slot. Empty
        // slots keep the layout's own image.
        tmpImageUrl0 = pref.getString("pref_nanny_publish_data_picture_0", "");
        tmpImageUrl1 = pref.getString("pref_nanny_publish_data_picture_1", "");
        tmpImageUrl2 = pref.getString("pref_nanny_publish_data_picture_2", "");

        if (!(tmpImageUrl0.equals(""))) {
            ImageLoader imageLoader = new ImageLoader(this);

            imageLoader.DisplayImage(tmpImageUrl0, imgPic0, false);
        }

        if (!(tmpImageUrl1.equals(""))) {
            ImageLoader imageLoader = new ImageLoader(this);

            imageLoader.DisplayImage(tmpImageUrl1, imgPic1, false);
        }

        if (!(tmpImageUrl2.equals(""))) {
            ImageLoader imageLoader = new ImageLoader(this);

            imageLoader.DisplayImage(tmpImageUrl2, imgPic2, false);
        }

        // A short tap always starts a new pick for the slot, replacing any existing picture once
        // its upload succeeds.
        imgPic0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmpImageIndex = 0;

                selectImage();
            }
        });

        imgPic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmpImageIndex = 1;

                selectImage();
            }
        });

        imgPic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmpImageIndex = 2;

                selectImage();
            }
        });

        // A long press on a filled slot asks before clearing it, and on an empty slot it behaves
        // like a tap. The return value true consumes the event, so the click listener does not
        // also fire.
        imgPic0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 已有图片就询问是否删除，否则选择图片
                if (!(tmpImageUrl0.equals(""))) {
                    // The positive button is the cancel choice with a null listener, so it just
                    // closes the dialog. The delete action sits on the negative button. Clearing
                    // only resets the local field, the preference and the icon; nothing is sent
                    // until the form is submitted.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app
                            .AlertDialog.Builder(NannyDataActivity.this);
                    builder.setTitle(R.string.dialog_publish_nanny_data_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_publish_nanny_data_delete_msg);
                    builder.setPositiveButton(R.string.dialog_publish_nanny_data_delete_cancel, null);
                    builder.setNegativeButton(R.string.dialog_publish_nanny_data_delete_delete, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tmpImageUrl0 = "";
                            pref.edit().putString("pref_nanny_publish_data_picture_0", tmpImageUrl0)
                                    .apply();
                            imgPic0.setImageResource(R.drawable.ic_picture_empty);
                        }
                    });
                    builder.show();
                } else {
                    tmpImageIndex = 0;

                    selectImage();
                }

                return true;
            }
        });

        imgPic1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 已有图片就询问是否删除，否则选择图片
                if (!(tmpImageUrl1.equals(""))) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app
                            .AlertDialog.Builder(NannyDataActivity.this);
                    builder.setTitle(R.string.dialog_publish_nanny_data_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_publish_nanny_data_delete_msg);
                    builder.setPositiveButton(R.string.dialog_publish_nanny_data_delete_cancel, null);
                    builder.setNegativeButton(R.string.dialog_publish_nanny_data_delete_delete, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tmpImageUrl1 = "";
                            pref.edit().putString("pref_nanny_publish_data_picture_1", tmpImageUrl1)
                                    .apply();
                            imgPic1.setImageResource(R.drawable.ic_picture_empty);
                        }
                    });
                    builder.show();
                } else {
                    tmpImageIndex = 1;

                    selectImage();
                }

                return true;
            }
        });

        imgPic2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 已有图片就询问是否删除，否则选择图片
                if (!(tmpImageUrl2.equals(""))) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app
                            .AlertDialog.Builder(NannyDataActivity.this);
                    builder.setTitle(R.string.dialog_publish_nanny_data_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_publish_nanny_data_delete_msg);
                    builder.setPositiveButton(R.string.dialog_publish_nanny_data_delete_cancel, null);
                    builder.setNegativeButton(R.string.dialog_publish_nanny_data_delete_delete, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tmpImageUrl2 = "";
                            pref.edit().putString("pref_nanny_publish_data_picture_2", tmpImageUrl2)
                                    .apply();
                            imgPic2.setImageResource(R.drawable.ic_picture_empty);
                        }
                    });
                    builder.show();
                } else {
                    tmpImageIndex = 2;

                    selectImage();
                }

                return true;
            }
        });

        // Leaves without sending anything. Preference-backed draft values remain for the next
        // launch.
        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ending a listing is an update with is_delete "1" for the current idSelf. The button is
        // made visible only when idSelf is not -1. Success or failure comes back through the same
        // update broadcasts as a normal save.
        btOver = (TextView) findViewById(R.id.over);
        btOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认后标记为删除
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder
                        (NannyDataActivity.this);
                builder.setTitle(R.string.dialog_publish_nanny_data_over_title);
                builder.setCancelable(false);
                builder.setMessage(R.string.dialog_publish_nanny_data_over_msg);
                builder.setPositiveButton(R.string.dialog_publish_nanny_data_over_cancel, null);
                builder.setNegativeButton(R.string.dialog_publish_nanny_data_over_ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The map carries only _id, user_id and is_delete, so the update task
                        // receives none of the form fields for this request.
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("_id", "" + idSelf);
                        data.put("user_id", Constants.CURRENT_USER_ID);
                        data.put("is_delete", "1");

                        PublishNannyUpdateTask mTask = new PublishNannyUpdateTask(NannyDataActivity.this, data, true);
                        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.show();
            }
        });

        btComplete = (TextView) findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URLEncoder.encode declares a checked exception, which is why the block is
                // wrapped. Any exception inside leaves the form unsent and shows no message.
                try {
                    if (checkField()) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("user_id", Constants.CURRENT_USER_ID);
                        // Builds a four-character string of 0/1 digits in period order. Example:
                        // periods 0, 2 and 3 on with 1 off gives "1011". The edit loader reads it
                        // back by character position.
                        data.put("period", "" +
                                (bPeriod0 == false ? 0 : 1) + (bPeriod1 == false ? 0 : 1) + (bPeriod2 == false ? 0 : 1)
                                + (bPeriod3 == false ? 0 : 1));
                        // Each text value is turned into bytes with the platform default charset,
                        // Base64-encoded without line breaks, then URL-encoded. Example: "ab"
                        // becomes "YWI=" and then "YWI%3D". The edit loader undoes the steps in
                        // reverse order.
                        data.put("pay", URLEncoder.encode(new String(Base64.encode(txtPay.getText()
                                .toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                        data.put("state", URLEncoder.encode(new String(Base64.encode(txtState.getText()
                                .toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                        data.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText()
                                .toString().getBytes(), Base64.NO_WRAP)), "utf-8"));

                        // Joins the non-empty slot URLs with commas in slot order, skipping gaps.
                        // Example: slot 0 empty, slot 1 "a", slot 2 "b" gives "a,b". When
                        // reloaded, those URLs land in slots 0 and 1.
                        String strPic = "";

                        if (!tmpImageUrl0.equals("")) {
                            if (strPic.equals("")) strPic += tmpImageUrl0;
                            else strPic += "," + tmpImageUrl0;
                        }
                        if (!tmpImageUrl1.equals("")) {
                            if (strPic.equals("")) strPic += tmpImageUrl1;
                            else strPic += "," + tmpImageUrl1;
                        }
                        if (!tmpImageUrl2.equals("")) {
                            if (strPic.equals("")) strPic += tmpImageUrl2;
                            else strPic += "," + tmpImageUrl2;
                        }

                        data.put("picture", strPic);

                        // An existing row is updated by _id. A new row is inserted with the city
                        // and town taken from the current nanny record instead.
                        if (idSelf != -1) {
                            // 更新数据
                            data.put("_id", "" + idSelf);

                            PublishNannyUpdateTask mTask = new PublishNannyUpdateTask(NannyDataActivity.this, data,
                                    true);
                            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // 保存新数据
                            data.put("city_id", "" + Constants.CURRENT_NANNY.city_id);
                            data.put("town_id", "" + Constants.CURRENT_NANNY.town_id);

                            PublishNannyInsertTask mTask = new PublishNannyInsertTask(NannyDataActivity.this, data,
                                    true);
                            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });

        // Read last, after every listener is attached; the listeners read idSelf only when
        // clicked.
        idSelf = getIntent().getLongExtra("_id", -1);

        // The row is loaded 500 ms after onCreate on the main thread's Handler, and it overwrites
        // the draft period and picture values restored earlier.
        if (idSelf != -1) {
            // 修改就显示[结束]按钮
            btOver.setVisibility(View.VISIBLE);

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;

                    try {
                        // Columns are read by position from PROJECTION: 4 period, 5 state, 6 pay,
                        // 7 remark, 8 picture. The sort order has no effect when filtering on a
                        // single _id.
                        cursor = getContentResolver().query(DBInfo.PublishNannyTable.CONTENT_URI, DBInfo
                                .PublishNannyTable.PROJECTION, "_id=" + idSelf, null,
                                "city_id ASC, town_id ASC, period ASC");

                        if (cursor != null && cursor.moveToNext()) {
                            // Assumes the stored period has at least four characters; a shorter
                            // value makes substring throw, which the catch below turns into a
                            // reload and close.
                            String strPeriod = cursor.getString(4);

                            bPeriod0 = strPeriod.substring(0, 1).equals("1");
                            bPeriod1 = strPeriod.substring(1, 2).equals("1");
                            bPeriod2 = strPeriod.substring(2, 3).equals("1");
                            bPeriod3 = strPeriod.substring(3, 4).equals("1");

                            refreshPeriod();

                            // Reverses the submit encoding, URL-decoding with UTF-8 and then
                            // Base64-decoding, and puts column 5 into the state field and column 6
                            // into the pay field.
                            txtState.setText(new String(Base64.decode(URLDecoder.decode(cursor.getString(5), "utf-8")
                                    .getBytes(), Base64.NO_WRAP)));
                            txtPay.setText(new String(Base64.decode(URLDecoder.decode(cursor.getString(6), "utf-8")
                                    .getBytes(), Base64.NO_WRAP)));
                            txtRemark.setText(new String(Base64.decode(URLDecoder.decode(cursor.getString(7), "utf-8")
                                    .getBytes(), Base64.NO_WRAP)));

                            // 刊登的圖片之後的欄位要是空的（網址、pref、圖片），下面依序填入
                            tmpImageUrl0 = tmpImageUrl1 = tmpImageUrl2 = "";
                            // All three slots are cleared in fields, preferences and views before
                            // the row's pictures are applied. Otherwise a draft picture in a slot
                            // the row does not fill would stay and be submitted with the edit.
                            pref.edit().putString("pref_nanny_publish_data_picture_0", "").putString("pref_nanny_publish_data_picture_1", "")
                                    .putString("pref_nanny_publish_data_picture_2", "").apply();
                            for (ImageView img : new ImageView[]{imgPic0, imgPic1, imgPic2}) {
                                new ImageLoader(NannyDataActivity.this).DisplayImage("", img, false);// 還在載入的舊圖不再放上
                                img.setImageResource(R.drawable.ic_picture_empty);
                            }
                            // split(",") without a limit drops trailing empty strings. Empty
                            // entries in the middle are skipped by the loop, and entries past the
                            // third fall into the default case and are ignored.
                            String[] aryPic = cursor.getString(8).split(",");

                            Log.d("NannyDataActivity", "aryPic=" + cursor.getString(8));

                            for (int i = 0; i < aryPic.length; i++) {
                                if (aryPic[i].equals("")) {
                                    continue;
                                }

                                ImageLoader imageLoader = new ImageLoader(NannyDataActivity.this);

                                switch (i) {
                                    case 0:
                                        tmpImageUrl0 = aryPic[i];
                                        pref.edit().putString("pref_nanny_publish_data_picture_0",
                                                tmpImageUrl0).apply();
                                        imageLoader.DisplayImage(aryPic[i], imgPic0, false);
                                        break;
                                    case 1:
                                        tmpImageUrl1 = aryPic[i];
                                        pref.edit().putString("pref_nanny_publish_data_picture_1",
                                                tmpImageUrl1).apply();
                                        imageLoader.DisplayImage(aryPic[i], imgPic1, false);
                                        break;
                                    case 2:
                                        tmpImageUrl2 = aryPic[i];
                                        pref.edit().putString("pref_nanny_publish_data_picture_2",
                                                tmpImageUrl2).apply();
                                        imageLoader.DisplayImage(aryPic[i], imgPic2, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // [无效指向]：重新读取刊登资料并关闭
                            HashMap<String, String> data = new HashMap<String, String>();
                            // Runs when no row matches the id. The listing data is fetched again
                            // for the user and the screen closes instead of showing an empty edit
                            // form.
                            data.put("user_id", Constants.CURRENT_USER_ID);

                            PublishNannyViewTask mTask = new PublishNannyViewTask(NannyDataActivity.this, data, true,
                                    false);
                            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            finish();
                        }
                    } catch (Exception ex) {
                        // Any failure while reading or decoding the row, such as a short period
                        // string or malformed Base64, takes the same reload-and-close path.
                        ex.printStackTrace();

                        // [无效指向]：重新读取刊登资料并关闭
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("user_id", Constants.CURRENT_USER_ID);

                        PublishNannyViewTask mTask = new PublishNannyViewTask(NannyDataActivity.this, data, true,
                                false);
                        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        finish();
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }
            }, 500);
        }
    }

    /**
     * Runs all three checks without stopping at the first failure, so every missing field shakes
     * and shows its error at once. The result is true only when state and pay are non-empty and at
     * least one slot holds an uploaded URL.
     */
    private boolean checkField() {
        boolean bResult = true;
        Animation shake;

        if (txtState.getText().toString().equals("")) {
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtState.startAnimation(shake);
            txtState.setError(getString(R.string.toast_publish_nanny_data_state_error_value));
            bResult = false;
        }

        if (txtPay.getText().toString().equals("")) {
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtPay.startAnimation(shake);
            txtPay.setError(getString(R.string.toast_publish_nanny_data_pay_error_value));
            bResult = false;
        }

        // Counts only URLs confirmed by an upload broadcast. A picture still uploading shows in
        // its view but does not satisfy this check.
        if (tmpImageUrl0.equals("") && tmpImageUrl1.equals("") && tmpImageUrl2.equals("")) {
            Toast.makeText(this, R.string.toast_publish_nanny_data_picture_error_value, Toast.LENGTH_SHORT).show();
            bResult = false;
        }

        return bResult;
    }

    /**
     * Redraws the four period checkboxes from the flags and saves the flags as the draft, so every
     * accepted toggle and every edit-mode load persists immediately.
     */
    private void refreshPeriod() {
        cbPeriod0.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod0 == false ? R.drawable.ic_checkbox_off : R
                .drawable.ic_checkbox_on, 0, 0, 0);
        cbPeriod1.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod1 == false ? R.drawable.ic_checkbox_off : R
                .drawable.ic_checkbox_on, 0, 0, 0);
        cbPeriod2.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod2 == false ? R.drawable.ic_checkbox_off : R
                .drawable.ic_checkbox_on, 0, 0, 0);
        cbPeriod3.setCompoundDrawablesRelativeWithIntrinsicBounds(bPeriod3 == false ? R.drawable.ic_checkbox_off : R
                .drawable.ic_checkbox_on, 0, 0, 0);

        pref.edit()
                .putBoolean("pref_nanny_publish_data_period_0", bPeriod0)
                .putBoolean("pref_nanny_publish_data_period_1", bPeriod1)
                .putBoolean("pref_nanny_publish_data_period_2", bPeriod2)
                .putBoolean("pref_nanny_publish_data_period_3", bPeriod3)
                .apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;

        // Routes the toolbar's up arrow through onBackPressed, so it plays the same reverse slide
        // as the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }

        return bResult;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume. Broadcasts sent while the activity is paused,
        // for example behind the camera or crop screen, are not delivered here.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        // Registered on every resume and removed on every pause. Any new result action sent by the
        // tasks must be added here and handled in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastUploadImageSuccess");
        filter.addAction("BroadcastUploadImageFail");
        filter.addAction("BroadcastPublishNannyUpdateFail");
        filter.addAction("BroadcastPublishNannyUpdateSuccess");
        filter.addAction("BroadcastPublishNannyInsertFail");
        filter.addAction("BroadcastPublishNannyInsertSuccess");
        filter.addAction("BroadcastDatePickerSet");
        registerReceiver(receiver, filter);

        // Closes the form when there is no signed-in user, since every submit sends
        // CURRENT_USER_ID.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult() requestCode=" + requestCode);

        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // After the storage permission is granted, the action the user had picked in
                // selectImage is relaunched. A denial or an empty result array does nothing, and
                // the dialog must be opened again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChooseTask == TASK_USER_CHOOSE_CAMERA) {
                        cameraIntent();
                    } else if (userChooseTask == TASK_USER_CHOOSE_GALLERY) {
                        galleryIntent();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Dialog item 0 picks from the gallery, 1 uses the camera and 2 just closes. The choice is
     * recorded before the permission check so onRequestPermissionsResult can resume it.
     */
    private void selectImage() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.label_login_data_picker);
        builder.setItems(R.array.array_login_data_picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When this returns false nothing is launched from the dialog; the pick can only
                // continue through onRequestPermissionsResult.
                boolean result = Constants.checkPermission(NannyDataActivity.this);

                switch (item) {
                    case 0:
                        userChooseTask = TASK_USER_CHOOSE_GALLERY;
                        if (result) galleryIntent();
                        break;
                    case 1:
                        userChooseTask = TASK_USER_CHOOSE_CAMERA;
                        if (result) cameraIntent();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The request code is TASK_USER_CHOOSE_GALLERY, which onActivityResult maps to
        // onSelectFromGalleryResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string
                .label_login_data_picker_gallery)), TASK_USER_CHOOSE_GALLERY);
    }

    private void cameraIntent() {
        // No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail bitmap in the
        // "data" extra, which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, TASK_USER_CHOOSE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, captures and crops are ignored, leaving the slot as it was. The request
        // code alone decides which step of the pipeline runs next.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            Log.d("NannyDataActivity", "requestCode=" + requestCode);

            if (requestCode == TASK_USER_CHOOSE_GALLERY) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == TASK_USER_CHOOSE_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == TASK_USER_CROP) {
                onCropAnImageResult();
            }
        }
    }

    private void onCaptureImageResult(Intent data) {
        // The "data" extra is read outside the try, so a missing extras bundle throws here rather
        // than resetting the slot.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The thumbnail is stored as a JPEG at quality 100 under Brameria/ on external
            // storage, named with the current epoch milliseconds. The crop then uses this file as
            // both source and destination.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + (new
                    GregorianCalendar()).getTimeInMillis() + ".jpg");
            // Creates the Brameria directory if it is absent; mkdirs does nothing when it already
            // exists.
            new File(filePhoto.getParent()).mkdirs();
            filePhoto.createNewFile();

            // write the bytes in file
            FileOutputStream fo = new FileOutputStream(filePhoto);
            fo.write(bytes.toByteArray());
            fo.close();

            Log.d(TAG, "filePhoto=" + filePhoto.getPath());

            Uri croppedImage = Uri.fromFile(filePhoto);

            startCrop(croppedImage);
        } catch (Exception ex) {
            ex.printStackTrace();

            // Any failure writing the thumbnail clears the slot selected by tmpImageIndex, just as
            // a failed upload does.
            switch (tmpImageIndex) {
                case 0:
                    tmpImageUrl0 = "";
                    pref.edit().putString("pref_nanny_publish_data_picture_0", tmpImageUrl0).apply();
                    imgPic0.setImageResource(R.drawable.ic_picture_empty);
                    break;
                case 1:
                    tmpImageUrl1 = "";
                    pref.edit().putString("pref_nanny_publish_data_picture_1", tmpImageUrl1).apply();
                    imgPic1.setImageResource(R.drawable.ic_picture_empty);
                    break;
                case 2:
                    tmpImageUrl2 = "";
                    pref.edit().putString("pref_nanny_publish_data_picture_2", tmpImageUrl2).apply();
                    imgPic2.setImageResource(R.drawable.ic_picture_empty);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For a gallery pick only the destination path is prepared. The picked content URI is the crop
     * source, and the crop writes its result into the new file.
     */
    private void onSelectFromGalleryResult(Intent data) {
        filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + (new
                GregorianCalendar()).getTimeInMillis() + ".jpg");
        new File(filePhoto.getParent()).mkdirs();

        startCrop(data.getData());
    }

    private void startCrop(Uri uri) {
        Uri croppedImage = Uri.fromFile(filePhoto);
        // Requests a 512 by 512 output written to filePhoto. The outline colour is an ARGB int
        // with full alpha.
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(512, 512, croppedImage);
        cropImage.setOutlineColor(0xFF03A9F4);
        cropImage.setSourceImage(uri);

        // The crop result returns with request code TASK_USER_CROP and leads to
        // onCropAnImageResult, which reads filePhoto again.
        startActivityForResult(cropImage.getIntent(this), TASK_USER_CROP);
    }

    private void onCropAnImageResult() {
        Log.d(TAG, "onCropAnImageResult()");

        // Shows the cropped local file in the selected slot right away. The slot's URL field stays
        // unchanged until the upload broadcast arrives.
        switch (tmpImageIndex) {
            case 0:
                imgPic0.setImageBitmap(BitmapFactory.decodeFile(filePhoto.getAbsolutePath()));
                break;
            case 1:
                imgPic1.setImageBitmap(BitmapFactory.decodeFile(filePhoto.getAbsolutePath()));
                break;
            case 2:
                imgPic2.setImageBitmap(BitmapFactory.decodeFile(filePhoto.getAbsolutePath()));
                break;
            default:
                break;
        }

        // Uploads the cropped file in the background. Its success or failure broadcast is handled
        // by the receiver, which updates the slot at tmpImageIndex.
        UploadImageTask mTask = new UploadImageTask(this, filePhoto, true);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
