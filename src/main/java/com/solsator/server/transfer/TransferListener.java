/*
 * Callback that gives a download step its current transfer, and DownloadManager passes null to
 * cancel it.
 */
package com.solsator.server.transfer;

import com.solsator.sdk.provider.model.Transfer;

public interface TransferListener {
    void onTransfer(Transfer transfer);
}
