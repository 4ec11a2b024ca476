/*
 * Backs a list view of rewards, one row per entry of the list given to the constructor, which is
 * stored as given. Rows are inflated once and reused through a ViewHolder kept in the row's tag.
 * Each bind fills the space, nickname and date texts, and hides the divider line on the last row.
 */
package me.velvofen.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsator.sdk.model.Reward;

import java.util.ArrayList;

import me.velvofen.R;

public class RewardAdapter extends BaseAdapter {
    private ArrayList<Reward> rewards;
    private LayoutInflater inflater;

    public RewardAdapter(Context context, ArrayList<Reward> rewardList) {
        this.rewards = rewardList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not called for it.
        return rewards == null ? 0 : rewards.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View rowView = convertView;
        // Only a fresh inflation runs findViewById; recycled rows take their ViewHolder from the
        // tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.activity_rewardlist_item, viewGroup, false);
            holder.spaceView = ((TextView) rowView.findViewById(R.id.space));
            holder.nicknameView = ((TextView) rowView.findViewById(R.id.nickname));
            holder.dateView = ((TextView) rowView.findViewById(R.id.date));
            holder.lineView = rowView.findViewById(R.id.line);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reached only while getCount() is above zero, so the list is non-null here.
        Reward reward = this.rewards.get(i);
        holder.spaceView.setText(reward.getSpace());
        holder.nicknameView.setText(reward.getNickname());
        holder.dateView.setText(reward.getDate());
        // For example, with 5 rewards row 4 hides its line; both branches set visibility because a
        // recycled row may have been the last one before.
        if (i == getCount() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Caches a row's subviews so rebinding skips the lookups.
     */
    private class ViewHolder {
        public TextView spaceView;
        public TextView nicknameView;
        public TextView dateView;
        public View lineView;
    }
}
