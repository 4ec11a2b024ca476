/*
 * Builds the parameter block of an acknowledged vendor message that carries a daylight-saving
 * start, end and offset. The constructors hand fixed model and company values plus the opcode to
 * the superclass and keep the DST fields. assembleMessageParameters then derives mAid from the
 * inherited mAppKey as it stands at call time. The first byte of request decides whether the DST
 * values are sent or zeroed.
 */
package com.tuya.sdk.sigmesh.action;

import com.tuya.sdk.sigmesh.util.ByteHelper;
import com.tuya.sdk.sigmesh.util.SecureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TuyaVendorSyncDSTTimeAction extends VendorModelMessageAcked {
    protected static int OP_CODE = 0xCA;
    protected static int BACK_OP_CODE = 0xCD;

    private static final int mCompanyIdentifier = 0x07D0;

    private int dstStartTime;
    private int dstEndTime;
    private int dstOffset;
    private byte[] request;

    public TuyaVendorSyncDSTTimeAction(byte[] request, int dstStartTime, int dstEndTime, int dstOffset) {
        this(request, dstStartTime, dstEndTime, dstOffset, OP_CODE);
    }

    /**
     * This overload lets a caller pick the request opcode; the reply opcode stays BACK_OP_CODE
     * either way.
     */
    public TuyaVendorSyncDSTTimeAction(byte[] request, int dstStartTime, int dstEndTime, int dstOffset, int op_code) {
        super(131072004, mCompanyIdentifier, op_code, BACK_OP_CODE,
                null);
        this.request = request;
        this.dstStartTime = dstStartTime;
        this.dstEndTime = dstEndTime;
        this.dstOffset = dstOffset;
    }

    @Override
    public byte[] assembleMessageParameters() {
        mAid = SecureUtils.calculateK4(mAppKey);

        int dstItem = 0;
        byte[] dstStartBytes = new byte[4];
        byte[] dstEndBytes = new byte[4];
        byte[] dstOffsetBytes = new byte[1];

        List<byte[]> dataDstList = new ArrayList<>();
        byte[] dstTypeBytes = new byte[3];
        dstTypeBytes[0] = 0x03;
        dstTypeBytes[1] = 10;
        // A null or empty request leaves dstItem and the third header byte at 0, so every DST
        // field goes out as zero.
        if (request != null && request.length > 0) {
            dstItem = request[0] & 0xFF;
            dstTypeBytes[2] = request[0];
        }

        // Only bit 0 of request[0] counts: 0x01 or 0x03 sends the values, 0x02 sends zeros. The
        // offset is cast to one byte, so only its low 8 bits survive (300 becomes 44).
        if ((dstItem & 1) == 1) {
            dstStartBytes = ByteHelper.intToByte4(dstStartTime);
            dstEndBytes = ByteHelper.intToByte4(dstEndTime);

            dstOffsetBytes[0] = (byte) dstOffset;
        } else {
            Arrays.fill(dstStartBytes, (byte) 0);
            Arrays.fill(dstEndBytes, (byte) 0);

            Arrays.fill(dstOffsetBytes, (byte) 0);
        }

        // The order is fixed: 3-byte header, 4-byte start, 4-byte end, 1-byte offset, 12 bytes in
        // all.
        dataDstList.add(dstTypeBytes);
        dataDstList.add(dstStartBytes);
        dataDstList.add(dstEndBytes);
        dataDstList.add(dstOffsetBytes);
        return ByteHelper.mergeByteList(dataDstList);
    }

    @Override
    public int getBackOpCode() {
        return BACK_OP_CODE;
    }

    /**
     * Returns the static default even when the five-argument constructor was given another opcode.
     */
    protected int getOPCode() {
        return OP_CODE;
    }
}
