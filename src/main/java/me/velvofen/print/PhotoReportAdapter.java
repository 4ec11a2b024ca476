/*
 * Lists the per-size price reports of a print order, one row per report, each row showing the same
 * cover image. setData supplies the report list and an optional photo together. Each row formats
 * the report's inch name, fees, photo count and total through string resources. setData does not
 * refresh the list, so the caller must notify after it.
 */
package me.velvofen.print;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.PhotoReport;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;

public class PhotoReportAdapter extends BaseAdapter {

    private ArrayList<PhotoReport> reports;

    private Context context;

    private LayoutInflater inflater;

    /**
     * One photo for all rows; null makes every row show the default cover drawable.
     */
    private Photo photo;

    public PhotoReportAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public PhotoReport getReport(int position) {
        if (null == reports) {
            return null;
        }
        return reports.get(position);
    }

    public void setData(ArrayList<PhotoReport> reports, Photo photo) {
        this.reports = reports;
        this.photo = photo;
    }

    @Override
    public int getCount() {
        return null == reports ? 0 : reports.size();
    }

    @Override
    public Object getItem(int position) {
        return getReport(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_print_photo_report, parent, false);
        }

        PhotoDraweeView imageView = (PhotoDraweeView) convertView.findViewById(R.id.image);
        TextView inchText = (TextView) convertView.findViewById(R.id.inch);
        TextView originalPriceText = (TextView) convertView.findViewById(R.id.original_fee);
        TextView currentPriceText = (TextView) convertView.findViewById(R.id.discount_fee);
        TextView photoCountText = (TextView) convertView.findViewById(R.id.photo_count);
        TextView totalPriceText = (TextView) convertView.findViewById(R.id.shipping_fee);
        View line = convertView.findViewById(R.id.line);

        // Only positions below getCount are requested, so reports is set here.
        PhotoReport report = reports.get(position);

        inchText.setText(report.getInchName());
        originalPriceText.setText(String.format(context.getString(R.string.order_detail_photo_original_price), report.getOriginalFee()));
        // OR-ing in the strike-through flag keeps the text view's other paint flags intact.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The discounted line reuses the original-price format and appends the count, e.g. the
        // formatted discount fee followed by " x 3" for three photos.
        currentPriceText.setText(String.format(context.getString(R.string.order_detail_photo_original_price), report.getDiscountFee()) + " x " + report.getPhotoCount());
        photoCountText.setText(String.format(context.getString(R.string.order_detail_photo_count), report.getPhotoCount()));
        totalPriceText.setText(String.format(context.getString(R.string.order_detail_photo_total_price_part2), report.getTotalPrice()));

        // The divider is hidden on the first row only, so lines appear between rows.
        line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // Every row loads the same image; a null photo falls back to the bundled default cover.
        if (photo != null) {
            ImageCacheHelper.showPhoto(photo, "small", imageView);
        } else {
            ImageCacheHelper.showResource(R.drawable.at_print_order_default_cover_img_view, imageView);
        }

        return convertView;
    }
}
