/*
 * Pages through the photos passed in the data_photos intent extra, building each page with
 * SdcardBrowserFragment. A bottom label shows whether the current photo can be imported, is saving
 * or is saved. Tapping the label asks SdcardSavePresenter to save the current photo, and the
 * PhotoHolder callbacks showSaveProgress and markSaved update the label. The label is refreshed on
 * every page change. Both the back key and onClick open settings through the presenter.
 */
package me.velvofen.sdcard.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.browser.BaseBrowserActivity;
import me.velvofen.sdcard.connect.SdcardSavePresenter;
import me.velvofen.sdcard.browser.SdcardBrowserFragment;
import me.velvofen.sdcard.wifi.PhotoHolder;

public class SdcardBrowserActivity extends BaseBrowserActivity implements View.OnClickListener, PhotoHolder {
   private ArrayList<Photo> photos;
   private SdcardSavePresenter presenter;
   @BindView(R.id.toolbar_bottom_view)
   public TextView mSaveStatus;

   public SdcardBrowserActivity() {
      super(R.layout.activity_sdcard_browser);
   }

   private void initPresenter() {
      this.presenter = new SdcardSavePresenter(this, this);
   }

   @Override
   protected Fragment createFragment(Photo photo) {
      // Every photo reaching here must be an SdcardPhotoBean, since it is cast without a check.
      return SdcardBrowserFragment.newInstance((SdcardPhotoBean)photo);
   }

   @Override
   public String getPageName() {
      return "SdcardBrowserActivity";
   }

   @Override
   public void onPageSelected(int position) {
      super.onPageSelected(position);
      this.updateSaveStatus();
   }

   @Override
   public void reloadData() {
      this.onPhotosLoaded(this.photos);
   }

   @Override
   public void showSaveProgress(int progress) {
      // The progress value fills the importing string's placeholder. For example, progress 40 is
      // formatted into that string as 40.
      this.mSaveStatus.setText(String.format(this.getString(R.string.at_sdcard_browse_importing_rate_android),
            Integer.valueOf(progress)));
   }

   @Override
   public void onClick(View v) {
      this.presenter.openSettings();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The list is read before reloadData passes it to the base onPhotosLoaded.
      // resolveStartPosition runs before updateSaveStatus so that the label matches the starting
      // page.
      this.photos = this.getIntent().getParcelableArrayListExtra("data_photos");
      this.initPresenter();
      this.reloadData();
      this.resolveStartPosition();
      this.updateSaveStatus();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.presenter.release();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back is consumed here and opens settings instead of the default handling.
      if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         this.presenter.openSettings();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   @OnClick({2131297334})
   public void saveToVelvofen() {
      Photo photo = this.getPhoto();
      // Only SdcardPhotoBean photos go to the presenter, but the label is refreshed either way.
      if(photo instanceof SdcardPhotoBean) {
         this.presenter.saveToVelvofen(photo);
      }

      this.updateSaveStatus();
   }

   public void updateSaveStatus() {
      Photo photo = this.getPhoto();
      if(photo != null && photo instanceof SdcardPhotoBean) {
         // Status 0 enables the label for import. Statuses 1 (saved) and 2 (saving) disable it, so
         // taps stop reaching saveToVelvofen. Any other value leaves the label as it was.
         switch (((SdcardPhotoBean)photo).getStatus()) {
            case 0:
               this.mSaveStatus.setText(R.string.at_sdcard_browse_import);
               this.mSaveStatus.setEnabled(true);
               this.mSaveStatus.setTextColor(this.getResources().getColor(R.color.at_sdcard_browser_saved_color));
               break;
            case 1:
               this.mSaveStatus.setText(R.string.at_sdcard_browse_status_saved);
               this.mSaveStatus.setTextColor(this.getResources().getColor(R.color.at_sdcard_browser_saving_color));
               this.mSaveStatus.setEnabled(false);
               break;
            case 2:
               this.mSaveStatus.setText(R.string.at_sdcard_browse_status_saving_android);
               this.mSaveStatus.setEnabled(false);
               this.mSaveStatus.setTextColor(this.getResources().getColor(R.color.at_sdcard_browser_saving_color));
         }

      }
   }

   @Override
   public void markSaved() {
      Photo photo = this.getPhoto();
      if(photo != null && photo instanceof SdcardPhotoBean) {
         ((SdcardPhotoBean)photo).setStatus(1);
      }

      this.updateSaveStatus();
   }
}
