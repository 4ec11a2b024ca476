/*
 * Extends the base browser binding with the bottom label, binding it to mSaveStatus and sending
 * its clicks through a debounced listener to saveToVelvofen. unbind throws if the bindings are
 * already cleared. Otherwise it nulls target, clears the field and the listener, and then calls
 * super.unbind to release the base bindings.
 */
package me.velvofen.sdcard.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.browser.BaseBrowserActivity_ViewBinding;

public class SdcardBrowserActivity_ViewBinding extends BaseBrowserActivity_ViewBinding {
   private SdcardBrowserActivity target;
   private View saveStatusView;

   public SdcardBrowserActivity_ViewBinding(final SdcardBrowserActivity target, View source) {
      super(target, source);
      this.target = target;
      View view;
      view = Utils.findRequiredView(source, R.id.toolbar_bottom_view, "field \'mSaveStatus\' and method \'saveToVelvofen\'");
      // The same view serves as status text and save button, so disabling it in updateSaveStatus
      // also stops these clicks.
      target.mSaveStatus = Utils.castView(view, R.id.toolbar_bottom_view, "field \'mSaveStatus\'", TextView.class);
      this.saveStatusView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.saveToVelvofen();
         }
      });
   }

   @Override
   public void unbind() {
      SdcardBrowserActivity target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.mSaveStatus = null;
         this.saveStatusView.setOnClickListener(null);
         this.saveStatusView = null;
         super.unbind();
      }
   }
}
