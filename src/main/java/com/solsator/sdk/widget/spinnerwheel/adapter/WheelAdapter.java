package com.solsator.sdk.widget.spinnerwheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item count and item views to the wheel. Data changes reach the wheel through
 * registered observers.
 */
public interface WheelAdapter {

  /**
   * Returns count of wheel items
   *
   * @return the count of wheel items
   */
  public int getCount();

  /**
   * Returns view for wheel item
   *
   * @param index        the item index
   * @param convertView  the old view to reuse if possible
   * @param parent       the parent that this view will eventually be attached to
   * @return the wheel item view
   */
  View getItemView(int index, View convertView, ViewGroup parent);

  /**
   * Takes a view to reuse, like getItemView, but no index.
   */
  View getEmptyView(View convertView, ViewGroup parent);

  /**
   * Register an observer that is called when changes happen to the data used by this adapter.
   *
   * @param observer the object that gets notified when the data set changes.
   */
  void registerDataSetObserver(DataSetObserver observer);

  /**
   * Unregister an observer that has previously been registered with this
   * adapter via {@link #registerDataSetObserver}.
   *
   * @param observer the object to unregister.
   */
  void unregisterDataSetObserver(DataSetObserver observer);

}
