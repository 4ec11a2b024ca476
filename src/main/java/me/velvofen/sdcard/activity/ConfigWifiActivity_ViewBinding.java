/*
 * Wires the left toolbar button of ConfigWifiActivity to clickLeft through a debounced listener,
 * on top of the base binding for the shared Wi-Fi views. unbind detaches that listener before
 * super.unbind clears the base fields. A second unbind throws because target is already null.
 */
package me.velvofen.sdcard.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class ConfigWifiActivity_ViewBinding extends ConnectWifiActivity_ViewBinding {
   private ConfigWifiActivity target;
   private View leftView;

   public ConfigWifiActivity_ViewBinding(final ConfigWifiActivity target, View source) {
      super(target, source);
      this.target = target;
      View view;
      view = Utils.findRequiredView(source, R.id.left, "method \'clickLeft\'");
      this.leftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickLeft();
         }
      });
   }

   @Override
   public void unbind() {
      if(this.target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         this.leftView.setOnClickListener(null);
         this.leftView = null;
         super.unbind();
      }
   }
}
