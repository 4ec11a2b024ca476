/*
 * Adds getStartDate to the business callback so the photo controller can query either listener.
 */
package com.solsator.server.photo;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.SyncPhotoData;

interface PhotoResultCallback extends BaseApi.BusinessCallback {
    long getStartDate();
}
