package me.velvofen.event.type;

/**
 * Whether the network is available, fixed at construction.
 */
public class SdcardNetWorkStatusEventModel {
    private final boolean available;

    public SdcardNetWorkStatusEventModel(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
