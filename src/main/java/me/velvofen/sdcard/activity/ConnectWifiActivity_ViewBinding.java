/*
 * Fills ConnectWifiActivity's spinner, password, tip and switch fields from the layout. It routes
 * password-switch and confirm-button clicks to clickPasswordSwitch and connectWifi through
 * debounced listeners. Subclass bindings call this constructor first and this unbind last. unbind
 * clears target before anything else, so a second call throws. It then nulls every bound field and
 * detaches both listeners.
 */
package me.velvofen.sdcard.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class ConnectWifiActivity_ViewBinding implements Unbinder {
   private ConnectWifiActivity target;
   private View passwordSwitchView;
   private View sureButtonView;

   public ConnectWifiActivity_ViewBinding(final ConnectWifiActivity target, View source) {
      this.target = target;
      // Each lookup fails with an error naming the field if the id is missing from the layout, so
      // the layout must keep these ids.
      target.mNetworkSpinner = Utils.findRequiredViewAsType(source, R.id.network, "field \'mNetworkSpinner\'", Spinner.class);
      target.mPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field \'mPassword\'", EditText.class);
      target.mTipTitle = Utils.findRequiredViewAsType(source, R.id.tv_tip_title, "field \'mTipTitle\'", TextView.class);
      target.mTipSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_tip_subtitle, "field \'mTipSubtitle\'", TextView.class);
      View view;
      // The password switch is looked up once, then cast into the field and given the click
      // listener from that same view.
      view = Utils.findRequiredView(source, R.id.wifi_password_switch, "field \'mPasswordSwitch\' and method \'clickPasswordSwitch\'");
      target.mPasswordSwitch = Utils.castView(view, R.id.wifi_password_switch, "field \'mPasswordSwitch\'", ImageButton.class);
      this.passwordSwitchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickPasswordSwitch(v);
         }
      });
      view = Utils.findRequiredView(source, R.id.button_sure, "method \'connectWifi\'");
      this.sureButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.connectWifi(v);
         }
      });
   }

   @Override
   public void unbind() {
      ConnectWifiActivity target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.mNetworkSpinner = null;
         target.mPassword = null;
         target.mTipTitle = null;
         target.mTipSubtitle = null;
         target.mPasswordSwitch = null;
         this.passwordSwitchView.setOnClickListener(null);
         this.passwordSwitchView = null;
         this.sureButtonView.setOnClickListener(null);
         this.sureButtonView = null;
      }
   }
}
