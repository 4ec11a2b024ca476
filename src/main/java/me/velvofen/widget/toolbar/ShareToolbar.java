/*
 * Builds and drives a selection-mode toolbar that the given activity overlays on its own content:
 * a header with title, selected count and cancel, and a footer with delete, download, lock,
 * favorite, album, share, story and collage buttons plus a toggled "more" panel. The constructor
 * inflates the views once, and showToolbar and hideToolbar attach and detach that layout with
 * enter and exit animations. A PhotosAdapter passed to setSelection supplies the selected photos
 * and the edit mode, and updateState mirrors them into the count badge, the title and the favorite
 * label. Each button click becomes an integer action code that goes first to an optional external
 * ActionHandler and, if that does not consume it, to the built-in handler.
 */
package me.velvofen.widget.toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.album.AddToAlbumActivity;
import me.velvofen.album.PhotosManager;
import me.velvofen.analytics.Analytics;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.jigsaw.activity.JigsawActivity;
import me.velvofen.share.dialog.ShareDialog;
import me.velvofen.transfer.TransferActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.ShareHelper2;
import me.velvofen.util.UiHelper;

public class ShareToolbar {

	private Activity activity;

	/**
	 * First child of the activity's content frame, found in initViews; toolbarLayout is added to
	 * and removed from it on show and hide.
	 */
	private ViewGroup container;

	private View toolbarLayout;
	/**
	 * Secondary panel that the "more" button toggles; hideToolbar always collapses it so the next
	 * show starts closed.
	 */
	private View moreLayout;

	private View headerView;
	private View footerView;

	private TextView titleView;
	private View deleteView;
	private View downloadView;
	private TextView lockView;
	private TextView addToAlbumView;
	private TextView removeFromAlbumView;
	private View removeFromAlbumLine;
	private View shareView;

	private TextView favoriteView;
	private TextView storyView;
	private TextView collageView;

	private View cancelView;

	private View moreView;

	private TextView selectedCountView;

	/**
	 * Created anew on each setSelection call, so delete, hide and favorite actions need
	 * setSelection to have run first.
	 */
	private PhotosManager albumManager;

	/**
	 * Lets the host intercept button actions: returning true consumes the action and the built-in
	 * handler is skipped; returning false lets the default behaviour run.
	 */
	public interface ActionHandler {

		boolean handleAction(int action);
	}

	private ActionHandler externalListener;

	private PhotosAdapter selection;

	private String source;

	/**
	 * Stays -1 until setBrowserType is called. It is passed unchanged to the single-photo share
	 * screen.
	 */
	private int browserType = -1;

	/**
	 * initViews runs before anything else because every view field used by the setters is assigned
	 * there.
	 */
	public ShareToolbar(Activity activity) {
		this.activity = activity;
		initViews();
		release();
	}

	public void release() {
	}

	/**
	 * The badge shows the count in px taken from a dimension resource: 5 shows "5" at ts_12, 150
	 * shows "99+" at the smaller ts_10. Zero or a negative count makes it INVISIBLE rather than
	 * GONE, so the header keeps its layout space.
	 */
	public void setSelectedCount(int count) {
		int sizeId = 0;
		String text = null;

		if (count > 0) {
			text = String.valueOf(count);
			sizeId = R.dimen.ts_12;

			if (count > 99) {
				text = "99+";
				sizeId = R.dimen.ts_10;
			}

			selectedCountView.setVisibility(View.VISIBLE);
			selectedCountView.setText(text);
			selectedCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
					.getDimensionPixelSize(sizeId));
		} else {
			selectedCountView.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Replacing the adapter also creates a fresh PhotosManager and refreshes the header at once
	 * from the new selection.
	 */
	public void setSelection(PhotosAdapter selection) {
		this.selection = selection;
		this.albumManager = new PhotosManager();

		updateState();
	}

	public void setActionListener(ActionHandler listener) {
		this.externalListener = listener;
	}

	/**
	 * Only switches the icon and label between favorite and unfavorite; toggleFavorite decides
	 * separately which way to flip.
	 */
	public void setFavoriteState(boolean allFavorited) {
		if (allFavorited) {
			favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_favorite_gray_hover, 0, 0, 0);
			favoriteView.setText(activity.getResources().getString(R.string.action_unfavorite));
		} else {
			favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_favorite_gray, 0, 0, 0);
			favoriteView.setText(activity.getResources().getString(R.string.action_favorite));
		}
	}

	public void hideCollage() {
		collageView.setVisibility(View.GONE);
	}

	public void setBrowserType(int browserType) {
		this.browserType = browserType;
	}

	public void setLockState(boolean allHidden) {
		if (allHidden) {
			lockView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_unlock, 0, 0, 0);
			lockView.setText(activity.getResources().getString(R.string.action_unlock));
		} else {
			lockView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tap_bottom_lock, 0, 0, 0);
			lockView.setText(activity.getResources().getString(R.string.action_lock));
		}
	}

	/**
	 * The exit animations are started before the views go GONE and the layout is removed from the
	 * container.
	 */
	public void hideToolbar() {
		footerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.layout_exit_down));
		headerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.layout_exit));

		moreLayout.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.GONE);

		container.removeView(toolbarLayout);
	}

	public void setRemoveFromAlbumVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		removeFromAlbumView.setVisibility(visibility);
		removeFromAlbumLine.setVisibility(visibility);
	}

	/**
	 * Removing before adding makes repeated calls safe, since adding a view that already has a
	 * parent throws IllegalStateException. bringToFront keeps the toolbar above content that was
	 * added after it, and updateState refreshes the count and title for the current selection.
	 */
	public void showToolbar() {
		footerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.layout_enter_down));
		headerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.layout_enter));

		container.removeView(toolbarLayout);
		container.addView(toolbarLayout);
		toolbarLayout.setVisibility(View.VISIBLE);
		toolbarLayout.bringToFront();
		toolbarLayout.invalidate();

		updateState();
	}

	/**
	 * With nothing selected only a toast is shown and no dialog opens. A single photo gets the
	 * singular title.
	 */
	public void showDeleteDialog() {
		// The list is captured now, so a confirmed delete acts on the photos selected when the
		// dialog opened.
		final ArrayList<Photo> selectedPhotos = selection.getSelectedPhotos();

		if (selectedPhotos.isEmpty()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.need_select_photos), Toast.LENGTH_LONG)
					.show();

			return;
		}

		Analytics.onEvent("event_action_delete");

		int titleId = R.string.delete_photos;
		if (selectedPhotos.size() == 1) {
			titleId = R.string.delete_photo;
		}

		final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.material_dialog, null);
		dialog.setContentView(layout);

		TextView titleView = (TextView) layout.findViewById(R.id.material_dialog_title);
		TextView messageView = (TextView) layout.findViewById(R.id.material_dialog_message);
		TextView cancelBtn = (TextView) layout.findViewById(R.id.material_dialog_cancel);
		TextView deleteBtn = (TextView) layout.findViewById(R.id.material_dialog_confirm);

		titleView.setText(activity.getString(titleId));
		messageView.setText(activity.getString(R.string.delete_photos_confirm));

		// The layout's buttons are used swapped: the confirm slot cancels, the cancel slot deletes.
		deleteBtn.setTextColor(activity.getResources().getColor(R.color.colorRed));
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		deleteBtn.setText(R.string.cancel);
		cancelBtn.setTextColor(activity.getResources().getColor(R.color.colorGrey));
		cancelBtn.setText(R.string.delete_photo_dialog_confirm_button);
		// Confirmed delete: closes the dialog, deletes through albumManager, then clears the
		// selection and refreshes the adapter so the grid drops the checkmarks.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				albumManager.deletePhotos(selectedPhotos);
				Toast.makeText(activity,
						activity.getResources().getString(R.string.delete_photo_success),
						Toast.LENGTH_LONG).show();
				selection.selectAll(false);
				selection.notifyDataSetChanged();
			}
		});

		dialog.show();
	}

	/**
	 * Does nothing until setSelection has supplied an adapter. In edit mode it refreshes the
	 * badge, the favorite label and the title, which falls back to the "select photos" prompt when
	 * the count is zero; outside edit mode it clears the selection instead.
	 */
	public void updateState() {
		if (selection == null) {
			return;
		}

		if (selection.isEditMode()) {
			setSelectedCount(selection.getSelectedCount());
			setFavoriteState(allFavorited());

			CharSequence text = activity.getString(R.string.select_photos);

			if (selection.getSelectedCount() > 0) {
				text = PhotosAdapter.getSelectedText(activity, selection.getSelectedPhotos());
			}

			setTitle(text);
		} else {
			selection.selectAll(false);
			selection.notifyDataSetChanged();
		}
	}

	/**
	 * Videos and RAW files are filtered out before printing. With 5 photos of which 2 are videos,
	 * 3 go to the print screen and the alert toast also appears; if every photo is a video or RAW,
	 * only the toast is shown and the selection is kept.
	 */
	private void printPhotos(ArrayList<Photo> photos) {
		if (photos.isEmpty()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.need_select_photos), Toast.LENGTH_LONG)
					.show();

			return;
		}

		ArrayList<Photo> pendingPhotos = new ArrayList<>();
		for (Photo photo : photos) {
			if (!(Photo.isVideo(photo) || Photo.isRaw(photo))) {
				pendingPhotos.add(photo);
			}
		}

		if (pendingPhotos.size() > 0) {
			selection.selectAll(false);
			selection.notifyDataSetChanged();
			Analytics.onEvent("event_print_entrance_photos");
			ActivityNavigator.openPrint(activity, pendingPhotos, 0, false);
		}

		if (photos.size() > pendingPhotos.size()) {
			Toast.makeText(activity, R.string.print_alert_has_video_and_raw, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The photos go to AddToAlbumActivity as a parcelable list, and the selection is cleared after
	 * the activity starts.
	 */
	private void addToAlbum(ArrayList<Photo> photos) {
		if (photos.isEmpty()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.need_select_photos), Toast.LENGTH_LONG)
					.show();

			return;
		}

		Analytics.onEvent("event_action_addto");

		Intent intent = new Intent(activity, AddToAlbumActivity.class);
		intent.putParcelableArrayListExtra("key_selected_photos", photos);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);

		selection.selectAll(false);
		selection.notifyDataSetChanged();
	}

	/**
	 * On Wi-Fi the download starts at once. On another network the user is asked only when some
	 * selected photo has no local copy; otherwise it starts as on Wi-Fi.
	 */
	private void downloadPhotos() {
		if (selection.getSelectedCount() > 0) {
			Analytics.onEvent("event_action_download");
			if (NetworkUtils.isWifiConnected(activity)) {
				startDownload();
				showWaitingListDialog();
			} else {
				if (containsUnavailable(selection.getSelectedPhotos())) {
					showMobileDownloadDialog();
				} else {
					startDownload();
					showWaitingListDialog();
				}
			}
		} else {
			Toast.makeText(activity, R.string.need_select_photos, Toast.LENGTH_LONG).show();
		}
	}

	// True if any photo has no local copy and would have to be fetched.
	private boolean containsUnavailable(ArrayList<Photo> photos) {
		for (Photo photo : photos) {
			if (!PhotoUtil.hasLocalFile(photo)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Confirming opens TransferActivity on tab 1; cancelling only dismisses the dialog.
	 */
	private void showWaitingListDialog() {
		DialogUtil.showCustomDialog(activity, activity.getString(R.string.tip),
				activity.getString(R.string.download_addto),
				activity.getString(R.string.added_to_waiting_list_cancel),
				activity.getString(R.string.added_to_waiting_list_view),
				new DialogUtil.ConfirmCallback() {
					@Override
					public void onConfirm() {
						DialogUtil.dismiss();
						Intent i = new Intent(activity, TransferActivity.class);
						i.putExtra("current_tab", 1);
						ActivityNavigator.startIntent(activity, i, 0, false);
					}

					@Override
					public void onCancel() {
						DialogUtil.dismiss();
					}
				}, true, false);
	}

	/**
	 * On confirm the download push setting is reset and then set before the same start-and-notify
	 * path that Wi-Fi uses.
	 */
	private void showMobileDownloadDialog() {
		DialogUtil.showCustomDialog(activity, activity.getString(R.string.tip),
				activity.getString(R.string.download_through_phone_network),
				activity.getString(R.string.download_cancel),
				activity.getString(R.string.download_confirm),
				new DialogUtil.ConfirmCallback() {
					@Override
					public void onConfirm() {
						DialogUtil.dismiss();
						PushSettings.resetDownloadPush(activity);
						PushSettings.setDownloadPushState(activity, 32);
						startDownload();
						showWaitingListDialog();
					}

					@Override
					public void onCancel() {
						DialogUtil.dismiss();
					}
				}, true, false);
	}

	/**
	 * Queues the selected photos in the transfer table under syncUri, then clears the selection.
	 * Unlike the other actions it does not call notifyDataSetChanged.
	 */
	private void startDownload() {
		ArrayList<Photo> photos = selection.getSelectedPhotos();
		TransferDao.insertPhotos(activity, TransferDao.syncUri, photos);
		selection.selectAll(false);
	}

	/**
	 * The share event is logged before validation, so it counts taps even when
	 * validatePhotosForShare returns zero and nothing opens.
	 */
	private void sharePhotos() {
		Analytics.onEvent("event_action_share");

		int shareCount = ShareHelper2.validatePhotosForShare(selection.getSelectedPhotos(), activity);
		if (shareCount > 0) {
			// A single photo opens the share screen with browser type and source, and the selection is
			// cleared here. For several photos the adapter goes to the dialog and the selection is
			// left as is.
			if (1 == selection.getSelectedCount()) {
				// The photo is read from the selection before selectAll(false) empties it;
				// swapping these two steps would pass the wrong photo.
				ActivityNavigator.openSingleSharePhoto(activity, false,
						selection.getSelectedPhotos().get(0), browserType, source, null);
				selection.selectAll(false);
			} else {
				new ShareDialog.Builder(activity, selection.getSelectedPhotos()).setPhotosAdapter(selection).build().createDialog();
			}
		}
	}

	/**
	 * Reached only through action 3, which first checks that a gesture password is enabled; it
	 * hides the photos, shows a toast, then clears and refreshes the selection.
	 */
	private void hidePhotos(ArrayList<Photo> photos) {
		if (photos.isEmpty()) {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.need_select_photos),
					Toast.LENGTH_LONG).show();

			return;
		}

		Analytics.onEvent("event_action_hidden");

		albumManager.hidePhotos(photos);
		Toast.makeText(activity, activity.getResources().getString(R.string.hide_image_success),
				Toast.LENGTH_LONG).show();
		selection.selectAll(false);
		selection.notifyDataSetChanged();
	}

	private void toggleFavorite(ArrayList<Photo> photos) {
		if (photos.isEmpty()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.need_select_photos), Toast.LENGTH_LONG)
					.show();

			return;
		}

		Analytics.onEvent("event_action_fav");

		// Flips by the group state: if every selected photo is a favorite, all are unfavorited; if
		// even one has getFav() == 0, all become favorites. For example, three selected with one
		// unfavorited all become favorites and the "fav" toast shows.
		boolean allFavorite = !allFavorited();

		albumManager.setPhotosFavorite(photos, allFavorite);
		int resId = allFavorite ? R.string.fav_image_success : R.string.unfav_image_success;
		Toast.makeText(activity, activity.getResources().getString(resId), Toast.LENGTH_LONG).show();
		selection.selectAll(false);
		selection.notifyDataSetChanged();
	}

	/**
	 * The event is logged before the empty check, so empty taps are counted too. The toolbar is
	 * hidden and the selection cleared before the story screen opens.
	 */
	private void createStory(ArrayList<Photo> photos) {
		Analytics.onEvent("event_toolbar_story");
		if (photos.isEmpty()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.need_select_photos), Toast.LENGTH_LONG)
					.show();

			return;
		}

		hideToolbar();
		selection.selectAll(false);
		ActivityNavigator.openPhotoStory(activity, 3, false, photos);
	}

	/**
	 * Checks run in order: any video, then any RAW, then count. The count must be between 2 and 10
	 * inclusive; 0 or 1 gives the "at least" toast, 11 the "at most" toast, and 4 opens
	 * JigsawActivity for a result.
	 */
	private void createCollage(ArrayList<Photo> photos) {
		Analytics.onEvent("event_toolbar_collage");
		if (containsVideo(photos)) {
			UiHelper.showToast(activity, R.string.at_piccollage_edit_at_video);
			return;
		}

		if (containsRaw(photos)) {
			UiHelper.showToast(activity, R.string.at_sdcard_prompt_rawdisable);
			return;
		}


		int num = photos.size();
		if (num < 2) {
			UiHelper.showToastMessage(activity, activity.getString(R.string.at_piccollage_edit_at_least_num));
		} else if (num > 10) {
			UiHelper.showToastMessage(activity, activity.getString(R.string.at_piccollage_edit_at_most_num));
		} else {
			hideToolbar();
			selection.selectAll(false);

			Intent intent = new Intent(activity, JigsawActivity.class);
			intent.putParcelableArrayListExtra("data_photos", photos);
			intent.putExtra("jigsaw_from", "from_photos");

			ActivityNavigator.startIntentForResult(activity, intent, 0, false, 1);
		}
	}

	private boolean containsVideo(ArrayList<Photo> photos) {
		for (Photo photo : photos) {
			if (Photo.isVideo(photo)) {
				return true;
			}
		}

		return false;
	}

	private boolean containsRaw(ArrayList<Photo> photos) {
		for (Photo photo : photos) {
			if (Photo.isRaw(photo)) {
				return true;
			}
		}

		return false;
	}

	private void initViews() {
		// The container is the first child of android.R.id.content, meaning the activity's own
		// root layout, so the toolbar overlays the page.
		if (null == this.container) {
			container = (ViewGroup) ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
		}

		// Inflated with attachToRoot false so the layout params come from the container without
		// adding the view yet; showToolbar attaches it.
		View view = LayoutInflater.from(activity).inflate(R.layout.toolbar_share_view, this.container, false);

		toolbarLayout = view.findViewById(R.id.action_mode_layout);

		headerView = view.findViewById(R.id.action_bar_header);
		footerView = view.findViewById(R.id.action_bar_footer);

		titleView = (TextView) view.findViewById(R.id.action_mode_title);
		cancelView = view.findViewById(R.id.action_mode_cancel);

		moreLayout = view.findViewById(R.id.action_mode_more_layout);
		deleteView = view.findViewById(R.id.action_mode_delete);
		downloadView = view.findViewById(R.id.action_mode_download);
		lockView = (TextView) view.findViewById(R.id.action_mode_hide);
		addToAlbumView = (TextView) view.findViewById(R.id.action_mode_add_to_album);
		removeFromAlbumView = (TextView) view.findViewById(R.id.action_mode_remove_from_album);
		removeFromAlbumLine = view.findViewById(R.id.toolbar_line_remove_from_album);
		shareView = view.findViewById(R.id.action_mode_share);
		selectedCountView = (TextView) view.findViewById(R.id.action_mode_select_nums);
		moreView = view.findViewById(R.id.action_mode_more);
		favoriteView = (TextView) view.findViewById(R.id.action_mode_fav);
		storyView = (TextView) view.findViewById(R.id.action_mode_story);

		collageView = (TextView) view.findViewById(R.id.action_mode_piccollage);

		cancelView.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		downloadView.setOnClickListener(clickListener);
		lockView.setOnClickListener(clickListener);
		addToAlbumView.setOnClickListener(clickListener);
		removeFromAlbumView.setOnClickListener(clickListener);
		shareView.setOnClickListener(clickListener);
		moreView.setOnClickListener(clickListener);
		favoriteView.setOnClickListener(clickListener);
		storyView.setOnClickListener(clickListener);
		collageView.setOnClickListener(clickListener);
	}

	/**
	 * Maps each button id to an action code. "More" only toggles moreLayout and leaves the code at
	 * -1, so nothing is dispatched.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int action = -1;

			switch (v.getId()) {
				case R.id.action_mode_cancel:
					hideToolbar();
					// Cancel also dispatches action 0, which clears the selection.
					action = 0;
					break;
				case R.id.action_mode_delete:
					action = 1;
					break;
				case R.id.action_mode_download:
					action = 2;
					break;
				case R.id.action_mode_hide:
					action = 3;
					break;
				case R.id.action_mode_more:
					moreLayout.setVisibility(moreLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
					break;
				case R.id.action_mode_add_to_album:
					action = 5;
					break;
				case R.id.action_mode_remove_from_album:
					action = 6;
					break;
				case R.id.action_mode_share:
					action = 7;
					break;
				case R.id.action_mode_fav:
					action = 4;
					break;
				case R.id.action_mode_story:
					action = 9;
					break;
				case R.id.action_mode_piccollage:
					action = 10;
					break;
			}

			if (action == -1) {
				return;
			}

			// The external handler runs first; if it returns true the default handling is skipped.
			if (null != externalListener && externalListener.handleAction(action)) {
				return;
			}

			// Without a selection adapter, actions not consumed by the external handler are
			// dropped.
			if (null != selection) {
				defaultActionHandler.handleAction(action);
			}
		}
	};

	/**
	 * Runs the built-in behaviour for each code. Code 6 falls to default and returns false, so
	 * only an external handler acts on it; the returned flag is not read by the click listener.
	 */
	private ActionHandler defaultActionHandler = new ActionHandler() {
		@Override
		public boolean handleAction(int action) {
			switch (action) {
				case 0:
					selection.selectAll(false);

					return true;
				case 1:
					showDeleteDialog();

					return true;
				case 2:
					downloadPhotos();

					return true;

				case 3:
					// Without a gesture password the user is prompted to set one and no photo is
					// hidden.
					if (!GesturePasswordUtil.isSetPasswordEnabled()) {
						GesturePasswordUtil.showImportSetDialog(activity);

						return true;
					}

					hidePhotos(selection.getSelectedPhotos());

					return true;

				case 4:
					toggleFavorite(selection.getSelectedPhotos());

					return true;

				case 5:
					addToAlbum(selection.getSelectedPhotos());

					return true;

				case 7:
					sharePhotos();

					return true;

				case 8:
					printPhotos(selection.getSelectedPhotos());

					return true;

				case 9:
					createStory(selection.getSelectedPhotos());

					return true;

				case 10:
					createCollage(selection.getSelectedPhotos());

					return true;

				default:
					return false;
			}
		}
	};

	/**
	 * True only when at least one photo is selected and every selected photo has a nonzero
	 * getFav(). An empty selection gives false, so the label offers "favorite".
	 */
	private boolean allFavorited() {
		boolean allFav = true;

		for (Photo photo : selection.getSelectedPhotos()) {
			if (photo.getFav() == 0) {
				allFav = false;
				break;
			}
		}

		if (selection.getSelectedCount() == 0) {
			allFav = false;
		}

		return allFav;
	}
}
