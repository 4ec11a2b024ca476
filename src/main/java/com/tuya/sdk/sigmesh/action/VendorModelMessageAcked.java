/*
 * The model and company identifiers and both opcodes are fixed at construction. The parameters and
 * the application key stay assignable, and a subclass reads them when it builds its bytes. mAppKey
 * is null and mAid is 0 until they are set, so setAppKey must come before assembling if a subclass
 * needs the key.
 */
package com.tuya.sdk.sigmesh.action;

/**
 * An acknowledged vendor model message. Subclasses assemble the parameters, deriving mAid from
 * the application key handed in with setAppKey.
 */
public abstract class VendorModelMessageAcked {

    protected final int mModelIdentifier;
    protected final int mCompanyIdentifier;
    protected final int mOpCode;
    protected final int mBackOpCode;
    protected byte[] mParameters;
    protected byte[] mAppKey;
    protected int mAid;

    public VendorModelMessageAcked(int modelIdentifier, int companyIdentifier, int opCode, int backOpCode,
                                   byte[] parameters) {
        mModelIdentifier = modelIdentifier;
        mCompanyIdentifier = companyIdentifier;
        mOpCode = opCode;
        mBackOpCode = backOpCode;
        mParameters = parameters;
    }

    public void setAppKey(byte[] appKey) {
        // The array is kept as given, not copied, so later changes by the caller show through.
        mAppKey = appKey;
    }

    public abstract byte[] assembleMessageParameters();

    public int getOpCode() {
        return mOpCode;
    }

    public int getBackOpCode() {
        return mBackOpCode;
    }
}
