/*
 * Single-choice grid of feel options built from Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL. Each
 * refresh rebuilds the list when an AsyncQueryHandler query completes and preselects the option
 * whose title equals the "pref_baby_daily_medicine_feel" preference, or else the first option.
 * Tapping a cell makes it the only selected option. The activity reads the is_select flags when
 * saving; taps never write the preference.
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

public class MedicineDataFeelAdapter extends BaseAdapter {

    private final String TAG = MedicineDataFeelAdapter.class.getSimpleName();

    private Context mContext;
    private SharedPreferences pref;

    private LayoutInflater mInflater;

    private QueryHandler mQueryHandler;

    /**
     * Rebuilt on each query completion. The activity scans is_select here to find the feel to
     * save.
     */
    public List<MedicineDataFeelListInfo> list = new ArrayList<MedicineDataFeelListInfo>();

    public MedicineDataFeelAdapter(Context context) {
        mContext = context;

        pref = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refresh();
    }

    /**
     * A fresh handler is created per call, so cancelOperation(0) reaches only this new handler,
     * not one started earlier. The query carries no URI and its cursor is never read; its
     * completion callback is what rebuilds the list.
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

            int lenTitle = Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL.length;

            boolean haveDefault = false;
            for (int i = 0; i < lenTitle; i++) {
                MedicineDataFeelListInfo li = new MedicineDataFeelListInfo();

                li.index = i;
                li.title = Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL[i];
                // Titles are compared whole against the stored preference; an unset preference is
                // read as the empty default.
                li.is_select = pref.getString("pref_baby_daily_medicine_feel", "").equals(li.title);
                if (li.is_select) haveDefault = true;

                list.add(li);
            }

            // When nothing matched, the first option becomes the default, so a feel is selected
            // even when the preference is unset or holds an unknown title.
            if (!haveDefault) {
                list.get(0).is_select = true;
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
        MedicineDataFeelListInfo li = list.get(position);
        MedicineDataFeelHolder holder;

        // Cells are recycled: a new one is inflated only when none is supplied, and its holder is
        // kept as the view's tag.
        if (convertView == null) {
            holder = new MedicineDataFeelHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (MedicineDataFeelHolder) convertView.getTag();
        }

        // The holder's index is rewritten on every bind, so a recycled cell's click selects the
        // row it now shows.
        holder.index = li.index;
        holder.is_select = li.is_select;

        holder.title.setText(li.title);

        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MedicineDataFeelHolder holder = (MedicineDataFeelHolder) view.getTag();
                selectFeel(holder.index);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Deselects every option, then selects the one at position. An out-of-range position throws
     * after the clearing, and the exception is swallowed, leaving nothing selected.
     */
    public void selectFeel(int position) {
        try {
            for (MedicineDataFeelListInfo li : list) {
                li.is_select = false;
            }
            list.get(position).is_select = true;
        } catch (Exception e) {
        }
    }
}
