/*
 * Links GuideActivity's annotated fields and click handlers to views found in a source view. The
 * constructor looks up each required view by id, casts it into the matching activity field, and
 * sets debouncing click listeners on the start and next views that call gotoStart and gotoNext.
 * unbind undoes this once: it clears the target, nulls the fields, and detaches both listeners. A
 * second call throws IllegalStateException.
 */
package me.velvofen.about;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.widget.ViewPagerWithDot;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  /**
   * Kept so unbind can remove the click listener later.
   */
  private View startView;

  private View nextView;

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.guide_list, "field 'mViewPager'", ViewPagerWithDot.class);
    // One lookup serves both the mStartBtn field and the gotoStart click binding.
    view = Utils.findRequiredView(source, R.id.btn_guide_start, "field 'mStartBtn' and method 'gotoStart'");
    target.mStartBtn = Utils.castView(view, R.id.btn_guide_start, "field 'mStartBtn'", Button.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide_next, "field 'mNextTV' and method 'gotoNext'");
    target.mNextTV = Utils.castView(view, R.id.tv_guide_next, "field 'mNextTV'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoNext();
      }
    });
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_guide_title, "field 'mTitleTV'", TextView.class);
    target.mSubTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_guide_subtitle, "field 'mSubTitleTV'", TextView.class);
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later unbind call fails the null check above.
    this.target = null;

    target.mViewPager = null;
    target.mStartBtn = null;
    target.mNextTV = null;
    target.mTitleTV = null;
    target.mSubTitleTV = null;

    startView.setOnClickListener(null);
    startView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
