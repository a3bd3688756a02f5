/*
 * Feeds a list of the current baby's height and weight records, showing either heights (type 0) or
 * weights (type 1). refresh starts an asynchronous content query, and QueryHandler.onQueryComplete
 * rebuilds the list from the cursor, broadcasts BroadcastBabyHeightLoadingFinish and redraws. Each
 * row's holder carries the record id and whether the current user entered it. The click handlers
 * read these back from the row tag to open the edit screen or to confirm a soft delete through
 * HWeightUpdateTask.
 */
package com.brameria.apps.brameria.baby;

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
import com.brameria.apps.brameria.task.HWeightUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BabyHWeightListAdapter extends BaseAdapter {

    private final String TAG = "BabyHWeightListAdapter";

    private SharedPreferences pref;
    private LayoutInflater mInflater;
    private View.OnTouchListener mTouchListener;
    private Context mContext;

    private QueryHandler mQueryHandler;
    /**
     * 0 shows the height line and 1 the weight line; any other value hides both.
     */
    private int type = 0;
    /**
     * Cleared and refilled by the query handler on each completed query, then read by getView.
     */
    public List<BabyHWeightListInfo> list = new ArrayList<>();

    public BabyHWeightListAdapter(final Context mContext, int type) {
        super();
        this.mContext = mContext;
        this.type = type;

        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gives press feedback by painting the row gray on down and back to white on up or cancel;
        // returning false leaves the event to the click and long-click listeners.
        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));break;
                }
                return false;
            }
        };

        // The list starts empty and is filled only once this first query completes.
        refresh();
    }

    public void refresh(){
        // Each call builds a new handler and queries with token 0.
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        // Selects rows for the current baby that are not marked deleted, newest record date first
        // and, for the same date, most recently updated first.
        mQueryHandler.startQuery(0,
                null,
                DBInfo.HWeightTable.CONTENT_URI,
                DBInfo.HWeightTable.PROJECTION,
                "baby=? AND is_delete=0",
                new String[]{String.valueOf(Constants.CURRENT_BABY._id)},
                "record_date DESC, updated DESC");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the record id; the id is kept in the row holder.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BabyHWeightListInfo li = list.get(position);
        BabyHWeightListHolder holder;
        // Rows are recycled: a fresh view gets its holder stored as the tag, and a reused view
        // gets it back from the tag.
        if (convertView == null) {
            holder = new BabyHWeightListHolder();
            convertView = mInflater.inflate(R.layout.listview_baby_hweight_item, null, false);

            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.height = (TextView) convertView.findViewById(R.id.height);
            holder.weight = (TextView) convertView.findViewById(R.id.weight);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.review = (TextView) convertView.findViewById(R.id.review);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

            convertView.setTag(holder);
        } else {
            holder = (BabyHWeightListHolder) convertView.getTag();
        }

        // The holder is rebound on every call, so listeners that read the tag see this position's
        // record even on a recycled view.
        holder._id = li._id;

        try{
            holder.date.setText(li.record_date);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            if(type == 0){
                // The second argument is height divided by 100, so 75.0 gives 0.75.
                holder.height.setText(String.format(mContext.getString(R.string.lbl_baby_hweight_listview_height), ""+li.height, ""+(li.height/100)));
            }else{
                holder.height.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            if(type == 1){
                // The second argument is weight divided by 50, so 6.0 gives 0.12.
                holder.weight.setText(String.format(mContext.getString(R.string.lbl_baby_hweight_listview_weight), ""+li.weight, ""+(li.weight/50)));
            }else{
                holder.weight.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Age at the record date is worked out from the baby's birthday and the row's date
            // string.
            holder.age.setText(String.format(mContext.getString(R.string.lbl_baby_hweight_listview_age), DateUtility.formatBabyTime2(mContext, Constants.CURRENT_BABY.birthday, li.record_date)));
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // The review value is a fixed literal wrapped in bold and underline tags. API 24 and
            // later use the Html.fromHtml overload that takes a flag; older versions use the
            // single-argument one.
            String content = "<b><u>"+ "標準" +"</u></b>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.review.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_hweight_listview_review), content), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.review.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_hweight_listview_review), content)));
            }
        }catch(Exception e){
            e.printStackTrace();
            // If HTML formatting fails, the same literal is shown as plain text.
            holder.review.setText(String.format(mContext.getString(R.string.lbl_baby_hweight_listview_review), "標準"));
        }

        holder.is_self = li.is_self;
        // The arrow marks rows the current user can edit.
        holder.arrow.setVisibility(li.is_self ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnTouchListener(mTouchListener);
        // Only the user's own rows open the edit screen, passing the id as the "_id" extra that
        // switches it to update mode.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyHWeightListHolder holder = (BabyHWeightListHolder) v.getTag();
                Log.i(TAG, "onClick.id=" + holder._id);
                Log.i(TAG, "onClick is_self=" + holder.is_self);
                if(holder.is_self){
                    Intent intent = new Intent(mContext, BabyHWeightDataActivity.class);
                    intent.putExtra("_id", holder._id);
                    mContext.startActivity(intent);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final BabyHWeightListHolder holder = (BabyHWeightListHolder) v.getTag();
                Log.i(TAG, "onLongClick.id=" + holder._id);
                if(holder.is_self){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_hweight_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_hweight_delete_msg);
                    builder.setPositiveButton(R.string.dialog_baby_hweight_delete_cancel, null);
                    // The positive button only dismisses. The negative button deletes by setting
                    // is_delete to 1 rather than removing the row, and the refresh query's
                    // selection then leaves that row out.
                    builder.setNegativeButton(R.string.dialog_baby_hweight_delete_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("_id", ""+holder._id);
                            data.put("is_delete", "1");
                            new HWeightUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();
                }else Toast.makeText(mContext, R.string.toast_baby_hweight_no_self, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * AsyncQueryHandler runs the query away from the calling thread and delivers onQueryComplete
     * back on the thread that created the handler.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            list.clear();
            if (null != cursor){
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "cursor.size=" + cursor.getCount());
                    while (cursor.moveToNext()){
                        // A row that fails to read is logged and left out, while the others still
                        // load.
                        try{
                            BabyHWeightListInfo li = new BabyHWeightListInfo();
                            // Columns are read by position, so this depends on the order of
                            // DBInfo.HWeightTable.PROJECTION; index 7 is not read.
                            li._id = cursor.getLong(0);
                            li.baby_id = cursor.getString(1);
                            li.user_type = cursor.getInt(2);
                            li.user_id = cursor.getString(3);
                            li.height = cursor.getFloat(4);
                            li.weight = cursor.getFloat(5);
                            li.record_date = cursor.getString(6);
                            li.updated = cursor.getLong(8);
                            // is_self decides whether a row can be edited or deleted.
                            li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);
                            list.add(li);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            if(cursor != null) cursor.close();
            Log.d(TAG, "list.size=" + list.size());
            // Sent after every completed query, even an empty or null one, before the views are
            // redrawn.
            mContext.sendBroadcast(new Intent("BroadcastBabyHeightLoadingFinish"));
            notifyDataSetChanged();
        }
    }
}
