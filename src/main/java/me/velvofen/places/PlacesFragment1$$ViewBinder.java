/*
 * Binds the fragment's three view fields from the source view by resource id, connects list item
 * clicks to the fragment's onItemClick, and clears the same three fields on unbind.
 */
package me.velvofen.places;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PlacesFragment1$$ViewBinder<T extends PlacesFragment1> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder,final T target,Object source){
        target.mSyncCityNameTip = (TextView) finder.castView((View)finder.findRequiredView(source, 2131624815, "field 'mSyncCityNameTip'"), 2131624815, "field 'mSyncCityNameTip'");

        View view;

        // The list view is looked up only once and used both for the field and for the click
        // listener, which is why the description names both uses.
        view = (View)finder.findRequiredView(source, 2131624816, "field 'mPlacesListView' and method 'onItemClick'");
        target.mPlacesListView = (ListView)finder.castView(view, 2131624816, "field 'mPlacesListView'");
        ((AdapterView)view).setOnItemClickListener(new AdapterView.OnItemClickListener(){
               @Override
               public void onItemClick(AdapterView<?> parent,View itemView,int position,long id){
                    target.onItemClick(position);
               }
        });
        target.mLoadingView = (View)finder.findRequiredView(source, 2131624981, "field 'mLoadingView'");
    }

    @Override
    public void unbind(T target){
        target.mSyncCityNameTip = null;
        target.mPlacesListView = null;
        target.mLoadingView = null;
    }
};
