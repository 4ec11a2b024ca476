/*
 * Attaches two click handlers to an activity's views. bind looks up each required view in source
 * and wraps the call to the target's clickButton or clickLeft in a DebouncingOnClickListener.
 * unbind is empty because no field of the target is assigned.
 */
package me.velvofen.sdcard.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class SdcardDisconnectedActivity$$ViewBinder<T extends me.velvofen.sdcard.activity.SdcardDisconnectedActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is not in the view tree, and the quoted text names the
    // handler in the error.
    view = finder.findRequiredView(source, 2131690039, "method 'clickButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickButton();
      }
    });
    view = finder.findRequiredView(source, 2131690619, "method 'clickLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickLeft();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
