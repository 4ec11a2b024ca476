/*
 * Binds an AlbumFragment's album list and loading view from a source through a ButterKnife Finder,
 * and routes the list's item clicks and long clicks to the fragment by position. unbind drops both
 * view references.
 */
package me.velvofen.album;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class AlbumFragment$$ViewBinder<T extends AlbumFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails when the view is absent, and the description names every member that
    // needed it. The one view then serves as the field and as the target of both listeners.
    view = finder.findRequiredView(source, 2131624060, "field 'mAlbumListView', method 'albumOnItemClick', and method 'albumOnItemLongClick'");
    target.mAlbumListView = finder.castView(view, 2131624060, "field 'mAlbumListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.albumOnItemClick(position);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // The fragment's boolean is returned as-is, so the fragment decides whether the long
          // press counts as handled.
          return target.albumOnItemLongClick(position);
        }
      });
    view = finder.findRequiredView(source, 2131624981, "field 'mLoadingView'");
    target.mLoadingView = view;
  }

  /**
   * Clears the same two fields that bind set, so the fragment keeps no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mAlbumListView = null;
    target.mLoadingView = null;
  }
}
