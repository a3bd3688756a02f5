/*
 * Lists the current baby's medicine entries whose times fall between Constants.CURRENT_NOW_START
 * and CURRENT_NOW_END, loading them asynchronously from a content provider. The constructor sets
 * up the inflater and a press-highlight listener, then calls refresh. refresh starts a query, and
 * onQueryComplete replaces the shared list and calls notifyDataSetChanged. getView then binds each
 * row from that list. Tapping an entry made by the current user opens MedicineDataActivity, and
 * long-pressing one offers a soft delete through MedicineUpdateTask.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.MedicineUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedicineListAdapter extends BaseAdapter {
    private final String TAG = "MedicineListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    private SharedPreferences pref;

    /**
     * Written only by onQueryComplete and read by getCount, getItem and getView, so the adapter
     * always shows the last completed query.
     */
    private List<MedicineListInfo> list = new ArrayList<MedicineListInfo>();
    private View.OnTouchListener mTouchListener;

    public MedicineListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        pref = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        try {
            mInflater = LayoutInflater.from(this.mContext);
        }catch(Exception es){
            es.printStackTrace();
        }

        // One listener is shared by every row: the row turns gray on press and white on release or
        // cancel. Returning false lets the click and long-click listeners still receive the
        // gesture.
        mTouchListener = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.darker_gray));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.white));
                        break;
                }
                return false;
            }
        };

        refresh();
    }

    /**
     * Each call builds a new QueryHandler, and its result arrives later in onQueryComplete. The
     * time bounds are concatenated into the selection, while the baby id is a bound argument.
     * Deleted rows are excluded, and entries come newest first by times.
     */
    public void refresh(){
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0,null, DBInfo.MedicineTable.CONTENT_URI , DBInfo.MedicineTable.PROJECTION,
                "baby=? AND times>=" + Constants.CURRENT_NOW_START
                + " AND times<=" + Constants.CURRENT_NOW_END
                + " AND is_delete=0", new String[]{String.valueOf(Constants.CURRENT_BABY._id)}, "times DESC");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the list position, not the database _id, which is kept in holder._id instead.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Holder pattern: a new row is inflated and its views are looked up once, then the holder
        // is stored as the tag and reused when the view is recycled.
        MedicineListInfo li = list.get(position);
        MedicineListHolder holder;
        if(view == null){
            holder = new MedicineListHolder();
            view = mInflater.inflate(R.layout.listview_baby_daily_medicine_item, null, false);
            holder.times = (TextView) view.findViewById(R.id.times);
            holder.value = (TextView) view.findViewById(R.id.value);
            holder.feel = (TextView) view.findViewById(R.id.feel);
            holder.remark = (TextView) view.findViewById(R.id.remark);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);

            view.setTag(holder);
        } else {
            holder = (MedicineListHolder) view.getTag();
        }

        // _id and is_self are rewritten on every bind because recycled views keep their holder.
        // The click listeners read these from the tag at click time, so they always match the row
        // currently shown.
        holder._id = li._id;
        //Time
        try {
            holder.times.setText(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_times), DateUtility.formatHMTime(li.times)));
        }catch (Exception es){
            es.printStackTrace();
        }

        //Value
        try {
            // The stored value is URL-decoded as UTF-8, for example "Ibuprofen%202ml" is shown as
            // "Ibuprofen 2ml". If decoding throws, the raw stored string is shown instead.
            holder.value.setText(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_value), URLDecoder.decode(li.value,"utf-8")));
        }catch (Exception es){
            es.printStackTrace();
            holder.value.setText(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_value), li.value));
        }

        //Feel
        try {
            // feel indexes CURRENT_BABY_DAILY_MEDICINE_FEEL. With 0 the label is plain text, and
            // with 1 it is wrapped in bold red HTML. An out-of-range index throws and is caught
            // here.
            switch (li.feel) {
                case 0:
                    holder.feel.setText(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_feel),Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL[li.feel]));
                    break;
                case 1:
                    // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used,
                    // and older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_feel), "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL[li.feel] + "</font></b>"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_feel), "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL[li.feel] + "</font></b>")));
                    }
                    break;
            }
        } catch (Exception es){
            es.printStackTrace();
        }

        //Remark
        try {
            // Remark is URL-encoded Base64; when decoding fails, an empty remark is shown.
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_remark), new String(Base64.decode(URLDecoder.decode(li.remark, "utf-8").getBytes(), Base64.NO_WRAP))));
        }catch(Exception es){
            es.printStackTrace();
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_medicine_listview_remark), ""));
        }

        holder.is_self = li.is_self;
        // Only the current user's own entries show the arrow. INVISIBLE keeps its layout space, so
        // rows stay aligned.
        holder.arrow.setVisibility(li.is_self?View.VISIBLE:View.INVISIBLE);

        // Listeners are attached on every bind, replacing the previous ones on a recycled view.
        view.setOnTouchListener(mTouchListener);
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MedicineListHolder holder = (MedicineListHolder) view.getTag();
                Log.i(TAG,"onClick.id=" + holder._id);
                Log.i(TAG,"onClick is_self=" + holder.is_self);
                // Only own entries open the editor, which receives the record _id as the "_id"
                // extra. Other users' entries ignore taps.
                if(holder.is_self) {
                    Intent intent = new Intent(mContext, MedicineDataActivity.class);
                    intent.putExtra("_id", holder._id);
                    mContext.startActivity(intent);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final MedicineListHolder holder = (MedicineListHolder) view.getTag();
                Log.i(TAG,"onLongClick.id=" + holder._id);
                if(holder.is_self) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_daily_medicine_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_daily_medicine_delete_msg);
                    // The positive button is cancel and only closes the dialog. Deletion is on the
                    // negative button, and setCancelable(false) means the user has to pick one of
                    // the two.
                    builder.setPositiveButton(R.string.dialog_baby_daily_medicine_delete_cancel, null);
                    builder.setNegativeButton(R.string.dialog_baby_daily_medicine_delete_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Delete marks the entry with is_delete=1 rather than removing the
                            // row, so refresh's is_delete=0 filter drops it from the list. The
                            // task runs on the thread-pool executor.
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("_id", "" + holder._id);
                            data.put("is_delete", "1");
                            new MedicineUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();
                }else{
                    // Long-pressing someone else's entry only shows a toast.
                    Toast.makeText(mContext,R.string.toast_baby_daily_medicine_no_self,Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        return view;
    }

    //Data read ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private class QueryHandler extends AsyncQueryHandler{

        public QueryHandler(ContentResolver cr){
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The list is cleared first, so a null or empty cursor leaves it empty and the adapter
            // still notifies.
            list.clear();
            if(cursor != null && cursor.getCount() > 0){
                Log.d(TAG, "cursor.size=" + cursor.getCount());
                while (cursor.moveToNext()){
                    try {
                        MedicineListInfo li = new MedicineListInfo();
                        // The column indexes follow the order of DBInfo.MedicineTable.PROJECTION.
                        // Index 8 is not read.
                        li._id = cursor.getLong(0);
                        li.baby_id = cursor.getString(1);
                        li.user_type = cursor.getInt(2);
                        li.user_id = cursor.getString(3);
                        li.times = cursor.getLong(4);
                        li.value = cursor.getString(5);
                        li.feel = cursor.getInt(6);
                        li.remark = cursor.getString(7);
                        li.updated = cursor.getLong(9);

                        // An entry counts as the user's own when its user_id equals
                        // CURRENT_USER_ID. A null user_id throws here, and that row is skipped.
                        li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);

                        list.add(li);
                    }catch (Exception es){
                        es.printStackTrace();
                    }
                }
            }

            if(cursor != null){
                // The cursor is closed here after reading, because only the copied
                // MedicineListInfo objects are kept.
                cursor.close();
            }

            Log.d(TAG,"list.size=" + list.size());
            // This makes the list view call getCount and getView again with the new entries.
            notifyDataSetChanged();
        }
    }
}
