// Stand-in for the Tuya framework's event module entry, which is not served: this tree only passes
// it on.
package com.tuya.smart.framework.config;

public class EventModule {
}
