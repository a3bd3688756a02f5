/*
 * Backs a list of solid-food records for the current baby within the window
 * Constants.CURRENT_NOW_START to CURRENT_NOW_END. refresh runs an asynchronous content-provider
 * query. The QueryHandler callback refills the in-memory list and calls notifyDataSetChanged, then
 * getView binds each SolidsListInfo into a recycled row view tagged with a SolidsListHolder. Rows
 * whose user_id matches Constants.CURRENT_USER_ID are marked as the viewer's own. Only those rows
 * show the arrow, open SolidsDataActivity on tap, and offer a delete confirmation on long press,
 * which starts a SolidsUpdateTask that flags the record deleted. The list stays empty until the
 * first query returns.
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
import com.brameria.apps.brameria.task.SolidsUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SolidsListAdapter extends BaseAdapter {
    private final String TAG = "SolidsListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    /**
     * Rows from the latest query, newest first; cleared and refilled on each completed query and
     * read by getCount, getItem and getView.
     */
    private List<SolidsListInfo> list = new ArrayList<>();
    private SharedPreferences pref;
    private View.OnTouchListener mTouchListener;

    public SolidsListAdapter(Context mContext) {
        this.mContext = mContext;
        this.pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //按下時變更背景色
        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getActionMasked drops the pointer index, so these cases also match during
                // multi-touch. DOWN shades the row gray, and both UP and CANCEL restore white, so
                // a press that turns into a scroll does not leave the row gray.
                switch (motionEvent.getActionMasked()) {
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
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners set in getView still receive it.
                return false;
            }
        };
        // Starts the first load; until its callback runs, getCount returns 0 and the list is
        // empty.
        refresh();
    }

    /**
     * Selects rows for the current baby whose times lie inside the inclusive window and whose
     * is_delete is 0, newest first. For example, with a window of 1000 to 2000, rows at 1000 and
     * at 2000 both match. Only the baby id is bound as a selection argument; the time bounds are
     * written into the SQL text. Results arrive in QueryHandler.onQueryComplete on the thread that
     * created the handler.
     */
    public void refresh() {
        //SQLite讀取
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        // Token 0 and the null cookie are not read by onQueryComplete.
        mQueryHandler.startQuery(0,null,
                DBInfo.SolidsTable.CONTENT_URI ,
                DBInfo.SolidsTable.PROJECTION ,
                "baby=? AND "+
                        "times>=" + Constants.CURRENT_NOW_START + " AND "+
                        "times<=" + Constants.CURRENT_NOW_END + " AND "+
                        "is_delete=0" ,
                new String[]{String.valueOf(Constants.CURRENT_BABY._id)} ,
                "times DESC");
    }

    /**
     * Turns the query cursor into SolidsListInfo objects; a new handler is created on every
     * refresh.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            SolidsListInfo li;
            // Cleared before reading, so a null or empty cursor leaves an empty list rather than
            // the previous rows.
            list.clear();
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "cursor.size=" + cursor.getCount());
                // Columns are read by position, so this depends on the column order of
                // DBInfo.SolidsTable.PROJECTION; index 8 is not read.
                while (cursor.moveToNext()) {
                    // Each row has its own try, so a row that throws (for example a null user_id
                    // reaching equals) is dropped and the remaining rows still load.
                    try {
                        li = new SolidsListInfo();
                        li._id = cursor.getLong(0);
                        li.baby_id = cursor.getString(1);
                        li.user_type = cursor.getInt(2);
                        li.user_id = cursor.getString(3);
                        li.times = cursor.getLong(4);
                        li.value = cursor.getString(5);
                        li.feel = cursor.getInt(6);
                        li.remark = cursor.getString(7);
                        li.updated = cursor.getLong(9);
                        // Ownership is decided once here; getView uses it to allow or refuse
                        // editing and deleting.
                        li.is_self = (li.user_id.equals(Constants.CURRENT_USER_ID));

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
            // Redraws the list on the same thread that just replaced its contents.
            notifyDataSetChanged();
        }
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
        // Returns the position, not the database _id; the record's _id travels in
        // SolidsListHolder._id instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SolidsListHolder holder;
        SolidsListInfo li = list.get(position);

        // A new row view is inflated and its children looked up once, then stored as the tag. A
        // recycled view reuses that holder, so the fields below are set again for every new
        // position.
        if (convertView == null) {
            holder = new SolidsListHolder();
            convertView = mInflater.inflate(R.layout.listview_baby_daily_solids_item, null, false);
            holder.times = (TextView)convertView.findViewById(R.id.times);
            holder.value = (TextView)convertView.findViewById(R.id.value);
            holder.feel = (TextView)convertView.findViewById(R.id.feel);
            holder.remark = (TextView)convertView.findViewById(R.id.remark);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (SolidsListHolder)convertView.getTag();
        }
        // Kept on the holder because the click listeners read the id and ownership back from the
        // view's tag at click time.
        holder._id = li._id;
        // Each field is formatted in its own try, so one failing value still leaves the other
        // fields filled.
        try {
            holder.times.setText(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_times),
                    DateUtility.formatHMTime(li.times)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // value is stored URL-encoded; if decoding throws (for example on a malformed percent
            // sequence), the catch shows the undecoded string instead.
            holder.value.setText(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_value),
                    URLDecoder.decode(li.value, "utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            holder.value.setText(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_value),
                    li.value));
        }
        try {
            // feel indexes Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL. A value of 2 wraps the label
            // in bold red font markup, which Html.fromHtml renders styled. Values 0 and 1 are
            // shown as plain text.
            switch (li.feel) {
                case 2:
                    //api-24需要新方法才能html化文字
                    if (Build.VERSION.SDK_INT >= 24) {
                        // FROM_HTML_MODE_LEGACY renders the same way as the single-argument call
                        // used below API 24.
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_feel),
                                "<b><font color='red'>"+Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL[li.feel]+"</font></b>"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_feel),
                                "<b><font color='red'>"+Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL[li.feel]+"</font></b>")));
                    }
                    break;
                case 0:
                case 1:
                    holder.feel.setText(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_feel), Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL[li.feel]));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The remark is stored URL-encoded Base64 and decoded in that order. On any failure
            // an empty remark is shown.
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_remark),
                    new String(Base64.decode(URLDecoder.decode(li.remark, "utf-8").getBytes(), Base64.NO_WRAP))));
        } catch (Exception e) {
            e.printStackTrace();
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_solids_listview_remark), ""));
        }
        holder.is_self = li.is_self;
        // INVISIBLE rather than GONE keeps the arrow's space, so rows by other users keep the same
        // layout.
        holder.arrow.setVisibility(li.is_self?View.VISIBLE:View.INVISIBLE);

        //設定動作
        convertView.setOnTouchListener(mTouchListener);
        //點選跳準備修改資料
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken from the tag, so the id and ownership are those of the record most
                // recently bound to this view.
                SolidsListHolder holder = (SolidsListHolder)v.getTag();
                Log.i(TAG, "onClick.id=" + holder._id);
                Log.i(TAG, "onClick is_self=" + holder.is_self);
                // Only the user's own records open the edit screen; taps on other users' rows are
                // only logged.
                if (holder.is_self) {
                    Intent intent = new Intent(mContext, SolidsDataActivity.class);
                    intent.putExtra("_id", holder._id);
                    mContext.startActivity(intent);
                }
            }
        });
        //長按刪除
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final SolidsListHolder holder = (SolidsListHolder)v.getTag();
                Log.i(TAG, "onLongClick.id=" + holder._id);
                if (holder.is_self) {
                    //跳出確認視窗
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_daily_solids_delete_title);
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_daily_solids_delete_msg);
                    // The button labelled cancel is the positive one with no listener, so it just
                    // dismisses; the delete action is on the negative button.
                    builder.setPositiveButton(R.string.dialog_baby_daily_solids_delete_cancel, null);
                    builder.setNegativeButton(R.string.dialog_baby_daily_solids_delete_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends a soft delete (is_delete=1) for this baby and record id;
                            // refresh's query already excludes rows whose is_delete is not 0.
                            HashMap<String, String> data = new HashMap<>();
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("_id", "" + holder._id);
                            data.put("is_delete", "1");
                            //啟動背景更新資料
                            new SolidsUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(mContext, R.string.toast_baby_daily_solids_no_self, Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        return convertView;
    }
}
