/*
 * Shows a grid of feel icons with one of them selected. The constructor calls refresh, which
 * starts an AsyncQueryHandler query whose cursor is never read. The completion callback instead
 * rebuilds the list from the paired Constants icon arrays. It marks the index stored in the
 * pref_baby_daily_activity_feel preference, or the first item when nothing matches. getView draws
 * each item with its selected or unselected icon, and a tap goes through selectFeel to move the
 * selection before the grid redraws. The preference is only read here, never written.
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
import android.widget.ImageView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityDataFeelAdapter extends BaseAdapter {

    private final String TAG = "ActivityDataFeelAdapter";

    /**
     * Public so callers can read which item has is_select set. Each query completion clears and
     * refills it, and getView indexes it by position.
     */
    public List<ActivityDataFeelListInfo> list = new ArrayList<ActivityDataFeelListInfo>();
    private LayoutInflater mInflater;
    private SharedPreferences pref;
    private Context mContext;


    public ActivityDataFeelAdapter(Context context) {
        this.mContext = context;
        this.pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            this.mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Until the query callback fills the list, getCount returns 0, so the grid starts out
        // empty.
        this.refresh();
    }

    private QueryHandler mQueryHandler;

    public void refresh() {
        this.mQueryHandler = new QueryHandler(this.mContext.getContentResolver());
        this.mQueryHandler.cancelOperation(0);
        // Only the token is given. The callback ignores the cursor, so this query just triggers
        // the asynchronous rebuild of the list.
        this.mQueryHandler.startQuery(0, null, null, null, null, null, null);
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
        final ActivityDataFeelListInfo li = this.list.get(position);

        ActivityDataFeelHolder holder = null;
        if (convertView == null) {
            holder = new ActivityDataFeelHolder();
            convertView = this.mInflater.inflate(R.layout.gridview_baby_daily_icon, null, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ActivityDataFeelHolder) convertView.getTag();
        }

        // The index is copied onto the holder on every bind because convertView is recycled. The
        // click listener reads the index from the view's tag, so it must match the row shown now.
        holder.index = li.index;
        holder.is_select = li.is_select;
        holder.icon.setImageResource(li.is_select ? li.iconSelected : li.iconNoSelect);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDataFeelHolder holder = (ActivityDataFeelHolder) view.getTag();
                selectFeel(holder.index);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Every flag is cleared first and then the one at index is set, so at most one item is
     * selected. An index outside the list throws after the clear loop, and the empty catch then
     * leaves all items deselected.
     */
    public void selectFeel(int index) {
        try {
            for (ActivityDataFeelListInfo info : this.list) {
                info.is_select = false;
            }
            this.list.get(index).is_select = true;
        } catch (Exception e) {
        }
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
            list.clear();

            // The selected array's length sets the item count. The unselected array is read with
            // the same i, so both arrays must share order and be at least this long.
            int lenTitle = Constants.CURRENT_BABY_DAILY_ACTIVITY_FEEL_SELECTED.length;

            boolean haveDefault = false;

            ActivityDataFeelListInfo li;
            for (int i = 0; i < lenTitle; i++) {
                li = new ActivityDataFeelListInfo();
                li.index = i;
                li.iconNoSelect = Constants.CURRENT_BABY_DAILY_ACTIVITY_FEEL_NOSELECT[i];
                li.iconSelected = Constants.CURRENT_BABY_DAILY_ACTIVITY_FEEL_SELECTED[i];
                // A missing preference yields -1, which matches no index. For example, a stored
                // value of 2 marks only the third item.
                li.is_select = pref.getInt("pref_baby_daily_activity_feel", -1) == li.index;
                if (li.is_select) {
                    haveDefault = true;
                }

                list.add(li);
            }

            // Falls back to the first icon when the stored index is absent or past the array, for
            // example a stored 7 with five icons.
            if (!haveDefault) {
                list.get(0).is_select = true;
            }

            // Tells the grid to ask getCount and getView again now that the list is filled.
            notifyDataSetChanged();

        }
    }
}
