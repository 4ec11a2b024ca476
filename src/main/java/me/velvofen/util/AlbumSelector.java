/*
 * Shows a full-screen popup that lists albums under a menu view and reports the user's pick to an
 * AlbumSelectListener. The first showAlbumList call builds the popup, adapter, handler and loader
 * once. Later calls only show the same popup again, so their source and videoWanted arguments are
 * ignored and the list is not reloaded. A background task gathers the albums and posts them as
 * message 1001 to uiHandler, which fills the adapter on the handler's thread. selectedAlbumId is
 * shared by load-time filtering and item clicks, and setListener must come before the popup can be
 * dismissed.
 */
package me.velvofen.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.task.TaskManager;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.MediaStoreUtils;

import java.util.ArrayList;
import java.util.Iterator;

import me.velvofen.R;
import me.velvofen.adapter.AlbumListAdapter;
import me.velvofen.adapter.PhotoAlbumAdapter;
import me.velvofen.app.BaseActivity;

public class AlbumSelector {

    /**
     * A PhotoAlbumAdapter for source 1, otherwise a plain AlbumListAdapter; it is created once,
     * when the popup is first built.
     */
    private AlbumListAdapter albumAdapter;
    private BackgroundTask albumLoader;
    private WeakHandler uiHandler;
    private PopupWindow popupWindow;
    /**
     * Id of the last album picked; it is null until the first pick, or after an album with a null
     * id is picked.
     */
    private String selectedAlbumId;
    private BaseActivity context;
    private AlbumSelectListener listener;

    public AlbumSelector(BaseActivity context) {
        this.context = context;
    }

    /**
     * Removes entries in place and returns the same list object it was given. Example: with
     * selectedAlbumId "42", the albums with ids "hidden" and "42" are both dropped; with a null
     * selection only "hidden" is dropped.
     */
    private ArrayList<Album> filterAlbums(ArrayList<Album> albums) {
        Iterator<Album> iterator = albums.iterator();
        while (iterator.hasNext()) {
            Album current = iterator.next();
            if (current.getAlbumId().equals("hidden")
                    || (selectedAlbumId != null && current.getAlbumId().equals(selectedAlbumId)))
                iterator.remove();
        }
        return albums;
    }

    /**
     * Builds the list for source 0. The fixed albums come first in this order, with the video
     * album only when hasVideo is true, then the loaded albums, and filtering runs last.
     */
    private ArrayList<Album> collectAlbums(boolean hasVideo) {
        ArrayList<Album> albums = new ArrayList<>();

        albums.add(AlbumHelper.buildAllAlbum());
        albums.add(AlbumHelper.buildSideAlbum());
        albums.add(AlbumHelper.buildFavorAlbum());
        if (hasVideo)
            albums.add(AlbumHelper.buildVideoAlbum());
        albums.add(AlbumHelper.buildQuatrainAlbum());

        albums.addAll(AlbumHelper.loadAlbums());
        return filterAlbums(albums);
    }

    private void dismissPopup(final View popupView, final PopupWindow mPopupWindow, final ListView listView) {
        mPopupWindow.dismiss();

    }

    /**
     * Source 1 list, taken straight from the media store without filterAlbums, so the selected and
     * "hidden" albums stay in it.
     */
    private ArrayList<Album> queryAlbums() {
        return MediaStoreUtils.getAlbumsWithVideos(context, false, true, false);
    }

    public String getSelectedAlbumId() {
        return selectedAlbumId;
    }

    /**
     * source 0 lists the assembled albums and source 1 lists media store albums; videoWanted only
     * matters for source 0.
     */
    public void showAlbumList(final View menuView, final int source, final boolean videoWanted) {
        Logger.debug("SelectAlbumUtils", "showAlbumList");
        if (popupWindow == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
            final View popupView = mLayoutInflater.inflate(R.layout.popup_window_album_list, null);

            albumAdapter = source == 1 ? new PhotoAlbumAdapter(context) : new AlbumListAdapter(context);
            uiHandler = new WeakHandler(context, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A null obj still triggers a refresh, which leaves the adapter's current
                    // albums in place.
                    if (msg.what == 1001) {
                        if (msg.obj != null)
                            albumAdapter.setAlbums((ArrayList<Album>) msg.obj);
                        albumAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });

            // The albums are loaded inside the task and handed to the adapter through uiHandler
            // with message 1001, the only message its callback acts on. A source other than 0 or 1
            // sets no albums but still posts the refresh.
            albumLoader = new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Album> albums = null;
                    switch (source) {
                        case 0:
                            albums = collectAlbums(videoWanted);
                            break;
                        case 1:
                            albums = queryAlbums();
                            break;
                    }

                    // sendToTarget hands the list to uiHandler, so setAlbums and the refresh run
                    // on the handler's thread rather than inside the task.
                    uiHandler.obtainMessage(1001, albums).sendToTarget();
                }
            }, 1);
            albumLoader.execute();

            final ListView listView = (ListView) popupView.findViewById(R.id.album_list_view);
            listView.setAdapter(albumAdapter);
            listView.setSelector(R.drawable.bg_color_e7e7e7);
            listView.setDivider(null);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.debug("SelectAlbumUtils", "onItemClick:" + position);
                    Album album = albumAdapter.getAlbum(position);
                    // Tapping the album that is already selected sends no callback and only closes
                    // the popup, while an album with a null id always counts as a new pick.
                    // Example: with selectedAlbumId "7", tapping "7" only dismisses; tapping "9"
                    // stores "9" and reports that album's name.
                    if (album != null
                            && (album.getAlbumId() == null || !album.getAlbumId().equals(selectedAlbumId))) {
                        selectedAlbumId = album.getAlbumId();
                        if (listener != null)
                            listener.onAlbumSelected(album.getAlbumName());
                    }

                    dismissPopup(popupView, popupWindow, listView);
                }
            });

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Sized to the whole display so the backdrop covers the screen; taps on the backdrop
            // outside the list reach popupView's click listener and dismiss.
            popupWindow = new PopupWindow(popupView, width, height);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // onDismiss then calls the listener with no null check, which is why
                    // setListener has to run first. The loader is created only once, so later
                    // shows never start a new load.
                    if (albumLoader != null)
                        TaskManager.getInstance().remove(albumLoader);
                    listener.onPopupDismissed();
                }
            });
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup(popupView, popupWindow, listView);
                }
            });
            ColorDrawable dw = new ColorDrawable();
            // The popup window gets an empty ColorDrawable, while the visible backdrop color is
            // set on popupView just below.
            popupWindow.setBackgroundDrawable(dw);
            popupView.setBackgroundColor(Color.parseColor("#66000000"));

            // The list slides in only on the first show, because this animation starts inside the
            // one-time build block.
            listView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popup_enter_from_top));
        }

        // Runs on every call, including the first, anchored below the menu view with no offset.
        popupWindow.showAsDropDown(menuView, 0, 0);
    }

    public void setListener(AlbumSelectListener listener) {
        this.listener = listener;
    }


    public interface AlbumSelectListener {
        public void onAlbumSelected(String albumName);

        public void onPopupDismissed();
    }

}
