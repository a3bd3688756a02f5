/*
 * Backs the multi-select food grid, listing DataSolidsTable rows for the current language that are
 * not deleted, ordered by "no". When the query completes, each row's URL-decoded name is checked
 * against the shared listValue. A match marks the item selected and removes that name from the
 * list. The names left over are joined with commas and broadcast as
 * "BroadcastBabyDailySolidsValueFinish", which the activity puts in its other field. Clicks toggle
 * an item's flag, and the activity reads list on save.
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

public class SolidsDataValueAdapter extends BaseAdapter {
    private final String TAG = "SolidsDataValueAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private SharedPreferences pref;
    private QueryHandler mQueryHandler;
    /**
     * Same list object the activity passes in; matched names are removed from it here.
     */
    private List<String> listValue;

    public List<SolidsDataValueListInfo> list = new ArrayList<SolidsDataValueListInfo>();

    public SolidsDataValueAdapter(Context context, List<String> listValue) {
        mContext = context;
        this.listValue = listValue;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refresh();
    }

    /**
     * Results arrive in onQueryComplete on the thread that created the handler.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null,
                DBInfo.DataSolidsTable.CONTENT_URI, DBInfo.DataSolidsTable.PROJECTION,
                "lang='" + Constants.SYSTEM_LANG + "' AND is_delete=0", null, "no ASC");
    }

    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            list.clear();

            SolidsDataValueListInfo li = null;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        li = new SolidsDataValueListInfo();

                        // Column 2 is the URL-encoded name and column 3 the image. A row that
                        // fails is skipped and the loop goes on.
                        li.name = URLDecoder.decode(cursor.getString(2), "utf-8");
                        li.image = cursor.getString(3);
                        // Removes one occurrence per row: [Rice, Egg] against a Rice row selects
                        // Rice and leaves [Egg].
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

            // Joins the remaining names, so [Egg, Jam] gives "Egg,Jam". The broadcast is sent even
            // when nothing is left, or when the cursor was empty and every name remains.
            String result = "";
            for (String s : listValue) {
                result += s + ",";
            }
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
            Intent i = new Intent("BroadcastBabyDailySolidsValueFinish");
            i.putExtra("IntentBabyDailySolidsValueOther", result);
            mContext.sendBroadcast(i);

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SolidsDataValueListInfo li = list.get(position);
        SolidsDataValueHolder holder = null;
        if (convertView == null) {
            holder = new SolidsDataValueHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);

            holder.name = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (SolidsDataValueHolder) convertView.getTag();
        }
        holder.image = li.image;
        holder.is_select = li.is_select;
        holder.name.setText(li.name);
        // The item object rides on the name view's tag, so a click on a recycled view toggles the
        // item it currently shows.
        holder.name.setTag(li);

        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SolidsDataValueHolder holder = (SolidsDataValueHolder) v.getTag();
                SolidsDataValueListInfo li = (SolidsDataValueListInfo) holder.name.getTag();
                // Each click flips this item only, so any number can be selected.
                li.is_select = !li.is_select;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
