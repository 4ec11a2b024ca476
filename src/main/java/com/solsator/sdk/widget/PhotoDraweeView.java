/*
 * A SimpleDraweeView whose constructors only pass through to the parent, and whose three loading
 * methods each hand their argument, together with this view, to a matching ImageCacheHelper call.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.provider.model.Photo;

public class PhotoDraweeView extends SimpleDraweeView
{
    public PhotoDraweeView(final Context context)
    {
        super(context);
    }

    public PhotoDraweeView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PhotoDraweeView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PhotoDraweeView(final Context context, final GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    /**
     * The photo and size are forwarded unchanged; the view keeps no reference to either.
     */
    public void loadPhoto(final Photo photo, final String size)
    {
        ImageCacheHelper.showPhoto(photo, size, this);
    }

    public void setFile(final String url)
    {
        ImageCacheHelper.showUrl(url, this);
    }

    public void setResId(final int resId)
    {
        ImageCacheHelper.showResource(resId, this);
    }
}
