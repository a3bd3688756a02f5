/*
 * Lists the current baby's temperature records for the active time window and handles taps on each
 * row. refresh() starts an asynchronous content-provider query. QueryHandler.onQueryComplete
 * rebuilds the shared list from the cursor and notifies the view, and getView binds each entry
 * into a recycled row through TemperatureListHolder. Rows the current user recorded open
 * TemperatureDataActivity on click and offer a delete dialog on long click. The delete runs
 * TemperatureUpdateTask with is_delete set to 1. Other users' rows only show a toast on long
 * click.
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
import com.brameria.apps.brameria.task.TemperatureUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemperatureListAdapter extends BaseAdapter {
    private final String TAG = "TemperatureListAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    private SharedPreferences pref;
    /**
     * Rows from the most recent completed query. onQueryComplete replaces its contents, and
     * getCount, getItem and getView read it, so the view only changes after notifyDataSetChanged.
     */
    private List<TemperatureListInfo> list = new ArrayList<>();
    /**
     * One listener instance is shared by every row, so it keeps no per-row state.
     */
    private View.OnTouchListener mTouchListener;

    public TemperatureListAdapter(Context context) {
        mContext = context;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Grey background while pressed, back to white on release or cancel. Returning false
        // leaves the event unconsumed, so the row's click and long-click listeners still fire.
        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                        break;
                }
                return false;
            }
        };

        // The first load starts here, so a new adapter shows nothing until onQueryComplete runs.
        refresh();
    }

    /**
     * Selects undeleted rows for Constants.CURRENT_BABY whose times fall in the inclusive range
     * CURRENT_NOW_START to CURRENT_NOW_END, newest first. Both token and cookie are unused by the
     * callback.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0,
                null,
                DBInfo.TemperatureTable.CONTENT_URI,
                DBInfo.TemperatureTable.PROJECTION,
                "baby='"
                        + Constants.CURRENT_BABY._id
                        + "' AND "
                        + "times"
                        + ">=" + Constants.CURRENT_NOW_START
                        + " AND "
                        + "times"
                        + "<=" + Constants.CURRENT_NOW_END
                        + " AND "
                        + "is_delete" + "=0",
                null,
                "times" + " DESC");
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
        // Returns the list position, not the record _id. Code that needs the record reads
        // holder._id instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TemperatureListInfo li = list.get(position);
        final TemperatureListHolder holder;
        // A null convertView means no row is available to recycle. The holder caches the child
        // views on the row's tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new TemperatureListHolder();
            convertView = mInflater.inflate(R.layout.listview_baby_daily_temperature_item, null, false);
            holder.times = (TextView) convertView.findViewById(R.id.times);
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.feel = (TextView) convertView.findViewById(R.id.feel);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (TemperatureListHolder) convertView.getTag();
        }

        // _id and is_self are rewritten on every bind. The click handlers read them back through
        // the view's tag when tapped, so a recycled row acts on the record it currently shows.
        holder._id = li._id;

        try {
            holder.times.setText(String.format(
                    mContext.getString(R.string.lbl_baby_daily_temperature_listview_times),
                    DateUtility.formatHMTime(li.times)
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The reading is concatenated as a float, so 37.5 becomes "<b><u>37.5</u></b>" before
            // it is substituted into the label format.
            String value = "<b><u>" + li.value + "</u></b>";
            // Html.fromHtml needs a mode flag from API 24 (N). The one-argument form is used below
            // that level.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.value.setText(Html.fromHtml(String.format(
                        mContext.getString(R.string.lbl_baby_daily_temperature_listview_value),
                        value), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.value.setText(Html.fromHtml(String.format(
                        mContext.getString(R.string.lbl_baby_daily_temperature_listview_value),
                        value)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String feel = "";
        try {
            // Feel 1 is shown bold red through HTML and feel 0 as plain text. Both index
            // CURRENT_BABY_DAILY_TEMPERATURE_FEEL, and any other value sets no text.
            switch (li.feel) {
                case 1: {
                    // highlighted in red
                    feel = "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_TEMPERATURE_FEEL[li.feel] + "</font></b>";
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.feel.setText(Html.fromHtml(String.format(
                                mContext.getString(R.string.lbl_baby_daily_temperature_listview_feel),
                                feel), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.feel.setText(Html.fromHtml(String.format(
                                mContext.getString(R.string.lbl_baby_daily_temperature_listview_feel),
                                feel)));
                    }
                    break;
                }
                case 0: {
                    feel = Constants.CURRENT_BABY_DAILY_TEMPERATURE_FEEL[li.feel];
                    holder.feel.setText(String.format(
                            mContext.getString(R.string.lbl_baby_daily_temperature_listview_feel),
                            feel));
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The remark is stored URL-encoded Base64. It is decoded in reverse order: URL-decode,
            // then Base64-decode. A null or malformed remark throws, is caught, and shows an
            // empty remark.
            holder.remark.setText(String.format(
                    mContext.getString(R.string.lbl_baby_daily_temperature_listview_remark),
                    new String(Base64.decode(URLDecoder.decode(li.remark, "utf-8").getBytes(), Base64.NO_WRAP))
            ));
        } catch (Exception e) {
            e.printStackTrace();
            holder.remark.setText(String.format(
                    mContext.getString(R.string.lbl_baby_daily_temperature_listview_remark), ""));
        }
        holder.is_self = li.is_self;
        // The arrow marks rows the current user owns, the only rows that can be opened or deleted.
        holder.arrow.setVisibility(li.is_self ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnTouchListener(mTouchListener);

        // The holder is fetched from the tag at tap time rather than captured from this bind,
        // because the view may be rebound to another record before the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemperatureListHolder holder = (TemperatureListHolder) v.getTag();
                Log.i(TAG, "onClick.id=" + holder._id);
                Log.i(TAG, "onClick is_self=" + holder.is_self);
                if (holder.is_self) {
                    Intent intent = new Intent(mContext, TemperatureDataActivity.class);
                    intent.putExtra("_id",holder._id);
                    mContext.startActivity(intent);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final TemperatureListHolder holder = (TemperatureListHolder) v.getTag();
                Log.i(TAG, "onLongClick.id=" + holder._id);
                if (holder.is_self) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_daily_solids_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_daily_solids_delete_msg);
                    // The positive button only dismisses the dialog. The negative button performs
                    // the delete.
                    builder.setPositiveButton(R.string.dialog_baby_daily_solids_delete_cancel, null);
                    builder.setNegativeButton(
                            R.string.dialog_baby_daily_solids_delete_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The delete is a soft delete: the row is updated with
                                    // is_delete=1, which the refresh() filter then excludes.
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("baby", Constants.CURRENT_BABY._id);
                                    data.put("_id", holder._id + "");
                                    data.put("is_delete", "1");

                                    // Runs on the thread pool so it does not wait behind other
                                    // AsyncTasks on the serial executor. The list is not refreshed
                                    // here.
                                    new TemperatureUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                    );
                    builder.show();
                } else {
                    Toast.makeText(
                            mContext,
                            R.string.toast_baby_daily_temperature_no_self,
                            Toast.LENGTH_SHORT).show();
                }

                // Returning true consumes the long press, so the click listener does not also open
                // the editor.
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
            // Cleared first, so a null or empty cursor results in an empty list.
            list.clear();
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "cursor.size=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    try {
                        TemperatureListInfo li = new TemperatureListInfo();
                        // Columns are read by position, so these indices must match the order of
                        // DBInfo.TemperatureTable.PROJECTION.
                        li._id = cursor.getLong(0);
                        li.baby_id = cursor.getString(1);
                        li.user_type = cursor.getInt(2);
                        li.user_id = cursor.getString(3);
                        li.times = cursor.getLong(4);
                        li.value = cursor.getFloat(5);
                        li.feel = cursor.getInt(6);
                        li.remark = cursor.getString(7);
                        li.updated = cursor.getLong(9);
                        // A null user_id throws here. The catch below then skips only that row,
                        // and the loop continues.
                        li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);
                        list.add(li);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cursor != null) cursor.close();
            Log.d(TAG, "list.size=" + list.size());
            // Runs on the thread that created the handler, where the query was started, so the
            // adapter's list is changed on that thread.
            notifyDataSetChanged();
        }
    }
}
