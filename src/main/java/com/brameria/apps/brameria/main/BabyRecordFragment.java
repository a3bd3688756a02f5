/*
 * Shows the user's baby list and a panel for linking a new baby, and switches between them by
 * changing view visibility. Broadcasts drive the linking flow. A QR scan fills baby_id_new and a
 * preview, and tapping add sends a relation insert. On success a local relation row is written,
 * relation_id_new is set and a relation sync runs; when the sync reports back, the baby data
 * screen opens for the new relation. A go_page_baby_id broadcast loads a baby row and its newest
 * relation into Constants.CURRENT_BABY, then opens the baby main screen. The receiver is
 * registered in onResume and unregistered in onPause, so it only handles broadcasts while the
 * fragment is resumed.
 */
package com.brameria.apps.brameria.main;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.baby.BabyMainActivity;
import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.RelationInsertTask;
import com.brameria.apps.brameria.task.RelationViewTask;
import com.brameria.apps.brameria.utils.DateUtility;
import com.google.zxing.integration.android.IntentIntegrator;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

public class BabyRecordFragment extends Fragment {
    private final String TAG = "BabyRecordFragment";

    public BabyRecordFragment() {}
    public static BabyRecordFragment newInstance() { return new BabyRecordFragment(); }

    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return inflater.inflate(R.layout.fragment_baby_record, container, false); }

    private BabyRecordListAdapter mBabyRecordListAdapter;
    /**
     * ID of the baby from the last parsed QR code. It is read when the add button is clicked, when
     * the local relation row is written and when the data screen opens, so a later scan replaces
     * it for all three.
     */
    private String baby_id_new = "";
    /**
     * Relation ID waiting for the next relation sync result, with -1 meaning none is pending. It
     * is set after a successful insert and cleared just before the data screen opens, so a second
     * sync broadcast opens nothing.
     */
    private long relation_id_new = -1L;
    /**
     * Runs before onResume in the fragment lifecycle, so every view field the receiver touches is
     * set by the time the receiver is registered.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "=======TIME_NOW=" + new GregorianCalendar().getTimeInMillis());
        Log.d(TAG, "=======TIME_GAP=" + Constants.TIME_GAP);
        Log.d(TAG, "=======user_id=" + Constants.CURRENT_USER_ID);
        Log.d(TAG, "=======user_type=" + Constants.CURRENT_USER_TYPE);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        layBabyList = (CoordinatorLayout) getView().findViewById(R.id.layBabyList);
        lvBabyList = (ListView) getView().findViewById(R.id.lvBabyList);
        mBabyRecordListAdapter = new BabyRecordListAdapter(getActivity());
        lvBabyList.setAdapter(mBabyRecordListAdapter);

        fabBabyNew = (FloatingActionButton) getView().findViewById(R.id.fabBabyNew);
        // Switches to the new-baby panel with the back button shown and hides any preview left
        // from an earlier scan.
        fabBabyNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "fabBabyNew2 setOnClickListener");
                layBabyNew.setVisibility(View.VISIBLE);
                layBabyList.setVisibility(View.GONE);
                btBackList.setVisibility(View.VISIBLE);
                layBabyAdd.setVisibility(View.GONE);
            }
        });

        layBabyNew = (LinearLayout) getView().findViewById(R.id.layBabyNew);
        txtBabyId = (TextView) getView().findViewById(R.id.txtBabyId);
        txtBabyId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "txtBabyId.OnClickListener");
                // Starts the ZXing scanner from the host activity, so the scan result goes to the
                // activity's onActivityResult and not to this fragment's. Here the code is reached
                // only through the BroadcastBabyRecordQRCode branch of the receiver.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.initiateScan();
            }
        });
        txtBabyHelp = (TextView) getView().findViewById(R.id.txtBabyHelp);
        txtBabyHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "txtBabyHelp.OnClickListener");
                Snackbar.make(view, "txtBabyHelp", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            }
        });
        btBabyNew = (TextView) getView().findViewById(R.id.btBabyNew);
        btBabyNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btBabyNew.OnClickListener");
                // Request code 0 plays no part in the refresh, because onActivityResult switches
                // on the result code, not the request code.
                Intent i = new Intent(getActivity(), BabyDataActivity.class);
                i.putExtra("IntentBabyDataType", Constants.TYPE_BABY_DATA_ALL_NEW);
                startActivityForResult(i, 0);
            }
        });
        btBackList = (TextView) getView().findViewById(R.id.btBackList);
        btBackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btBackList.OnClickListener");
                // Clearing isScan lets later adapter-refresh broadcasts move the screen back to
                // the list.
                isScan = false;
                layBabyNew.setVisibility(View.GONE);
                layBabyList.setVisibility(View.VISIBLE);
            }
        });
        layBabyAdd = (LinearLayout) getView().findViewById(R.id.layBabyAdd);
        imgBaby = (ImageView) getView().findViewById(R.id.imgBaby);
        txtBabyName = (TextView) getView().findViewById(R.id.txtBabyName);
        txtBabyAge = (TextView) getView().findViewById(R.id.txtBabyAge);
        btBabyAdd = (TextView) getView().findViewById(R.id.btBabyAdd);
    }

    private SharedPreferences pref;
    private ListView lvBabyList;
    private CoordinatorLayout layBabyList;
    private FloatingActionButton fabBabyNew;
    private LinearLayout layBabyNew;
    private TextView txtBabyId;
    private TextView txtBabyHelp;
    private TextView btBabyNew;
    private TextView btBackList;
    private LinearLayout layBabyAdd;
    private ImageView imgBaby;
    private TextView txtBabyName;
    private TextView txtBabyAge;
    private TextView btBabyAdd;

    /**
     * Set by BroadcastBabyRecordQRCodeStart and cleared by the back button and by onPause. While
     * it is true, an adapter refresh with a non-empty list leaves the new-baby panel where it is.
     */
    private boolean isScan = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            if(action.equals("BroadcastBabyRecordQRCode")) {
                String qr_code = intent.getStringExtra("IntentResultQRCode");
                Log.d(TAG, "qr_code=" + qr_code);
                if(qr_code != null) {
                    // The substring test is only a quick filter. A code that passes can still fail
                    // JSON parsing or lack a real key, and then getString or getInt throws into
                    // the catch that hides the add preview.
                    if(qr_code.contains("_id") && qr_code.contains("name") && qr_code.contains("sex") && qr_code.contains("birthday") && qr_code.contains("photo")) {
                        try {
                            JSONObject jo = new JSONObject(qr_code);
                            baby_id_new = jo.getString("_id");
                            txtBabyId.setText(baby_id_new);

                            ImageLoader loader = new ImageLoader(getActivity());
                            loader.DisplayImage(jo.getString("photo"), imgBaby, true);

                            // The name is URL-decoded as UTF-8. A sex value of 1 shows the boy
                            // label, and any other value, such as 0 or 2, shows the girl label.
                            txtBabyName.setText(URLDecoder.decode(jo.getString("name"), "utf-8") + " / " + ((jo.getInt("sex") == 1) ? getActivity().getString(R.string.boy) : getActivity().getString(R.string.girl)));
                            txtBabyAge.setText(DateUtility.formatBabyTime(getActivity(), jo.getString("birthday")));

                            // A new listener replaces the old one on each successful scan. It
                            // reads baby_id_new at click time, so it always uses the most recent
                            // scan.
                            btBabyAdd.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    try {
                                        Log.d(TAG, "btBabyAdd.onclick.id=" + baby_id_new);
                                        Log.d(TAG, "CURRENT_USER_TYPE=" + Constants.CURRENT_USER_TYPE);
                                        Log.d(TAG, "CURRENT_USER_ID=" + Constants.CURRENT_USER_ID);
                                        HashMap<String, String> data = new HashMap<String, String>();
                                        data.put("baby", baby_id_new);
                                        data.put("user_type", "" + Constants.CURRENT_USER_TYPE);
                                        data.put("user_id", Constants.CURRENT_USER_ID);
                                        // The default relation title is URL-encoded here, the same
                                        // way as in the local row written after a successful
                                        // insert.
                                        data.put("title", URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_0), "utf-8"));
                                        // Runs on the thread-pool executor instead of AsyncTask's
                                        // default serial executor, so it does not wait behind
                                        // other queued tasks.
                                        new RelationInsertTask(getActivity(), data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), R.string.toast_baby_record_relation_insert_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            layBabyAdd.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            layBabyAdd.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.bt_baby_record_qrcode_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if(action.equals("BroadcastBabyRecordQRCodeStart")) {
                isScan = true;
            } else if(action.equals("BroadcastUploadImageSuccess")) {
                mBabyRecordListAdapter.refresh();
            } else if(action.equals("BroadcastUploadImageFail")) {
                mBabyRecordListAdapter.refresh();
            } else if(action.equals("BroadcastBabyListRefresh")) {
                mBabyRecordListAdapter.refresh();
            } else if(action.equals("BroadcastBabyAdapterRefresh")) {
                // With an empty list, the new-baby panel is forced and the back button hidden,
                // since there is no list to return to. With a non-empty list, the list is shown
                // only when no scan is in progress.
                if(mBabyRecordListAdapter.getCount() == 0) {
                    layBabyNew.setVisibility(View.VISIBLE);
                    layBabyList.setVisibility(View.GONE);
                    btBackList.setVisibility(View.GONE);
                } else {
                    if(!isScan) {
                        layBabyNew.setVisibility(View.GONE);
                        layBabyList.setVisibility(View.VISIBLE);
                        btBackList.setVisibility(View.VISIBLE);
                    }
                }
            } else if(action.equals("BroadcastRelationViewSuccess") || action.equals("BroadcastRelationViewFail")) {
                mBabyRecordListAdapter.refresh();
                // Only the sync started after a successful insert opens the data screen. A failed
                // sync also opens it, relying on the local relation row already inserted.
                if(relation_id_new != -1L) {
                    Intent i = new Intent(getActivity(), BabyDataActivity.class);
                    i.putExtra("IntentBabyDataType", Constants.TYPE_BABY_DATA_OTHER_NEW);
                    i.putExtra("IntentBabyDataID", baby_id_new);
                    i.putExtra("IntentBabyDataRelationID", relation_id_new);
                    relation_id_new = -1L;
                    startActivityForResult(i, 1);
                }
            } else if(action.equals("BroadcastRelationInsertFail")) {
                Toast.makeText(getActivity(), R.string.toast_baby_record_relation_insert_fail, Toast.LENGTH_SHORT).show();
            } else if(action.equals("BroadcastRelationInsertExist")) {
                Toast.makeText(getActivity(), R.string.toast_baby_record_relation_insert_exist, Toast.LENGTH_SHORT).show();
                // Unlike the adapter-refresh branch, this branch picks the panel from the list
                // count alone and ignores isScan.
                if(mBabyRecordListAdapter.getCount() == 0) {
                    layBabyNew.setVisibility(View.VISIBLE);
                    layBabyList.setVisibility(View.GONE);
                    btBackList.setVisibility(View.GONE);
                } else {
                    layBabyNew.setVisibility(View.GONE);
                    layBabyList.setVisibility(View.VISIBLE);
                    btBackList.setVisibility(View.VISIBLE);
                }
            } else if(action.equals("BroadcastRelationInsertSuccess")) {
                if(mBabyRecordListAdapter.getCount() == 0) {
                    layBabyNew.setVisibility(View.VISIBLE);
                    layBabyList.setVisibility(View.GONE);
                    btBackList.setVisibility(View.GONE);
                } else {
                    layBabyNew.setVisibility(View.GONE);
                    layBabyList.setVisibility(View.VISIBLE);
                    btBackList.setVisibility(View.VISIBLE);
                }

                // A missing IntentID extra falls back to -1, which is treated the same as a failed
                // insert.
                long relation_id = intent.getLongExtra("IntentID", -1L);
                Log.d(TAG, "RelationInsertSuccess id=" + relation_id);
                if(relation_id == -1L) {
                    Toast.makeText(getActivity(), R.string.toast_baby_record_relation_insert_fail, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Mirrors the new relation in the local relation table under the returned
                        // ID, with is_delete 0, so the baby lookup query below can find it.
                        ContentValues values = new ContentValues();
                        values.put("_id", relation_id);
                        values.put("baby", baby_id_new);
                        values.put("user_type", Constants.CURRENT_USER_TYPE);
                        values.put("user_id", Constants.CURRENT_USER_ID);
                        values.put("title", URLEncoder.encode(getString(R.string.lbl_baby_data_relation_df_0), "utf-8"));
                        values.put("is_delete", 0);
                        // Stores the current time shifted back by Constants.TIME_GAP. For example,
                        // a clock of 10,000 ms and a gap of 300 store 9,700.
                        values.put("updated", new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP);
                        getActivity().getContentResolver().insert(DBInfo.RelationTable.CONTENT_URI, values);

                        // 寶寶的資料還不在本機：先同步，再開寶寶資料頁
                        relation_id_new = relation_id;
                        // relation_id_new is set before the sync starts, so the sync's result
                        // broadcast finds the pending ID. The sync request carries only the
                        // current user ID.
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("user_id", Constants.CURRENT_USER_ID);
                        new RelationViewTask(getActivity(), data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch(Exception eRelationInsertSuccess) { eRelationInsertSuccess.printStackTrace(); }
                }
            } else if(action.equals("go_page_baby_id")) {
                String baby_id = intent.getStringExtra("_id");
                try {
                    // Looks up the baby by _id in the local table. A null cursor or no matching
                    // row leaves CURRENT_BABY null and opens nothing.
                    Cursor c = getActivity().getContentResolver().query(DBInfo.BabyTable.CONTENT_URI, DBInfo.BabyTable.PROJECTION, "_id=?", new String[]{baby_id}, null);
                    try {
                        if(c != null) {
                            if(c.moveToNext()) {
                                Constants.CURRENT_BABY = new Baby();
                                Constants.CURRENT_BABY._id = baby_id;
                                // Column indices follow the order of BabyTable.PROJECTION. The
                                // name is kept both URL-decoded in name and as stored in name_ec.
                                Constants.CURRENT_BABY.name = URLDecoder.decode(c.getString(1), "utf-8");
                                Constants.CURRENT_BABY.name_ec = c.getString(1);
                                Constants.CURRENT_BABY.sex = c.getInt(2);
                                Constants.CURRENT_BABY.birthday = c.getString(3);
                                Constants.CURRENT_BABY.blood = c.getInt(4);
                                Constants.CURRENT_BABY.allergen = URLDecoder.decode(c.getString(5), "utf-8");
                                Constants.CURRENT_BABY.milk = URLDecoder.decode(c.getString(6), "utf-8");
                                Constants.CURRENT_BABY.diaper = URLDecoder.decode(c.getString(7), "utf-8");
                                Constants.CURRENT_BABY.photo = c.getString(8);
                                Constants.CURRENT_BABY.bg = c.getString(9);
                                try {
                                    // The remark is stored as URL-encoded Base64 and is decoded in
                                    // reverse order. Any failure sets an empty remark instead of
                                    // stopping the navigation.
                                    Constants.CURRENT_BABY.remark = new String(Base64.decode(URLDecoder.decode(c.getString(10), "utf-8").getBytes(), Base64.NO_WRAP));
                                } catch(Exception eRemark) { Constants.CURRENT_BABY.remark = ""; }

                                try {
                                    // Sorting by updated DESC makes the first row the newest
                                    // relation between this baby and the current user that is not
                                    // deleted. If there is no row, the relation fields keep their
                                    // Baby defaults.
                                    Cursor cRelation = getActivity().getContentResolver().query(DBInfo.RelationTable.CONTENT_URI, DBInfo.RelationTable.PROJECTION, "baby=? AND user_id=? AND is_delete=0", new String[]{Constants.CURRENT_BABY._id, Constants.CURRENT_USER_ID}, "updated DESC");
                                    if(cRelation != null && cRelation.moveToNext()) {
                                        Constants.CURRENT_BABY.relation_id = cRelation.getLong(0);
                                        Constants.CURRENT_BABY.relation_title = URLDecoder.decode(cRelation.getString(4), "utf-8");
                                    }
                                    if(cRelation != null) cRelation.close();
                                } catch(Exception eRelation) {}

                                Intent i = new Intent(getActivity(), BabyMainActivity.class);
                                i.putExtra("IntentID", baby_id);
                                getActivity().startActivity(i);
                            } else Constants.CURRENT_BABY = null;
                        } else Constants.CURRENT_BABY = null;
                    } catch(Exception e) {
                        Constants.CURRENT_BABY = null;
                    } finally { if(c != null) c.close(); }
                } catch(Exception eQuery) {
                    Constants.CURRENT_BABY = null;
                }
            }
        }
    };

    @Override public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Pairs with the registration in onResume. Resetting isScan means a resumed fragment
        // follows the normal list rules until a new scan starts.
        if(receiver != null) getActivity().unregisterReceiver(receiver);
        isScan = false;
    }

    @Override public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyRecordQRCodeStart");
        filter.addAction("BroadcastBabyRecordQRCode");
        filter.addAction("BroadcastBabyListRefresh");
        filter.addAction("BroadcastBabyAdapterRefresh");
        filter.addAction("BroadcastRelationViewSuccess");
        filter.addAction("BroadcastRelationViewFail");
        filter.addAction("BroadcastRelationInsertFail");
        filter.addAction("BroadcastRelationInsertExist");
        filter.addAction("BroadcastRelationInsertSuccess");
        filter.addAction("go_page_baby_id");
        try {
            // A failed registration is ignored, which leaves the fragment getting no broadcast
            // updates until the next resume.
            Constants.registerOwnReceiver(getActivity(), receiver, filter);
        } catch(Exception e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code. Codes 0 and 1 refresh the list, and
        // any other code, such as -1, leaves it unchanged.
        switch(resultCode) {
            case 0:
            case 1:
                mBabyRecordListAdapter.refresh();
                Log.d(TAG, "mBabyRecordListAdapter.refresh();");
                break;
        }
    }

    /*
     * Clips the image view's photo to the shape of the mask drawable.
     */
    private void maskUserEnterPhoto(ImageView imageView) {
        // Expects the ImageView to hold a BitmapDrawable; any other drawable type makes this cast
        // throw.
        Bitmap myImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        if(myImage == null) myImage = BitmapFactory.decodeResource(getResources(), android.R.color.transparent);
        Canvas myCanvas = new Canvas();
        Bitmap myMask = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_dato);
        // Stretches the photo to the mask's size without keeping its aspect ratio, and filtering
        // is off. For example, an 800x600 photo and a 200x200 mask give a 200x200 image squeezed
        // horizontally.
        Bitmap scaledAlpha = Bitmap.createScaledBitmap(myImage, myMask.getWidth(), myMask.getHeight(), false);
        Bitmap resultBmp = Bitmap.createBitmap(scaledAlpha.getWidth(), scaledAlpha.getHeight(), Bitmap.Config.ARGB_8888);
        myCanvas.setBitmap(resultBmp);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        myCanvas.drawBitmap(scaledAlpha, 0, 0, paint);
        // DST_IN keeps the photo already drawn only where the mask has alpha, scaling each pixel's
        // alpha by the mask's alpha. Fully transparent parts of the mask become transparent in the
        // result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        myCanvas.drawBitmap(myMask, 0, 0, paint);
        paint.setXfermode(null);
        imageView.setImageBitmap(resultBmp);
        imageView.invalidate();
    }
}
