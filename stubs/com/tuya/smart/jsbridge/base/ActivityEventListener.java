// Stand-in for the Tuya hybrid container's activity result listener, which is not served: only the members
// this tree calls.
package com.tuya.smart.jsbridge.base;

import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
