/*
 * Backs a list of reminder entries for the current baby, read from the reminder content provider.
 * refresh starts an asynchronous query. When that query completes, the handler first loads the
 * baby's relation rows into a map keyed by user id. It then builds one info object per reminder
 * row, turning each row's privacy id list into a slash-joined list of relation titles, and
 * notifies the list to redraw. getView binds those objects into recycled row views through a
 * holder kept in the view tag; rows written by the current user open an edit screen on click and
 * offer a soft delete on long click, while other rows only show a toast on long click.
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
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.brameria.apps.brameria.baby.remind.RemindDataActivity;
import com.brameria.apps.brameria.data.Relation;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.RemindUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BabyRemindListAdapter extends BaseAdapter {

    private final String TAG = "BabyRemindListAdapter";

    private LayoutInflater mInflater;
    private Context mContext;
    private SharedPreferences pref;

    /**
     * Rows shown by the list, rebuilt from scratch in onQueryComplete; getCount, getItem and
     * getView read only this list.
     */
    private List<BabyRemindListInfo> list = new ArrayList<BabyRemindListInfo>();
    /**
     * Relation rows of the current baby keyed by user_id, filled before the reminder rows are
     * parsed so privacy ids can be turned into titles; a later row with the same user_id replaces
     * an earlier one.
     */
    private HashMap<String,Relation> hashRelation = new HashMap<String,Relation>();

    private QueryHandler mQueryHandler;
    private View.OnTouchListener mTouchListener;

    public BabyRemindListAdapter(final Context context) {
        super();
        mContext = context;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // One listener shared by all rows: gray while pressed, white on release or cancel, so a
        // row's background is set to white after its first touch ends.
        mTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                        break;
                }
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners set in getView still fire.
                return false;
            }
        };
        refresh();
    }

    /**
     * Called from the constructor and usable for reloading; the result arrives later in
     * QueryHandler.onQueryComplete, so the list keeps its old contents until then.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        // Matches reminders of the current baby that are not deleted and that the current user
        // either wrote or is named in. Privacy holds comma-wrapped ids, so for user 7 the pattern
        // is %,7,% and it matches ,3,7, but not ,17,. Newest times come first.
        mQueryHandler.startQuery(0, null, DBInfo.RemindTable.CONTENT_URI, DBInfo.RemindTable.PROJECTION,
                "baby=? AND (user_id=? OR privacy LIKE ?) AND is_delete=0",
                new String[] {
                        String.valueOf(Constants.CURRENT_BABY._id),
                        String.valueOf(Constants.CURRENT_USER_ID),
                        "%," + Constants.CURRENT_USER_ID + ",%" },
                "times DESC");
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id; the row's database id is kept in the holder instead.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        final BabyRemindListInfo li = list.get(position);
        BabyRemindListHolder holder;
        // Only a fresh inflate looks up the child views; a recycled view reuses the holder stored
        // in its tag.
        if(view == null) {
            holder = new BabyRemindListHolder();
            view = mInflater.inflate(R.layout.listview_baby_remind_item, null, false);
            holder.times = (TextView)view.findViewById(R.id.times);
            holder.value = (TextView)view.findViewById(R.id.value);
            holder.remark = (TextView)view.findViewById(R.id.remark);
            holder.privacy = (TextView)view.findViewById(R.id.privacy);
            holder.arrow = (ImageView)view.findViewById(R.id.arrow);
            view.setTag(holder);
        }
        else {
            holder = (BabyRemindListHolder)view.getTag();
        }
        // The id and is_self are copied into the holder because the click listeners read them from
        // the tag of the clicked view, not from li.
        holder._id = li._id;
        try {
            holder.times.setText(
                    String.format(
                        mContext.getString(R.string.lbl_baby_remind_listview_times),
                        DateUtility.formatFullDate(li.times)));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            holder.value.setText(
                    String.format(
                            mContext.getString(R.string.lbl_baby_remind_listview_value),
                            URLDecoder.decode(li.value, "utf-8")));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Remark is stored URL-encoded Base64 text: URL-decode first, then Base64-decode. A
        // malformed value shows an empty remark.
        try {
            holder.remark.setText(
                    String.format(
                            mContext.getString(R.string.lbl_baby_remind_listview_remark),
                            new String(
                                    Base64.decode(
                                            URLDecoder.decode(li.remark, "utf-8").getBytes(), Base64.NO_WRAP))));
        }
        catch(Exception e) {
            e.printStackTrace();
            holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_remind_listview_remark), ""));
        }
        try {
            holder.privacy.setText(
                    String.format(
                            mContext.getString(R.string.lbl_baby_remind_listview_privacy),
                            li.privacy));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        holder.is_self = li.is_self;
        // The arrow is shown only on rows the current user can edit; INVISIBLE rather than GONE
        // keeps its space, so the other views keep the same position on every row.
        if(li.is_self) holder.arrow.setVisibility(View.VISIBLE);
        else holder.arrow.setVisibility(View.INVISIBLE);

        view.setOnTouchListener(mTouchListener);

        // Listeners are reattached on every bind; since they read the holder from the view, a
        // recycled view acts on whatever row it currently shows.
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BabyRemindListHolder holder = (BabyRemindListHolder)v.getTag();
                    Log.i(TAG, "onClick.id=" + holder._id);
                    Log.i(TAG, "onClick is_self=" + holder.is_self);
                    if(holder.is_self) {
                        Intent intent = new Intent(mContext, RemindDataActivity.class);
                        intent.putExtra("_id", holder._id);
                        mContext.startActivity(intent);
                    }
                }
            });

        view.setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final BabyRemindListHolder holder = (BabyRemindListHolder)v.getTag();
                    Log.i(TAG, "onLongClick.id=" + holder._id);
                    if(holder.is_self) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.dialog_baby_remind_title);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.dialog_baby_remind_msg);
                        // The positive button carries the cancel text and has no listener, so it
                        // just closes the dialog; the delete runs from the negative button.
                        builder.setPositiveButton(R.string.dialog_baby_remind_cancel, null);
                        builder.setNegativeButton(R.string.dialog_baby_remind_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HashMap<String,String> data = new HashMap<String,String>();
                                data.put("_id", "" + holder._id);
                                data.put("baby", Constants.CURRENT_BABY._id);
                                data.put("is_delete", "1");
                                // Deletion sends is_delete set to 1 instead of removing the row,
                                // and refresh's query skips such rows; the list itself is not
                                // reloaded here.
                                new RemindUpdateTask(mContext, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        builder.show();
                    }
                    else {
                        Toast.makeText(mContext, R.string.toast_baby_remind_no_self, Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

        return view;
    }

    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Runs on the handler's thread once the reminder query finishes. The relation query inside
         * it is synchronous and must complete first, because privacy titles are looked up in
         * hashRelation.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Query Relation
            hashRelation.clear();
            Cursor cursorRelation = null;
            try {
                cursorRelation = mContext.getContentResolver().query(
                        DBInfo.RelationTable.CONTENT_URI,
                        DBInfo.RelationTable.PROJECTION,
                        "baby=? AND is_delete=0",
                        new String[] { String.valueOf(Constants.CURRENT_BABY._id) },
                        "user_type ASC, title ASC");
                if(cursorRelation != null && cursorRelation.getCount() > 0) {
                    while(cursorRelation.moveToNext()) {
                        // Each relation row is parsed in its own try, so one bad row is skipped
                        // and the rest still load.
                        try {
                            Relation mRelation = new Relation();
                            mRelation._id = cursorRelation.getLong(0);
                            mRelation.baby = cursorRelation.getString(1);
                            mRelation.user_type = cursorRelation.getInt(2);
                            mRelation.user_id = cursorRelation.getString(3);
                            mRelation.title = cursorRelation.getString(4);
                            mRelation.is_delete = cursorRelation.getInt(5);
                            mRelation.updated = cursorRelation.getLong(6);
                            hashRelation.put(mRelation.user_id, mRelation);
                            Log.d(TAG, "Relation user_id=" + mRelation.user_id + ",title=" + URLDecoder.decode(mRelation.title, "utf-8"));
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                // Closed in finally so the relation cursor is released even when the query or
                // parsing throws.
                if(cursorRelation != null) cursorRelation.close();
            }

            // Cleared before parsing; a null or empty cursor leaves an empty list and still
            // triggers the redraw below.
            list.clear();
            if(cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "cursor.size=" + cursor.getCount());
                while(cursor.moveToNext()) {
                    try {
                        BabyRemindListInfo li = new BabyRemindListInfo();
                        li._id = cursor.getLong(0);
                        li.baby_id = cursor.getString(1);
                        li.user_type = cursor.getInt(2);
                        li.user_id = cursor.getString(3);
                        li.times = cursor.getLong(4);
                        li.value = cursor.getString(5);
                        li.remark = cursor.getString(6);
                        String privacy = cursor.getString(7);
                        String[] aryPrivacy = {};
                        // Privacy is a comma-wrapped id list: ,3,7, loses its first and last
                        // character to become 3,7 and splits into 3 and 7. A value of two
                        // characters or fewer, such as ,, yields no ids and an empty privacy text.
                        if(privacy.length() > 2) {
                            privacy = privacy.substring(1, privacy.length() - 1);
                            aryPrivacy = privacy.split(",");
                        }
                        li.privacy = "";
                        // Titles are URL-decoded and joined with a slash, so ids 3 and 7 give
                        // title3/title7; an id with no relation entry throws inside the inner try
                        // and is left out.
                        for(String keyId : aryPrivacy) {
                            try {
                                if(li.privacy.length() == 0) {
                                    li.privacy = URLDecoder.decode(hashRelation.get(keyId).title, "utf-8");
                                }
                                else {
                                    li.privacy += "/" + URLDecoder.decode(hashRelation.get(keyId).title, "utf-8");
                                }
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Marks rows written by the current user; this flag alone decides whether
                        // editing and deleting are offered.
                        li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);
                        list.add(li);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The reminder cursor is closed once its rows are copied into list, so the list does
            // not depend on it while shown.
            if(cursor != null) cursor.close();
            Log.d(TAG, "list.size=" + list.size());
            // Tells the attached list view to re-read getCount and rebind its visible rows from
            // the new list.
            BabyRemindListAdapter.this.notifyDataSetChanged();
        }
    }

}
