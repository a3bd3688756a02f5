/*
 * Feeds the feel grid with one cell per title in Constants.CURRENT_BABY_DAILY_TEMPERATURE_FEEL.
 * refresh starts an AsyncQueryHandler query whose onQueryComplete ignores the cursor and rebuilds
 * the list from that array, selecting the title stored under "pref_baby_daily_temperature_feel",
 * or the first cell if none matches. Cell clicks call selectFeel and redraw the grid, and the
 * activity scans the public list for the selected index when saving.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class TemperatureDataFeelAdapter extends BaseAdapter {

    private final String TAG = "TemperatureDataFeelAdapter";

    private Context mContext;
    private SharedPreferences pref;

    private QueryHandler mQueryHandler;
    private LayoutInflater mInflater;

    /**
     * Public so the activity can read the selection; each item's index equals its position in the
     * list.
     */
    public List<TemperatureDataFeelListInfo> list = new ArrayList<>();

    public TemperatureDataFeelAdapter(Context context) {
        mContext = context;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refresh();
    }


    /**
     * QueryHandler 를 이요해 데이터 동기화
     */
    public void refresh() {
        // Each call creates a new handler, cancels token 0 and starts a fresh query; the list is
        // only replaced when the query completes.
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, null, null, null, null, null);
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TemperatureDataFeelListInfo li = list.get(position);
        TemperatureDataFeelHolder holder;
        // A new view gets a holder stored in its tag; a recycled view reuses the holder it already
        // has.
        if (convertView == null) {
            holder = new TemperatureDataFeelHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (TemperatureDataFeelHolder) convertView.getTag();
        }

        // The holder is rebound on every call, so a recycled view's click selects the item it
        // currently shows.
        holder.index = li.index;
        holder.is_select = li.is_select;
        holder.title.setText(li.title);
        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the clicked view's tag, so it is the one set by the latest
                // bind.
                TemperatureDataFeelHolder holder = (TemperatureDataFeelHolder) v.getTag();
                selectFeel(holder.index);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Clears every flag and then selects one; an out-of-range index throws after the clearing,
     * which leaves no cell selected.
     */
    public void selectFeel(int index) {
        try {
            for (TemperatureDataFeelListInfo info : list) {
                info.is_select = false;
            }
            list.get(index).is_select = true;
        } catch (Exception e) {
        }
    }

    // =========================================================================
    // QueryHandler
    // =========================================================================
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The cursor is not used; the list is rebuilt from the title array.
            list.clear();
            int lenTitle = Constants.CURRENT_BABY_DAILY_TEMPERATURE_FEEL.length;
            boolean haveDefault = false;
            for (int i = 0; i < lenTitle; i++) {
                TemperatureDataFeelListInfo li = new TemperatureDataFeelListInfo();
                li.index = i;
                li.title = Constants.CURRENT_BABY_DAILY_TEMPERATURE_FEEL[i];
                // Matching is by title text, so an empty preference selects nothing unless a title
                // is empty.
                li.is_select = pref.getString("pref_baby_daily_temperature_feel", "").equals(li.title);
                if (li.is_select) {
                    haveDefault = true;
                }
                list.add(li);
            }
            // When no title matches, the first cell becomes the selection.
            if (!haveDefault) {
                list.get(0).is_select = true;
            }
            notifyDataSetChanged();
        }
    }

}
