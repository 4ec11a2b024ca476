/*
 * Shows one filter from a package as a detail page with its name, the package name, a preview
 * image and a favourite button. newInstance packs the filter as JSON, plus the package data, into
 * the arguments. onCreateView parses the filter back, finds the views, then styles the favourite
 * button, loads the preview and binds the click handlers, in that order. The activity saved in
 * onAttach is passed to every FilterManager call, so those steps rely on onAttach having run
 * first. Tapping the page background closes the hosting activity, while taps on the image are
 * swallowed.
 */
package me.velvofen.filter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.filter.FilterInfo;
import com.solsator.sdk.model.Filter;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.widget.filter.FilterManager;

public class FilterDetailFragment extends Fragment {

    private ViewGroup rootView;

    private SimpleDraweeView filterImage;

    private TextView operationText;

    private Filter filter;

    protected Activity activity;

    private LinearLayout favorButton;

    private ImageView hoverIcon;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all per-instance
     * data travels in the arguments bundle built by newInstance rather than in constructor
     * parameters.
     */
    public FilterDetailFragment() {
    }

    public static FilterDetailFragment newInstance(Filter filter, String packageId,
                                                   String packageName, boolean offlineMode) {
        FilterDetailFragment fragment = new FilterDetailFragment();
        Bundle bundle = new Bundle();
        // The filter goes into the bundle as a JSON string and is parsed back with the same
        // library in onCreateView, so each view creation works on a newly built Filter object.
        bundle.putString("filter", JSON.toJSONString(filter));
        bundle.putString("package_id", packageId);
        bundle.putString("package_name", packageName);
        bundle.putBoolean("offline_mode", offlineMode);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The filter field is set here on every view creation, before any of the helpers below
        // read it.
        filter = JSON.parseObject(getArguments().getString("filter"), Filter.class);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_filter_package, container, false);

        filterImage = (SimpleDraweeView) rootView.findViewById(R.id.riv_package_view_filter_image);
        hoverIcon = (ImageView) rootView.findViewById(R.id.iv_package_view_filter_hover);
        operationText = (TextView) rootView.findViewById(R.id.tv_package_view_filter_operation);
        favorButton = (LinearLayout) this.rootView.findViewById(R.id.ll_package_view_add_favor);
        TextView filterName = (TextView) rootView.findViewById(R.id.tv_package_view_filter_name);
        TextView filterType = (TextView) rootView.findViewById(R.id.tv_package_view_filter_type);

        filterName.setText(filter.getName());
        filterType.setText(getArguments().getString("package_name"));

        // These calls run only after the views above are found, since each one writes into those
        // fields.
        refreshFavorState();
        loadPreviewImage();
        bindListeners();

        return rootView;
    }

    private void loadPreviewImage() {
        // In offline mode the preview comes from the locally known FilterInfo. If FilterManager
        // has no entry for this id, or the filter is not downloaded and has no filter file, the
        // image is left as inflated.
        if (getArguments().getBoolean("offline_mode")) {
            FilterInfo filterInfo = FilterManager.getInstance()
                    .findFilter(activity, filter.getFilterId());
            if (filterInfo == null) {
                return;
            }
            if (filterInfo.isDownloaded()) {
                // A downloaded filter's layer is shown through showResource rather than loaded
                // from a URL.
                ImageCacheHelper.showResource(filterInfo.getLayer(), filterImage);
            } else {
                if (filterInfo.getFilterFile() == null) {
                    return;
                }
                ImageCacheHelper.showUrl(filterInfo.getFilterFile(), filterImage);
            }
        } else {
            // Outside offline mode the filter's own preview URL is used, with no lookup in
            // FilterManager.
            ImageCacheHelper.showUrl(filter.getPreviewUrl(), filterImage);
        }
    }

    private void bindListeners() {

        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The favourite state is read again at click time rather than cached, so the
                // toggle follows whatever FilterManager holds at that moment.
                if (FilterManager.getInstance().isFavour(activity, filter.getFilterId())) {
                    FilterManager.getInstance().removeFavour(activity, filter.getFilterId());
                    refreshFavorState();

                    Analytics.onEvent("event_filter_package_delete_filter");
                } else if (FilterManager.getInstance().addFavour(activity, filter.getFilterId())) {
                    refreshFavorState();

                    Analytics.onEvent("event_filter_package_add_filter");
                }
            }
        });

        // The empty listener makes the image consume its own taps, so they never reach the root
        // view's listener and close the page.
        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity ends the whole detail screen, not just this page, and the
                // zoom transition is set right after finish.
                activity.finish();
                activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        });
    }

    /**
     * Picks one of three looks. A favourite gets white text with the selected icon. A
     * non-favourite with a known, unpinned FilterInfo gets the disabled colours and background.
     * Anything else, including when no FilterInfo is found, gets the unselected icon on the normal
     * background. The click handler does not check this look; only addFavour's result decides what
     * happens.
     */
    private void refreshFavorState() {
        boolean isFavour = FilterManager.getInstance().isFavour(activity, filter.getFilterId());

        if (isFavour) {
            operationText.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            hoverIcon.setImageResource(R.drawable.at_package_view_filter_favor_select);
            favorButton.setBackgroundResource(R.drawable.bg_package_view_filter_operation);
        } else {
            FilterInfo filterInfo = FilterManager.getInstance()
                    .findFilter(activity, filter.getFilterId());
            if (filterInfo != null && !filterInfo.isPinned()) {
                operationText.setTextColor(activity.getResources().getColor(
                        R.color.filter_package_add_favor_disabled));
                hoverIcon.setImageResource(R.drawable.at_package_view_filter_favor_disabled);
                favorButton.setBackgroundResource(R.drawable.bg_package_view_filter_operation_disabled);
            } else {
                operationText.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                hoverIcon.setImageResource(R.drawable.at_package_view_filter_favor_unselect);
                favorButton.setBackgroundResource(R.drawable.bg_package_view_filter_operation);
            }
        }
    }
}
