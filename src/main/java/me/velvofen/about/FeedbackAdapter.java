/*
 * Feeds a list view with feedback chat messages, one row per FeedbackMsg in the list given to the
 * constructor, which is kept by reference. For each row, getView inflates or reuses a row view and
 * binds its children through a ViewHolder. It shows a time header when needsTimeHeader finds a
 * large enough gap from the previous message. It then shows either the user bubble with the
 * current user's head picture or the admin bubble with a language-dependent avatar.
 */
package me.velvofen.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.model.FeedbackMsg;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.List;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class FeedbackAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FeedbackMsg> messages;

	public FeedbackAdapter(Context context, List<FeedbackMsg> messages) {
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Gap in getCtime units above which a new time header is shown; the check uses a strict
	 * greater-than.
	 */
	private static final int TIME_HEADER_THRESHOLD = 300;
	/**
	 * Row 0 always gets a header; a later row gets one only when its ctime exceeds the previous
	 * row's by more than the threshold. For example, 1000 then 1301 gives a gap of 301 and a
	 * header, while 1000 then 1300 gives none. Expects a non-null list and a position in range.
	 */
	private boolean needsTimeHeader(int position) {
		if (position == 0) {
			return true;
		}
		long ctime = messages.get(position).getCtime();
		long prevCtime = messages.get(position - 1).getCtime();
		return TIME_HEADER_THRESHOLD < ctime - prevCtime; 
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages == null ? 0 : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ViewHolder vh = null;
		
		// A new row is inflated only when no recycled view is passed in. A recycled row keeps its
		// old text and visibility, which is why the code below sets visibility on the header and
		// on both bubbles every time.
		if (null == convertView) {
			itemView = inflater.inflate(R.layout.listview_feedback_msg, parent, false);
		} 
		
		// Child views are looked up again on every call, because the holder is not stored on the
		// row.
		vh = new ViewHolder(itemView);
		FeedbackMsg msg = messages.get(position);
		// timeString stays null when no header is needed or formatting returns null, and the
		// header is then hidden rather than left showing a recycled row's text.
		String timeString = null;
		if (needsTimeHeader(position)) {
			timeString = CoordinateValidator.formatTime(msg.getCtime(), "MM-dd HH:mm");
			if (timeString != null) {
				vh.time.setText(timeString);
			}
		}
		vh.time.setVisibility(timeString != null ? View.VISIBLE : View.GONE);
		
		// Type 0 is drawn as the user's own message; every other type is drawn as an admin reply.
		switch (msg.getType()) {
			case 0:
				vh.admin.setVisibility(View.GONE);
				vh.user.setVisibility(View.VISIBLE);
				vh.userText.setText(msg.getContent());
				ImageCacheHelper.showUrl(SolsatorSdk.currentUser.getHeadpic(), vh.userHeadpic);
				break;
			default:
				vh.user.setVisibility(View.GONE);
				vh.admin.setVisibility(View.VISIBLE);
				vh.adminText.setText(msg.getContent());
				// The admin avatar drawable is chosen by whether the device language is Chinese.
				int backgroundRes = CoordinateValidator.isChinese() ? R.drawable.at_feedback_at_cn : R.drawable.at_feedback_at_en;
				ImageCacheHelper.showResource(backgroundRes, vh.adminHeadpic);
				break;
		}
		
		return itemView;
	}
	
	/**
	 * Holds the seven child views of one row layout, all found by id once in the constructor.
	 */
	class ViewHolder {
		public TextView time;
		public RelativeLayout user;
		public RelativeLayout admin;
		public TextView userText;
		public TextView adminText;
		public SimpleDraweeView userHeadpic;
		public SimpleDraweeView adminHeadpic;
		
		public ViewHolder(View itemView) {
			super();
            time = (TextView) ViewFinder.findView(itemView, R.id.time);
            user = (RelativeLayout) ViewFinder.findView(itemView, R.id.user);
            admin = (RelativeLayout) ViewFinder.findView(itemView, R.id.admin);
            userText = (TextView) ViewFinder.findView(itemView, R.id.user_text);
            adminText = (TextView) ViewFinder.findView(itemView, R.id.admin_text);
            userHeadpic = (SimpleDraweeView) ViewFinder.findView(itemView, R.id.user_headpic);
            adminHeadpic = (SimpleDraweeView) ViewFinder.findView(itemView, R.id.admin_headpic);
		}
	}

}
