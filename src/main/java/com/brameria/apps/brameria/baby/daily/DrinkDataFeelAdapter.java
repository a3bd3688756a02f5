/*
 * Supplies the feel options for the drink form's grid and tracks which one is selected. refresh
 * rebuilds the list from Constants.CURRENT_BABY_DAILY_DRINK_FEEL. It marks the label equal to the
 * stored preference pref_baby_daily_drink_feel, or the first label when none matches. Tapping a
 * cell calls selectFeel, which leaves only that row selected, and then redraws the grid.
 * DrinkDataActivity reads the public list to find the chosen index.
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

public class DrinkDataFeelAdapter extends BaseAdapter {

    private final String TAG = DrinkDataFeelAdapter.class.getSimpleName();
    private Context mContext;
    private SharedPreferences pref;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    /**
     * Public so the form can read the selection. It is filled only in the query callback, so it is
     * empty right after construction.
     */
    public List<DrinkDataFeelListInfo> list;

    public DrinkDataFeelAdapter(Context context) {
        this.list = new ArrayList<>();
        this.mContext = context;
        this.pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            this.mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.refresh();
    }

    /**
     * The rebuild runs in onQueryComplete, which AsyncQueryHandler calls on the thread that
     * created the handler after a background round trip. The query arguments and the cursor are
     * not used.
     */
    public void refresh() {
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
            DrinkDataFeelAdapter.this.list.clear();
            // There must be at least one label, since the fallback selects row 0.
            int lenTitle = Constants.CURRENT_BABY_DAILY_DRINK_FEEL.length, i = 0;
            boolean haveDefault = false;
            for (; i < lenTitle; i++) {
                DrinkDataFeelListInfo li = new DrinkDataFeelListInfo();
                li.index = i;
                li.title = Constants.CURRENT_BABY_DAILY_DRINK_FEEL[i];
                // Matching is by label text. The empty default matches no non-empty label, so with
                // nothing stored row 0 is chosen.
                li.is_select = DrinkDataFeelAdapter.this.pref.getString("pref_baby_daily_drink_feel", "").equals(li.title);
                if(li.is_select) haveDefault = true;
                DrinkDataFeelAdapter.this.list.add(li);
            }
            if(!haveDefault){
                DrinkDataFeelAdapter.this.list.get(0).is_select = true;
            }
            DrinkDataFeelAdapter.this.notifyDataSetChanged();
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
        final DrinkDataFeelListInfo li = this.list.get(position);
        DrinkDataFeelHolder holder;
        if (convertView == null) {
            holder = new DrinkDataFeelHolder();
            convertView = this.mInflater.inflate(R.layout.gridview_baby_data_item, null, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (DrinkDataFeelHolder) convertView.getTag();
        }
        // The index is rewritten on each bind so a recycled cell's click selects the row it now
        // shows.
        holder.index = li.index;
        holder.is_select = li.is_select;
        holder.title.setText(li.title);
        convertView.setBackgroundResource((li.is_select == true) ? R.drawable.item_selected : R.drawable.item_noselect);

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View im) {
                // The listener is attached to the cell view, so the click reads the holder from
                // the tag set when the cell was inflated.
                DrinkDataFeelHolder holder = (DrinkDataFeelHolder) im.getTag();
                DrinkDataFeelAdapter.this.selectFeel(holder.index);
                DrinkDataFeelAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Clears every row, then marks row i. An index outside the list throws, is caught, and leaves
     * no row selected. Callers must call notifyDataSetChanged to redraw.
     */
    public void selectFeel(int i){
        try{
            for(DrinkDataFeelListInfo li : DrinkDataFeelAdapter.this.list) {
                li.is_select = false;
            }
            DrinkDataFeelAdapter.this.list.get(i).is_select = true;
        }catch(Exception e){}
    }
}
