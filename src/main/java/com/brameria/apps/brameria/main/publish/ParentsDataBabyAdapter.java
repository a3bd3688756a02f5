/*
 * Shows the current user's linked babies as a multi-select grid. The constructor starts an
 * asynchronous query of the relation table for rows matching Constants.CURRENT_USER_TYPE and
 * CURRENT_USER_ID that are not deleted. onQueryComplete then looks up each related baby, fills
 * list with its id and decoded name, and refreshes the grid. The selection is one comma-wrapped
 * string shared by getView's click toggle, setSelected and getSelected, and each lookup tests
 * ",id,", so id 1 never matches inside ",12,".
 */
package com.brameria.apps.brameria.main.publish;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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

/**
 * Multi-select grid of the signed-in user's babies; the choice is kept as ",id1,id2,".
 */
public class ParentsDataBabyAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String[]> list = new ArrayList<>();
    // ",id1,id2," of the chosen babies; kept apart from the list so that setSelected works before the query ends.
    private String selected = ",";

    public ParentsDataBabyAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Until the query completes, list is empty and getCount returns 0; the relation rows come
        // back ordered by user_type, then title.
        new QueryHandler(context.getContentResolver()).startQuery(0, null,
                DBInfo.RelationTable.CONTENT_URI,
                DBInfo.RelationTable.PROJECTION, "user_type=? AND user_id=? AND is_delete=0",
                new String[]{String.valueOf(Constants.CURRENT_USER_TYPE), String.valueOf(Constants.CURRENT_USER_ID)}, "user_type ASC, title ASC");
    }

    public String getSelected() {
        // The bare "," of an empty choice is reported as ""; otherwise the outer commas stay, e.g.
        // ",3,7,".
        return selected.equals(",") ? "" : selected;
    }

    public void setSelected(String value) {
        selected = ",";
        if (value != null) {
            // Each piece is trimmed, and blanks and repeats are dropped, so " 3,7,,3" becomes
            // ",3,7,"; null gives the empty choice.
            for (String id : value.split(",")) {
                if (!id.trim().equals("") && !selected.contains("," + id.trim() + ","))
                    selected += id.trim() + ",";
            }
        }
        notifyDataSetChanged();
    }

    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Clearing first keeps a repeated completion from doubling the entries.
            list.clear();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Cursor c = null;
                    try {
                        // One blocking lookup per relation row, run on the thread that built the
                        // handler; column 1 of the relation projection is taken as the baby _id.
                        c = mContext.getContentResolver().query(DBInfo.BabyTable.CONTENT_URI,
                                DBInfo.BabyTable.PROJECTION,
                                "_id=?", new String[]{cursor.getString(1)}, null);
                        // A relation row with no matching baby is skipped, and a failed query or
                        // decode is logged and skips only that row.
                        if (c != null && c.moveToNext()) {
                            list.add(new String[]{c.getString(0), URLDecoder.decode(c.getString(1), "utf-8")});
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
                cursor.close();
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
    public View getView(int position, View view, ViewGroup parent) {
        final String id = list.get(position)[0];

        if (view == null) {
            view = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);
        }

        ((TextView) view.findViewById(R.id.title)).setText(list.get(position)[1]);
        // Background and listener are set on every call, since a reused view still carries the
        // state of the cell it showed before.
        view.setBackgroundResource(selected.contains("," + id + ",") ? R.drawable.item_selected : R.drawable.item_noselect);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle example: with ",3,7,", clicking 3 replaces ",3," by "," to give ",7,",
                // and clicking 9 then appends "9," to give ",7,9,".
                if (selected.contains("," + id + ","))
                    selected = selected.replace("," + id + ",", ",");
                else
                    selected += id + ",";
                notifyDataSetChanged();
            }
        });

        return view;
    }

}
