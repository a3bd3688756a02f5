/*
 * Lists the family members linked to the current baby as a grid of toggleable cells. refresh(),
 * called from the constructor, runs a background query on the relation table, and onQueryComplete
 * fills list from it; a row starts selected when its id is in the list passed in. getView binds
 * each entry to a recycled cell, and a click flips that entry's is_select flag and redraws, so the
 * choices live in the list entries themselves.
 */
package com.brameria.apps.brameria.baby.remind;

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

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

    /**
     * 选择可见的家人
     */
    public class RemindDataPrivacyAdapter extends BaseAdapter {

        private final String TAG = "PrivacyAdapter";
        /**
         * Filled only by onQueryComplete, so it stays empty until the first query returns; its
         * is_select flags hold the current choices.
         */
        public List<RemindDataPrivacyListInfo> list = new ArrayList<RemindDataPrivacyListInfo>();

        private LayoutInflater    mInflater;
        private QueryHandler      mQueryHandler;
        /**
         * Ids to preselect; this class only reads it.
         */
        private List<String>      listPrivacy;
        private SharedPreferences pref;
        private Context           mContext;

        public RemindDataPrivacyAdapter(Context context, List<String> listPrivacy) {
            this.mContext = context;
            this.listPrivacy = listPrivacy;
            pref = PreferenceManager.getDefaultSharedPreferences(context);

            try {
                mInflater = LayoutInflater.from(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            refresh();
        }

        public void refresh() {
            mQueryHandler = new QueryHandler(mContext.getContentResolver());
            mQueryHandler.cancelOperation(0);
            // Asks for the rows of the current baby, sorted by user_type then title; the result
            // comes back to onQueryComplete on the thread that created the handler.
            mQueryHandler.startQuery(0, null, DBInfo.RelationTable.CONTENT_URI, DBInfo.RelationTable.PROJECTION, "baby='" + Constants.CURRENT_BABY._id + "'", null, "user_type ASC, title ASC");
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
            // Uses the position as the id, so ids do not stay the same across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemindDataPrivacyListInfo li = list.get(position);
            RemindDataPrivacyHolder holder;

            if (convertView == null) {
                holder = new RemindDataPrivacyHolder();
                convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);
                holder.name = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (RemindDataPrivacyHolder) convertView.getTag();
            }

            holder.is_select = li.is_select;
            holder._id = li._id;
            holder.name.setText(li.name);
            // Storing the entry on the TextView lets the click handler reach whichever entry the
            // recycled cell shows now, not the one bound when the listener was first set.
            holder.name.setTag(li);
            convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cell's tag is its holder, set when the cell was inflated.
                    RemindDataPrivacyHolder holder = (RemindDataPrivacyHolder) view.getTag();
                    RemindDataPrivacyListInfo li = (RemindDataPrivacyListInfo) holder.name.getTag();
                    li.is_select = !li.is_select;
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class QueryHandler extends AsyncQueryHandler {
            public QueryHandler(ContentResolver cr) {
                super(cr);
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Previous entries and any clicks made on them are dropped; selection is rebuilt
                // only from listPrivacy.
                list.clear();

                Log.d(TAG, listPrivacy.toString());

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        try {
                            RemindDataPrivacyListInfo li = new RemindDataPrivacyListInfo();
                            // Column 3 of the projection is used as the id and column 4 as the
                            // URL-encoded name, e.g. "Aunt%20A" decodes to "Aunt A".
                            li._id = cursor.getString(3);
                            li.name = URLDecoder.decode(cursor.getString(4), "utf-8");

                            // The signed-in user's own row gets a string resource appended to its
                            // name.
                            if (li._id.equals(Constants.CURRENT_USER_ID)) {
                                li.name += mContext.getString(R.string.lbl_baby_remind_self);
                            }
                            if (listPrivacy.contains(li._id)) {
                                li.is_select = true;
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

                // Redraws even when the cursor was null or empty, which leaves an empty grid.
                notifyDataSetChanged();
            }
        }

    }
