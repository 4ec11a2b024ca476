// Stand-in for the Tuya framework's module type, which is not served: the modules themselves are
// classes that the host names in its module config and hands in.
package com.tuya.smart.api.module;

public interface ModuleApp {
}
