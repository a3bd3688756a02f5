/*
 * Backs the single-choice feel grid. Its items come from Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL,
 * and the preselected one is whichever title matches the "pref_baby_daily_solids_feel" preference
 * the activity writes. refresh() starts an AsyncQueryHandler query, and the list is rebuilt in its
 * completion callback. Clicks move the selection through selectFeel, and the activity reads the
 * chosen index from list on save.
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

public class SolidsDataFeelAdapter extends BaseAdapter {
    private final String TAG = "SolidsDataFeelAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private SharedPreferences pref;
    private QueryHandler mQueryHandler;

    public List<SolidsDataFeelListInfo> list = new ArrayList<SolidsDataFeelListInfo>();

    public SolidsDataFeelAdapter(Context context) {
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
     * The activity calls this after writing the feel preference, so the saved title is reselected
     * once the callback runs.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, null, null, null, null, null);
    }

    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            list.clear();

            int lenTitle = Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL.length;
            SolidsDataFeelListInfo li = null;
            boolean haveDefault = false;
            for (int i = 0; i < lenTitle; i++) {
                li = new SolidsDataFeelListInfo();
                li.index = i;
                li.title = Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL[i];
                li.is_select = pref.getString("pref_baby_daily_solids_feel", "").equals(li.title);
                if (li.is_select) haveDefault = true;
                list.add(li);
            }
            if (!haveDefault) {
                list.get(0).is_select = true; //as default
            }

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
        final SolidsDataFeelListInfo li = list.get(position);
        SolidsDataFeelHolder holder = null;
        if (convertView == null) {
            holder = new SolidsDataFeelHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (SolidsDataFeelHolder) convertView.getTag();
        }
        // A recycled view's holder is rewritten on each bind, so the click handler reads the index
        // of the item the view now shows.
        holder.index = li.index;
        holder.is_select = li.is_select;

        holder.title.setText(li.title);

        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SolidsDataFeelHolder holder = (SolidsDataFeelHolder) v.getTag();
                selectFeel(holder.index);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Clears every flag, then sets the one at index. An out-of-range index is swallowed after the
     * flags are already cleared.
     */
    public void selectFeel(int index) {
        try {
            for (SolidsDataFeelListInfo li : list) {
                li.is_select = false;
            }
            list.get(index).is_select = true;
        } catch (Exception e) {}
    }
}
