/*
 * Builds the list of vaccine schedule items for the current baby and binds them to rows with a
 * status icon and a reminder switch. refresh starts an asynchronous query for non-deleted schedule
 * rows, and onQueryComplete turns each row into a BabyVaccineListInfo. For each item it computes
 * the due time from the baby's birthday plus the rule offset, merges the baby's finish record and
 * the stored reminder preference, and then notifies the list. In getView, tapping the status icon
 * confirms through a dialog, inserts or updates the finish record, and changes the in-memory item
 * at once. Tapping the switch rewrites the reminder preference and starts a sync task.
 * Constants.CURRENT_BABY is read throughout, both while loading and on every click.
 */
package com.brameria.apps.brameria.baby;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.VaccineInsertTask;
import com.brameria.apps.brameria.task.VaccineUpdateTask;
import com.brameria.apps.brameria.task.VaccineViewTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BabyVaccineListAdapter extends BaseAdapter {
    private final String TAG = "BabyVaccineListAdapter";

    /**
     * Read by getCount, getItem and getView, and replaced as a whole in onQueryComplete, which
     * clears it and refills it before notifying.
     */
    private List<BabyVaccineListInfo> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    private Context mContext;
    private SharedPreferences pref;

    private final int TYPE_STATUS_OVER = 0;
    /**
     * A status_type of 0 means not done yet; the overdue (-1) and finished (1) values are written
     * as literals in the code below.
     */
    private final int TYPE_STATUS_NO = 0;

    /**
     * Starts the first load at once, so getCount is 0 until onQueryComplete has filled the list.
     */
    public BabyVaccineListAdapter(Context context) {
        this.mContext = context;
        this.pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.refresh();
    }

    /**
     * The result arrives in QueryHandler.onQueryComplete. Because rule is a text column, sorting
     * by it is by string order, not by the time the rule stands for.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, DBInfo.DataVaccineTable.CONTENT_URI, DBInfo.DataVaccineTable.PROJECTION,
                "is_delete=0", null,
                "lang ASC, rule ASC, name ASC");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable across a refresh.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final BabyVaccineListInfo li = list.get(i);
        final BabyVaccineListHolder holder;
        // The child views are looked up only when a row is inflated; a recycled row gets them back
        // through the tag.
        if (convertView == null) {
            holder = new BabyVaccineListHolder();
            convertView = mInflater.inflate(R.layout.listview_baby_vaccine_item, null, false);
            holder.status = (ImageView) convertView.findViewById(R.id.status);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.switcher = (ImageView) convertView.findViewById(R.id.switcher);
            convertView.setTag(holder);
        } else {
            holder = (BabyVaccineListHolder) convertView.getTag();
        }

        // Click handlers work through listInfo, which is the same object held in the list, so
        // their changes survive later rebinds. The copied fields are only a snapshot.
        holder.listInfo = li;
        holder._id = li._id;
        holder.times = li.times;
        holder.is_on = li.is_on;
        holder.status_type = li.status_type;

        // status_type: -1 overdue, 0 not done yet, 1 finished
        switch (li.status_type) {
            case -1:
                holder.status.setImageResource(R.drawable.ic_status_over);
                break;
            case 0:
                holder.status.setImageResource(R.drawable.ic_status_not);
                break;
            case 1:
                holder.status.setImageResource(R.drawable.ic_status_finish);
                break;
            // Any unknown status shows the not-done icon.
            default:
                holder.status.setImageResource(R.drawable.ic_status_not);
                break;
        }
        // The tag is the holder, and its listInfo is reassigned on every bind, so a recycled row's
        // click acts on the item it currently shows.
        holder.status.setTag(holder);
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BabyVaccineListHolder holder = (BabyVaccineListHolder) v.getTag();
                // Items that are not done or overdue offer to mark the item finished; finished
                // items offer to unmark it.
                if (holder.listInfo.status_type == TYPE_STATUS_NO || holder.listInfo.status_type == -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_vaccine_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_vaccine_finish_msg);
                    // Here the positive button only closes the dialog, while the negative button
                    // carries the confirm action.
                    builder.setPositiveButton(R.string.dialog_baby_vaccine_finish_cancel, null);
                    builder.setNegativeButton(R.string.dialog_baby_vaccine_finish_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An _id of -1 means no record for this baby and flag was found when
                            // loading. In that case a record is inserted with the baby, the user
                            // and the flag; otherwise the existing row is updated by its _id.
                            if (holder.listInfo._id == -1) {
                                HashMap<String, String> data = new HashMap<>();
                                data.put("baby", Constants.CURRENT_BABY._id);
                                data.put("user_type", Constants.CURRENT_USER_TYPE + "");
                                data.put("user_id", Constants.CURRENT_USER_ID);
                                data.put("flag", holder.listInfo.flag + "");
                                data.put("is_finish", "1");
                                VaccineInsertTask task = new VaccineInsertTask(mContext, data, true);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                HashMap<String, String> data = new HashMap<>();
                                data.put("_id", holder.listInfo._id + "");
                                data.put("is_finish", "1");
                                VaccineUpdateTask task = new VaccineUpdateTask(mContext, data, true);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            // The icon and the in-memory status change right away, without waiting
                            // for the task or reloading the list.
                            holder.status.setImageResource(R.drawable.ic_status_finish);

                            holder.listInfo.status_type = 1;
                        }
                    });
                    builder.show();
                } else if (holder.listInfo.status_type == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.dialog_baby_vaccine_title);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.dialog_baby_vaccine_cancel_msg);
                    builder.setPositiveButton(R.string.dialog_baby_vaccine_cancel_cancel, null);
                    builder.setNegativeButton(R.string.dialog_baby_vaccine_cancel_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (holder.listInfo._id == -1) {
                                HashMap<String, String> data = new HashMap<>();
                                data.put("baby", Constants.CURRENT_BABY._id);
                                data.put("user_type", Constants.CURRENT_USER_TYPE + "");
                                data.put("user_id", Constants.CURRENT_USER_ID);
                                data.put("flag", holder.listInfo.flag + "");
                                data.put("is_finish", "0");
                                VaccineInsertTask task = new VaccineInsertTask(mContext, data, true);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                HashMap<String, String> data = new HashMap<>();
                                data.put("_id", holder.listInfo._id + "");
                                data.put("is_finish", "0");
                                VaccineUpdateTask task = new VaccineUpdateTask(mContext, data, true);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            holder.status.setImageResource(R.drawable.ic_status_not);

                            // An item counts as overdue only when its due time is more than
                            // TIME_GAP_FOR_VACCINE in the past. With a gap of G ms, an item due at
                            // now−G−1 becomes -1, while one due at now−G+1 becomes 0.
                            long now = Calendar.getInstance().getTimeInMillis() - Constants.TIME_GAP_FOR_VACCINE;
                            if (holder.listInfo.times < now) {
                                holder.listInfo.status_type = -1;
                            } else {
                                holder.listInfo.status_type = TYPE_STATUS_NO;
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

        try {
            // Names are stored URL-encoded and are decoded as UTF-8. A decode failure is only
            // logged.
            holder.name.setText(URLDecoder.decode(li.name, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The second line shows the decoded description, then " / ", then the due date.
            holder.desc.setText(URLDecoder.decode(li.desc, "utf-8") + " / " + DateUtility.formatYearMonthDay2(li.times));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An is_on of -1 marks an item already past due. Its switch is shown off and disabled,
            // so it delivers no clicks, and the listener below handles only 0 and 1.
            switch (li.is_on) {
                case -1:
                    holder.switcher.setImageResource(R.drawable.ic_switch_off);
                    holder.switcher.setEnabled(false);
                    break;
                case 0:
                    holder.switcher.setImageResource(R.drawable.ic_switch_off);
                    holder.switcher.setEnabled(true);
                    break;
                case 1:
                    holder.switcher.setImageResource(R.drawable.ic_switch_on);
                    holder.switcher.setEnabled(true);
                    break;
                default:
                    holder.switcher.setImageResource(R.drawable.ic_switch_on);
                    holder.switcher.setEnabled(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.switcher.setTag(holder);
        holder.switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyVaccineListHolder holder = (BabyVaccineListHolder) v.getTag();
                // The stored value is the opposite of is_on: 1 means off and 0 means on. This
                // matches the 1 − stored value calculation in onQueryComplete.
                if (holder.listInfo.is_on == 1) {
                    holder.switcher.setImageResource(R.drawable.ic_switch_off);
                    holder.listInfo.is_on = 0;
                    // The reminder state is persisted per baby and per flag, under the same key
                    // read in onQueryComplete: 1 means no alarm (switched off or finished).
                    pref.edit().putInt("pref_baby_vaccine_flag_" + Constants.CURRENT_BABY._id + "_" + holder.listInfo.flag, 1).apply();
                } else if (holder.listInfo.is_on == 0) {
                    holder.switcher.setImageResource(R.drawable.ic_switch_on);
                    holder.listInfo.is_on = 1;
                    pref.edit().putInt("pref_baby_vaccine_flag_" + Constants.CURRENT_BABY._id + "_" + holder.listInfo.flag, 0).apply();
                }
                // 跟分頁一樣同步一次，鬧鐘馬上跟著開關設定或取消
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("baby", Constants.CURRENT_BABY._id);
                // The date sent is the last update stamp stored for this baby, or 0 when none is
                // stored.
                hashMap.put("date", "" + pref.getLong("pref_updated_vaccine_" + Constants.CURRENT_BABY._id, 0));
                new VaccineViewTask(mContext, hashMap, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        return convertView;
    }

    /**
     * AsyncQueryHandler runs startQuery on a worker thread. It delivers onQueryComplete on the
     * thread that created the handler, which is the thread that called refresh.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The list is cleared even when the cursor is null or empty, so a failed query leaves
            // an empty list.
            list.clear();
            if (cursor != null && cursor.getCount() > 0) {
                Calendar c = Calendar.getInstance();
                BabyVaccineListInfo li;
                String[] arr;
                // now is computed once per load, so every item is compared against the same
                // cutoff.
                long now = c.getTimeInMillis() - Constants.TIME_GAP_FOR_VACCINE;
                while (cursor.moveToNext()) {
                    try {
                        li = new BabyVaccineListInfo();
                        // Columns 1–4 of the projection are read as name, desc, rule and flag.
                        li.name = cursor.getString(1);
                        li.desc = cursor.getString(2);
                        li.rule = cursor.getString(3);
                        li.flag = cursor.getLong(4);

                        // rule is "years_months_days_hours_minutes_seconds" after the birthday
                        arr = li.rule.split("_");

                        // Calendar is lenient by default, so fields pushed past their range roll
                        // over. For example, birthday 2020‑01‑31 with rule 0_1_0_0_0_0 asks for
                        // Feb 31, which becomes 2020‑03‑02. A rule with fewer than six parts, or
                        // with non-numeric parts, throws, and the outer catch then skips the row.
                        c.setTimeInMillis(DateUtility.getMillisFromYMD2(Constants.CURRENT_BABY.birthday));
                        c.set(
                                c.get(Calendar.YEAR) + Integer.parseInt(arr[0]),
                                c.get(Calendar.MONTH) + Integer.parseInt(arr[1]),
                                c.get(Calendar.DAY_OF_MONTH) + Integer.parseInt(arr[2]),
                                c.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(arr[3]),
                                c.get(Calendar.MINUTE) + Integer.parseInt(arr[4]),
                                c.get(Calendar.SECOND) + Integer.parseInt(arr[5]));
                        li.times = c.getTimeInMillis();

                        // The switch defaults to on when no preference is stored for this baby and
                        // flag; a stored 1 (no alarm) shows it off.
                        li.is_on = 1 - pref.getInt("pref_baby_vaccine_flag_" + Constants.CURRENT_BABY._id + "_" + li.flag, 0);
                        // A past-due item gets -1 whatever its stored preference is, and getView
                        // shows this as a disabled, off switch.
                        if (li.times < now) {
                            li.is_on = -1;
                        }

                        try {
                            // A synchronous query runs for each schedule row on the handler's
                            // thread. Only the first matching record for this baby and flag is
                            // used.
                            Cursor c2 = mContext.getContentResolver().query(DBInfo.VaccineTable.CONTENT_URI,
                                    DBInfo.VaccineTable.PROJECTION,
                                    "baby=? AND flag=" + li.flag,
                                    new String[]{String.valueOf(Constants.CURRENT_BABY._id)},
                                    "baby ASC, flag ASC"
                            );
                            if (c2 != null && c2.moveToNext()) {
                                // Column 0 is the record id and column 5 is its finish status.
                                li._id = c2.getLong(0);
                                li.status_type = c2.getInt(5);

                                // A stored 0 turns into -1 once the due time has passed the
                                // cutoff, while a stored 1 stays finished.
                                if (li.status_type == TYPE_STATUS_NO) {
                                    if (li.times < now) {
                                        li.status_type = -1;
                                    }
                                } else if (li.status_type == 1) {
                                    // A finished item forces its stored reminder switch off (no
                                    // alarm).
                                    pref.edit().putInt("pref_baby_vaccine_flag_" + Constants.CURRENT_BABY._id + "_" + li.flag, 1).apply();
                                }
                            } else {
                                // With no record, _id stays -1, so a later tap inserts a record.
                                // The status comes only from the due time.
                                if (li.times < now) {
                                    li.status_type = -1;
                                } else {
                                    li.status_type = TYPE_STATUS_NO;
                                }
                            }
                            if (c2 != null) {
                                c2.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the lookup fails, the item is still added but shown as not done.
                            li.status_type = TYPE_STATUS_NO;
                        }

                        list.add(li);

                    } catch (Exception e) {
                        // A failure here drops the row from the list, for example an unparsable
                        // rule or birthday.
                        e.printStackTrace();
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            Log.d(TAG, "list.size=" + list.size());

            // Makes the ListView rebind its rows from the refilled list.
            notifyDataSetChanged();
        }
    }
}
