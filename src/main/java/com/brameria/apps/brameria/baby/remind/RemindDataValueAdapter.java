/*
 * Shows the non-deleted reminder values for the system language as a grid of toggleable cells.
 * refresh(), called from the constructor, runs a background query; onQueryComplete rebuilds list,
 * marks the entries whose name appears in the caller's listValue and takes those names out of that
 * list. The names left over are broadcast as one string so the screen can handle values the table
 * does not contain. Clicks flip an entry's is_select flag and redraw.
 */
package com.brameria.apps.brameria.baby.remind;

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

public class RemindDataValueAdapter extends BaseAdapter {
    private final String TAG = "RemindDataValueAdapter";
    /**
     * Rebuilt on each query result; its is_select flags hold the current choices.
     */
    public List<RemindDataValueListInfo> list = new ArrayList<RemindDataValueListInfo>();

    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    /**
     * The caller's list, changed in place: after each query it holds only the names that no row
     * matched.
     */
    private List<String> listValue;
    private SharedPreferences pref;
    private Context mContext;

    public RemindDataValueAdapter(Context context, List<String> listValue) {
        this.mContext = context;
        this.listValue = listValue;
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refresh();
    }

    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        // Token 0; rows come back ordered by no ascending.
        mQueryHandler.startQuery(0, null, DBInfo.DataRemindTable.CONTENT_URI, DBInfo.DataRemindTable.PROJECTION, "lang='" + Constants.SYSTEM_LANG + "' AND is_delete=0", null, "no ASC");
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindDataValueListInfo li = list.get(position);
        RemindDataValueHolder holder;

        if (convertView == null) {
            holder = new RemindDataValueHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_remind_item, null, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (RemindDataValueHolder) convertView.getTag();
        }

        holder.image = li.image;
        holder.is_select = li.is_select;
        holder.name.setText(li.name);
        // Tagging the entry lets the shared click handler find the item that a recycled cell
        // currently shows.
        holder.name.setTag(li);
        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemindDataValueHolder holder = (RemindDataValueHolder) view.getTag();
                RemindDataValueListInfo li = (RemindDataValueListInfo) holder.name.getTag();
                li.is_select = !li.is_select;
                notifyDataSetChanged();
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
            // names chosen before a refresh stay chosen
            for (RemindDataValueListInfo li : list) if (li.is_select) listValue.add(li.name);
            // Clearing only after the copy above keeps the current selections, because the loop
            // below re-marks them by name.
            list.clear();

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        RemindDataValueListInfo li = new RemindDataValueListInfo();
                        // Column 2 is the URL-encoded name and column 3 the image; a null name or
                        // bad encoding throws and the row is skipped.
                        li.name = URLDecoder.decode(cursor.getString(2), "utf-8");
                        li.image = cursor.getString(3);

                        // Only one occurrence is removed per matching row, so with listValue
                        // ["Milk", "Milk", "Walk"] and one Milk row, one "Milk" and "Walk" stay as
                        // leftovers.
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

            // values not found in the table are sent back as a comma-separated string
            String other = "";
            // E.g. leftovers ["A", "B"] build "A,B," and the last comma is cut to give "A,B"; with
            // no leftovers the extra is an empty string.
            for (String str : listValue) {
                other += str + ",";
            }
            if (other.length() > 0) {
                other = other.substring(0, other.length() - 1);
            }
            // Sent on every query completion, including refreshes, before the grid redraws.
            Intent intent = new Intent("BroadcastBabyRemindValueFinish");
            intent.putExtra("IntentBabyRemindValueOther", other);
            mContext.sendBroadcast(intent);
            notifyDataSetChanged();
        }
    }
}
