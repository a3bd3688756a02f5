/*
 * Shows the current user's babies as list rows, built in two stages: an asynchronous query reads
 * the user's non-deleted relation rows, then each relation's baby row is looked up to fill one
 * BabyRecordListInfo. The constructor runs refresh() once, and refresh() can be called again
 * later. Each query result replaces the list, tells the view to redraw and sends a
 * "BroadcastBabyAdapterRefresh" broadcast. Tapping a row reads that baby again, stores it and its
 * latest relation in the global Constants.CURRENT_BABY, and opens BabyMainActivity with the baby
 * id.
 */
package com.brameria.apps.brameria.main;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.baby.BabyMainActivity;
import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.utils.DateUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class BabyRecordListAdapter extends BaseAdapter {
    private final String TAG = "BabyRecordListAdapter";
    private Context mContext;
    /**
     * A new handler is created on every refresh(), so this field holds whichever query was started
     * last.
     */
    private QueryHandler mQueryHandler;

    private LayoutInflater mInflater;
    /**
     * Backs getCount, getItem and getView; only onQueryComplete rebuilds it.
     */
    private List<BabyRecordListInfo> list = new ArrayList<BabyRecordListInfo>();

    private SharedPreferences pref;

    public BabyRecordListAdapter(Context mContext) {
        this.mContext = mContext;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        refresh();
    }

    /**
     * Matches relation rows for Constants.CURRENT_USER_TYPE and CURRENT_USER_ID that are not
     * deleted, sorted by user_type then title; the list keeps that order.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(this.mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null,
                DBInfo.RelationTable.CONTENT_URI,
                DBInfo.RelationTable.PROJECTION, "user_type=" + Constants.CURRENT_USER_TYPE + " AND user_id=? AND is_delete=0",
                new String[]{String.valueOf(Constants.CURRENT_USER_ID)}, "user_type ASC, title ASC");
    }

    /**
     * AsyncQueryHandler calls onQueryComplete on the thread that created the handler, so the list
     * is changed on that thread.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Cleared before anything else, so a null or empty cursor leaves an empty list and
            // relations that are gone disappear.
            list.clear();

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        // Column 1 of the relation projection is taken as the baby's _id.
                        String baby_id = cursor.getString(1);

                        // Runs synchronously inside this callback, once for each relation row.
                        Cursor c = mContext.getContentResolver().query(DBInfo.BabyTable.CONTENT_URI,
                                DBInfo.BabyTable.PROJECTION,
                                "_id=?", new String[]{String.valueOf(baby_id)}, "birthday ASC, blood ASC");

                        if (c != null && c.getCount() > 0) {
                            // Only the first matching baby row is used; a relation with no baby
                            // row adds nothing, and two relations to the same baby add two
                            // entries.
                            if (c.moveToNext()) {
                                try {
                                    BabyRecordListInfo bi = new BabyRecordListInfo();
                                    bi._id = c.getString(0);
                                    bi.name = c.getString(1);
                                    bi.sex = c.getInt(2);
                                    bi.birthday = c.getString(3);
                                    bi.blood = c.getInt(4);
                                    bi.allergen = c.getString(5);
                                    bi.milk = c.getString(6);
                                    bi.diaper = c.getString(7);
                                    bi.photo = c.getString(8);
                                    bi.bg = c.getString(9);

                                    list.add(bi);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (c != null)
                            c.close();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (cursor != null)
                cursor.close();

            // The list is complete at this point, so listeners of the following broadcast see the
            // new count.
            notifyDataSetChanged();

            mContext.sendBroadcast(new Intent("BroadcastBabyAdapterRefresh"));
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
        // Position is used as the id, so ids move when the list is reordered or refreshed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final BabyRecordListInfo bi = list.get(position);
        BabyRecordListHolder holder;

        // View-holder pattern: the child views are looked up once per inflated row and kept in the
        // tag for reuse.
        if (view == null) {
            holder = new BabyRecordListHolder();
            view = mInflater.inflate(R.layout.listview_baby_record_item, null, false);

            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.age = (TextView) view.findViewById(R.id.age);

            view.setTag(holder);
        } else {
            holder = (BabyRecordListHolder) view.getTag();
        }

        // Overwritten on every bind so a recycled row's click opens the baby it currently shows,
        // not the one it showed before.
        holder._id = bi._id;

        try {
            // An empty photo path sets a transparent image so a recycled row drops the previous
            // baby's photo.
            if (!bi.photo.equals("")) {
                ImageLoader ln = new ImageLoader(mContext);
                ln.DisplayImage(bi.photo, holder.img, true);
            } else {
                holder.img.setImageResource(android.R.color.transparent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Names are stored URL-encoded, so for example "Ann%20Lee" with sex 1 shows as "Ann
            // Lee / " followed by the boy string; any sex other than 1 shows the girl string.
            String name = URLDecoder.decode(bi.name, "utf-8");
            String sex = bi.sex == 1 ? mContext.getString(R.string.boy) : mContext.getString(R.string.girl);
            holder.name.setText(name + " / " + sex);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        holder.age.setText(DateUtility.formatBabyTime(mContext, bi.birthday));

        // The listener reads the id from the clicked view's tag when the tap happens, not from the
        // captured bi.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BabyRecordListHolder holder = (BabyRecordListHolder) view.getTag();
                Log.i(TAG, "id=" + holder._id);

                Cursor cursor = null;

                try {
                    // Reads the full row again because fields such as the remark in column 10 are
                    // not kept in BabyRecordListInfo.
                    cursor = mContext.getContentResolver().query(DBInfo.BabyTable.CONTENT_URI,
                            DBInfo.BabyTable.PROJECTION,
                            "_id=?",
                            new String[]{String.valueOf(holder._id)},
                            null);

                    if (cursor != null && cursor.moveToNext()) {
                        Constants.CURRENT_BABY = new Baby();
                        Constants.CURRENT_BABY._id = holder._id;
                        // The name is stored twice: URL-decoded in name and still encoded in
                        // name_ec.
                        Constants.CURRENT_BABY.name = URLDecoder.decode(cursor.getString(1), "utf-8");
                        Constants.CURRENT_BABY.name_ec = cursor.getString(1);
                        Constants.CURRENT_BABY.sex = cursor.getInt(2);
                        Constants.CURRENT_BABY.birthday = cursor.getString(3);
                        Constants.CURRENT_BABY.blood = cursor.getInt(4);
                        Constants.CURRENT_BABY.allergen = URLDecoder.decode(cursor.getString(5), "utf-8");
                        Constants.CURRENT_BABY.milk = URLDecoder.decode(cursor.getString(6), "utf-8");
                        Constants.CURRENT_BABY.diaper = URLDecoder.decode(cursor.getString(7), "utf-8");
                        Constants.CURRENT_BABY.photo = cursor.getString(8);
                        Constants.CURRENT_BABY.bg = cursor.getString(9);
                        try {
                            // The remark is URL-decoded and then Base64-decoded (NO_WRAP), and its
                            // bytes are turned into a String with the platform default charset;
                            // any failure leaves an empty remark.
                            Constants.CURRENT_BABY.remark = new String(Base64.decode(URLDecoder.decode(cursor.getString(10), "utf-8").getBytes(), Base64.NO_WRAP));
                        } catch (Exception ex) {
                            Constants.CURRENT_BABY.remark = "";
                        }

                        try {
                            // Sorted by updated DESC, so relation_id (column 0) and relation_title
                            // (column 4) come from the most recently updated relation. Exceptions
                            // here are ignored, and the activity still opens.
                            Cursor relationCursor = mContext.getContentResolver().query(DBInfo.RelationTable.CONTENT_URI,
                                    DBInfo.RelationTable.PROJECTION,
                                    "baby=? AND user_id=? AND is_delete=0",
                                    new String[]{String.valueOf(Constants.CURRENT_BABY._id), String.valueOf(Constants.CURRENT_USER_ID)},
                                    "updated DESC");
                            if (relationCursor != null && relationCursor.moveToNext()) {
                                Constants.CURRENT_BABY.relation_id = relationCursor.getLong(0);
                                Constants.CURRENT_BABY.relation_title = URLDecoder.decode(relationCursor.getString(4), "utf-8");
                            }
                            if (relationCursor != null)
                                relationCursor.close();
                        } catch (Exception ex) {
                        }

                        // Only reached when the baby row was found and CURRENT_BABY was filled.
                        Intent intent = new Intent(mContext, BabyMainActivity.class);
                        intent.putExtra("IntentID", holder._id);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, R.string.toast_baby_main_id_loading_fail, Toast.LENGTH_SHORT).show();
                        // Clearing the global means a failed lookup leaves no earlier baby
                        // selected.
                        Constants.CURRENT_BABY = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.toast_baby_main_id_loading_fail, Toast.LENGTH_SHORT).show();
                    Constants.CURRENT_BABY = null;
                } finally {
                    // Closes the baby cursor on success, on a missing row and on an exception.
                    if (cursor != null)
                        cursor.close();
                }
            }
        });

        return view;
    }

    private void maskUserEnterPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), android.R.color.transparent);
        }

        Canvas canvas = new Canvas();
        Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mask_dato);
        Bitmap photo = Bitmap.createScaledBitmap(bitmap, mask.getWidth(), mask.getHeight(), false);
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(photo, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
    }

}
