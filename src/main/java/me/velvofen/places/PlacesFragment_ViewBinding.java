/*
 * Fills PlacesFragment's three bound view fields from a root view and clears them again on unbind.
 * Each lookup fails if the id is missing from the layout. unbind may run once; a second call
 * throws IllegalStateException.
 */
package me.velvofen.places;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvofen.R;

public class PlacesFragment_ViewBinding implements Unbinder {
  private PlacesFragment target;

  public PlacesFragment_ViewBinding(PlacesFragment target, View source) {
    this.target = target;

    target.mSyncCityNameTip = Utils.findRequiredViewAsType(source, R.id.sync_city_name_tip, "field 'mSyncCityNameTip'", TextView.class);
    target.mPlacesRecyclerView = Utils.findRequiredViewAsType(source, R.id.places_list_view, "field 'mPlacesRecyclerView'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.progress_loading, "field 'mLoadingView'");
  }

  @Override
  public void unbind() {
    PlacesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the already-cleared check.
    this.target = null;

    target.mSyncCityNameTip = null;
    target.mPlacesRecyclerView = null;
    target.mLoadingView = null;
  }
}
