/*
 * Backs the feel-choice grid in PooDataActivity with one row per label in
 * Constants.CURRENT_BABY_DAILY_POO_FEEL. refresh runs an AsyncQueryHandler query whose callback
 * ignores the cursor and rebuilds the rows, selecting those whose title equals the saved
 * "pref_baby_daily_poo_feel" string, or row 0 if none match. The list is empty until that callback
 * runs. Tapping a cell calls selectStatus and redraws, and PooDataActivity scans the public list
 * for the selected index.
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

public class PooDataStatusAdapter extends BaseAdapter
{
    private final String TAG = "PooDataStatusAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    private SharedPreferences pref;
    /**
     * Public so PooDataActivity can read which row is selected; it is cleared and refilled in
     * place on each rebuild.
     */
    public List<PooDataStatusListInfo> list = new ArrayList<>();

    public PooDataStatusAdapter(Context context)
    {
        this.mContext = context;

        //主要設定
        pref = PreferenceManager.getDefaultSharedPreferences(this.mContext);

        try
        {
            mInflater = LayoutInflater.from(mContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //重載資料
        refresh();
    }

    public void refresh()
    {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        // The query's arguments are all null and its cursor is unused; the call serves to schedule
        // onQueryComplete, which rebuilds the rows on the thread that created the handler.
        mQueryHandler.startQuery(0, null, null, null, null, null, null);
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PooDataStatusHolder holder;
        PooDataStatusListInfo row = this.list.get(position);

        if (convertView == null)
        {
            holder = new PooDataStatusHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        }
        else
        {
            holder = (PooDataStatusHolder) convertView.getTag();
        }

        //設定資料
        holder.index = row.index;
        // The index set just above and this flag are rewritten on every bind, so a recycled cell
        // reports the row it currently shows when clicked.
        holder.is_select = row.is_select;
        holder.title.setText(row.title);
        convertView.setBackgroundResource(row.is_select ? R.drawable.item_selected : R.drawable.item_noselect);

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PooDataStatusHolder holder = (PooDataStatusHolder) v.getTag();

                selectStatus(holder.index);

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Clears every row, then selects the given index; an index outside the list is swallowed after
     * the clear, leaving no row selected. Callers redraw with notifyDataSetChanged.
     */
    public void selectStatus(int index)
    {
        try
        {
            //預設沒選擇
            for (PooDataStatusListInfo row : list)
            {
                row.is_select = false;
            }

            //按下選擇者
            list.get(index).is_select = true;
        }
        catch (Exception e)
        {
            // do nothing...
        }
    }

    private class QueryHandler extends AsyncQueryHandler
    {
        public QueryHandler(ContentResolver cr)
        {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            list.clear();

            int lenTitle = Constants.CURRENT_BABY_DAILY_POO_FEEL.length;
            boolean haveDefault = false;
            for (int i = 0; i < lenTitle; i++)
            {
                PooDataStatusListInfo row = new PooDataStatusListInfo();
                row.index = i;
                row.title = Constants.CURRENT_BABY_DAILY_POO_FEEL[i];
                // A choice is matched by its label text, which is why PooDataActivity saves the
                // label rather than its number.
                row.is_select = pref.getString("pref_baby_daily_poo_feel", "").equals(row.title);
                if (row.is_select)
                {
                    haveDefault = true;
                }

                list.add(row);
            }
            if (!haveDefault)
            {
                // With no saved or matching choice the first label is the default; with the four
                // labels from PooActivity that is status 0.
                list.get(0).is_select = true;
            }

            //告知資料變更
            notifyDataSetChanged();
        }
    }
}
