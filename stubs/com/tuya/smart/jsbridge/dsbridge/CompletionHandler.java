// Stand-in for the Tuya hybrid container's JavaScript call completion, which is not served: only the members
// this tree calls.
package com.tuya.smart.jsbridge.dsbridge;

public interface CompletionHandler<T> {
    /**
     * Sends the result and ends the call.
     */
    void complete(T result);

    /**
     * Sends a result and leaves the call open.
     */
    void setProgressData(T value);
}
