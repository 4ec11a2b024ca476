/*
 * Builds the parameter block of an acknowledged vendor message that syncs time, time zone and
 * location to a device. The constructors pass fixed model and company values plus the opcode to
 * the superclass, and keep the request flags and coordinate strings. assembleMessageParameters
 * reads the clock and time zone only when called, so each call can produce a different timestamp.
 * Three bits of request[0] choose which fields carry real values and which are zero-filled.
 */
package com.tuya.sdk.sigmesh.action;

import com.tuya.sdk.sigmesh.util.ByteHelper;
import com.tuya.sdk.sigmesh.util.SecureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TuyaVendorSyncTimeAction extends VendorModelMessageAcked {
    protected static int OP_CODE = 0xCA;
    protected static int BACK_OP_CODE = 0xCD;

    private static final int mCompanyIdentifier = 0x07D0;

    private byte[] request;
    private String latitude;
    private String longitude;

    public TuyaVendorSyncTimeAction(byte[] request, String latitude, String longitude) {
        this(request, latitude, longitude, OP_CODE);
    }

    public TuyaVendorSyncTimeAction(byte[] request, String latitude, String longitude, int op_code) {
        super(131072004, mCompanyIdentifier, op_code, BACK_OP_CODE,
                null);
        this.request = request;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * A null or unparsable string yields 0.0 after the stack trace is printed, so bad
     * coordinates are sent as zero.
     */
    private double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0.0;
    }
    @Override
    public byte[] assembleMessageParameters() {
        mAid = SecureUtils.calculateK4(mAppKey);

        int timeItem = 0;

        byte[] timestampBytes = new byte[4];
        byte[] timeZoneBytes = new byte[2];
        byte[] latitudeBytes = new byte[2];
        byte[] longitudeBytes = new byte[2];

        List<byte[]> dataSyncList = new ArrayList<>();
        byte[] timeTypeBytes = new byte[3];
        timeTypeBytes[0] = 0x02;
        timeTypeBytes[1] = 11;
        // With a null or empty request, timeItem and the third header byte stay 0, so all data
        // fields are zeros.
        if (request != null && request.length > 0) {
            timeItem = request[0] & 0xFF;
            timeTypeBytes[2] = request[0];
        }


        // Bit 2 (mask 0x04) selects the timestamp: whole seconds since the epoch, truncated to
        // int.
        if ((timeItem >> 2 & 1) == 1) {
            timestampBytes = ByteHelper.intToByte4((int) (System.currentTimeMillis() / 1000));
        } else {
            Arrays.fill(timestampBytes, (byte) 0);
        }

        // Bit 1 (mask 0x02) selects the time-zone value from
        // ByteHelper.getTimeZoneIntValueBy100Times, written in two bytes.
        if ((timeItem >> 1 & 1) == 1) {
            timeZoneBytes = ByteHelper.intToByte2(ByteHelper.getTimeZoneIntValueBy100Times());
        } else {
            Arrays.fill(timeZoneBytes, (byte) 0);
        }

        // Bit 0 (mask 0x01) selects the coordinates, each scaled by 100 and truncated toward zero.
        // "31.237" gives 3123 and "-121.475" gives -12147. A request[0] of 0x07 sends all three
        // groups.
        if ((timeItem & 1) == 1) {
            final int latitudeIntValue = (int)(parseDouble(latitude) * 100);
            final int longitudeIntValue = (int)(parseDouble(longitude) * 100);

            latitudeBytes = ByteHelper.intToByte2(latitudeIntValue);
            longitudeBytes = ByteHelper.intToByte2(longitudeIntValue);
        } else {
            Arrays.fill(latitudeBytes, (byte) 0);
            Arrays.fill(longitudeBytes, (byte) 0);
        }

        // Longitude is written before latitude. The layout is a 3-byte header, 4-byte timestamp,
        // 2-byte zone, 2-byte longitude and 2-byte latitude, 13 bytes in all.
        dataSyncList.add(timeTypeBytes);
        dataSyncList.add(timestampBytes);
        dataSyncList.add(timeZoneBytes);
        dataSyncList.add(longitudeBytes);
        dataSyncList.add(latitudeBytes);

        return ByteHelper.mergeByteList(dataSyncList);
    }

    @Override
    public int getBackOpCode() {
        return BACK_OP_CODE;
    }

    /**
     * Returns the static default, not any opcode given to the four-argument constructor.
     */
    protected int getOPCode() {
        return OP_CODE;
    }

}
