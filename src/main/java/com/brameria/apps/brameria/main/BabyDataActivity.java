/*
 * Shows one baby's profile form (photo, background, name, birthday, sex, blood group, allergen,
 * milk and diaper choices, the user's relation title and a remark) and, by the IntentBabyDataType
 * extra, either creates a new baby, updates only the relation title on a form whose baby fields
 * are disabled, or sends only the changed fields of the current baby. onCreate binds the views and
 * their listeners, then fills them from Constants.CURRENT_BABY, first loading it from the content
 * provider when it is missing or holds another baby id. The Complete button validates with
 * checkField and starts an insert, relation-update or baby-update task, and the outcomes are
 * handled by the broadcast receiver registered in onResume and unregistered in onPause. The same
 * receiver takes image upload results, date picker picks and menu list refreshes. Picking an image
 * runs selectImage, then the gallery or camera, then a crop into filePhoto, then an upload whose
 * URL lands in tmpPhotoUrl or tmpBGUrl.
 */
package com.brameria.apps.brameria.main;

import android.app.Activity;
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.BabyInsertTask;
import com.brameria.apps.brameria.task.BabyUpdateTask;
import com.brameria.apps.brameria.task.DataAllergenViewTask;
import com.brameria.apps.brameria.task.DataDiaperViewTask;
import com.brameria.apps.brameria.task.DataMilkViewTask;
import com.brameria.apps.brameria.task.RelationUpdateTask;
import com.brameria.apps.brameria.task.RelationViewTask;
import com.brameria.apps.brameria.task.UploadImageTask;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.DatePickerFragment;
import com.brameria.apps.brameria.utils.DateUtility;
import com.brameria.apps.brameria.utils.FullHeightGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Form state lives in fields shared by the click listeners, the activity-result chain and the
 * receiver. typeTask and filePhoto must keep their values from the picker choice until the upload
 * broadcast arrives, because the receiver reads typeTask then to decide which URL field to fill.
 */
public class BabyDataActivity extends AppCompatActivity {
    private final String TAG = "BabyDataActivity";

    // 0:insert,1:view,2:update
    private int intent_type;
    /**
     * Id of the baby being edited, taken from the IntentBabyDataID extra. getStringExtra returns
     * null when the extra is absent, so the non-insert path checks for both null and empty. The
     * update request sends this value as _id.
     */
    private String baby_id = "";
    /**
     * Relation record id from the IntentBabyDataRelationID extra, -1 when absent. Both
     * relation-title update requests send it as _id through relation_id + "", so a missing extra
     * is sent as "-1".
     */
    private long relation_id = -1;

    // View 物件
    private LinearLayout layParents,layNanny;
    private ImageView imgPhoto;
    private ImageView imgBG;
    private TextView btPhoto, btBG;
    private EditText txtName;
    private TextView txtBirthday;
    /**
     * These TextViews act as radio buttons. A choice shows by swapping each option's start
     * compound drawable between ic_radio_on and ic_radio_off, and the chosen position is kept in
     * rbSexIndex, rbBloodIndex or rbRelationIndex, which is what gets submitted.
     */
    private TextView rbSexB,rbSexG,rbBlood0,rbBlood1,rbBlood2,rbBlood3;
    private FullHeightGridView gvAllergen;
    private EditText txtAllergenOther;

    private FullHeightGridView gvMilk;
    private EditText txtMilkOther;
    private FullHeightGridView gvDiaper;
    private EditText txtDiaperOther;
    /**
     * Relation options 0 to 6 map to the localized strings lbl_baby_data_relation_df_0 through
     * df_6, and rbRelationOther is index 7, whose title is the text typed into txtRelationOther.
     */
    private TextView rbRelation0,rbRelation1,rbRelation2,rbRelation3,rbRelation4,rbRelation5,rbRelation6,rbRelationOther;
    private EditText txtRelationOther;
    private EditText txtRemark;
    private TextView btCancel,btComplete;

    // 過敏原，過敏牛奶，過敏尿布選單資料
    private List<String> listAllergen,listMilk,listDiaper;

    // group checkbox
    private String tmpPhotoUrl = "";
    /**
     * Uploaded image URLs, set only by the upload-success broadcast or when an existing baby is
     * loaded. An empty tmpPhotoUrl makes checkField fail, and an empty tmpBGUrl lets the sex
     * options recolour imgBG with a plain colour.
     */
    private String tmpBGUrl = "";
    /**
     * 1 means the B option and 0 the G option. The update path compares this value with Baby.sex,
     * and loading maps any stored sex other than 1 to 0.
     */
    private int rbSexIndex = 0;
    private int rbBloodIndex = 0;
    private int rbRelationIndex = 0;

    // 拍照 動作
    private int TASK_USER_CHOOSE_CAMERA = 0;
    /**
     * The three TASK_USER_* values serve both as startActivityForResult request codes and as
     * userChooseTask values, so onActivityResult and onRequestPermissionsResult can tell which
     * step to continue. They must stay distinct.
     */
    private int TASK_USER_CHOOSE_GALLERY = 1;
    private int TASK_USER_CROP = 2;
    /**
     * Remembers whether gallery or camera was chosen, so a permission grant handled in
     * onRequestPermissionsResult can start the same intent the user asked for.
     */
    private int userChooseTask = 0;
    private int TASK_TYPE_IMAGE = 0;
    private int TASK_TYPE_BG = 1;
    /**
     * Set by btPhoto or btBG before selectImage runs. startCrop reads it for the crop size,
     * onCropAnImageResult for which view shows the result, and the receiver for which URL field
     * gets the upload result, so it must not change between the crop and the upload broadcast.
     */
    private int typeTask = 0;

    // 拍照或裁切後的圖片檔
    private File filePhoto;

    // 臨時現在的物件
    private Baby tmpBaby;
    /**
     * These are built at submit time from each adapter's toString() plus its Other text. Allergen
     * joins both with a comma, while milk and diaper use the Other text only when the adapter
     * string is empty.
     */
    private String tmpAllergen = "";// 過敏原，組別的就用隔號隔開
    private String tmpMilk = "";// 過敏牛奶
    private String tmpDiaper = "";// 過敏尿布

    // Adapter
    private BabyDataAllergenAdapter mBabyDataAllergenAdapter;
    /**
     * The three adapters are created in onCreate, either empty on the insert path or from
     * CURRENT_BABY once it is loaded. The receiver's list-refresh branches null-check them before
     * use.
     */
    private BabyDataMilkAdapter mBabyDataMilkAdapter;
    private BabyDataDiaperAdapter mBabyDataDiaperAdapter;
    /**
     * Checked together with mBabyDataMilkAdapter != null, so the first refresh is postponed as
     * long as no adapters exist.
     */
    private boolean isListReread = false;// 第一次 onResume 才有接收器，選單再讀一次，「其他」欄才收得到

    /**
     * Default shared preferences. onResume reads the pref_updated_data_allergen, milk and diaper
     * timestamps from it, with 0 when a key was never stored.
     */
    private SharedPreferences pref;

    /**
     * Binds every view and listener, shows the parents or nanny section by CURRENT_USER_TYPE, then
     * branches on the intent type. Insert starts with empty adapters. OTHER_NEW disables all baby
     * fields and leaves the relation group usable. UPDATE keeps everything editable. The last two
     * fill from CURRENT_BABY, and any other type shows a toast, sets that type as the result and
     * finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_data);
        // Enter animation. Every exit path below pairs with trans_right_in and trans_right_out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // setDefaultUncaughtExceptionHandler is a static method of Thread, so calling it through
        // currentThread() installs CrashHandler for every thread in the process, not only the UI
        // thread.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pref= PreferenceManager.getDefaultSharedPreferences(this);


        // check runtime permissions
        Constants.checkPermission(this);


        /* View物件宣告 */
        layParents = (LinearLayout) findViewById(R.id.layParents);
        layNanny = (LinearLayout) findViewById(R.id.layNanny);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        btPhoto = (TextView) findViewById(R.id.btPhoto);
        // Both image buttons share selectImage. The typeTask value set just before it decides the
        // crop shape and where the uploaded URL goes.
        btPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeTask = TASK_TYPE_IMAGE;
                selectImage();
            }
        });
        imgBG = (ImageView) findViewById(R.id.imgBG);
        btBG = (TextView) findViewById(R.id.btBG);
        btBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeTask = TASK_TYPE_BG;
                selectImage();
            }
        });
        txtName = (EditText) findViewById(R.id.name);
        // Go, Done, Next, Send, Search and IME_NULL (the Enter key) all hide the keyboard and
        // return true, which marks the action as handled so the IME's default, such as moving
        // focus on Next, does not run.
        txtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "actionId=" + actionId);
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    try {
                        // Any failure while hiding the keyboard is ignored, and the action still
                        // counts as handled.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e2) {
                    }
                    flag = true;
                }
                return flag;
            }
        });
        txtBirthday = (TextView) findViewById(R.id.birthday);
        // The tag holds the epoch milliseconds the date picker opens on. It starts at now and is
        // replaced whenever a birthday is loaded or picked, and the click handler casts it to
        // Long, so it must always hold a Long.
        txtBirthday.setTag(System.currentTimeMillis());
        txtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "txtBirthday onClick");
                // The picker gets the normal picker type and the current tag millis. The chosen
                // date does not return here: the receiver's BroadcastDatePickerSet branch writes
                // the text and the tag.
                DialogFragment newFragment = new DatePickerFragment(Constants.TYPE_DATE_PICKER_NORMAL, (Long) v.getTag());
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        rbSexB = (TextView) findViewById(R.id.rbB);
        // Selecting B sets the index to 1 and, while no background image has been uploaded, tints
        // imgBG with colorBoyBg so the default background follows the chosen sex.
        rbSexB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbSexIndex = 1;
                rbSexB.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbSexG.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);

                Log.d(TAG, "tmpBGUrl=" + tmpBGUrl);
                // An uploaded background (a non-empty tmpBGUrl) is never covered by the plain
                // colour.
                if (tmpBGUrl.equals("")) {
                    imgBG.setImageResource(R.color.colorBoyBg);
                }
            }
        });
        rbSexG = (TextView) findViewById(R.id.rbG);
        // Selecting G sets the index to 0 and, with no uploaded background, tints imgBG with
        // colorGirlBg.
        rbSexG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbSexIndex = 0;
                rbSexB.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbSexG.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);

                Log.d(TAG, "tmpBGUrl=" + tmpBGUrl);
                if (tmpBGUrl.equals("")) {
                    imgBG.setImageResource(R.color.colorGirlBg);
                }
            }
        });
        rbBlood0 = (TextView) findViewById(R.id.rbBlood0);
        // The four blood options form one group. Each handler stores its own position 0 to 3 in
        // rbBloodIndex and redraws all four drawables, so exactly one shows as on after any click.
        rbBlood0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbBloodIndex = 0;
                rbBlood0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbBlood1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
            }
        });
        rbBlood1 = (TextView) findViewById(R.id.rbBlood1);
        rbBlood1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbBloodIndex = 1;
                rbBlood0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbBlood2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
            }
        });
        rbBlood2 = (TextView) findViewById(R.id.rbBlood2);
        rbBlood2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbBloodIndex = 2;
                rbBlood0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbBlood3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
            }
        });
        rbBlood3 = (TextView) findViewById(R.id.rbBlood3);
        rbBlood3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbBloodIndex = 3;
                rbBlood0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbBlood3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
            }
        });
        // The grids and their Other fields are bound here, but their adapters are attached later,
        // depending on the intent type.
        gvAllergen = (FullHeightGridView) findViewById(R.id.listAllergen);
        txtAllergenOther = (EditText) findViewById(R.id.txtAllergenOther);
        gvMilk = (FullHeightGridView) findViewById(R.id.listMilk);
        txtMilkOther = (EditText) findViewById(R.id.txtMilkOther);
        gvDiaper = (FullHeightGridView) findViewById(R.id.listDiaper);
        txtDiaperOther = (EditText) findViewById(R.id.txtDiaperOther);
        rbRelation0 = (TextView) findViewById(R.id.rbRelation0);
        // Each fixed relation option, 0 to 6, clears and disables txtRelationOther, so typed text
        // survives only while Other (index 7) is chosen.
        rbRelation0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 0;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                txtRelationOther.setText("");
                txtRelationOther.setEnabled(false);
            }
        });
        rbRelation1 = (TextView) findViewById(R.id.rbRelation1);
        rbRelation1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 1;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                txtRelationOther.setText("");
                txtRelationOther.setEnabled(false);
            }
        });
        rbRelation2 = (TextView) findViewById(R.id.rbRelation2);
        rbRelation2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 2;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                txtRelationOther.setText("");
                txtRelationOther.setEnabled(false);
            }
        });
        rbRelation3 = (TextView) findViewById(R.id.rbRelation3);
        rbRelation3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 3;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                txtRelationOther.setText("");
                txtRelationOther.setEnabled(false);
            }
        });
        rbRelation4 = (TextView) findViewById(R.id.rbRelation4);
        rbRelation4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 4;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                txtRelationOther.setText("");
                txtRelationOther.setEnabled(false);
            }
        });
        rbRelation5 = (TextView) findViewById(R.id.rbRelation5);
        rbRelation5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 5;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                txtRelationOther.setText("");
                txtRelationOther.setEnabled(false);
            }
        });
        rbRelation6 = (TextView) findViewById(R.id.rbRelation6);
        rbRelation6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 6;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                txtRelationOther.setText("");
                txtRelationOther.setEnabled(false);
            }
        });
        rbRelationOther = (TextView) findViewById(R.id.rbRelationOther);
        // Other sets index 7, enables the text field and moves focus to it for typing. The text is
        // only required by checkField while this index is chosen.
        rbRelationOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 7;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                txtRelationOther.setEnabled(true);
                txtRelationOther.requestFocus();
            }
        });
        txtRelationOther = (EditText) findViewById(R.id.txtRelationOther);
        // Tapping the field selects Other the same way as rbRelationOther, but does not request
        // focus or clear the existing text.
        txtRelationOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbRelationIndex = 7;
                rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                txtRelationOther.setEnabled(true);
            }
        });
        // Same keyboard handling as the name field: the listed actions hide the keyboard and are
        // reported as handled.
        txtRelationOther.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e2) {
                    }
                    flag = true;
                }
                return flag;
            }
        });
        txtRemark = (EditText) findViewById(R.id.remark);
        btCancel = (TextView) findViewById(R.id.cancel);
        // Cancel calls onBackPressed directly, which closes with the slide-out animation and does
        // not show the discard dialog that onKeyDown shows for the back key.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btComplete = (TextView) findViewById(R.id.complete);
        // Submits only when checkField passes. Insert and OTHER_NEW always start a task, while
        // update starts one only when something changed. Each task's outcome is handled in the
        // receiver.
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkField()) {
                    Log.d(TAG, "通過檢查");
                    HashMap<String, String> data = new HashMap<String, String>();

                    // Insert sends every field. Text goes URL-encoded as UTF-8, sex, blood and
                    // relation_type go as decimal strings, and photo and bg go as the uploaded
                    // URLs without encoding.
                    if (intent_type == Constants.TYPE_BABY_DATA_ALL_NEW) {// insert
                        try {
                            // Allergen example: grid string "a,b" with Other "c" gives "a,b,c"; an
                            // empty grid with Other "c" gives "c"; grid "a,b" with an empty Other
                            // stays "a,b".
                            tmpAllergen = mBabyDataAllergenAdapter.toString();
                            if (tmpAllergen.length() == 0) {
                                tmpAllergen = txtAllergenOther.getText().toString();
                            } else {
                                if (txtAllergenOther.getText().toString().length() > 0)
                                    tmpAllergen = tmpAllergen + "," + txtAllergenOther.getText().toString();
                            }
                            // Unlike allergen, milk and diaper take either the grid string or the
                            // Other text, never both: with a non-empty grid string the Other text
                            // is dropped.
                            tmpMilk = mBabyDataMilkAdapter.toString();
                            if (tmpMilk.length() == 0)
                                tmpMilk = txtMilkOther.getText().toString();
                            tmpDiaper = mBabyDataDiaperAdapter.toString();
                            if (tmpDiaper.length() == 0)
                                tmpDiaper = txtDiaperOther.getText().toString();

                            // mid is the signed-in user's id. onResume finishes the activity when
                            // it is empty.
                            data.put("mid", Constants.CURRENT_USER_ID);
                            data.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
                            data.put("sex", rbSexIndex + "");
                            data.put("birthday", txtBirthday.getText().toString());
                            data.put("blood", rbBloodIndex + "");
                            data.put("allergen", URLEncoder.encode(tmpAllergen, "utf-8"));
                            data.put("milk", URLEncoder.encode(tmpMilk, "utf-8"));
                            data.put("diaper", URLEncoder.encode(tmpDiaper, "utf-8"));
                            data.put("photo", tmpPhotoUrl);
                            data.put("bg", tmpBGUrl);
                            // The remark is Base64-encoded with NO_WRAP from the platform-default
                            // bytes, then URL-encoded. Example: "hi" becomes "aGk=" and is sent as
                            // "aGk%3D". Loading reverses both steps.
                            data.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                            // The same CURRENT_USER_TYPE also decides which relation section is
                            // visible and which stored titles match options 0 to 6 on load.
                            data.put("relation_type", Constants.CURRENT_USER_TYPE + "");
                            String relation_title ="";
                            // Index to title: 0 to 6 take the localized df_N string, and 7 takes
                            // the typed Other text, all URL-encoded. Any other index leaves the
                            // title empty. The same switch appears in the other two branches.
                            switch (rbRelationIndex) {
                                case 0:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_0),"utf-8");
                                    break;
                                case 1:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_1),"utf-8");
                                    break;
                                case 2:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_2),"utf-8");
                                    break;
                                case 3:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_3),"utf-8");
                                    break;
                                case 4:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_4),"utf-8");
                                    break;
                                case 5:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_5),"utf-8");
                                    break;
                                case 6:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_6),"utf-8");
                                    break;
                                case 7:
                                    relation_title = URLEncoder.encode(txtRelationOther.getText().toString(),"utf-8");
                                    break;
                            }
                            data.put("relation_title", relation_title);
                            // The receiver handles the result under BroadcastBabyInsertSuccess and
                            // BroadcastBabyInsertFail. Success then triggers a relation fetch
                            // before the form closes.
                            new BabyInsertTask(BabyDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_insert_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else if (intent_type == Constants.TYPE_BABY_DATA_OTHER_NEW) {
                        // On this form only the relation group stays enabled, so the request
                        // carries only mid, the relation _id and the encoded title, in a fresh
                        // map.
                        try {
                            String relation_title ="";
                            switch (rbRelationIndex) {
                                case 0:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_0),"utf-8");
                                    break;
                                case 1:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_1),"utf-8");
                                    break;
                                case 2:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_2),"utf-8");
                                    break;
                                case 3:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_3),"utf-8");
                                    break;
                                case 4:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_4),"utf-8");
                                    break;
                                case 5:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_5),"utf-8");
                                    break;
                                case 6:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_6),"utf-8");
                                    break;
                                case 7:
                                    relation_title = URLEncoder.encode(txtRelationOther.getText().toString(),"utf-8");
                                    break;
                            }
                            data = new HashMap<>();
                            data.put("mid", Constants.CURRENT_USER_ID);
                            data.put("_id", relation_id + "");
                            data.put("title", relation_title);
                            // On success the receiver's OTHER_NEW branch shows a toast, re-fetches
                            // the relation list and finishes.
                            new RelationUpdateTask(BabyDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (intent_type == Constants.TYPE_BABY_DATA_UPDATE) {
                        // Edits collect in tmpBaby, started from CURRENT_BABY.clone(). The
                        // receiver assigns tmpBaby to CURRENT_BABY only on
                        // BroadcastBabyUpdateSuccess.
                        tmpBaby=Constants.CURRENT_BABY.clone();
                        // 分辨是親友群或其他 還是保母群
                        try {
                            String relation_title ="";
                            switch (rbRelationIndex) {
                                case 0:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_0),"utf-8");
                                    break;
                                case 1:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_1),"utf-8");
                                    break;
                                case 2:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_2),"utf-8");
                                    break;
                                case 3:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_3),"utf-8");
                                    break;
                                case 4:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_4),"utf-8");
                                    break;
                                case 5:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_5),"utf-8");
                                    break;
                                case 6:
                                    relation_title = URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_6),"utf-8");
                                    break;
                                case 7:
                                    relation_title = URLEncoder.encode(txtRelationOther.getText().toString(),"utf-8");
                                    break;
                            }
                            // The encoded title is decoded again and compared with the plain
                            // stored title. Only a different title starts a relation update, which
                            // this call starts with false where the OTHER_NEW branch passed true.
                            if (!Constants.CURRENT_BABY.relation_title.equals(URLDecoder.decode(relation_title, "utf-8"))) {
                                tmpBaby.relation_title=URLDecoder.decode(relation_title, "utf-8");

                                data = new HashMap<>();
                                data.put("mid", Constants.CURRENT_USER_ID);
                                data.put("_id", relation_id + "");
                                data.put("title", relation_title);
                                new RelationUpdateTask(BabyDataActivity.this, data, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            // isChange records whether any baby field differs from CURRENT_BABY.
                            // Only differing fields are added to the map, so the request carries
                            // mid, _id and just the changed keys.
                            boolean isChange = false;

                                data = new HashMap<>();
                                data.put("mid", Constants.CURRENT_USER_ID);
                                data.put("_id", baby_id);
                                // Each comparison uses the plain values held in CURRENT_BABY,
                                // while the map receives the same encoded form that insert uses.
                                if (!txtName.getText().toString().equals(Constants.CURRENT_BABY.name)) {
                                    try {
                                        tmpBaby.name = txtName.getText().toString();
                                        data.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
                                        isChange = true;
                                    } catch (Exception e) {  }
                                }
                                if (rbSexIndex != Constants.CURRENT_BABY.sex) {
                                    tmpBaby.sex = rbSexIndex;
                                    data.put("sex", rbSexIndex + "");
                                    isChange = true;
                                }
                                if (!txtBirthday.getText().toString().equals(Constants.CURRENT_BABY.birthday)) {
                                    tmpBaby.birthday = txtBirthday.getText().toString();
                                    data.put("birthday", txtBirthday.getText().toString());
                                    isChange = true;
                                }
                                if (rbBloodIndex != Constants.CURRENT_BABY.blood) {
                                    tmpBaby.blood = rbBloodIndex;
                                    data.put("blood", rbBloodIndex + "");
                                    isChange = true;
                                }
                                // Same allergen merge as insert. Example: stored "a", grid "a" and
                                // empty Other give "a", so nothing is sent; typing "b" into Other
                                // gives "a,b", which is sent.
                                tmpAllergen = mBabyDataAllergenAdapter.toString();
                                if (tmpAllergen.length() == 0) {
                                    tmpAllergen = txtAllergenOther.getText().toString();
                                } else {
                                    if (txtAllergenOther.getText().toString().length() > 0)
                                        tmpAllergen = tmpAllergen + "," + txtAllergenOther.getText().toString();
                                }
                                if (!tmpAllergen.equals(Constants.CURRENT_BABY.allergen)) {
                                    try {
                                        tmpBaby.allergen = tmpAllergen;
                                        data.put("allergen", URLEncoder.encode(tmpAllergen, "utf-8"));
                                        isChange = true;
                                    } catch (Exception e) {  }
                                }
                                tmpMilk = mBabyDataMilkAdapter.toString();
                                if (tmpMilk.length() == 0)
                                    tmpMilk = txtMilkOther.getText().toString();
                                if (!tmpMilk.equals(Constants.CURRENT_BABY.milk)) {
                                    try {
                                        tmpBaby.milk = tmpMilk;
                                        data.put("milk", URLEncoder.encode(tmpMilk, "utf-8"));
                                        isChange = true;
                                    } catch (Exception e) {  }
                                }
                                tmpDiaper = mBabyDataDiaperAdapter.toString();
                                if (tmpDiaper.length() == 0)
                                    tmpDiaper = txtDiaperOther.getText().toString();
                                if (!tmpDiaper.equals(Constants.CURRENT_BABY.diaper)) {
                                    try {
                                        tmpBaby.diaper = tmpDiaper;
                                        data.put("diaper", URLEncoder.encode(tmpDiaper, "utf-8"));
                                        isChange = true;
                                    } catch (Exception e) { }
                                }
                                // Photo and background URLs are compared and sent as they are,
                                // without URL encoding, just as in insert.
                                if (!tmpPhotoUrl.equals(Constants.CURRENT_BABY.photo)) {
                                    tmpBaby.photo = tmpPhotoUrl;
                                    data.put("photo", tmpPhotoUrl);
                                    isChange = true;
                                }
                                if (!tmpBGUrl.equals(Constants.CURRENT_BABY.bg)) {
                                    tmpBaby.bg = tmpBGUrl;
                                    data.put("bg", tmpBGUrl);
                                    isChange = true;
                                }
                                if (!txtRemark.getText().toString().equals(Constants.CURRENT_BABY.remark)) {
                                    try {
                                        tmpBaby.remark = txtRemark.getText().toString();
                                        data.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                                        isChange = true;
                                    } catch (Exception e) {  }
                                }

                            // With no difference no baby request is made and the form closes at
                            // once. Otherwise the receiver closes it on BroadcastBabyUpdateSuccess
                            // and keeps it open on failure.
                            if (isChange) {
                                new BabyUpdateTask(BabyDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                                finish();
                            }
                    }

                }
            }
        });
        // 顯示親友欄或保母欄
        if (Constants.CURRENT_USER_TYPE == 0) {
            // User type 0 shows layParents and any other type shows layNanny. On load, options 0
            // to 5 also match only for type 0 and option 6 only for type 1.
            layNanny.setVisibility(View.GONE);
            layParents.setVisibility(View.VISIBLE);
        } else {
            layNanny.setVisibility(View.VISIBLE);
            layParents.setVisibility(View.GONE);
        }


        // 判斷傳入的資料或是自己  2個頁面都用同一個編輯資料 所以這邊要分辨可不可以編輯
        intent_type = getIntent().getIntExtra("IntentBabyDataType", 3);
        // intent_type was read just above with 3 as the default for a missing extra, and
        // relation_id defaults to -1.
        relation_id = getIntent().getLongExtra("IntentBabyDataRelationID",-1);

        // This can be null when the extra is absent. The insert branch never reads it, and the
        // other branches finish without it.
        baby_id = getIntent().getStringExtra("IntentBabyDataID");
        Log.d(TAG, "intent_type=" + intent_type+",relation_id="+relation_id);
        // Insert starts with empty adapters. Only this branch attaches the milk and diaper
        // TextWatchers and editor listeners.
        if (intent_type == Constants.TYPE_BABY_DATA_ALL_NEW) {// insert
            setTitle(R.string.activity_baby_data_title_insert);
            mBabyDataAllergenAdapter = new BabyDataAllergenAdapter(this, new ArrayList<String>());
            gvAllergen.setAdapter(mBabyDataAllergenAdapter);
            mBabyDataMilkAdapter = new BabyDataMilkAdapter(this, "");
            gvMilk.setAdapter(mBabyDataMilkAdapter);
            txtMilkOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Non-empty Other text calls select(-1) on the adapter, and the receiver's
                    // ItemChecked branches clear the text, keeping grid and Other in step.
                    // Clearing to length 0 never calls select.
                    if (s.length() > 0)
                        mBabyDataMilkAdapter.select(-1);
                }
            });
            txtMilkOther.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean flag = false;
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } catch (Exception e2) {
                        }
                        flag = true;
                    }
                    return flag;
                }
            });
            mBabyDataDiaperAdapter = new BabyDataDiaperAdapter(this, "");
            gvDiaper.setAdapter(mBabyDataDiaperAdapter);
            txtDiaperOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0)
                        mBabyDataDiaperAdapter.select(-1);
                }
            });
            txtDiaperOther.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean flag = false;
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } catch (Exception e2) {
                        }
                        flag = true;
                    }
                    return flag;
                }
            });

        } else {
            // OTHER_NEW reuses the insert title and disables the image buttons, name, birthday,
            // sex, blood, the three grids with their Other fields, and the remark. The relation
            // group, Cancel and Complete stay active.
            if (intent_type == Constants.TYPE_BABY_DATA_OTHER_NEW) {// view
                setTitle(R.string.activity_baby_data_title_insert);

                btPhoto.setEnabled(false);
                btBG.setEnabled(false);
                txtName.setEnabled(false);
                txtBirthday.setEnabled(false);

                rbSexB.setEnabled(false);
                rbSexG.setEnabled(false);
                rbBlood0.setEnabled(false);
                rbBlood1.setEnabled(false);
                rbBlood2.setEnabled(false);
                rbBlood3.setEnabled(false);
                gvAllergen.setEnabled(false);
                txtAllergenOther.setEnabled(false);
                gvMilk.setEnabled(false);
                txtMilkOther.setEnabled(false);
                gvDiaper.setEnabled(false);
                txtDiaperOther.setEnabled(false);

                txtRemark.setEnabled(false);


            } else if (intent_type == Constants.TYPE_BABY_DATA_UPDATE) {// update
                setTitle(R.string.activity_baby_data_title_update);
            } else {
                // Unknown types show the fail toast, return the type itself as the result code and
                // finish.
                Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_fail, Toast.LENGTH_SHORT).show();
                setResult(intent_type);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            }

            Log.d(TAG, "baby_id=" + baby_id);
            // The non-insert modes need a baby id. Without one the form shows the fail toast and
            // closes.
            if (baby_id != null && !baby_id.equals("")) {
                Log.d(TAG, "Constants.CURRENT_BABY=" + Constants.CURRENT_BABY);
                if (Constants.CURRENT_BABY != null && !baby_id.equals(Constants.CURRENT_BABY._id)) Constants.CURRENT_BABY = null;// 另一個寶寶的資料不用
                if (Constants.CURRENT_BABY == null) {// 沒有目前的寶寶資料時先從DB查
                    try {
                        // Looks up the baby by _id. The reads below use columns 1 to 10 of
                        // PROJECTION as name, sex, birthday, blood, allergen, milk, diaper, photo,
                        // bg and remark.
                        Cursor c = getContentResolver().query(DBInfo.BabyTable.CONTENT_URI, DBInfo.BabyTable.PROJECTION, "_id=?", new String[]{baby_id}, null);
                        if (c != null && c.getCount() > 0) {
                            // Only the first row is used, because the loop breaks after building
                            // one Baby.
                            while (c.moveToNext()) {
                                Constants.CURRENT_BABY = new Baby();
                                Constants.CURRENT_BABY._id = baby_id;
                                // Name and the three menu strings are URL-decoded, while photo, bg
                                // and birthday are kept as stored.
                                Constants.CURRENT_BABY.name = URLDecoder.decode(c.getString(1), "utf-8");
                                Constants.CURRENT_BABY.sex = c.getInt(2);
                                Constants.CURRENT_BABY.birthday = c.getString(3);
                                Constants.CURRENT_BABY.blood = c.getInt(4);
                                Constants.CURRENT_BABY.allergen = URLDecoder.decode(c.getString(5), "utf-8");
                                Constants.CURRENT_BABY.milk = URLDecoder.decode(c.getString(6), "utf-8");
                                Constants.CURRENT_BABY.diaper = URLDecoder.decode(c.getString(7), "utf-8");
                                Constants.CURRENT_BABY.photo = c.getString(8);
                                Constants.CURRENT_BABY.bg = c.getString(9);
                                try {
                                    // The remark is URL-decoded, then Base64-decoded. Any error in
                                    // either step leaves the remark empty instead of failing the
                                    // whole load.
                                    Constants.CURRENT_BABY.remark = new String(Base64.decode(URLDecoder.decode(c.getString(10), "utf-8").getBytes(), Base64.NO_WRAP));
                                } catch (Exception e2) {
                                    Constants.CURRENT_BABY.remark = "";
                                }
                                // No title is read from the row. It is set to the df_1 string,
                                // which shows as option 1 for user type 0 and as Other for any
                                // other type.
                                Constants.CURRENT_BABY.relation_title = getString(R.string.lbl_baby_data_relation_df_1);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Query or decode errors are only printed. CURRENT_BABY may then still be
                        // null, and the first use below throws into the catch that shows the toast
                        // and finishes.
                        e.printStackTrace();
                    }
                }
                try {
                    // An empty photo shows transparent and leaves tmpPhotoUrl empty, which
                    // checkField rejects. Otherwise ImageLoader displays it, and the URL becomes
                    // the baseline compared on update.
                    if (!Constants.CURRENT_BABY.photo.equals("")) {
                        ImageLoader imageLoader = new ImageLoader(this);
                        imageLoader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto,true);
                        tmpPhotoUrl = Constants.CURRENT_BABY.photo;
                    } else {
                        imgPhoto.setImageResource(android.R.color.transparent);
                        tmpPhotoUrl = "";
                    }
                    if (!Constants.CURRENT_BABY.bg.equals("")) {
                        ImageLoader imageLoader = new ImageLoader(this);
                        imageLoader.DisplayImage(Constants.CURRENT_BABY.bg, imgBG,false);
                        tmpBGUrl = Constants.CURRENT_BABY.bg;
                    } else {
                        // Without a background URL, the view's background gets the sex colour: 1
                        // gives colorBoyBg and any other value colorGirlBg.
                        imgBG.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
                        tmpBGUrl = "";
                    }

                    // The update path later compares the displayed text with CURRENT_BABY.name to
                    // decide whether the name changed.
                    txtName.setText(URLDecoder.decode(Constants.CURRENT_BABY.name, "utf-8"));
                    txtBirthday.setText(Constants.CURRENT_BABY.birthday);
                    // The picker tag comes from the stored birthday through
                    // DateUtility.getMillisFromYMD2, so reopening the picker starts on that date.
                    txtBirthday.setTag(DateUtility.getMillisFromYMD2(Constants.CURRENT_BABY.birthday));

                    try {
                        // Splits the comma-joined string into the adapter's starting list.
                        // Example: "a,b" gives [a, b]. The length check gives an empty list for
                        // "", where split would return [""].
                        String allergen = Constants.CURRENT_BABY.allergen;
                        Log.d(TAG, "allergen2=" + allergen+",split="+allergen.split(",").length);
                        if (allergen.length() > 0)
                            listAllergen = new ArrayList<String>(Arrays.asList(allergen.split(",")));
                        else
                            listAllergen = new ArrayList<String>();
                    } catch (Exception e) {
                        listAllergen = new ArrayList<String>();
                    }

                    mBabyDataAllergenAdapter = new BabyDataAllergenAdapter(this, listAllergen);
                    gvAllergen.setAdapter(mBabyDataAllergenAdapter);
                    // Milk and diaper adapters receive the stored single string directly instead
                    // of a list.
                    mBabyDataMilkAdapter = new BabyDataMilkAdapter(this, Constants.CURRENT_BABY.milk);
                    gvMilk.setAdapter(mBabyDataMilkAdapter);
                    mBabyDataDiaperAdapter = new BabyDataDiaperAdapter(this, Constants.CURRENT_BABY.diaper);
                    gvDiaper.setAdapter(mBabyDataDiaperAdapter);

                    // Disables selection inside the grids too, not only the grid views, for the
                    // read-only form.
                    if (intent_type == Constants.TYPE_BABY_DATA_OTHER_NEW) {// view
                        mBabyDataAllergenAdapter.setEdit(false);
                        mBabyDataMilkAdapter.setEdit(false);
                        mBabyDataDiaperAdapter.setEdit(false);
                    }

                    // Any stored sex other than 1 is shown as G with index 0.
                    if (Constants.CURRENT_BABY.sex != 1) {
                        rbSexIndex = 0;
                        rbSexB.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                        rbSexG.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else {
                        rbSexIndex = 1;
                        rbSexB.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                        rbSexG.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    }

                    // A stored 0 keeps the defaults, so rbBloodIndex stays 0 and no drawable
                    // changes. Values 1 to 3 turn rbBlood0 off and their own option on, and a
                    // value above 3 sets the index with no option shown on.
                    if (Constants.CURRENT_BABY.blood != 0) {
                        rbBloodIndex = Constants.CURRENT_BABY.blood;
                        rbBlood0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                        switch (Constants.CURRENT_BABY.blood) {
                            case 1:
                                rbBlood1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                                break;
                            case 2:
                                rbBlood2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                                break;
                            case 3:
                                rbBlood3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                                break;
                        }
                    }

                    // Clears every relation option, then matches the stored title against the
                    // localized strings. Options 0 to 5 need user type 0 and option 6 needs type
                    // 1. Any other case becomes Other (7), with the title in the enabled field.
                    // Example: type 1 with the df_1 title shows Other holding that text.
                    Log.d(TAG,"Constants.CURRENT_BABY.relation_title="+Constants.CURRENT_BABY.relation_title);
                    rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                    txtRelationOther.setText("");
                    txtRelationOther.setEnabled(false);
                    if (Constants.CURRENT_BABY.relation_title.equals(getString(R.string.lbl_baby_data_relation_df_0)) && Constants.CURRENT_USER_TYPE == 0) {
                        rbRelationIndex = 0;
                        rbRelation0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else if (Constants.CURRENT_BABY.relation_title.equals(getString(R.string.lbl_baby_data_relation_df_1)) && Constants.CURRENT_USER_TYPE == 0) {
                        rbRelationIndex = 1;
                        rbRelation1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else if (Constants.CURRENT_BABY.relation_title.equals(getString(R.string.lbl_baby_data_relation_df_2)) && Constants.CURRENT_USER_TYPE == 0) {
                        rbRelationIndex = 2;
                        rbRelation2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else if (Constants.CURRENT_BABY.relation_title.equals(getString(R.string.lbl_baby_data_relation_df_3)) && Constants.CURRENT_USER_TYPE == 0) {
                        rbRelationIndex = 3;
                        rbRelation3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else if (Constants.CURRENT_BABY.relation_title.equals(getString(R.string.lbl_baby_data_relation_df_4)) && Constants.CURRENT_USER_TYPE == 0) {
                        rbRelationIndex = 4;
                        rbRelation4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else if (Constants.CURRENT_BABY.relation_title.equals(getString(R.string.lbl_baby_data_relation_df_5)) && Constants.CURRENT_USER_TYPE == 0) {
                        rbRelationIndex = 5;
                        rbRelation5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else if (Constants.CURRENT_BABY.relation_title.equals(getString(R.string.lbl_baby_data_relation_df_6)) && Constants.CURRENT_USER_TYPE == 1) {
                        rbRelationIndex = 6;
                        rbRelation6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                    } else {
                        rbRelationIndex = 7;
                        rbRelationOther.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                        txtRelationOther.setEnabled(true);
                        txtRelationOther.setText(Constants.CURRENT_BABY.relation_title);
                    }
                    txtRemark.setText(Constants.CURRENT_BABY.remark);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_fail, Toast.LENGTH_SHORT).show();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    finish();
                }
            } else {
                Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_fail, Toast.LENGTH_SHORT).show();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        // Registers for the nineteen actions the receiver handles, refreshes the adapters on the
        // first resume that has them, and asks the three menu tasks for lists changed since their
        // stored timestamps.
        super.onResume();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("BroadcastUploadImageSuccess");
        mIntentFilter.addAction("BroadcastUploadImageFail");
        mIntentFilter.addAction("BroadcastDatePickerSet");
        mIntentFilter.addAction("BroadcastBabyInsertFail");
        mIntentFilter.addAction("BroadcastBabyInsertSuccess");
        mIntentFilter.addAction("BroadcastRelationViewSuccess");
        mIntentFilter.addAction("BroadcastRelationViewFail");
        mIntentFilter.addAction("BroadcastRelationUpdateSuccess");
        mIntentFilter.addAction("BroadcastRelationUpdateFail");
        mIntentFilter.addAction("BroadcastBabyUpdateSuccess");
        mIntentFilter.addAction("BroadcastBabyUpdateFail");
        mIntentFilter.addAction("BroadcastBabyDataAllergenFinish");
        mIntentFilter.addAction("BroadcastBabyDataMilkFinish");
        mIntentFilter.addAction("BroadcastBabyDataDiaperFinish");
        mIntentFilter.addAction("BroadcastBabyDataMilkItemChecked");
        mIntentFilter.addAction("BroadcastBabyDataDiaperItemChecked");
        mIntentFilter.addAction("BroadcastDataAllergenViewSuccess");
        mIntentFilter.addAction("BroadcastDataMilkViewSuccess");
        mIntentFilter.addAction("BroadcastDataDiaperViewSuccess");
        // Registration errors are ignored, so the form stays usable but misses every task result
        // and picker pick in that case.
        try {
            Constants.registerOwnReceiver(this, receiver, mIntentFilter);
        } catch (Exception e) {
        }
        // The milk adapter stands in for all three, since onCreate always creates the three
        // together.
        if (!isListReread && mBabyDataMilkAdapter != null) {// 之後的 onResume 保留使用者選的
            isListReread = true;
            mBabyDataAllergenAdapter.refresh();
            mBabyDataMilkAdapter.refresh();
            mBabyDataDiaperAdapter.refresh();
        }
        // 過敏原，牛奶，尿布選單資料
        HashMap<String, String> dataHttpList = new HashMap<String, String>();
        // Each request carries the system language and its own last-update time, with 0 when never
        // stored. The map is copied before each date change so no task shares a map that is
        // changed later.
        dataHttpList.put("lang", Constants.SYSTEM_LANG);
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_allergen", 0));
        new DataAllergenViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dataHttpList = new HashMap<String, String>(dataHttpList);
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_milk", 0));
        new DataMilkViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dataHttpList = new HashMap<String, String>(dataHttpList);
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_diaper", 0));
        new DataDiaperViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // With no signed-in user id the form closes, after the three menu tasks have already been
        // started.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown intent_type=" + intent_type);
            if (intent_type == Constants.TYPE_BABY_DATA_UPDATE) {
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(BabyDataActivity.this);
                builder.setTitle(R.string.dialog_baby_data_title);
                builder.setCancelable(false);
                builder.setMessage(R.string.dialog_baby_data_msg);
                builder.setPositiveButton(R.string.dialog_baby_data_cancel, null);
                builder.setNegativeButton(R.string.dialog_baby_data_give_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        finish();
                    }
                });
                builder.show();
            }

            return result;
        }else
            result=super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult() requestCode=" + requestCode);
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChooseTask == TASK_USER_CHOOSE_CAMERA) {
                        cameraIntent();
                    } else if (userChooseTask == TASK_USER_CHOOSE_GALLERY) {
                        galleryIntent();
                    }
                }
                break;
        }
    }

    // 從相簿抓資料 or 從照相機拍資料
    private void selectImage() {
        // Items come from array_login_data_picker: 0 is gallery, 1 is camera and 2 dismisses. When
        // checkPermission returns false, only userChooseTask is set, for
        // onRequestPermissionsResult to use if a grant arrives.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.label_login_data_picker);
        builder.setItems(R.array.array_login_data_picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Constants.checkPermission(BabyDataActivity.this);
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
        // Opens a content chooser limited to image MIME types. The result returns with request
        // code TASK_USER_CHOOSE_GALLERY.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_login_data_picker_gallery)), TASK_USER_CHOOSE_GALLERY);
    }

    private void cameraIntent() {
        // No output URI is given, so the camera returns only a small bitmap in the "data" extra,
        // which onCaptureImageResult reads.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, TASK_USER_CHOOSE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "requestCode=" + requestCode);
            if (requestCode == TASK_USER_CHOOSE_GALLERY) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == TASK_USER_CHOOSE_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == TASK_USER_CROP) {
                onCropAnImageResult();
            }
        }
    }

    // 拍照取得資料後的動作
    private void onCaptureImageResult(Intent data) {
        // Saves the thumbnail as a JPEG at quality 100 to a millisecond-timestamped file in a
        // folder on external storage, creating the folder first. startCrop then crops that same
        // file, since it is both source and output.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + new GregorianCalendar().getTimeInMillis() + ".jpg");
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
            if (typeTask == TASK_TYPE_IMAGE) {
                tmpPhotoUrl = "";
                imgPhoto.setImageResource(android.R.color.transparent);
            } else {
                tmpBGUrl = "";
                imgBG.setBackgroundResource(rbSexIndex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            }
        }
    }

    // 抓相簿的資料後的動作
    private void onSelectFromGalleryResult(Intent data) {
        // Only prepares the output file and folder. The picked content URI is cropped straight
        // into filePhoto.
        filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + new GregorianCalendar().getTimeInMillis() + ".jpg");
        new File(filePhoto.getParent()).mkdirs();
        startCrop(data.getData());
    }

    // 開啟裁切功能
    private void startCrop(Uri uri) {
        Uri croppedImage;
        // The photo crops to 256x256 at aspect 1:1 and the background to 512x256 at aspect 2:1, so
        // the builder's aspect arguments match the output size.
        int w = typeTask == TASK_TYPE_IMAGE ? 256 : 512;
        int h = 256;
        croppedImage = Uri.fromFile(filePhoto);
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(typeTask == TASK_TYPE_IMAGE ? 1 : 2, 1, w, h, croppedImage);
        cropImage.setOutlineColor(0xFF03A9F4);
        cropImage.setSourceImage(uri);
        // Request code TASK_USER_CROP routes the cropped result to onCropAnImageResult.
        startActivityForResult(cropImage.getIntent(this), TASK_USER_CROP);
    }

    // 裁切後的動作
    private void onCropAnImageResult() {
        Log.d(TAG, "onCropAnImageResult()");
        // Shows the cropped file at once, masked for the photo and unchanged for the background,
        // then uploads it. Until BroadcastUploadImageSuccess arrives, tmpPhotoUrl or tmpBGUrl
        // keeps its previous value, so a new photo on insert still fails checkField.
        if (typeTask == TASK_TYPE_IMAGE) {
            maskUserEnterPhoto(BitmapFactory.decodeFile(filePhoto.getAbsolutePath()));
        } else {
            imgBG.setImageBitmap(BitmapFactory.decodeFile(filePhoto.getAbsolutePath()));
        }
        new UploadImageTask(this, filePhoto, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 確認基本的資料都有填寫
    private boolean checkField() {
        // Runs every check instead of stopping at the first, so all problems show together. Photo
        // URL, name and birthday must be non-empty, milk and diaper each need a grid choice or
        // Other text, and Other relation needs text. Allergen and blood are never required.
        boolean result = true;
        if (tmpPhotoUrl.equals("")) {
            Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_error_photo, Toast.LENGTH_SHORT).show();
            result = false;
        }
        if (txtName.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(BabyDataActivity.this, R.anim.shake);
            txtName.startAnimation(shake);
            txtName.setError(getString(R.string.toast_baby_data_error_name));
            result = false;
        }
        if (txtBirthday.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(BabyDataActivity.this, R.anim.shake);
            txtBirthday.startAnimation(shake);
            txtBirthday.setError(getString(R.string.toast_baby_data_error_birthday));
            result = false;
        }
        if (txtMilkOther.getText().toString().equals("") && mBabyDataMilkAdapter.toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(BabyDataActivity.this, R.anim.shake);
            Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_error_milk, Toast.LENGTH_SHORT).show();
            result = false;
        }
        if (txtDiaperOther.getText().toString().equals("") && mBabyDataDiaperAdapter.toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(BabyDataActivity.this, R.anim.shake);
            Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_error_diaper, Toast.LENGTH_SHORT).show();
            result = false;
        }
        if (rbRelationIndex == 7 && txtRelationOther.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(BabyDataActivity.this, R.anim.shake);
            txtRelationOther.startAnimation(shake);
            txtRelationOther.setError(getString(R.string.toast_baby_data_error_relation));
            result = false;
        }
        return result;
    }

    // 圖片遮罩的函式
    private void maskUserEnterPhoto(Bitmap bitmap) {
        // Scales the photo to the mask's size, then draws the mask with DST_IN. That mode keeps
        // the photo's pixels with the mask's alpha, so the photo stays only where the mask is
        // opaque.
        Bitmap photoSource = bitmap == null ? BitmapFactory.decodeResource(getResources(), android.R.color.transparent) : bitmap;
        Canvas canvas = new Canvas();
        Bitmap overLayImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_dato);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(photoSource, overLayImg.getWidth(), overLayImg.getHeight(), false);
        // ARGB_8888 gives the result an alpha channel, so the masked-out area can become
        // transparent.
        Bitmap result = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        Paint paint = new Paint();
        // Filtering is off for both draws, and createScaledBitmap above also scaled without
        // filtering (its last argument is false).
        paint.setFilterBitmap(false);
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(overLayImg, 0, 0, paint);
        paint.setXfermode(null);
        imgPhoto.setImageBitmap(result);
        imgPhoto.invalidate();
    }

    /**
     * One receiver for every action registered in onResume. It reads activity fields such as
     * typeTask, intent_type and tmpBaby as they are when each broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            // The IntentUploadImage URL goes to the photo or background field according to the
            // current typeTask.
            if (action.equals("BroadcastUploadImageSuccess")) {
                if (typeTask == TASK_TYPE_IMAGE)
                    tmpPhotoUrl = intent.getStringExtra("IntentUploadImage");
                else
                    tmpBGUrl = intent.getStringExtra("IntentUploadImage");
            } else if (action.equals("BroadcastUploadImageFail")) {
                // Upload failure resets the current target to no URL and its default look, and
                // shows a long toast.
                if (typeTask == TASK_TYPE_IMAGE) {
                    tmpPhotoUrl = "";
                    imgPhoto.setImageResource(android.R.color.transparent);
                } else {
                    tmpBGUrl = "";
                    imgBG.setBackgroundResource(rbSexIndex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
                }
                Toast.makeText(BabyDataActivity.this, R.string.toast_login_data_picker_gallery_fail, Toast.LENGTH_LONG).show();
            } else if (action.equals("BroadcastDatePickerSet")) {
                // Text and tag are updated together, so the next picker opens on the chosen date.
                // The text must be in the form DateUtility.getMillisFromYMD2 parses.
                txtBirthday.setText(intent.getStringExtra("IntentDatePickerSet"));
                txtBirthday.setTag(DateUtility.getMillisFromYMD2(intent.getStringExtra("IntentDatePickerSet")));
            } else if (action.equals("BroadcastBabyInsertSuccess")) {
                // After an insert, the user's relation list is fetched with user_id. The form
                // closes when that fetch reports success or failure, not on this broadcast.
                Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_update_success, Toast.LENGTH_SHORT).show();
                try {
                    intent.getStringExtra("IntentBabyDataID");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("user_id", Constants.CURRENT_USER_ID);
                    new RelationViewTask(BabyDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                }
            } else if (action.equals("BroadcastBabyInsertFail")) {
                Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_insert_fail, Toast.LENGTH_SHORT).show();
            }else if (action.equals("BroadcastRelationViewFail")) {
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            }else if (action.equals("BroadcastRelationViewSuccess")) {
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            } else if (action.equals("BroadcastBabyUpdateFail")) {
                Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyUpdateSuccess")) {
                // Marks relations for refresh and swaps in tmpBaby, so later reads of CURRENT_BABY
                // see the edited values.
                Constants.UPDATE_FLAG_RELATION = true;
                Constants.CURRENT_BABY = tmpBaby;
                Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_update_success, Toast.LENGTH_SHORT).show();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            } else if (action.equals("BroadcastRelationUpdateSuccess")) {
                // For OTHER_NEW this is the last step: it re-fetches relations and finishes
                // without waiting for the fetch. For UPDATE it only sets UPDATE_FLAG_RELATION and
                // leaves closing to the baby-update result.
                if (intent_type == Constants.TYPE_BABY_DATA_OTHER_NEW) {
                    Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_update_success, Toast.LENGTH_SHORT).show();
                    HashMap<String, String> data = new HashMap<String, String>();// 本機的稱謂也更新
                    data.put("user_id", Constants.CURRENT_USER_ID);
                    new RelationViewTask(BabyDataActivity.this, data, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    finish();
                }else if (intent_type == Constants.TYPE_BABY_DATA_UPDATE) {
                    Constants.UPDATE_FLAG_RELATION = true;
                }
            } else if (action.equals("BroadcastRelationUpdateFail")) {
                Toast.makeText(BabyDataActivity.this, R.string.toast_baby_data_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDataAllergenFinish")) {
                try {
                    // Puts the Other text carried in the broadcast's extra into the field. If that
                    // fails, the field is set to empty instead.
                    txtAllergenOther.setText(intent.getStringExtra("IntentBabyDataAllergenOther"));
                } catch (Exception e) {
                    txtAllergenOther.setText("");
                }
            } else if (action.equals("BroadcastBabyDataMilkItemChecked")) {
                // A grid item was checked, so the milk Other text is cleared to keep one milk
                // choice. Clearing it never triggers the watcher's select(-1).
                txtMilkOther.setText("");
            } else if (action.equals("BroadcastBabyDataMilkFinish")) {
                try {
                    txtMilkOther.setText(intent.getStringExtra("IntentBabyDataMilkOther"));
                } catch (Exception e) {
                    txtMilkOther.setText("");
                }
            } else if (action.equals("BroadcastBabyDataDiaperItemChecked")) {
                // Same rule for diaper: a checked grid item clears the Other text.
                txtDiaperOther.setText("");
            } else if (action.equals("BroadcastDataAllergenViewSuccess")) {// 選單資料到了，空的選單再讀一次
                // Refreshes only an adapter that is still empty, so a filled list and the user's
                // selections are not reset when new menu data arrives.
                if (mBabyDataAllergenAdapter != null && mBabyDataAllergenAdapter.getCount() == 0) mBabyDataAllergenAdapter.refresh();
            } else if (action.equals("BroadcastDataMilkViewSuccess")) {
                if (mBabyDataMilkAdapter != null && mBabyDataMilkAdapter.getCount() == 0) mBabyDataMilkAdapter.refresh();
            } else if (action.equals("BroadcastDataDiaperViewSuccess")) {
                if (mBabyDataDiaperAdapter != null && mBabyDataDiaperAdapter.getCount() == 0) mBabyDataDiaperAdapter.refresh();
            } else if (action.equals("BroadcastBabyDataDiaperFinish")) {
                try {
                    // Puts the diaper Other text carried in the broadcast into the field, falling
                    // back to empty text on failure.
                    txtDiaperOther.setText(intent.getStringExtra("IntentBabyDataDiaperOther"));
                } catch (Exception e) {
                    txtDiaperOther.setText("");
                }
            }
        }
    };
}
