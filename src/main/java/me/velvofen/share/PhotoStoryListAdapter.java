/*
 * Shows a list of published photo stories, each with a cover image, creation date, title, praise
 * count and view count. The list comes from setPhotoStories and is only read here. Tapping a row's
 * "more" button records that row's story before calling the listener, so the listener can get it
 * from getSelectedStory.
 */
package me.velvofen.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.model.PhotoStorySimple;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class PhotoStoryListAdapter extends BaseAdapter {
    private ArrayList<PhotoStorySimple> photoStories;
    /**
     * Story whose "more" button was tapped last; null until the first tap.
     */
    private PhotoStorySimple selectedStory;
    private LayoutInflater inflater;
    private OnMoreClickListener moreClickListener;

    public PhotoStoryListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public PhotoStorySimple getSelectedStory() {
        return selectedStory;
    }

    public void setPhotoStories(ArrayList<PhotoStorySimple> photoStories) {
        this.photoStories = photoStories;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    @Override
    public int getCount() {
        return null == photoStories ? 0 : photoStories.size();
    }

    @Override
    public Object getItem(int position) {
        return null == photoStories ? null : photoStories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reused views are refilled on every call. When getCount is above zero, photoStories is
     * non-null, because getCount reads it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_photo_story, parent, false);
        }

        PhotoDraweeView imageCover = (PhotoDraweeView) ViewFinder.findView(convertView, R.id.image);
        TextView textDate = (TextView) ViewFinder.findView(convertView, R.id.date);
        TextView textTitle = (TextView) ViewFinder.findView(convertView, R.id.text);
        TextView textPraise = (TextView) ViewFinder.findView(convertView, R.id.praises);
        TextView textView = (TextView) ViewFinder.findView(convertView, R.id.views);
        View buttonMore = ViewFinder.findView(convertView, R.id.more);

        final PhotoStorySimple story = photoStories.get(position);
        imageCover.setFile(story.getDefaultLargeImage());
        // The creation time goes through Integer.valueOf and is then formatted as month and day.
        textDate.setText(CoordinateValidator.formatTime(Integer.valueOf(story.getCreateTime()), "MM-dd"));
        textTitle.setText(story.getTitle());
        textPraise.setText("" + story.getTotalPraise());
        textView.setText("" + story.getHits());

        // A new listener is made on each bind, so a reused view always reports the story it
        // currently shows.
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedStory = story;
                if (moreClickListener != null) {
                    moreClickListener.onClick(v);
                }
            }
        });

        return convertView;
    }

    public interface OnMoreClickListener {
        void onClick(View view);
    }
}
