/*
 * Loads the non-deleted nanny-system rows of one city from the content provider through an
 * AsyncQueryHandler, without blocking the caller. It shows each row's URL-decoded name in a
 * spinner-style text view. The constructor calls refresh, which records city_id and starts the
 * query. onQueryComplete then replaces the list and notifies the view. search maps an _id back to
 * a list position, for example to preselect an item.
 */
package com.brameria.apps.brameria;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.apps.brameria.db.DBInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NannySystemListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NannySystemListInfo> list;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    private SharedPreferences pref;
    private final String TAG = "NannySystemListAdapter";
    public int city_id;
    private View.OnTouchListener mTouchListener;

    /**
     * The list is created before refresh, because onQueryComplete clears and refills it.
     */
    public NannySystemListAdapter(Context c, int city_id) {
        list = new ArrayList<NannySystemListInfo>();
        mContext = c;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refresh(city_id);
    }

    public void refresh(int city_id) {
        this.city_id = city_id;
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        // Filters to the given city and to rows whose is_delete is 0, sorted by name. City 5, for
        // example, gives the selection "city_id=5 AND is_delete=0".
        mQueryHandler.startQuery(0, null, DBInfo.DataNannySystemTable.CONTENT_URI, DBInfo.DataNannySystemTable.PROJECTION, "city_id=" + city_id + " AND is_delete=0", null, "city_id ASC, name ASC");
    }

    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            // Clearing first means a null or empty cursor leaves an empty list rather than the
            // previous city's rows.
            list.clear();
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    try {
                        NannySystemListInfo li = new NannySystemListInfo();
                        // Column indexes follow DataNannySystemTable.PROJECTION order. A row that
                        // throws while being read is skipped, and the rest are kept.
                        li._id = c.getLong(0);
                        li.city_id = c.getInt(1);
                        li.name = c.getString(2);
                        li.organizer = c.getString(3);
                        li.service_area = c.getString(4);
                        li.address = c.getString(5);
                        li.tel = c.getString(6);
                        list.add(li);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (c != null) {
                // The handler owns the delivered cursor, so it is closed here once copied into
                // list.
                c.close();
            }
            Log.d(TAG, "list.size=" + list.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the position of the first row with this _id, or -1 when no row has
     * it.
     */
    public int search(long _id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)._id == _id) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Returns the row's database _id, so item ids stay tied to rows across refreshes.
        return list.get(position)._id;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        NannySystemListInfo li = list.get(position);
        NannySystemListHolder holder;
        if (view == null) {
            holder = new NannySystemListHolder();
            // The inflated layout's root is cast to TextView below, so spinner_item_city_town must
            // have a TextView as its root.
            view = mInflater.inflate(R.layout.spinner_item_city_town, null, false);
            view.setTag(holder);
        } else {
            holder = (NannySystemListHolder) view.getTag();
        }
        holder._id = li._id;
        try {
            ((TextView) (view)).setText(URLDecoder.decode(li.name, "utf-8"));
        } catch (Exception e) {
            // Names are stored URL-encoded in UTF-8; for example "A%20B" decodes to "A B". If
            // decoding fails, the stack trace is printed and the text is not set.
            e.printStackTrace();
        }
        return view;
    }
}
