/*
 * Whitelist component that answers two action ids and releases its business object when the host
 * is destroyed, while the other lifecycle callbacks do nothing.
 */
package com.tuya.smart.jsbridge.core;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.base.LifecycleEventListener;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.business.BrowserBusiness;
import com.tuya.smart.jsbridge.runtime.HybridContext;

public class WhiteListComponent implements LifecycleEventListener, INativeComponent
{
    /**
     * Static, so one flag is shared by every instance, and the update action returns its current
     * value boxed as a Boolean.
     */
    public static boolean sIsUpdateWhiteList = false;
    BrowserBusiness mBrowserBusiness;

    @Override
    public int getId()
    {
        return R.id.whitelist_component;
    }

    @Override
    public void onHostResume()
    {

    }
    @Override
    public void onHostPause()
    {
    }

    @Override
    public void onHostDestroy()
    {
        // The null check lets destroy run even when no business object was assigned.
        if (mBrowserBusiness != null)
        {
            mBrowserBusiness.onDestroy();
        }
    }

    @Override
    public void onHostStop()
    {

    }


    @Override
    public Object doAction(HybridContext hybridContext, int id, Object object)
    {
        Object[] objects;
        if (id == R.id.whitelist_request_list_action)
        {
            int length = 0;
            if (object != null)
            {
                objects = (Object[]) object;
                length = objects.length;
            }
        }

        else if (id == R.id.whitelist_update_list_action)
        {
            return sIsUpdateWhiteList;
        }
        // The request action and any unknown id both return null.
        return null;
    }

}
