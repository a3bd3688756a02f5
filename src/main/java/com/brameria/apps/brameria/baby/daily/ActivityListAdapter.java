/*
 * Lists the current baby's activity records within the current time window, newest first. refresh
 * starts a background query on the activity table. onQueryComplete turns each row into an
 * ActivityListInfo and flags records whose user id equals Constants.CURRENT_USER_ID. getView shows
 * the time, the decoded activity text and a small feel icon. Only the current user's own records
 * show an arrow, open ActivityDataActivity on tap and offer deletion on long press. Deletion hands
 * ActivityUpdateTask an is_delete value of 1, which the query's is_delete=0 filter excludes.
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
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.brameria.apps.brameria.task.ActivityUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter {

    private final String TAG = "ActivityListAdapter";

    /**
     * Filled only by onQueryComplete, and getView reads it by position.
     */
    private List<ActivityListInfo> list = new ArrayList<ActivityListInfo>();
    private LayoutInflater mInflater;
    private SharedPreferences pref;
    private Context mContext;

    public ActivityListAdapter(Context context) {
        this.mContext = context;
        this.pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            this.mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One listener is shared by every row: it greys the row while pressed and restores white
        // on release or cancel. Returning false leaves the event unconsumed, so the click and
        // long-click listeners still fire.
        this.mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

        this.refresh();
    }

    private QueryHandler mQueryHandler;
    private View.OnTouchListener mTouchListener;

    public void refresh() {
        this.mQueryHandler = new QueryHandler(this.mContext.getContentResolver());
        this.mQueryHandler.cancelOperation(0);

        // Both time bounds are inclusive. The baby id is quoted as text, while the times are
        // compared as numbers.
        this.mQueryHandler.startQuery(0,
                null,
                DBInfo.ActivityTable.CONTENT_URI,
                DBInfo.ActivityTable.PROJECTION,
                "baby='" + Constants.CURRENT_BABY._id + "'" +
                        " AND times>=" + Constants.CURRENT_NOW_START +
                        " AND times<=" + Constants.CURRENT_NOW_END +
                        " AND is_delete=0",
                null,
                "times DESC");
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityListInfo li = this.list.get(position);
        ActivityListHolder holder = null;
        if (convertView == null) {
            holder = new ActivityListHolder();
            convertView = this.mInflater.inflate(R.layout.listview_baby_daily_activity_item, null, false);
            holder.times = (TextView) convertView.findViewById(R.id.times);
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.feel = (TextView) convertView.findViewById(R.id.feel);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ActivityListHolder) convertView.getTag();
        }

        // The row id and is_self are copied to the holder on every bind because the listeners read
        // them from the recycled view's tag.
        holder._id = li._id;

        // Formats the record's time with DateUtility.formatHMTime into the time label. A failure
        // is logged and leaves the label as it was.
        try {
            // 时间
            holder.times.setText(String.format(mContext.getString(R.string.lbl_baby_daily_activity_listview_times), DateUtility.formatHMTime(li.times)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored text is URL-encoded. If decoding fails, the raw value is shown instead, so
        // the row still shows the activity, just undecoded.
        try {
            // 活动
            holder.value.setText(String.format(mContext.getString(R.string.lbl_baby_daily_activity_listview_value), URLDecoder.decode(li.value, "utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            holder.value.setText(String.format(mContext.getString(R.string.lbl_baby_daily_activity_listview_value), li.value));
        }

        // li.feel indexes the small selected-icon array, and the icon is placed at the label's
        // end. An index outside the array is caught and logged.
        try {
            // 感受
            holder.feel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, Constants.CURRENT_BABY_DAILY_ACTIVITY_FEEL_SELECTED_SMALL[li.feel], 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.is_self = li.is_self;
        // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not they
        // are the user's own.
        holder.arrow.setVisibility(li.is_self ? View.VISIBLE : View.INVISIBLE);

        convertView.setOnTouchListener(mTouchListener);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityListHolder holder = (ActivityListHolder) view.getTag();
                Log.i(TAG, "onClick.id=" + holder._id);
                Log.i(TAG, "onClick is_self=" + holder.is_self);
                // A tap on another user's record does nothing.
                if (holder.is_self) {
                    Intent intent = new Intent(mContext, ActivityDataActivity.class);
                    intent.putExtra("_id", holder._id);
                    mContext.startActivity(intent);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final ActivityListHolder holder = (ActivityListHolder) view.getTag();
                Log.i(TAG, "onLongClick.id=" + holder._id);
                if (holder.is_self) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_daily_activity_delete_title);
                    // Back presses and outside taps cannot dismiss the dialog, so one of the two
                    // buttons must be chosen.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_daily_activity_delete_msg);
                    // The positive button has the cancel label and no listener, so it only
                    // dismisses; deletion sits on the negative button.
                    builder.setPositiveButton(R.string.dialog_baby_daily_activity_delete_cancel, null);
                    builder.setNegativeButton(R.string.dialog_baby_daily_activity_delete_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The adapter's list is left unchanged here. The task receives baby,
                            // the record _id and is_delete set to 1, a flag that refresh's
                            // is_delete=0 filter excludes.
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("_id", holder._id + "");
                            data.put("is_delete", "1");

                            new ActivityUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(mContext, R.string.toast_baby_daily_activity_no_self, Toast.LENGTH_SHORT).show();
                }

                // Returning true consumes the long press, so the click listener does not also run.
                return true;//action完成
            }
        });

        return convertView;
    }

    /**
     * Background Queue Handler
     */
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            list.clear();

            ActivityListInfo li;
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "cursor.size=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    try {
                        li = new ActivityListInfo();
                        // Columns are read by position, 0 to 6 and 9, so their order must match
                        // DBInfo.ActivityTable.PROJECTION. Columns 7 and 8 are not read.
                        li._id = cursor.getLong(0);
                        li.baby_id = cursor.getString(1);
                        li.user_type = cursor.getInt(2);
                        li.user_id = cursor.getString(3);
                        li.times = cursor.getLong(4);
                        li.value = cursor.getString(5);
                        li.feel = cursor.getInt(6);
                        li.updated = cursor.getLong(9);

                        // A null user id throws here and the catch drops the row, so it is not
                        // added to the list.
                        li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);

                        list.add(li);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            Log.d(TAG, "list.size=" + list.size());

            // Called after the cursor is closed, so getView works only from the copied
            // ActivityListInfo objects.
            notifyDataSetChanged();

        }
    }
}
