/*
 * Builds the six-byte parameter block for a configuration message that takes a two-byte element
 * address and a model identifier, and reports fixed request and reply opcodes. The constructor
 * checks the address length, then calls assembleMessageParameters and discards the result. Callers
 * get the bytes by calling that method again, which rebuilds them from the two final fields each
 * time.
 */
package com.tuya.sdk.sigmesh.action;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConfigVendorModelSubscriptionGetAction extends ConfigMessageAction {

    private static final String TAG = "ConfigVendorModelSubscriptionGetAction";

    private static final int OP_CODE = 0x802B;

    private static final int SIG_MODEL_APP_KEY_BIND_PARAMS_LENGTH = 6;
    private static final int VENDOR_MODEL_APP_KEY_BIND_PARAMS_LENGTH = 8;

    private final byte[] mElementAddress;
    private final int mModelIdentifier;

    public ConfigVendorModelSubscriptionGetAction(final byte[] elementAddress, int modelId) {
        // Only the length is checked here; a null array throws NullPointerException at this line
        // instead.
        if(elementAddress.length != 2) {
            throw new IllegalArgumentException("Element address must be 2 bytes");
        }

        mElementAddress = elementAddress;
        mModelIdentifier = modelId;

        assembleMessageParameters();
    }

    @Override
    public byte[] assembleMessageParameters() {
        // Big-endian bytes of the model identifier; each 16-bit half is written swapped below
        final byte[] modelIdBytes = {(byte) (mModelIdentifier >> 24 & 0xFF), (byte) (mModelIdentifier >> 16 & 0xFF),
                (byte) (mModelIdentifier >> 8 & 0xFF), (byte) (mModelIdentifier & 0xFF)};

        // Each byte pair is written swapped. Address {0x01, 0x02} with model 0x12345678 gives 02
        // 01 34 12 78 56. The buffer's byte order has no effect on single-byte puts.
        final byte[] parameters =
                ByteBuffer.allocate(6)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .put(mElementAddress[1])
                        .put(mElementAddress[0])
                        .put(modelIdBytes[1])
                        .put(modelIdBytes[0])
                        .put(modelIdBytes[3])
                        .put(modelIdBytes[2])
                        .array();
        return parameters;
    }

    @Override
    public int getOpCode() {
        return OP_CODE;
    }

    @Override
    public int getBackOpCode() {
        return 0x802C;
    }
}
