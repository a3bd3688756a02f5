/*
 * Shows nanny listings from the publish-nanny content provider table in a ListView. refresh starts
 * an asynchronous query for rows whose is_delete is 0, sorted by city, town and period.
 * onQueryComplete joins each row's key with the nanny held in Constants.HASH_TEMP_NANNY, builds a
 * FindNannyListInfo, replaces the shared list and notifies the view. getView binds one
 * FindNannyListInfo into a recycled row through FindNannyListHolder, and tapping a row opens
 * FindNannyDetailActivity with that row's _id. Until the first query returns, the list is empty
 * and getCount is 0.
 */
package com.brameria.apps.brameria.main.publish;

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

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Nanny;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FindNannyListAdapter extends BaseAdapter {

    private final String TAG = "FindNannyListAdapter";

    private Context mContext;
    private SharedPreferences pref;
    private LayoutInflater mInflater;
    private QueryHandler mQueryHandler;
    /**
     * Backing rows for the adapter. Only onQueryComplete changes it, and it clears the list before
     * refilling, so repeated refreshes never pile up duplicate entries.
     */
    private List<FindNannyListInfo> list = new ArrayList<>();

    public FindNannyListAdapter(Context context) {
        this.mContext = context;
        this.pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads data straight away, so a new adapter fills itself once the query finishes and the
        // caller does not need to call refresh.
        refresh();
    }

    /**
     * Call this again to reload after the table changes. AsyncQueryHandler delivers
     * onQueryComplete on the thread that created the handler, so when refresh is called from the
     * UI thread, list and notifyDataSetChanged are touched only there.
     */
    public void refresh() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mQueryHandler.cancelOperation(0);
        // Token 0 matches the cancelOperation above, and no cookie is passed. Sorting by city,
        // then town, then period keeps rows of the same area next to each other.
        mQueryHandler.startQuery(0, null,
                DBInfo.PublishNannyTable.CONTENT_URI,
                DBInfo.PublishNannyTable.PROJECTION,
                "is_delete=0",
                null,
                "city_id ASC, town_id ASC, period ASC");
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
        // Positions serve as ids here. The database _id is kept on the holder instead, and that is
        // what the click handler sends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FindNannyListInfo fi = list.get(position);
        FindNannyListHolder holder;
        // View-holder reuse: a new row inflates the layout, caches its child views in a holder and
        // stores the holder as the view's tag. A recycled row just reads the holder back.
        if (convertView == null) {
            holder = new FindNannyListHolder();
            convertView = mInflater.inflate(R.layout.listview_publish_find_nanny_item, null, false);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.sex = (TextView) convertView.findViewById(R.id.sex);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.exp_year = (TextView) convertView.findViewById(R.id.exp_year);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (FindNannyListHolder) convertView.getTag();
        }

        // Must be reassigned on every bind, because a recycled row's holder still carries the id
        // of the item it showed before. The click listener reads this value from the tag at click
        // time.
        holder._id = fi._id;

        // Each field is filled in its own try block. A bad value in one field, for example a city
        // index outside CITY_LIST, leaves only that view unchanged, and the rest of the row still
        // binds.
        try {
            // A non-empty photo reference is loaded through a new ImageLoader. An empty one shows
            // the guest placeholder drawable.
            if (!fi.img.equals("")) {
                ImageLoader loader = new ImageLoader(mContext);
                loader.DisplayImage(fi.img, holder.img, true);
            } else {
                holder.img.setImageResource(R.drawable.ic_photo_guest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.name.setText(String.format(mContext.getString(R.string.lbl_publish_find_nanny_name), URLDecoder.decode(fi.name, "utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A sex value of 1 shows the male label; every other value shows the female label.
            holder.sex.setText(String.format(mContext.getString(R.string.lbl_publish_find_nanny_sex), mContext.getString(fi.sex == 1 ? R.string.male : R.string.female)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.age.setText(String.format(mContext.getString(R.string.lbl_publish_find_nanny_age), "" + fi.age));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Experience codes 0 to 3 each pick their own label. Any other code, such as 5 or -1,
            // falls back to the label for code 0.
            switch (fi.exp_year) {
                case 0:
                    holder.exp_year.setText(mContext.getString(R.string.lbl_publish_find_nanny_exp_year0));
                    break;
                case 1:
                    holder.exp_year.setText(mContext.getString(R.string.lbl_publish_find_nanny_exp_year1));
                    break;
                case 2:
                    holder.exp_year.setText(mContext.getString(R.string.lbl_publish_find_nanny_exp_year2));
                    break;
                case 3:
                    holder.exp_year.setText(mContext.getString(R.string.lbl_publish_find_nanny_exp_year3));
                    break;
                default:
                    holder.exp_year.setText(mContext.getString(R.string.lbl_publish_find_nanny_exp_year0));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The city and town ids index CITY_LIST and TOWN_LIST directly, and the two names are
            // joined with no separator.
            holder.location.setText(String.format(mContext.getString(R.string.lbl_publish_find_nanny_location), Constants.CITY_LIST[fi.city] + Constants.TOWN_LIST[fi.town]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The stored state is URL-decoded as UTF-8, then Base64-decoded with NO_WRAP. The
            // resulting bytes become a String in the platform default charset before being
            // formatted into the label.
            holder.state.setText(String.format(mContext.getString(R.string.lbl_publish_find_nanny_state), new String(Base64.decode(URLDecoder.decode(fi.state, "utf-8").getBytes(), Base64.NO_WRAP))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new listener is set on every bind. It reads the holder from the clicked view instead
        // of capturing fi, so it uses the id of the item the row shows at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindNannyListHolder holder = (FindNannyListHolder) v.getTag();
                Log.i(TAG, "id=" + holder._id);

                Intent intent = new Intent(mContext, FindNannyDetailActivity.class);
                intent.putExtra("_id", holder._id);

                mContext.startActivity(intent);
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
            // Clearing first means a null or empty cursor leaves the list empty rather than
            // showing the previous results.
            list.clear();
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        FindNannyListInfo fi = new FindNannyListInfo();

                        // _id
                        fi._id = cursor.getLong(0);

                        // get user info
                        Nanny nanny = Constants.HASH_TEMP_NANNY.get(cursor.getString(1));

                        // Column 1 was used as the key for the cached nanny. If that lookup yields
                        // null, this line throws, the catch drops the row, and the loop continues
                        // with the next row.
                        fi.img = nanny.photo;
                        fi.name = nanny.name;
                        fi.sex = nanny.sex;
                        // Age is computed from the birthday by DateUtility.formatYearAge rather
                        // than read from the row.
                        fi.age = DateUtility.formatYearAge(nanny.birthday);
                        fi.exp_year = nanny.exp_year;
                        fi.city = nanny.city_id;
                        fi.town = nanny.town_id;
                        // State comes from column 5 of the query row, not from the cached nanny.
                        // It stays encoded here and is decoded in getView.
                        fi.state = cursor.getString(5);

                        list.add(fi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Every needed value has already been copied into list, so the cursor can be closed
            // before the view is notified.
            if (null != cursor) {
                cursor.close();
            }
            // Runs even when no rows arrived, so the ListView redraws as empty after a refresh
            // that found nothing.
            notifyDataSetChanged();
        }
    }

    /**
     * Scales src to the width and height of the ic_mask_dato drawable and draws it onto a new
     * bitmap, then draws the mask over it in DST_IN mode. When src is null, a bitmap decoded from
     * the transparent color resource is used instead.
     */
    private void maskUserEnterPhoto(Bitmap src) {
        Bitmap bitmap = src;
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), android.R.color.transparent);
        }

        Canvas drawCanvas = new Canvas();
        Bitmap resizeBitmap = null;

        // Draw the bitmap
        Bitmap targetBitmap = null;
        Bitmap drawBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mask_dato);
        // Passing false scales without filtering. The scaled copy matches the mask's size, so both
        // draws line up at 0,0.
        resizeBitmap = Bitmap.createScaledBitmap(bitmap, drawBitmap.getWidth(), drawBitmap.getHeight(), false);
        // ARGB_8888 keeps an alpha channel, which the DST_IN step needs to make the masked-out
        // area transparent.
        targetBitmap = Bitmap.createBitmap(resizeBitmap.getWidth(), resizeBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        drawCanvas.setBitmap(targetBitmap);

        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        drawCanvas.drawBitmap(resizeBitmap, 0, 0, paint);

        // keep the photo only where the mask is opaque
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        drawCanvas.drawBitmap(drawBitmap, 0, 0, paint);

        // Removes the transfer mode from the paint once the mask has been drawn.
        paint.setXfermode(null);
    }
}
