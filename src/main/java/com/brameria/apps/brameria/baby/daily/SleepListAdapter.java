/*
 * Loads the current baby's sleep records that fall in the day window from
 * Constants.CURRENT_NOW_START to CURRENT_NOW_END, and shows them as list rows. The constructor
 * calls refresh, which starts an asynchronous content-provider query. QueryHandler.onQueryComplete
 * replaces the record list with the result and tells the ListView to rebind. getView reuses a
 * SleepListHolder for each row to fill in the time range, duration, feel and remark. Rows whose
 * user id equals Constants.CURRENT_USER_ID can be tapped to open SleepDataActivity, or
 * long-pressed to mark them deleted through SleepUpdateTask. All other rows only show a toast on
 * long press.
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
import com.brameria.apps.brameria.task.SleepUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SleepListAdapter extends BaseAdapter {
    private final String TAG = "SleepListAdapter";
    private Context mContext;
    private QueryHandler mQueryHandler;
    private SharedPreferences pref;
    /**
     * Holds the rows of the last finished query, newest first. onQueryComplete replaces its
     * contents; getCount, getItem and getView read it.
     */
    private List<SleepListInfo> list = new ArrayList<>();
    /**
     * One listener is shared by every row. It shows gray while the row is pressed and white after
     * release or cancel. It returns false so the row's own click and long-click handling still
     * receives the event.
     */
    private View.OnTouchListener mTouchListener;
    private LayoutInflater mInflater = null;

    public SleepListAdapter(Context context) {
        mContext = context;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        try {
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                        break;
                }
                return false;
            }
        };

        // Rows appear only after the first query completes, so the list starts empty.
        refresh();
    }

    /**
     * A new handler is built on each call. The selection keeps rows of the current baby whose
     * times lie in the inclusive range CURRENT_NOW_START..CURRENT_NOW_END and whose is_delete is
     * 0, ordered newest first.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, DBInfo.SleepTable.CONTENT_URI, DBInfo.SleepTable.PROJECTION,
                "baby" + "='" + Constants.CURRENT_BABY._id + "'" +
                        " AND " + "times" + ">=" + Constants.CURRENT_NOW_START + "" +
                        " AND " + "times" + "<=" + Constants.CURRENT_NOW_END + "" +
                        " AND " + "is_delete" + "=0",
                null, "times" + " DESC");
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
        // Returns the position, not the record's _id. The record id travels in the row's holder
        // instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SleepListInfo li = list.get(position);
        SleepListHolder holder;

        // A holder is created only when a row is inflated and is kept as the view's tag. Recycled
        // rows fetch it back instead of repeating the findViewById calls.
        if (convertView == null) {
            holder = new SleepListHolder();
            convertView = mInflater.inflate(R.layout.listview_baby_daily_sleep_item, null, false);
            holder.times = (TextView) convertView.findViewById(R.id.times);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.feel = (TextView) convertView.findViewById(R.id.feel);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (SleepListHolder) convertView.getTag();
        }

        // _id and is_self are rewritten on every bind because a recycled row may last have shown
        // another record. The click handlers read them from the tag when the event happens.
        holder._id = li._id;

        // Each field is set inside its own try, so a failure in one field does not stop the
        // others. A field that throws keeps whatever text the recycled view already had.
        try {
            // The end time is start plus duration, so value must use the same unit as times. For
            // example, a 13:00 start with a 90-minute value shows 13:00 ~ 14:30.
            holder.times.setText(String.format(mContext.getString(R.string.lbl_baby_daily_sleep_listview_times),
                    DateUtility.formatHMTime(li.times) + " ~ " + DateUtility.formatHMTime((li.times + li.value))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            holder.total.setText(String.format(mContext.getString(R.string.lbl_baby_daily_sleep_listview_total),
                    DateUtility.formatHMOralTime(mContext, li.value)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The feel is used as an index into Constants.CURRENT_BABY_DAILY_SLEEP_FEEL, so that
            // array must already hold at least three labels. Values 0 and 1 are plain text, 2 is
            // shown bold and red, and any other value matches no case.
            switch (li.feel) {
                case 0:
                case 1:
                    holder.feel.setText(String.format(mContext.getString(R.string.lbl_baby_daily_sleep_listview_feel),
                            Constants.CURRENT_BABY_DAILY_SLEEP_FEEL[li.feel]));
                    break;
                case 2:
                    // From API 24 on, the overload that takes a flags argument is used. Older
                    // releases have only the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_sleep_listview_feel),
                                "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_SLEEP_FEEL[li.feel] + "</font></b>")
                                , Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_sleep_listview_feel),
                                "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_SLEEP_FEEL[li.feel] + "</font></b>")));

                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The stored remark is URL-encoded Base64 and is decoded in that order: URL decoding
            // first, then Base64. If decoding fails, an empty remark is shown.
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_sleep_listview_remark),
                    new String(Base64.decode(URLDecoder.decode(li.remark, "utf-8").getBytes(), Base64.NO_WRAP))));
        } catch (Exception e) {
            e.printStackTrace();
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_sleep_listview_remark), ""));
        }

        holder.is_self = li.is_self;
        // INVISIBLE keeps the arrow's space, so rows line up whether or not the record is the
        // user's own.
        holder.arrow.setVisibility(li.is_self ? View.VISIBLE : View.INVISIBLE);

        // Listeners are set again on every bind. They take the holder from the view's tag rather
        // than from li, so a recycled row always acts on the record it currently shows.
        convertView.setOnTouchListener(mTouchListener);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SleepListHolder holder = (SleepListHolder) v.getTag();
                Log.i(TAG, "onClick.id=" + holder._id);
                Log.i(TAG, "onClick is_self=" + holder.is_self);
                // Only the user's own records open the editor, which receives the record id as the
                // "_id" extra. Taps on other users' rows do nothing.
                if (holder.is_self) {
                    Intent intent = new Intent(mContext, SleepDataActivity.class);
                    intent.putExtra("_id", holder._id);
                    mContext.startActivity(intent);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final SleepListHolder holder = (SleepListHolder) v.getTag();
                Log.i(TAG, "onLongClick.id=" + holder._id);
                if (holder.is_self) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_daily_sleep_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_daily_sleep_delete_msg);
                    // The positive button carries the cancel label and does nothing. The negative
                    // button carries the delete label and runs the deletion.
                    builder.setPositiveButton(R.string.dialog_baby_daily_sleep_delete_cancel, null);
                    builder.setNegativeButton(R.string.dialog_baby_daily_sleep_delete_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion is a soft delete: is_delete is set to 1 for this baby and
                            // record id. The list is not changed here. The row goes away only when
                            // a later refresh reruns the query, which filters on is_delete=0.
                            HashMap<String, String> data = new HashMap<>();
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("_id", "" + holder._id);
                            data.put("is_delete", "1");
                            new SleepUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(mContext, R.string.toast_baby_daily_sleep_no_self, Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // and open the editor.
                return true;
            }
        });
        return convertView;
    }

    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The list is cleared first, so a null or empty cursor leaves an empty list.
            list.clear();
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "cursor.size=" + cursor.getCount());
                // Columns are read by position, so these indexes depend on the column order of
                // DBInfo.SleepTable.PROJECTION.
                while (cursor.moveToNext()) {
                    // A row that throws, such as one with a null user_id reaching equals, is
                    // skipped and the remaining rows are still added.
                    try {
                        SleepListInfo li = new SleepListInfo();
                        li._id = cursor.getLong(0);
                        li.baby_id = cursor.getString(1);
                        li.user_type = cursor.getInt(2);
                        li.user_id = cursor.getString(3);
                        li.times = cursor.getLong(4);
                        li.value = cursor.getLong(5);
                        li.feel = cursor.getInt(6);
                        li.remark = cursor.getString(7);
                        li.updated = cursor.getLong(9);
                        li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);
                        list.add(li);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cursor != null) {
                // Closing the cursor is safe here because each record has already been copied into
                // a plain SleepListInfo.
                cursor.close();
            }
            Log.d(TAG, "list.size=" + list.size());
            // This makes the ListView call getCount and getView again, which picks up the new
            // list.
            notifyDataSetChanged();
        }
    }
}
