// Stand-in for the Tuya hybrid container's permission interceptor, which is not served: the host hands one
// in; this tree only holds it.
package com.tuya.smart.jsbridge.base;

public interface PermissionAwareInterceptor {
}
