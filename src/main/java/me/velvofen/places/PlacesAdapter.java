/*
 * Feeds a RecyclerView with one row per City, showing its photo thumbnail, name and photo count.
 * The adapter keeps its own list, filled by setCities, and bindPlace reads each row's City through
 * getCity by position. Row clicks and long clicks reach an OnItemClickListener as the bound
 * position. The listener must be set before rows are bound for them to receive clicks.
 */
package me.velvofen.places;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsator.sdk.model.City;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.widget.PhotoDraweeView;

import java.util.ArrayList;

import me.velvofen.R;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder>{
    private ArrayList<City> cities;
    private LayoutInflater inflater = null;
    private Context context;
    private OnItemClickListener clickListener;

    public PlacesAdapter(Context context){
        this.context =context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setCities has supplied a list.
        return cities == null ? 0: cities.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows a row's place in the list, not a particular
        // city.
        return position;
    }

    public PlaceViewHolder newViewHolder(ViewGroup parent, int viewType){
        return new PlaceViewHolder(inflater.inflate(R.layout.places_item, null));
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position){
        bindPlace(holder, position);
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }


    /**
     * Returns null before any list is set; otherwise atIndex must be within the list or get
     * throws.
     */
    public City getCity(int atIndex) {
        if (this.cities == null) {
            return null;
        }
        return this.cities.get(atIndex);
    }

    /**
     * Copies the given cities into the adapter's own list, replacing earlier contents; the
     * argument must not be null. Callers still need notifyDataSetChanged to redraw.
     */
    public void setCities(ArrayList<City>  cities){
        if(this.cities != null) {
            this.cities.clear();
        } else {
            this.cities = new ArrayList<City>();
        }
        this.cities.addAll(cities);
    }

    /**
     * The thumb is loaded only when the photo has a cloud key; otherwise the thumb view is hidden
     * so a recycled row does not keep an earlier picture.
     */
    public void bindPlace(PlaceViewHolder holder, final int position) {
        final City city = getCity(position);
        Photo photo = city.getPhoto();
        if(photo != null &&!TextUtils.isEmpty(photo.getCloudKey())) {
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.thumbView.loadPhoto(photo, "small");
        } else {
            holder.thumbView.setVisibility(View.INVISIBLE);
        }

        holder.cityNameView.setText(city.getCityName());
        holder.photoNumsView.setText(String.valueOf(city.getPhotoNum()));
        // Handlers are attached only when a listener is set. Each captures the position at bind
        // time, so rows must be rebound after the list changes for clicks to report the right
        // index.
        if (clickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position);
                }
            });
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return clickListener.onItemLongClick(position);
                }
            });
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }


    /**
     * for every cell view in the places list
     */
    class PlaceViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        public PhotoDraweeView thumbView;

        public TextView cityNameView;

        public TextView photoNumsView;

        /**
         * Looks up the thumb, name and count views once per row so binding does not search the
         * layout again.
         */
        public PlaceViewHolder(View v) {
            super(v);
            rootView = v;
            thumbView = (PhotoDraweeView) rootView.findViewById(R.id.place_thumb);
            cityNameView = (TextView) rootView.findViewById(R.id.city_name);
            photoNumsView = (TextView) rootView.findViewById(R.id.photo_nums);
        }
    }

}
