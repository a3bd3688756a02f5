/*
 * Keeps a list of training entries taken from a comma-separated "year|hour" string and shows them
 * sorted by year, newest first, each with a delete image. The constructor and refresh parse the
 * same format. addItem appends and re-sorts, and removeItem deletes by position. toString rebuilds
 * the string, so "2019|12,2020|8" comes back as "2020|8,2019|12".
 */
package com.brameria.apps.brameria;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NannyTrainingListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NannyTrainingListInfo> list;
    private LayoutInflater mInflater;
    private SharedPreferences pref;
    private final String TAG = "NannyTrainingListAdapter";
    private View.OnTouchListener mTouchListener;

    public NannyTrainingListAdapter(Context c, String training) {
        list = new ArrayList<NannyTrainingListInfo>();
        mContext = c;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The constructor does not call notifyDataSetChanged, because no view is attached yet.
        list.clear();
        // An entry without "|" throws on trainings[1] and is skipped. An empty input string parses
        // to an empty list. Parts after the second are ignored, so "2020|8|x" gives year 2020 and
        // hour 8.
        String[] ary = training.split(",");
        for (String s : ary) {
            try {
                String[] trainings = s.split("\\|");
                NannyTrainingListInfo listInfo = new NannyTrainingListInfo();
                listInfo.year = trainings[0];
                listInfo.hour = trainings[1];
                list.add(listInfo);
            } catch (Exception e) {
            }
        }

        // The arguments are swapped, giving a descending, case-insensitive string order. The order
        // is by text, not by number, so "999" sorts before "2020".
        Comparator<NannyTrainingListInfo> comperator = new Comparator<NannyTrainingListInfo>() {
            @Override
            public int compare(NannyTrainingListInfo object1, NannyTrainingListInfo object2) {
                return object2.year.compareToIgnoreCase(object1.year);
            }
        };
        // Collections.sort is stable, so entries with equal years keep their parsed order.
        Collections.sort(list, comperator);
    }

    public void refresh(String training) {
        list.clear();
        String[] ary = training.split(",");
        for (String s : ary) {
            try {
                String[] trainings = s.split("\\|");
                NannyTrainingListInfo listInfo = new NannyTrainingListInfo();
                listInfo.year = trainings[0];
                listInfo.hour = trainings[1];
                list.add(listInfo);
            } catch (Exception e) {
            }
        }

        Comparator<NannyTrainingListInfo> comperator = new Comparator<NannyTrainingListInfo>() {
            @Override
            public int compare(NannyTrainingListInfo object1, NannyTrainingListInfo object2) {
                return object2.year.compareToIgnoreCase(object1.year);
            }
        };
        Collections.sort(list, comperator);

        notifyDataSetChanged();
    }

    public void addItem(String year, String hour) {
        try {
            NannyTrainingListInfo listInfo = new NannyTrainingListInfo();
            listInfo.year = year;
            listInfo.hour = hour;
            list.add(listInfo);
            Comparator<NannyTrainingListInfo> comperator = new Comparator<NannyTrainingListInfo>() {
                @Override
                public int compare(NannyTrainingListInfo object1, NannyTrainingListInfo object2) {
                    return object2.year.compareToIgnoreCase(object1.year);
                }
            };
            // Re-sorting after the append puts the new entry in year order instead of at the end.
            Collections.sort(list, comperator);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * index is a position in the current sorted list; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        list.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public String toString() {
        // A comma is added only between entries, so an empty list gives "" and a single entry
        // gives "year|hour" with no separator.
        String toString = "";
        for (NannyTrainingListInfo li : list) {
            if (toString.length() > 0) {
                toString += "," + li.year + "|" + li.hour;
            } else {
                toString += li.year + "|" + li.hour;
            }
        }
        return toString;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Returns the position, so an item's id changes when earlier entries are removed or new
        // ones sort ahead of it.
        return position;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        final NannyTrainingListInfo li = list.get(position);
        NannyTrainingListHolder holder;
        if (view == null) {
            holder = new NannyTrainingListHolder();
            view = mInflater.inflate(R.layout.listview_nanny_training_item, null, false);
            holder.year = (TextView) view.findViewById(R.id.year);
            holder.hour = (TextView) view.findViewById(R.id.hour);
            holder.img = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (NannyTrainingListHolder) view.getTag();
        }
        holder.year.setText(li.year);
        holder.hour.setText(li.hour);
        // The position is stored on every bind, because recycled views are reused for other rows.
        // The click reads it at click time, and removeItem then notifies, which rebinds the
        // shifted positions.
        holder.img.setTag(position);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                removeItem(pos);
            }
        });
        return view;
    }
}
