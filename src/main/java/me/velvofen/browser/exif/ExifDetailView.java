/*
 * Builds an overlay panel that shows capture details and a small map for one photo or video.
 * show() inflates the dialog layout into the activity's exif_detail container, binds its views,
 * fills the text from the Photo and ExtraInfo and starts the enter animations. When the inner
 * enter animation ends, loadMapTask is posted; it resolves the coordinates and creates a map, and
 * the map's listeners draw the photo as a single cluster. A tap on the panel runs the exit
 * animations, whose end posts hideTask; that task empties the container and clears isShowing, so
 * show() can run again.
 */
package me.velvofen.browser.exif;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.binaryresource.FileBinaryResource;
import com.google.android.gms.maps.model.LatLng;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.model.Cluster;
import com.solsator.sdk.model.ExtraInfo;
import com.solsator.sdk.model.GeoHashPhoto;
import com.solsator.sdk.model.MapInfo;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.Logger;

import java.io.File;

import me.velvofen.R;
import me.velvofen.browser.BaseBrowserFragment;
import me.velvofen.edit.util.FormatUtils;
import me.velvofen.places.MapUtils;
import me.velvofen.places.PlaceMap;
import me.velvofen.service.GeoHashLevel;
import me.velvofen.util.PhotoExifUtils;
import me.velvofen.util.TimeUtils;

public class ExifDetailView {
    /**
     * Placeholder text for missing values. A width or height equal to it is also treated as
     * missing.
     */
    private static String EMPTY_VALUE = "-";
    /**
     * Zoom used when centering the map on the photo.
     */
    private static int defaultZoom = 15;
    private Context context;
    private ViewGroup rootView;
    private ExtraInfo extraInfo;
    private Photo photo;
    private TextView dateView;
    private TextView descView;
    private TextView mapDescView;
    private TextView apertureView;
    private TextView isoView;
    private TextView focusLensView;
    private TextView exposureView;
    private TextView flashView;
    private TextView modelView;
    private TextView photoTypeView;
    private TextView originalDimenView;
    private TextView originalSizeView;
    private TextView browseDimenView;
    private TextView browseSizeView;
    private TextView videoDurationView;
    private TextView videoDimenView;
    private TextView videoSizeView;
    private TextView videoModeView;
    private LinearLayout photoLayout;
    private TextView photoPhoneTypeView;
    private LinearLayout videoLayout;
    private TextView videoTypeView;
    private PlaceMap mapFragment;
    private FrameLayout detailContainer;
    private LinearLayout detailViewLayout;
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * Coordinates resolved by loadMap, which reloadMap reuses as the cluster position. They are
     * reset to zero at the start of each loadMap.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Set only in show() and cleared only by hideTask. It stops a second show() from inflating the
     * panel twice.
     */
    private boolean isShowing = false;
    private BaseBrowserFragment browserFragment;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so every task posted
     * here runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Posted only when the inner enter animation ends, so the map is created after the panel has
     * slid in.
     */
    Runnable loadMapTask = new Runnable() {
        @Override
        public void run() {
            loadMap();
        }
    };
    /**
     * Shared by the exit animation's end and by hide(). It removes the inflated root view and
     * hides the container.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            detailContainer.removeAllViews();
            detailContainer.setVisibility(View.GONE);
            isShowing = false;
        }
    };

    /**
     * Nothing is inflated here; views exist only after show(). A null extraInfo becomes an empty
     * ExtraInfo, so later getters need no null checks.
     */
    public ExifDetailView(Context context, ExtraInfo extraInfo, Photo photo,
                          BaseBrowserFragment browserFragment) {
        this.context = context;
        this.extraInfo = extraInfo == null ? new ExtraInfo() : extraInfo;
        this.photo = photo;
        this.browserFragment = browserFragment;
    }

    private void showVideoSize() {
        // getSize() is scaled by 1024 before formatting, for example 2048 becomes 2097152. The
        // long literal keeps the product in long arithmetic.
        videoSizeView.setText(String.valueOf(FormatUtils.formatSize(photo.getSize() * 1024L)));
    }

    private void showVideoMode() {
        // An empty make hides the row. Otherwise the make is inserted into the video_exif_make
        // template.
        String make = extraInfo.getMake();
        if (TextUtils.isEmpty(make)) {
            videoModeView.setVisibility(View.GONE);
        } else {
            videoModeView.setVisibility(View.VISIBLE);
            videoModeView.setText(String.format(getString(R.string.video_exif_make), make));
        }
    }

    /**
     * A new animation is loaded on each call and stored in the field, so cancelAnimations can
     * reach the latest one. Its end starts map loading.
     */
    private Animation createEnterAnimation() {
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.layout_enter_down);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    handler.post(loadMapTask);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return enterAnimation;
    }

    /**
     * Stored in the field for cancelAnimations. Its end posts hideTask, so the panel is removed
     * only after the slide-out finishes.
     */
    private Animation createExitAnimation() {
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.layout_exit_down);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    handler.post(hideTask);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return exitAnimation;
    }

    /**
     * Needs rootView, which is inflated in show(), so it works only after show() has started.
     */
    private Object findView(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * The camera is moved only for valid coordinates. Both the map-loaded and camera-change
     * callbacks turn the current zoom into a GeoHashLevel and call reloadMap.
     */
    private void initMap(double latitude, double longitude) {
        if (CoordinateValidator.isValidCoordinate(latitude, longitude)) {
            LatLng position = new LatLng(latitude, longitude);
            this.mapFragment.moveTo(new MapInfo(defaultZoom, position.latitude, position.longitude));
        }

        this.mapFragment.setOnMapLoadedListener(new PlaceMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Logger.debug("PhotoExifDetailView", "onMapLoaded");
                reloadMap(GeoHashLevel.fromZoom(mapFragment.getCameraInfo().getZoom()));
            }
        });

        this.mapFragment.setOnCameraChangeListener2(new PlaceMap.OnCameraChangeListener() {
            @Override
            public void onCameraChanged(MapInfo mapInfo) {
                Logger.debug("PhotoExifDetailView", "onMapStatusChange");
                reloadMap(GeoHashLevel.fromZoom(mapInfo.getZoom()));
            }
        });
    }

    /**
     * Continues only when the camera exists and its zoom equals level.getLevel(). For example,
     * camera zoom 15 with a level whose getLevel() is 15 goes on, while any other pairing does
     * nothing.
     */
    private void reloadMap(GeoHashLevel level) {
        Logger.debug("PhotoExifDetailView", "reloadMap:" + level.getLevel());
        if (this.mapFragment.getCameraInfo() == null) {
            return;
        }

        if (this.mapFragment.getCameraInfo().getZoom() != level.getLevel()) {
            return;
        }

        // A plain Photo is wrapped once and stored back into the field, so later reloads reuse the
        // same GeoHashPhoto.
        if (!(photo instanceof GeoHashPhoto)) {
            photo = new GeoHashPhoto(photo);
        }
        GeoHashPhoto geoHashPhoto = (GeoHashPhoto) photo;
        String hashKey = geoHashPhoto.getGeoHash();
        try {
            // The cluster sits at the coordinates resolved by loadMap and holds this photo as its
            // only member. Any exception here is dropped, which leaves the map without a marker.
            Cluster cluster = new Cluster(hashKey, latitude, longitude, 0, photo.getCloudKey());
            cluster.addPhoto(photo);
            this.mapFragment.addCluster(cluster);
        } catch (Exception e) {
        }
    }

    /**
     * setDescription must run first, because it decides which of the photo and video sections is
     * visible before they are filled.
     */
    private void showDetails(boolean isPhoto, String type) {
        setDescription(isPhoto, type);
        fillPrimaryInfo();
        if (isPhoto) {
            fillPhotoInfo();
        } else {
            fillVideoInfo();
        }
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Exactly one of the two sections is made visible. The type label is written into that
     * section's own TextView.
     */
    private void setDescription(boolean isPhoto, String type) {
        TextView typeView = null;
        if (isPhoto) {
            photoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            typeView = photoPhoneTypeView;
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
            typeView = videoTypeView;
        }

        typeView.setText(type);
    }

    /**
     * Each cast assumes the view type declared in dialog_photo_exif_detail. A missing id yields
     * null and fails later, when that field is used.
     */
    private void findViews() {
        dateView = (TextView) findView(R.id.exif_date);
        descView = (TextView) findView(R.id.exif_desc);
        mapDescView = (TextView) findView(R.id.exif_map_desc);
        apertureView = (TextView) findView(R.id.exif_aperture);
        isoView = (TextView) findView(R.id.exif_iso);
        focusLensView = (TextView) findView(R.id.exif_focus_lens);
        exposureView = (TextView) findView(R.id.exif_exposure);
        flashView = (TextView) findView(R.id.exif_flash);
        modelView = (TextView) findView(R.id.exif_phone_type);
        photoTypeView = (TextView) findView(R.id.exif_photo_type);
        originalDimenView = (TextView) findView(R.id.original_dimen);
        originalSizeView = (TextView) findView(R.id.original_size);
        browseDimenView = (TextView) findView(R.id.browse_dimen);
        browseSizeView = (TextView) findView(R.id.browse_size);
        videoDurationView = (TextView) findView(R.id.video_duration);
        videoDimenView = (TextView) findView(R.id.video_dimen);
        videoSizeView = (TextView) findView(R.id.video_size);
        videoModeView = (TextView) findView(R.id.video_mode);
        photoLayout = (LinearLayout) findView(R.id.photo_layout);
        photoPhoneTypeView = (TextView) findView(R.id.exif_phone_type);
        videoLayout = (LinearLayout) findView(R.id.video_layout);
        videoTypeView = (TextView) findView(R.id.exif_video_type);
    }

    /**
     * A tap anywhere on exif_detail_layout starts both exit animations. The panel is hidden only
     * when the inner one ends.
     */
    private void bindCloseListener() {
        View exifLayout = (View) findView(R.id.exif_detail_layout);
        exifLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailViewLayout.startAnimation(createExitAnimation());
                detailContainer.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.layout_exit));

            }
        });
    }

    private void fillPrimaryInfo() {
        fillDate();
        fillDescription();
    }

    private void fillPhotoInfo() {
        showAperture();
        showIso();
        showFocalLength();
        showExposure();
        showFlash();
        showModel();
        showPhotoType();
        showOriginalDimen();
        showOriginalSize();
        showBrowseDimen();
        showBrowseSize();
    }

    private void fillVideoInfo() {
        showVideoSize();
        showVideoMode();
        showVideoDimen();
        showVideoDuration();
    }

    private void fillDate() {
        Time fullTime = TimeUtils.createTimeFromPhoto(photo);
        String timeDesc = TimeUtils.formatMonthDay(fullTime);
        String cityName = TimeUtils.getCityNameOrEmpty(photo);

        // The month and day are followed by the city name.
        dateView.setText(timeDesc + " " + cityName);
    }

    /**
     * The template gets one argument, "date, time". An upload suffix is then appended, and a zero
     * gmtCreate falls back to the plain uploaded text without a timestamp.
     */
    private void fillDescription() {
        Time timeCreated = TimeUtils.createTimeFromPhoto(photo);
        String date = TimeUtils.formatTimeByLocale(timeCreated);
        String time = TimeUtils.formatHourMinute(timeCreated);

        String desc = String.format(getString(R.string.photo_exif_detail_desc), date + ", " + time);

        if (1 == photo.getIndexSync()) {
            //已经上传
            if (extraInfo.getGmtCreate() != 0) {
                // 上传时间要单独显示
                desc = desc + String.format(
                        getString(R.string.photo_exif_detail_desc_uploaded_time),
                        CoordinateValidator.formatTimestamp(extraInfo.getGmtCreate(), "MM-dd HH:mm"));
            } else {
                desc += getString(R.string.photo_exif_detail_desc_uploaded);
            }
        } else {
            desc += getString(R.string.photo_exif_detail_desc_unuploaded);
        }

        descView.setText(desc);
    }

    /**
     * Coordinates are resolved per axis. The photo's strings must parse as doubles, since
     * Double.valueOf throws otherwise. An axis that is not positive falls back to extraInfo when
     * extraInfo holds a positive value. For example, an empty photo latitude with an extraInfo
     * latitude of 31.2 gives 31.2.
     */
    private void loadMap() {
        latitude = 0;
        longitude = 0;

        if (!TextUtils.isEmpty(photo.getLatitude())) {
            latitude = Double.valueOf(photo.getLatitude());
        }

        if (!TextUtils.isEmpty(photo.getLongitude())) {
            longitude = Double.valueOf(photo.getLongitude());
        }

        // 如果photo没有地理信息，直接从extraInfo中获取，但是可能还是没有地理信息
        if (latitude <= 0 && extraInfo.getLatitude() > 0) {
            latitude = extraInfo.getLatitude();
        }
        if (longitude <= 0 && extraInfo.getLongitude() > 0) {
            longitude = extraInfo.getLongitude();
        }

        // A failed map creation is only logged. If mapFragment is then null, the method returns
        // without showing any map message.
        if (CoordinateValidator.isValidCoordinate(latitude, longitude)) {
            try {
                this.mapFragment = MapUtils.createMap((Activity) this.context, R.id.exif_map,
                        new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.mapFragment == null) {
                return;
            }
            // A map that is not ready is destroyed. Its message depends on Play services: without
            // them it shows the no-Google-map text, and with them it shows the same text as for
            // missing coordinates.
            if (this.mapFragment.isReady()) {
                initMap(latitude, longitude);
            } else {
                if (!CoordinateValidator.isPlayServiceAvailable()) {
                    this.mapFragment.onDestroy();
                    mapDescView.setText(R.string.photo_exif_detail_no_google_map);
                    mapDescView.setVisibility(View.VISIBLE);
                    Logger.debug("PhotoExifDetailView", "Please install Google Play Service to use the map");
                } else {
                    this.mapFragment.onDestroy();
                    showNoLatLong();
                }
            }
        } else {
            this.showNoLatLong();
        }
    }

    private void showNoLatLong() {
        mapDescView.setText(R.string.photo_exif_detail_no_latlong);
        mapDescView.setVisibility(View.VISIBLE);
    }

    private void showAperture() {
        // The format call uses the default locale, so the decimal separator can be a comma. A
        // value of 2.8 is appended as "2.8".
        apertureView.setText(getString(R.string.photo_exif_detail_aperture) + String.format("%.1f", extraInfo.getApertureValue()));
    }

    private void showIso() {
        isoView.setText(TextUtils.isEmpty(extraInfo.getIsoSpeedRatings()) ? EMPTY_VALUE : extraInfo.getIsoSpeedRatings());
    }

    private void showFocalLength() {
        // Two decimals and a unit are shown, for example 4.2 becomes "4.20mm".
        focusLensView.setText(String.format("%.2f", extraInfo.getFocalLength()) + "mm");
    }

    private void showExposure() {
        // The unit is appended only to a non-empty value, for example "0.01" becomes "0.01s". An
        // empty value shows EMPTY_VALUE alone.
        exposureView.setText(TextUtils.isEmpty(extraInfo.getExposureTime()) ? EMPTY_VALUE : extraInfo.getExposureTime() + "s");
    }

    private void showFlash() {
        flashView.setText(PhotoExifUtils.getFlashStatus(extraInfo.getFlash()));
    }

    private void showModel() {
        modelView.setText(TextUtils.isEmpty(extraInfo.getModel()) ? EMPTY_VALUE : extraInfo.getModel());
    }

    /**
     * isRaw is tested before isImage, so a photo that passes both is labeled RAW. A photo matching
     * none of the tests keeps the layout's text.
     */
    private void showPhotoType() {
        if (Photo.isRaw(photo)) {
            photoTypeView.setText("RAW");
        } else if (Photo.isImage(photo)) {
            photoTypeView.setText("JPEG");
        } else if (Photo.isVideo(photo)) {
            photoTypeView.setText("MP4");
        }
    }

    private void showOriginalDimen() {
        String widthStr = extraInfo.getImageWidth();
        String heightStr = extraInfo.getImageHeight();

        // The row is hidden if either side is empty or "-". Otherwise "4000" and "3000" give "4000
        // * 3000".
        if (TextUtils.isEmpty(widthStr) || widthStr.equals(EMPTY_VALUE) ||
                TextUtils.isEmpty(heightStr) || heightStr.equals(EMPTY_VALUE)) {
            originalDimenView.setVisibility(View.GONE);
        } else {
            originalDimenView.setText(widthStr + " * " + heightStr);
        }
    }

    private void showOriginalSize() {
        originalSizeView.setText(String.valueOf(FormatUtils.formatSize(photo.getSize() * 1024)));
    }

    /**
     * Without a browser fragment the row keeps the layout's default text.
     */
    private void showBrowseDimen() {
        if (browseDimenView == null || this.browserFragment == null) {
            return;
        }
        browseDimenView.setText(
                browserFragment.getImageWidth() + " * " + browserFragment.getImageHeight());
    }

    /**
     * An empty quality hides the row, and "original" shows the full size. Any other quality reads
     * the cached file for that quality and caps its length at getSize() * 1024. For example, a
     * 900000-byte cache file with getSize() 500 shows 512000 bytes.
     */
    private void showBrowseSize() {
        if (this.browserFragment == null) {
            return;
        }
        String quality = this.browserFragment.getQuality();
        if (TextUtils.isEmpty(quality)) {
            browseSizeView.setVisibility(View.GONE);
            return;
        }
        if (quality.equals("original")) {
            browseSizeView.setText(String.valueOf(FormatUtils
                    .formatSize(photo.getSize() * 1024)));
            return;
        }

        FileBinaryResource resource = ImageCacheHelper.getPhotoResource(
                photo, browserFragment.getQuality());
        if (resource == null) {
            browseSizeView.setVisibility(View.GONE);
            return;
        }

        try {
            File resourceFile = resource.getFile();

            long fileSize =
                    resourceFile.length() > photo.getSize() * 1024
                            ? photo.getSize() * 1024 : resourceFile.length();

            browseSizeView.setText(String.valueOf(FormatUtils
                    .formatSize(fileSize)));
        }catch (Exception e) {
            browseSizeView.setVisibility(View.GONE);
        }
    }

    private void showVideoDuration() {
        // extraInfo's duration is formatted and then inserted into the video_exif_duration
        // template.
        String duration = CoordinateValidator.formatDuration(extraInfo.getDuration());
        videoDurationView.setText(String.format(getString(R.string.video_exif_duration), duration));
    }

    private void showVideoDimen() {
        String widthStr = extraInfo.getImageWidth();
        String heightStr = extraInfo.getImageHeight();

        if (TextUtils.isEmpty(widthStr) || widthStr.equals(EMPTY_VALUE) ||
                TextUtils.isEmpty(heightStr) || heightStr.equals(EMPTY_VALUE)) {
            videoDimenView.setVisibility(View.GONE);
        } else {
            videoDimenView.setText(widthStr + " * " + heightStr);
        }
    }

    /**
     * The context must be an Activity whose layout holds R.id.exif_detail. The view is inflated
     * without a parent and then added to that container. The type label is "RAW" for raw photos;
     * otherwise it is the file name's extension in upper case, so "IMG.jpg" gives "JPG". isImage
     * decides between the photo and video sections.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        isShowing = true;

        rootView = (ViewGroup) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_photo_exif_detail, null);

        detailViewLayout = (LinearLayout) findView(R.id.exif_detail_view_layout);
        detailContainer = (FrameLayout) ((Activity) context).findViewById(R.id.exif_detail);
        detailContainer.addView(rootView);

        findViews();
        showDetails(Photo.isImage(photo),
                Photo.isRaw(photo) ? "RAW" : FileUtils2.getFileExtension(photo.getName()).toUpperCase());
        bindCloseListener();
        // Only the inner layout's animation has a listener, so it alone triggers map loading. The
        // container's animation is purely visual.
        detailViewLayout.startAnimation(createEnterAnimation());
        detailContainer.startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.layout_enter));
        detailContainer.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return this.isShowing;
    }

    /**
     * Hides at once without the exit animation, by posting the same task the animation's end uses.
     */
    public void hide() {
        if (handler != null) {
            handler.post(hideTask);
        }
    }

    /**
     * Only the most recently created animation of each kind is cancelled.
     */
    public void cancelAnimations() {
        if (enterAnimation != null) {
            enterAnimation.cancel();
        }
        if (exitAnimation != null) {
            exitAnimation.cancel();
        }
    }
}
