/*
 * Multi-select grid of medicine names read from the local DataMedicineTable for the system
 * language, excluding deleted rows and ordered by "no". It shares the caller's list of wanted
 * names. Each query completion selects the rows whose name is in that list, removes those names
 * from it, and broadcasts the remaining names comma-joined so the activity can show them as other
 * text. A tap toggles a cell; a long press opens the row's URL in a WebView dialog, or shows a
 * toast when there is none.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.utils.WebViewDialogFragment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MedicineDataValueAdapter extends BaseAdapter {

    private final String TAG = "MedicineValueAdapter";

    private Context mContext;
    private FragmentManager fragmentManager;
    private SharedPreferences pref;

    private LayoutInflater mInflater;

    private QueryHandler mQueryHandler;

    /**
     * Rows of the grid. The activity reads is_select here when validating and saving.
     */
    public List<MedicineDataValueListInfo> list = new ArrayList<MedicineDataValueListInfo>();

    private WebView mWebView;

    /**
     * The caller's own list, not a copy. Names are removed from it as they are matched, so a
     * second refresh sees only the leftovers unless the caller refills it.
     */
    private List<String> listValue;

    public MedicineDataValueAdapter(Context context, List<String> values, FragmentManager fragment) {
        mContext = context;

        this.listValue = values;
        this.fragmentManager = fragment;

        pref = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refresh();
    }

    /**
     * Each call starts a new asynchronous query on a fresh handler. Matching, the leftover
     * broadcast and the redraw all happen when that query completes.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, DBInfo.DataMedicineTable.CONTENT_URI, DBInfo.DataMedicineTable.PROJECTION, "lang='" + Constants.SYSTEM_LANG + "' AND is_delete=0", null, "no ASC");
    }

    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            list.clear();

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        MedicineDataValueListInfo li = new MedicineDataValueListInfo();

                        // Columns are read by position: 1 is the sort index, 2 the URL-encoded
                        // name and 3 the description URL. A row whose name fails to decode is
                        // skipped.
                        li.index = cursor.getInt(1);
                        li.name = URLDecoder.decode(cursor.getString(2), "utf-8");
                        li.url = cursor.getString(3);

                        // Only the first occurrence is removed per matching row, so a name listed
                        // twice leaves one copy among the leftovers. For example, wanted [A, X]
                        // with rows A and B selects A and leaves "X".
                        if (MedicineDataValueAdapter.this.listValue.contains(li.name)) {
                            li.is_select = true;
                            MedicineDataValueAdapter.this.listValue.remove(MedicineDataValueAdapter.this.listValue.indexOf(li.name));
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

            // Leftovers are joined with commas. With none left, the broadcast carries an empty
            // string, which clears the activity's other field.
            String strRemains = "";
            for (String str : MedicineDataValueAdapter.this.listValue) {
                strRemains += str + ",";
            }
            if (strRemains.length() > 0) {
                strRemains = strRemains.substring(0, strRemains.length() - 1);
            }

            Intent i = new Intent("BroadcastBabyDailyMedicineValueFinish");
            i.putExtra("IntentBabyDailyMedicineValueOther", strRemains);
            mContext.sendBroadcast(i);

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
        MedicineDataValueListInfo li = list.get(position);
        MedicineDataValueHolder holder;

        if (convertView == null) {
            holder = new MedicineDataValueHolder();
            convertView = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);

            holder.name = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (MedicineDataValueHolder) convertView.getTag();
        }

        // Holder fields are refreshed on every bind so a recycled cell acts for the row it now
        // shows.
        holder.url = li.url;
        holder.index = li.index;
        holder.is_select = li.is_select;

        holder.name.setText(li.name);
        // The row object is stored on the name view's tag so a click toggles that row's own flag
        // in list.
        holder.name.setTag(li);

        convertView.setBackgroundResource(li.is_select ? R.drawable.item_selected : R.drawable.item_noselect);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MedicineDataValueHolder holder = (MedicineDataValueHolder) view.getTag();
                MedicineDataValueListInfo li = (MedicineDataValueListInfo) holder.name.getTag();
                // Toggles independently of the other cells, so several names can be selected at
                // once; notifyDataSetChanged redraws the backgrounds.
                li.is_select = !li.is_select;

                notifyDataSetChanged();
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MedicineDataValueHolder holder = (MedicineDataValueHolder) v.getTag();
                // A non-empty URL opens in a WebView dialog titled with the description string;
                // otherwise a toast says there is no description.
                if (holder.url != null && !holder.url.equals("")) {
                    WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment(mContext, mContext.getString(R.string.dialog_baby_daily_medicine_data_value_desc_title), holder.url);
                    webViewDialogFragment.show(fragmentManager, "webview");
                } else {
                    Toast.makeText(mContext, R.string.empty_baby_daily_medicine_data_value_desc, Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the click listener does not also
                // toggle the cell.
                return true;
            }
        });

        return convertView;
    }

    /**
     * Single-select variant: clears every row, then selects position unless it is -1. After a
     * selection it broadcasts BroadcastBabyDailyMedicineItemChecked, which makes the activity
     * empty the other field. An out-of-range position is swallowed after the clearing.
     */
    public void selectFeel(int position) {
        try {
            for (MedicineDataValueListInfo li : list) {
                li.is_select = false;
            }
            if (position != -1) {
                list.get(position).is_select = true;

                mContext.sendBroadcast(new Intent("BroadcastBabyDailyMedicineItemChecked"));
            }

            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
