package com.tuya.sdk.sigmesh.action;

/**
 * A mesh configuration message: its opcode, the opcode of the reply it waits for, and its
 * parameters.
 */
public abstract class ConfigMessageAction {

    public abstract byte[] assembleMessageParameters();

    public abstract int getOpCode();

    public abstract int getBackOpCode();
}
