/*
 * Grid adapter for the sleep feel choices. refresh starts an AsyncQueryHandler query whose
 * completion rebuilds the list from CURRENT_BABY_DAILY_SLEEP_FEEL and marks the item whose title
 * equals the stored preference, or else the first item. A click calls selectFeel, which clears
 * every flag, sets the clicked one, and redraws the grid. SleepDataActivity reads `list` directly
 * to find the chosen index and calls refresh after changing the preference.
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

/**
 * Grid of sleep feel choices built from Constants.CURRENT_BABY_DAILY_SLEEP_FEEL. Exactly one item
 * is selected after each refresh.
 */
public class SleepDataFeelAdapter extends BaseAdapter {

    private final String TAG = SleepDataFeelAdapter.class.getSimpleName();
    private Context mContext;
    private SharedPreferences pref;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    /**
     * Public so the activity can scan it for the selected item; it stays empty until the first
     * onQueryComplete runs.
     */
    public List<SleepDataFeelListInfo> list;

    public SleepDataFeelAdapter(Context context) {
        this.list = new ArrayList<>();
        this.mContext = context;
        this.pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            this.mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first load is asynchronous, so the grid is empty right after construction.
        this.refresh();
    }

    public void refresh() {
        // No URI: the query only brings onQueryComplete back on the UI thread.
        this.mQueryHandler = new QueryHandler(this.mContext.getContentResolver());
        this.mQueryHandler.cancelOperation(0);
        this.mQueryHandler.startQuery(0, null, null, null, null, null, null);
    }

    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            SleepDataFeelAdapter.this.list.clear();
            int lenTitle = Constants.CURRENT_BABY_DAILY_SLEEP_FEEL.length, i = 0;
            boolean haveDefault = false;
            for (; i < lenTitle; i++) {
                SleepDataFeelListInfo li = new SleepDataFeelListInfo();
                li.index = i;
                li.title = Constants.CURRENT_BABY_DAILY_SLEEP_FEEL[i];
                // When no title matches the stored value, for example after the activity clears
                // it, item 0 is selected below.
                li.is_select = SleepDataFeelAdapter.this.pref.getString("pref_baby_daily_sleep_feel", "").equals(li.title);
                if(li.is_select) haveDefault = true;
                SleepDataFeelAdapter.this.list.add(li);
            }
            if(!haveDefault){
                // Requires at least one title in CURRENT_BABY_DAILY_SLEEP_FEEL, because get(0)
                // runs whenever nothing matched.
                SleepDataFeelAdapter.this.list.get(0).is_select = true;
            }
            SleepDataFeelAdapter.this.notifyDataSetChanged();
        }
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
        final SleepDataFeelListInfo li = this.list.get(position);
        SleepDataFeelHolder holder;
        // A cell is inflated once and reused; its holder is kept in the tag.
        if (convertView == null) {
            holder = new SleepDataFeelHolder();
            convertView = this.mInflater.inflate(R.layout.gridview_baby_data_item, null, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (SleepDataFeelHolder) convertView.getTag();
        }
        // The click listener reads the index from the holder in the tag rather than from `li`, so
        // a recycled cell reports the item it now shows.
        holder.index = li.index;
        holder.is_select = li.is_select;
        holder.title.setText(li.title);
        convertView.setBackgroundResource((li.is_select == true) ? R.drawable.item_selected : R.drawable.item_noselect);

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View im) {
                SleepDataFeelHolder holder = (SleepDataFeelHolder) im.getTag();
                SleepDataFeelAdapter.this.selectFeel(holder.index);
                SleepDataFeelAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * An index outside the list clears every flag and then throws; the exception is swallowed,
     * leaving nothing selected.
     */
    public void selectFeel(int i){
        try{
            for(SleepDataFeelListInfo li : SleepDataFeelAdapter.this.list) {
                li.is_select = false;
            }
            SleepDataFeelAdapter.this.list.get(i).is_select = true;
        }catch(Exception e){}
    }
}
