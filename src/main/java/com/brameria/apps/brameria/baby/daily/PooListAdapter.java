/*
 * Shows one baby's poo records for the current day window as a list. refresh starts an
 * asynchronous content-provider query, and QueryHandler.onQueryComplete copies the cursor rows
 * into list and notifies the ListView. getView then binds each PooListInfo into a recycled row
 * through a PooListHolder kept in the view's tag. The query filter reads the shared baby id and
 * window bounds from Constants when refresh runs, and the user id is read as the result arrives,
 * so these must be set beforehand. Rows owned by the current user open the edit screen on tap and
 * offer a soft delete on long press.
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
import com.brameria.apps.brameria.task.PooUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PooListAdapter extends BaseAdapter {
    private final String TAG = "PooListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Rows of the last completed query, newest first; replaced wholesale in onQueryComplete and
     * read by getCount, getItem and getView.
     */
    private List<PooListInfo> list = new ArrayList<PooListInfo>();
    private QueryHandler mQueryHandler;
    private SharedPreferences pref;

    /**
     * One listener shared by every row, created once here rather than on each getView call.
     */
    private View.OnTouchListener mTouchListener;

    public PooListAdapter(Context c) {
        mContext = c;
        pref = PreferenceManager.getDefaultSharedPreferences(c);
        try{
            mInflater = LayoutInflater.from(c);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Gives press feedback by tinting the row dark gray on down and restoring white on up or
        // cancel.
        mTouchListener = new View.OnTouchListener() {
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
                // Returning false leaves the event unconsumed, so the row's click and long-click
                // listeners still fire.
                return false;
            }
        };

        // The list stays empty, with getCount returning 0, until the first query completes.
        refresh();
    }

    /**
     * Queries non-deleted rows for the current baby whose times lie in [CURRENT_NOW_START,
     * CURRENT_NOW_END], both ends inclusive, sorted newest first; the result arrives later in
     * onQueryComplete. Example: a record whose times equals CURRENT_NOW_END is included.
     */
    public void refresh(){
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, DBInfo.PooTable.CONTENT_URI, DBInfo.PooTable.PROJECTION,
                "baby='" + Constants.CURRENT_BABY._id + "' "
                        + "AND times>=" + Constants.CURRENT_NOW_START + " "
                        + "AND times<=" + Constants.CURRENT_NOW_END + " "
                        + "AND is_delete=0", null,
                "times DESC");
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
        // Ids here are list positions, not database ids; the database id travels in the row's
        // holder instead.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PooListInfo li = list.get(position);

        final PooListHolder holder;
        // View recycling: a new row is inflated and its child views are looked up once, then the
        // holder is stored as the tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new PooListHolder();
            convertView = mInflater.inflate(R.layout.listview_baby_daily_poo_item, null ,false);
            holder.times = (TextView) convertView.findViewById(R.id.times);
            holder.feel = (TextView) convertView.findViewById(R.id.feel);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

            convertView.setTag(holder);
        } else {
            holder = (PooListHolder) convertView.getTag();
        }

        // The row id and ownership flag are rewritten on every bind because the click listeners
        // below read them from the tag, so a recycled view acts on the row it currently shows.
        holder._id = li._id;

        try {
            // times is formatted as hours and minutes; if formatting throws, the failure is logged
            // and the previous text stays.
            holder.times.setText(String.format(mContext.getString(R.string.lbl_baby_daily_poo_listview_times), DateUtility.formatHMTime(li.times)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // feel indexes CURRENT_BABY_DAILY_POO_FEEL: 0 is shown plain, while 1 to 3 are wrapped
            // in bold red HTML. An index past the array end throws and is caught below.
            switch (li.feel) {
                case 0:
                    holder.feel.setText(String.format(mContext.getString(R.string.lbl_baby_daily_poo_listview_feel), Constants.CURRENT_BABY_DAILY_POO_FEEL[li.feel]));
                    break;
                case 1:
                case 2:
                case 3:
                    // highlighted in bold red
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_poo_listview_feel), "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_POO_FEEL[li.feel] + "</font></b>"), Html.FROM_HTML_MODE_LEGACY));
                    }else{
                        holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_poo_listview_feel), "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_POO_FEEL[li.feel] + "</font></b>")));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The remark is stored URL-encoded Base64: it is URL-decoded, then Base64-decoded,
            // then formatted. A null or malformed remark is caught, and that row shows an empty
            // remark.
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_poo_listview_remark), new String(Base64.decode(URLDecoder.decode(li.remark, "utf-8").getBytes(), Base64.NO_WRAP))));
        } catch (Exception e) {
            e.printStackTrace();
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_poo_listview_remark), ""));
        }

        holder.is_self = li.is_self;
        // Only the user's own records show the arrow, matching the rows that respond to a tap.
        holder.arrow.setVisibility(li.is_self ? View.VISIBLE : View.INVISIBLE);

        // listener
        convertView.setOnTouchListener(mTouchListener);

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PooListHolder holder = (PooListHolder) v.getTag();
                Log.i(TAG, "onClick.id=" + holder._id);
                Log.i(TAG, "onClick is_self=" + holder.is_self);
                // Tapping another user's record does nothing; own records open PooDataActivity
                // with the database id.
                if (holder.is_self) {
                    Intent intent = new Intent(mContext, PooDataActivity.class);
                    intent.putExtra("_id", holder._id);
                    mContext.startActivity(intent);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final PooListHolder holder = (PooListHolder) v.getTag();
                Log.i(TAG, "onLongClick.id=" + holder._id);
                // Own records get a confirmation dialog; other users' records get a toast instead.
                if (holder.is_self) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_daily_poo_delete_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_daily_poo_delete_msg);
                    builder.setPositiveButton(R.string.dialog_baby_daily_poo_delete_cancel, null);
                    // Delete sits on the negative button and the positive button only dismisses;
                    // setCancelable(false) means the dialog closes only through one of them.
                    builder.setNegativeButton(R.string.dialog_baby_daily_poo_delete_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion is soft: PooUpdateTask runs on the thread pool with
                            // is_delete set to 1, and refresh queries filter on is_delete=0.
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("_id", "" + holder._id);
                            data.put("is_delete", "1");
                            new PooUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(mContext, R.string.toast_baby_daily_poo_no_self, Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so a click is not also delivered.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Runs the query through the ContentResolver off the calling thread and hands the cursor back
     * through onQueryComplete.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr){
            super(cr);
        }

        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Clearing first means a null or empty cursor leaves an empty list.
            list.clear();
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "cursor.size=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    try {
                        PooListInfo li = new PooListInfo();
                        // Columns are read by index, so this depends on the column order of
                        // DBInfo.PooTable.PROJECTION.
                        li._id = cursor.getLong(0);
                        li.baby_id = cursor.getString(1);
                        li.user_type = cursor.getInt(2);
                        li.user_id = cursor.getString(3);
                        li.times = cursor.getLong(4);
                        li.feel = cursor.getInt(5);
                        li.remark = cursor.getString(6);
                        li.updated = cursor.getLong(8);
                        // A row whose user_id is null throws here; the catch below skips that row
                        // and keeps the rest.
                        li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);
                        list.add(li);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (cursor != null) {
                // The cursor is closed here after copying, and no row keeps a reference to it.
                cursor.close();
            }

            Log.d(TAG, "list.size=" + list.size());
            // Tells the ListView to rebind its rows against the new list.
            notifyDataSetChanged();
        }
    }
}
