// Stand-in for Google Play services' tasks API, which is not served: only the members this tree
// calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
