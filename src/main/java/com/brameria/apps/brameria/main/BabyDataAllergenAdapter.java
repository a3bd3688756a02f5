/*
 * Feeds a grid of allergen choices. refresh() queries the allergen table in the background for
 * Constants.SYSTEM_LANG rows that are not deleted, ordered by "no". When the query completes, each
 * row whose name is in the caller's list is marked selected and that name is removed from the
 * list. The names left over are joined with commas and broadcast as
 * "BroadcastBabyDataAllergenFinish" under "IntentBabyDataAllergenOther", and the grid is redrawn.
 * Taps toggle selection while editing is allowed, and toString() returns the selected names joined
 * by commas.
 */
package com.brameria.apps.brameria.main;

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

public class BabyDataAllergenAdapter extends BaseAdapter {
    private final String TAG = "AllergenAdapter";
    private QueryHandler mQueryHandler;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Rebuilt in table order on each query completion; getView, the click handler and toString all
     * read these items.
     */
    public List<BabyDataAllergenListInfo> list = new ArrayList<BabyDataAllergenListInfo>();
    private SharedPreferences pref;
    /**
     * When false, taps are ignored. setEdit does not redraw, because only clicks depend on this
     * flag.
     */
    private boolean canEdit = true;
    /**
     * The caller's list is modified: matched names are removed during the query, and what remains
     * is treated as free-text "other" entries. A later query puts the selected names back first.
     */
    private List<String> listValue;

    public BabyDataAllergenAdapter(Context context, List<String> value) {
        mContext = context;
        listValue = value;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts loading at once, so getCount() returns 0 until onQueryComplete fills the list on
        // the thread that created the handler.
        refresh();
    }
    public void refresh(){
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        // Token 0 identifies this query; cancelOperation(0) drops any pending query with that
        // token on this handler before the new one starts.
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null,
                DBInfo.DataAllergenTable.CONTENT_URI,
                DBInfo.DataAllergenTable.PROJECTION,
                "lang='" + Constants.SYSTEM_LANG + "' AND is_delete=0",
                null,
                "no ASC");
    }
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(final ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, final Object cookie, final Cursor cursor) {
            for (BabyDataAllergenListInfo li : list) {// 再讀一次時，已選的放回去，才會再選起來
                if (li.is_select) listValue.add(li.name);
            }
            list.clear();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        BabyDataAllergenListInfo li = new BabyDataAllergenListInfo();
                        // Column 2 of the projection holds the name, stored URL-encoded. A row
                        // whose decode throws is skipped by the catch below.
                        li.name = URLDecoder.decode(cursor.getString(2), "utf-8");
                        // Example: with a list of ["Egg", "Dust"] and table rows Egg and Milk, Egg
                        // becomes selected and is removed, Milk stays unselected, and "Dust" is
                        // left as the other text. Only one copy is removed per row, so a
                        // duplicated "Egg" would leave one "Egg" among the other names.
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
            // Joins the leftover names, for example ["Dust", "Pollen"] gives "Dust,Pollen"; an
            // empty list broadcasts "".
            String v = "";
            for (String s : listValue) {
                v+= s + ",";
            }
            if (v.length() > 0) {
                v = v.substring(0, v.length() - 1);
            }
            Intent i = new Intent("BroadcastBabyDataAllergenFinish");
            i.putExtra("IntentBabyDataAllergenOther", v);
            mContext.sendBroadcast(i);
            notifyDataSetChanged();
        }
    }
    public void setEdit(boolean b) {
        canEdit = b;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return  list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BabyDataAllergenListHolder holder;
        final BabyDataAllergenListInfo li = list.get(position);
        if (convertView == null) {
            holder  = new BabyDataAllergenListHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else{
            holder = (BabyDataAllergenListHolder) convertView.getTag();
        }
        holder.is_select = li.is_select;
        holder.name.setText(li.name);
        // The item is stored on the name view's tag, so the click handler finds the item now bound
        // even when the cell is a recycled view.
        holder.name.setTag(li);
        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);
        // The listener is set again on every bind, and it reads the item from tags rather than
        // capturing it, which keeps recycled cells correct.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canEdit) {
                    BabyDataAllergenListHolder holder = (BabyDataAllergenListHolder) v.getTag();
                    BabyDataAllergenListInfo li = (BabyDataAllergenListInfo) holder.name.getTag();
                    // Changes only the model; notifyDataSetChanged rebinds the cells, which swaps
                    // the background to selected or unselected.
                    li.is_select = !li.is_select;
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
    /**
     * For example, with Egg and Milk selected this returns "Egg,Milk"; with nothing selected it
     * returns "".
     */
    @Override
    public String toString() {
        String content = "";
        for (BabyDataAllergenListInfo li : list) {
            if (li.is_select) {
                content += li.name + ",";
            }
        }
        if (content.length() > 0) {
            content = content.substring(0, content.length()-1);
        }
        return content;
    }
}
