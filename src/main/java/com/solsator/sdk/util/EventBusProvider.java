/*
 * Holds a single EventBus shared through static accessors; initEventBus builds it once, and
 * getEventBus returns null until that has run.
 */
package com.solsator.sdk.util;

import com.solsator.sdk.SolsatorSdk;

import de.greenrobot.event.EventBus;

public class EventBusProvider {
    private static volatile EventBus bus = null;

    public static void initEventBus(){
        if(null != bus){
            return;
        }
        EventBus.clearCaches();
        bus = SafeEventBus.builder().sendNoSubscriberEvent(SolsatorSdk.debug).eventInheritance(false).build();
    }

    public static EventBus getEventBus(){
        return bus;
    }
}
