/*
 * Binds PhotoStory shares into listview_photo_story rows. setShares keeps the caller's list by
 * reference, so the adapter reads whatever the screen has added once it calls
 * notifyDataSetChanged. getCount and getItem treat a list that was never set as empty, and getView
 * is only asked for positions below that count.
 */
package me.velvofen.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.model.PhotoStory;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

/**
 * Rows of the user's shares: cover, date, title, praises and views. The screens act on a long
 * press of the row, so the row's more button is hidden.
 */
public class MyShareAdapter extends BaseAdapter {
    private ArrayList<PhotoStory> shares;
    private LayoutInflater inflater;

    public MyShareAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list itself, so the screen adds to it and calls notifyDataSetChanged.
     */
    public void setShares(ArrayList<PhotoStory> shares) {
        this.shares = shares;
    }

    @Override
    public int getCount() {
        // Null until setShares runs; reporting zero rows keeps the ListView from calling getView
        // on a missing list.
        return null == shares ? 0 : shares.size();
    }

    @Override
    public Object getItem(int position) {
        return null == shares ? null : shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a share's id changes when items are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one; attachToRoot false lets the ListView add the row
        // itself while parent still supplies layout params.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_photo_story, parent, false);
        }

        PhotoDraweeView imageCover = (PhotoDraweeView) ViewFinder.findView(convertView, R.id.image);
        TextView textDate = (TextView) ViewFinder.findView(convertView, R.id.date);
        TextView textTitle = (TextView) ViewFinder.findView(convertView, R.id.text);
        TextView textPraise = (TextView) ViewFinder.findView(convertView, R.id.praises);
        TextView textView = (TextView) ViewFinder.findView(convertView, R.id.views);
        ViewFinder.findView(convertView, R.id.more).setVisibility(View.GONE);

        PhotoStory share = shares.get(position);
        imageCover.setFile(share.getDefaultLargeImage());
        // createTime is parsed with Integer.valueOf, so a value that is not a whole number throws
        // NumberFormatException and the bind fails; "MM-dd" shows only month and day.
        textDate.setText(CoordinateValidator.formatTime(Integer.valueOf(share.getCreateTime()), "MM-dd"));
        textTitle.setText(share.getTitle());
        // String.valueOf keeps the counts away from the setText(int) overload, which would read
        // the number as a string resource id.
        textPraise.setText(String.valueOf(share.getTotalPraise()));
        textView.setText(String.valueOf(share.getHits()));

        return convertView;
    }
}
