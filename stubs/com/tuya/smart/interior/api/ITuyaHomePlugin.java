// Stand-in for the Tuya SDK's home plug-in service, which is not served: only the members this tree
// calls.
package com.tuya.smart.interior.api;

public interface ITuyaHomePlugin {

    Relation getRelationInstance();

    interface Relation {
        /**
         * 0 when the device belongs to no home.
         */
        long getHomeIdByDevId(String devId);
    }
}
