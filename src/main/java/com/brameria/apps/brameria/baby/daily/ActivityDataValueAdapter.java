/*
 * Shows the activity names stored for the system language as a multi-select grid, pre-selecting
 * those the caller passes in. refresh queries the data activity table on a background thread.
 * onQueryComplete URL-decodes each name, marks it selected when it appears in the caller's value
 * list, and removes that entry. Whatever is left afterwards matches no stored activity. That
 * leftover is joined with commas, sent as IntentBabyDailyActivityValueOther in a
 * BroadcastBabyDailyActivityValueFinish broadcast, and then the grid redraws. Each tap toggles one
 * item through the item kept in the title view's tag.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ActivityDataValueAdapter extends BaseAdapter {

    private final String TAG = "ActivityDataValueAdapter";

    /**
     * Public so callers can collect the items whose is_select is true after the user's taps.
     */
    public List<ActivityDataValueListInfo> list = new ArrayList<ActivityDataValueListInfo>();
    /**
     * Stored by reference and consumed by onQueryComplete, which removes matched names from the
     * caller's own list. A later refresh therefore sees only the names that were left unmatched.
     */
    private List<String> listValue;
    private LayoutInflater mInflater;
    private SharedPreferences pref;
    private Context mContext;

    public ActivityDataValueAdapter(Context context, List<String> listValue) {
        this.mContext = context;
        this.listValue = listValue;
        this.pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            this.mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.refresh();
    }

    private QueryHandler mQueryHandler;

    public void refresh() {
        this.mQueryHandler = new QueryHandler(this.mContext.getContentResolver());
        this.mQueryHandler.cancelOperation(0);

        // Returns only rows in Constants.SYSTEM_LANG that are not soft-deleted, ordered by the no
        // column ascending.
        this.mQueryHandler.startQuery(0,
                null,
                DBInfo.DataActivityTable.CONTENT_URI,
                DBInfo.DataActivityTable.PROJECTION,
                "lang='" + Constants.SYSTEM_LANG + "' AND "
                        + "is_delete=0",
                null,
                "no ASC");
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
        ActivityDataValueListInfo li = this.list.get(position);

        ActivityDataValueHolder holder = null;
        if (convertView == null) {
            holder = new ActivityDataValueHolder();
            convertView = this.mInflater.inflate(R.layout.gridview_baby_data_item, null, false);
            holder.name = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ActivityDataValueHolder) convertView.getTag();
        }

        holder.image = li.image;
        holder.is_select = li.is_select;
        holder.name.setText(li.name);
        // The title view's tag carries the item itself, so the click listener toggles the item
        // shown now and not the one the recycled view first held.
        holder.name.setTag(li);

        // Selection is shown only through the cell background.
        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDataValueHolder holder = (ActivityDataValueHolder) view.getTag();

                ActivityDataValueListInfo li = (ActivityDataValueListInfo) holder.name.getTag();
                // Toggles this item alone, so unlike the feel grid any number of items may be
                // selected.
                li.is_select = !li.is_select;

                notifyDataSetChanged();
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
            // The cursor is closed once its rows have been read.
            list.clear();

            ActivityDataValueListInfo li;

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        li = new ActivityDataValueListInfo();
                        // Reads columns 2 and 3 of the projection as the URL-encoded name and the
                        // image. A row that fails to decode or read is logged and skipped.
                        li.name = URLDecoder.decode(cursor.getString(2), "utf-8");
                        li.image = cursor.getString(3);
                        // Only one matching entry is removed per row. For example, values [Walk,
                        // Walk, Kite] with a single Walk row select Walk and leave [Walk, Kite].
                        if (listValue.contains(li.name)) {
                            li.is_select = true;
                            listValue.remove(listValue.indexOf(li.name));
                        }
                        list.add(li);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // For example, a leftover [Kite, Swim] first becomes "Kite,Swim," and then loses its
            // trailing comma to give "Kite,Swim". An empty leftover sends an empty string.
            String other = "";
            for (String s : listValue) {
                other += s + ",";
            }
            if (other.length() > 0)
                other = other.substring(0, other.length() - 1);

            // Sent even when the cursor is null or empty, in which case every passed value ends up
            // in the extra.
            Intent intent = new Intent("BroadcastBabyDailyActivityValueFinish");
            intent.putExtra("IntentBabyDailyActivityValueOther", other);
            mContext.sendBroadcast(intent);

            notifyDataSetChanged();

        }
    }
}
