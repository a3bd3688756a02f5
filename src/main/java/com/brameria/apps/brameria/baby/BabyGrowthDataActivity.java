/*
 * Screen for adding a new baby growth entry or editing an existing one, with the current baby's
 * header, a record date, free text and one optional picture. An intent extra holding an entry id
 * selects edit mode: the row is read from the growth content provider and its fields fill the
 * form, while without the id the date defaults to now. Picking a picture runs the gallery or
 * camera, then a crop step that writes to a local file, then an asynchronous upload whose result
 * broadcast sets tmpPictureUrl. Submitting validates the form and starts an insert or update task.
 * Date picker, upload and save results all come back as broadcasts, handled by receiver only
 * between onResume and onPause.
 */
package com.brameria.apps.brameria.baby;

import android.app.AlertDialog;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.GrowthInsertTask;
import com.brameria.apps.brameria.task.GrowthUpdateTask;
import com.brameria.apps.brameria.task.UploadImageTask;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.DatePickerFragment;
import com.brameria.apps.brameria.utils.DateUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Relies on the shared Constants.CURRENT_BABY and CURRENT_USER_* values being set before it
 * starts, since they fill the header and the request maps.
 */
public class BabyGrowthDataActivity extends AppCompatActivity {

    private final String TAG = "BabyGrowthDataActivity";
    private Toolbar toolbar;
    private SharedPreferences pref;
    private LinearLayout laySub, layDate, layPhoto, layHWeight, layEdit;
    private RelativeLayout layPicture;
    private ImageView imgBg, imgPhoto, imgQRCode, imgPicture;
    private TextView txtName, txtBirthday, txtDate;
    private EditText txtContent;
    private ImageView btClose;
    private TextView btCancel, btComplete;
    /**
     * Holds the record date as the year-month-day string from DateUtility.formatYearMonthDay. It
     * is turned back into millis on submit, and an empty value fails checkField.
     */
    private String record_date = "";
    //上傳照片
    private int TASK_USER_CHOOSE_CAMERA = 0, TASK_USER_CHOOSE_GALLERY = 1, TASK_USER_CROP = 2;
    /**
     * The TASK_USER_* values are also the request codes for startActivityForResult, so
     * onActivityResult tells gallery, camera and crop results apart by them. userChooseTask
     * remembers the last picked source so a later permission grant can open it.
     */
    private int userChooseTask = TASK_USER_CHOOSE_CAMERA;
    /**
     * URL of the uploaded picture, set only by the upload broadcast or by the edited row. An empty
     * value means no picture, and it is sent as-is in the picture field.
     */
    private String tmpPictureUrl = "";
    /**
     * Starts as 2, which equals TYPE_PIC_SQUARE. Together with picWidth and picHeight it carries
     * the crop shape from the pick result handlers into startCrop.
     */
    private int picType = 2;
    private int TYPE_PIC_VERTICAL = 0, TYPE_PIC_HORIZONTAL = 1, TYPE_PIC_SQUARE = 2;
    private int picWidth = Constants.PIC_HW_MAX, picHeight = Constants.PIC_HW_MAX;
    /**
     * Local JPEG that the crop writes to and the upload reads from. Each pick gives it a new
     * timestamped name.
     */
    private File filePhoto;
    private View.OnTouchListener mTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_growth_data);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // setDefaultUncaughtExceptionHandler is static, so CrashHandler becomes the default for
        // uncaught exceptions on all threads, not just this one.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fills the header from Constants.CURRENT_BABY before the form views are bound.
        reloadBabyData();

        layDate = (LinearLayout) findViewById(R.id.layDate);
        // The tag holds the date as a Long of millis, and the picker casts it back to Long as its
        // starting date. Every place that sets it must therefore store a Long.
        layDate.setTag(System.currentTimeMillis());
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment(Constants.TYPE_DATE_PICKER_NORMAL, (Long) v.getTag());
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        txtDate = (TextView) findViewById(R.id.age);

        txtContent = (EditText) findViewById(R.id.content);
        txtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables() returns left, top, right and bottom, so index 2 is
                    // the right icon. A release whose raw X lies within that icon's width from the
                    // right edge counts as a tap on the icon. Returning true consumes the event.
                    if (event.getRawX() >= (txtContent.getRight() - txtContent.getCompoundDrawables()[2].getBounds().width())) {
                        // your action for drawable click event
                        Log.d(TAG, "Drawable Right");
                        selectImage();
                        return true;
                    }
                }
                return false;
            }
        });
        layPicture = (RelativeLayout) findViewById(R.id.layPicture);
        imgPicture = (ImageView) findViewById(R.id.picture);
        btClose = (ImageView) findViewById(R.id.close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the URL is what drops the picture: submit then sends an empty picture,
                // and checkField requires text instead.
                tmpPictureUrl = "";
                layPicture.setVisibility(View.GONE);
            }
        });
        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btComplete = (TextView) findViewById(R.id.complete);

        // -1 means no entry id was passed, so a new entry is created.
        final long growth_id = getIntent().getLongExtra("pref_baby_growth_data_id", -1L);
        if(growth_id == -1L) {
            //新增
            layDate.setTag(System.currentTimeMillis());
            // The default date is today, and the label shows the baby's age at that date beside
            // the date string.
            record_date = DateUtility.formatYearMonthDay(System.currentTimeMillis());
            String dateAge = DateUtility.formatBabyTime2(this, Constants.CURRENT_BABY.birthday, record_date);
            txtDate.setText(String.format(getString(R.string.lbl_baby_growth_data_date), dateAge, record_date));

            btComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkField()) {
                        Log.d(TAG, "通過檢查");
                        try {
                            // record_date is converted back to millis, so the times field matches
                            // the date the user sees.
                            long millisRecord = DateUtility.getMillisFromYMD2(record_date);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("user_type", "" + Constants.CURRENT_USER_TYPE);
                            data.put("user_id", Constants.CURRENT_USER_ID);
                            data.put("times", "" + millisRecord);
                            // New entries carry the current user's type and id and is_organizer
                            // set to 1. The update map does not send these fields.
                            data.put("is_organizer", "1");
                            // The text is Base64 encoded without line breaks and then URL encoded.
                            // For example, "hi" gives aGk= and then aGk%3D. The edit branch
                            // reverses both steps when loading.
                            data.put("content", URLEncoder.encode(new String(android.util.Base64.encode(txtContent.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                            data.put("picture", tmpPictureUrl);

                            GrowthInsertTask task = new GrowthInsertTask(BabyGrowthDataActivity.this, data, true);
                            // Runs on the thread pool. The outcome arrives as an insert success or
                            // fail broadcast, not as a return value.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            //編輯
            try {
                // Selects the one row with this _id, so the sort order has no effect. Index 4 is
                // read as the record time in millis, 6 as the encoded content and 7 as the picture
                // URL, so these indexes must follow the order of DBInfo.GrowthTable.PROJECTION.
                Cursor cursor = getContentResolver().query(DBInfo.GrowthTable.CONTENT_URI, DBInfo.GrowthTable.PROJECTION, "_id=" + growth_id, null, "times DESC");
                if(cursor != null && cursor.moveToNext()){
                    layDate.setTag(cursor.getLong(4));
                    // In edit mode the picture area is shown right away, even when the stored
                    // picture URL is empty.
                    layPicture.setVisibility(View.VISIBLE);

                    record_date = DateUtility.formatYearMonthDay(cursor.getLong(4));
                    String dateAge = DateUtility.formatBabyTime2(this, Constants.CURRENT_BABY.birthday, record_date);
                    txtDate.setText(String.format(getString(R.string.lbl_baby_growth_data_date), dateAge, record_date));

                    // Undoes the submit encoding: URL decode, then Base64 decode to bytes, then
                    // build a String.
                    txtContent.setText(new String(android.util.Base64.decode(URLDecoder.decode(cursor.getString(6), "utf-8"), android.util.Base64.NO_WRAP)));

                    tmpPictureUrl = cursor.getString(7);
                    ImageLoader loader = new ImageLoader(this);
                    loader.DisplayImage(tmpPictureUrl, imgPicture, false);
                } else {
                    // If no row is found, or reading throws, the screen closes with a toast
                    // instead of showing a half-filled form.
                    Toast.makeText(this, R.string.toast_baby_growth_loading_fail, Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.toast_baby_growth_loading_fail, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

            btComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkField()) {
                        Log.d(TAG, "通過檢查");
                        try {
                            long millisRecord = DateUtility.getMillisFromYMD2(record_date);
                            HashMap<String, String> data = new HashMap<>();
                            // An update sends only the id, baby, time, content and picture.
                            data.put("_id", ""+growth_id);
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("times", "" + millisRecord);
                            data.put("content", URLEncoder.encode(new String(android.util.Base64.encode(txtContent.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                            data.put("picture", tmpPictureUrl);

                            // The result comes back as an update success or fail broadcast.
                            GrowthUpdateTask task = new GrowthUpdateTask(BabyGrowthDataActivity.this, data, true);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds and fills the baby header. The sub row, the photo row and the QR code are hidden on
     * this screen.
     */
    private void reloadBabyData() {
        laySub = (LinearLayout)findViewById(R.id.laySub);
        laySub.setVisibility(View.GONE);
        layPhoto = (LinearLayout)findViewById(R.id.layPhoto);
        layPhoto.setVisibility(View.GONE);

        imgBg = (ImageView)findViewById(R.id.bg);
        imgPhoto = (ImageView)findViewById(R.id.photo);
        imgQRCode = (ImageView)findViewById(R.id.qrcode);
        imgQRCode.setVisibility(ImageView.INVISIBLE);

        txtName = (TextView)findViewById(R.id.name);
        txtBirthday = (TextView)findViewById(R.id.birthday);

        // An empty bg URL falls back to a solid background color chosen by sex: 1 picks the boy
        // color, any other value the girl color. Otherwise the URL is loaded over a transparent
        // background.
        if (Constants.CURRENT_BABY.bg.equals("")) {
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            imgBg.setImageResource(android.R.color.transparent);
        } else {
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader loader = new ImageLoader(this);
            loader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }
        ImageLoader loader = new ImageLoader(this);
        loader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);

        txtName.setText(Constants.CURRENT_BABY.name + " / " + (Constants.CURRENT_BABY.sex == 1 ? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
        txtBirthday.setText(DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday));
    }

    /**
     * Returns true only when there is a picture URL or non-empty text, and there is a record date.
     * Both checks always run, so both toasts can appear for one tap.
     */
    private boolean checkField() {
        //檢查照片和內容不都為空
        boolean isCurrent = true;
        if(tmpPictureUrl.equals("") && txtContent.getText().toString().equals("")) {
            Toast.makeText(this, R.string.toast_baby_growth_data_error_empty, Toast.LENGTH_LONG).show();
            isCurrent = false;
        }
        //檢查日期不為空
        if(record_date.equals("")) {
            Toast.makeText(this, R.string.toast_baby_growth_data_error_date, Toast.LENGTH_SHORT).show();
            isCurrent = false;
        }
        return isCurrent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool = true;
        switch (item.getItemId()) {
            // The toolbar up arrow acts like the back key, so the same exit animation plays.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }
        return bool;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Broadcasts are therefore handled only while the
        // screen is in the foreground, and results sent while it is paused are not received.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Only these action names reach receiver. They must match the actions sent by the date
        // picker, the upload task and the growth tasks.
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("BroadcastDatePickerSet");
        receiverFilter.addAction("BroadcastUploadImageSuccess");
        receiverFilter.addAction("BroadcastUploadImageFail");
        receiverFilter.addAction("BroadcastBabyGrowthInsertSuccess");
        receiverFilter.addAction("BroadcastBabyGrowthInsertFail");
        receiverFilter.addAction("BroadcastBabyGrowthUpdateSuccess");
        receiverFilter.addAction("BroadcastBabyGrowthUpdateFail");
        registerReceiver(receiver, receiverFilter);

        // With no logged-in user id, the screen closes itself on every resume.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the right-slide exit animation, the reverse of the left-slide entry set in
        // onCreate.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Handles the asynchronous results. On a save success it sets Constants.UPDATE_FLAG_GROWTH and
     * closes the screen. On a save failure it only shows a toast, so the form stays filled for
     * another try.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            if (action.equals("BroadcastBabyGrowthInsertFail")) {
                Toast.makeText(BabyGrowthDataActivity.this, R.string.toast_baby_growth_insert_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyGrowthInsertSuccess")) {
                Toast.makeText(BabyGrowthDataActivity.this, R.string.toast_baby_growth_insert_success, Toast.LENGTH_SHORT).show();
                Constants.UPDATE_FLAG_GROWTH = true;
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            } else if(action.equals("BroadcastBabyGrowthUpdateFail")) {
                Toast.makeText(BabyGrowthDataActivity.this, R.string.toast_baby_growth_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyGrowthUpdateSuccess")) {
                Toast.makeText(BabyGrowthDataActivity.this, R.string.toast_baby_growth_update_success, Toast.LENGTH_SHORT).show();
                Constants.UPDATE_FLAG_GROWTH = true;
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            } else if(action.equals("BroadcastDatePickerSet")) {
                try {
                    // The extra holds the chosen date as a string. The tag is updated from it so
                    // reopening the picker starts at that date. record_date is assigned before
                    // parsing, so if getMillisFromYMD2 throws, the tag and label keep their
                    // previous values.
                    record_date = intent.getStringExtra("IntentDatePickerSet");
                    layDate.setTag(DateUtility.getMillisFromYMD2(record_date));
                    String dateAge = DateUtility.formatBabyTime2(BabyGrowthDataActivity.this, Constants.CURRENT_BABY.birthday, record_date);
                    txtDate.setText(String.format(getString(R.string.lbl_baby_growth_data_date), dateAge, record_date));
                } catch (Exception e) {
                }
            } else if(action.equals("BroadcastUploadImageSuccess")) {
                // The uploaded URL becomes the value sent on submit. An empty URL counts as no
                // picture and resets the preview.
                tmpPictureUrl = intent.getStringExtra("IntentUploadImage");
                if(!tmpPictureUrl.equals("")) {
                    layPicture.setVisibility(View.VISIBLE);
                } else {
                    layPicture.setVisibility(View.GONE);
                    imgPicture.setImageResource(R.mipmap.ic_launcher);
                }
            } else if(action.equals("BroadcastUploadImageFail")) {
                // A failed upload also discards any earlier picture, because tmpPictureUrl is
                // cleared.
                layPicture.setVisibility(View.GONE);
                imgPicture.setImageResource(R.mipmap.ic_launcher);
                tmpPictureUrl = "";
                Toast.makeText(BabyGrowthDataActivity.this, R.string.toast_login_data_picker_gallery_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult() requestCode=" + requestCode);
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // Only the storage permission request code is handled. When granted, the source
                // remembered in userChooseTask is opened. A denial or an empty result does
                // nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChooseTask == TASK_USER_CHOOSE_CAMERA)
                        cameraIntent();
                    else if (userChooseTask == TASK_USER_CHOOSE_GALLERY)
                        galleryIntent();
                }
                break;
        }
    }
    /**
     * Shows the source choices: index 0 opens the gallery, 1 the camera, and 2 just dismisses. The
     * choice is stored before the permission check, so if checkPermission returns false, a later
     * grant can still open it.
     */
    private void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_login_data_picker);
        builder.setItems(R.array.array_login_data_picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result= Constants.checkPermission(BabyGrowthDataActivity.this);
                switch (item) {
                    case 0:
                        userChooseTask = TASK_USER_CHOOSE_GALLERY;
                        if (result)
                            galleryIntent();
                        break;
                    case 1:
                        userChooseTask = TASK_USER_CHOOSE_CAMERA;
                        if (result)
                            cameraIntent();
                        break;
                    case 2:
                        dialog.dismiss();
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
        // The chooser result comes back with the gallery request code.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_login_data_picker_gallery)), TASK_USER_CHOOSE_GALLERY);
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output URI is given, so the camera returns only the small bitmap in the data extra
        // that onCaptureImageResult reads.
        startActivityForResult(intent, TASK_USER_CHOOSE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and the previous picture state stays as it was.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            Log.d(TAG, "requestCode=" + requestCode);
            if (requestCode == TASK_USER_CHOOSE_GALLERY)
                onSelectFromGalleryResult(data);
            else if (requestCode == TASK_USER_CHOOSE_CAMERA)
                onCaptureImageResult(data);
            else if(requestCode == TASK_USER_CROP) {
                onCropAnImageResult();
            }
        }
    }

    /**
     * Sizes the crop from the camera bitmap and saves it as a full-quality JPEG under Brameria/ on
     * external storage. startCrop then uses filePhoto both as the source and as the output, so the
     * crop replaces that file.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        //計算縮放大小
        try {
            // A taller bitmap gets the vertical shape, with a width of 3/4 of the height by
            // integer division. A 480x640 thumbnail gives picHeight 640 and picWidth 480, and a
            // height of 641 still gives 480. Above PIC_HW_MAX the sizes are fixed instead.
            if (thumbnail.getHeight() > thumbnail.getWidth()) {
                picType = TYPE_PIC_VERTICAL;
                if (thumbnail.getHeight() > Constants.PIC_HW_MAX) {
                    picHeight = Constants.PIC_HW_MAX;
                    picWidth = 1536;
                } else {
                    picHeight = thumbnail.getHeight();
                    picWidth = picHeight * 3 / 4;
                }
            } else if (thumbnail.getWidth() > thumbnail.getHeight()) {
                // Mirror case: the width is kept or capped, and the height is 3/4 of the width.
                picType = TYPE_PIC_HORIZONTAL;
                if (thumbnail.getWidth() > Constants.PIC_HW_MAX) {
                    picWidth = Constants.PIC_HW_MAX;
                    picHeight = 1536;
                } else {
                    picWidth = thumbnail.getWidth();
                    picHeight = picWidth * 3 / 4;
                }
            } else {
                // Equal sides give a square crop of that side, capped at PIC_HW_MAX.
                picType = TYPE_PIC_SQUARE;
                if (thumbnail.getWidth() > Constants.PIC_HW_MAX) {
                    picWidth = Constants.PIC_HW_MAX;
                    picHeight = Constants.PIC_HW_MAX;
                } else {
                    picWidth = thumbnail.getWidth();
                    picHeight = picWidth;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //裁切
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // The file name is the current millis, so each pick gets a new file. The parent folder
            // is created first because createNewFile fails without it.
            filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + (new GregorianCalendar()).getTimeInMillis() + ".jpg");
            new File(filePhoto.getParent()).mkdirs();
            filePhoto.createNewFile();

            FileOutputStream fo = new FileOutputStream(filePhoto);
            fo.write(bytes.toByteArray());
            fo.close();
            Log.d(TAG, "filePhoto=" + filePhoto.getPath());

            Uri croppedImage = Uri.fromFile(filePhoto);
            startCrop(croppedImage);
        } catch (Exception e) {
            e.printStackTrace();
            // On a save error the picture URL and preview are cleared, and no crop starts.
            tmpPictureUrl = "";
            imgPicture.setImageResource(android.R.color.transparent);
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        // Here filePhoto is only the crop output, because the crop reads the gallery URI directly.
        filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + (new GregorianCalendar()).getTimeInMillis() + ".jpg");
        new File(filePhoto.getParent()).mkdirs();
        try {
            // The full bitmap is decoded only to measure it, and the same shape rules as the
            // camera path apply.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            //計算縮放大小
            if (bitmap.getHeight() > bitmap.getWidth()) {
                picType = TYPE_PIC_VERTICAL;
                if (bitmap.getHeight() > Constants.PIC_HW_MAX) {
                    picHeight = Constants.PIC_HW_MAX;
                    picWidth = 1536;
                } else {
                    picHeight = bitmap.getHeight();
                    picWidth = picHeight * 3 / 4;
                }
            } else if (bitmap.getWidth() > bitmap.getHeight()) {
                picType = TYPE_PIC_HORIZONTAL;
                if (bitmap.getWidth() > Constants.PIC_HW_MAX) {
                    picWidth = Constants.PIC_HW_MAX;
                    picHeight = 1536;
                } else {
                    picWidth = bitmap.getWidth();
                    picHeight = picWidth * 3 / 4;
                }
            } else {
                picType = TYPE_PIC_SQUARE;
                if (bitmap.getWidth() > Constants.PIC_HW_MAX) {
                    picWidth = Constants.PIC_HW_MAX;
                    picHeight = Constants.PIC_HW_MAX;
                } else {
                    picWidth = bitmap.getWidth();
                    picHeight = picWidth;
                }
            }
        } catch (Exception e) {
            // If decoding fails, the crop still starts, using the previous picType and sizes.
            e.printStackTrace();
        }

        startCrop(data.getData());
    }

    /**
     * Maps picType to the crop aspect: vertical 3:4, horizontal 4:3, and anything else 1:1. It
     * asks for an output of picWidth by picHeight written to filePhoto, and the result returns
     * with TASK_USER_CROP.
     */
    private void startCrop(Uri uri) {
        int aspectX, aspectY;
        if (picType == TYPE_PIC_VERTICAL) {
            aspectX = 3;
        } else if (picType == TYPE_PIC_HORIZONTAL) {
            aspectX = 4;
        } else {
            aspectX = 1;
        }
        if (picType == TYPE_PIC_VERTICAL) {
            aspectY = 4;
        } else if (picType == TYPE_PIC_HORIZONTAL) {
            aspectY = 3;
        } else {
            aspectY = 1;
        }
        Uri croppedImage = Uri.fromFile(filePhoto);
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(aspectX, aspectY, picWidth, picHeight, croppedImage);
        cropImage.setOutlineColor(0xFF03A9F4);
        cropImage.setSourceImage(uri);
        startActivityForResult(cropImage.getIntent(this), TASK_USER_CROP);
    }

    /**
     * Shows the cropped file as the preview and uploads it. The picture area becomes visible, and
     * tmpPictureUrl is set, only when the upload success broadcast arrives.
     */
    private void onCropAnImageResult() {
        Log.d(TAG, "onCropAnImageResult()");
        imgPicture.setImageBitmap(BitmapFactory.decodeFile(filePhoto.getAbsolutePath()));
        //上傳圖片
        UploadImageTask task = new UploadImageTask(BabyGrowthDataActivity.this, filePhoto, true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
