/*
 * Keeps an ordered list of rotate and mirror steps built from rotate-tool button drawable ids, and
 * folds each new step into the previous one where it can. addOperation merges neighbouring
 * rotations and cancels back-to-back mirrors. simplify collapses a longer list into at most one
 * rotation followed by at most one mirror. mergeOperations reads a list of one or two steps into a
 * RotateData with degrees in 0..359 and a mirror flag. The list is the only state, and
 * getOperations returns that same list object.
 */
package me.velvofen.edit.editor;

import android.util.Log;

import java.util.ArrayList;

import me.velvofen.R;

public class RotateHistory {
    public enum OperationType {
        MIRROR,
        ROTATE
    }
    private ArrayList<Operation> operations;

    public RotateHistory() {
        operations = new ArrayList<>();
    }

    private void replaceLast(Operation operation) {
        operations.remove(operations.size() - 1);
        operations.add(operation);
    }

    /**
     * Precondition: the list's last step is the ROTATE holding lastDegree. The sum is written into
     * newOperation, and a whole number of turns drops the step. Example: last 90 plus -90 gives 0,
     * so the step is removed; last 90 plus 90 gives 180, which replaces it.
     */
    private void applyRotation(Operation newOperation, int lastDegree) {
        newOperation.value += lastDegree;
        if (newOperation.value % 360 == 0) {
            operations.remove(operations.size() - 1);
        } else {
            replaceLast(newOperation);
        }
    }

    /**
     * The horizontal mirror is expressed as a MIRROR followed by a ROTATE of 180; any other id
     * yields null.
     */
    private Operation[] toOperations(int resourceId) {
        switch (resourceId) {
            case R.drawable.rotate_clockwise_selector:
                return new Operation[] {
                        new Operation(OperationType.ROTATE, 90),
                };
            case R.drawable.rotate_aniticlock_selector:
                return new Operation[] {
                        new Operation(OperationType.ROTATE, -90),
                };
            case R.drawable.rotate_mirror_horizon_selector:
                return new Operation[]{
                    new Operation(OperationType.MIRROR, 0),
                    new Operation(OperationType.ROTATE, 180),
                };
            case R.drawable.rotate_mirror_vertical_selector:
                return new Operation[]{
                    new Operation(OperationType.MIRROR, 0)
                };
        }
        return null;
    }

    public ArrayList<Operation> getOperations() {
        return operations;
    }

    /**
     * Merges with the current last step. Example with last ROTATE 90: clockwise makes it ROTATE
     * 180, anticlockwise removes it, and horizontal mirror folds its 180 in to give ROTATE 270,
     * then appends MIRROR.
     */
    public void addOperation(int resourceId) {
        Operation[] newOperations = toOperations(resourceId);
        if (operations.isEmpty()) {
            for (Operation operation : newOperations) {
                operations.add(operation);
            }
            return;
        }
        Operation lastOperation = operations.get(operations.size() - 1);
        if (lastOperation.type.equals(OperationType.ROTATE)) {
            // Only the horizontal mirror has two steps; its rotation is merged first so that its
            // mirror ends up last.
            if (newOperations.length > 1) {
                applyRotation(newOperations[1], lastOperation.value);
                operations.add(newOperations[0]);
            } else {
                if (newOperations[0].type.equals(OperationType.ROTATE)) {
                    applyRotation(newOperations[0], lastOperation.value);
                } else {
                    operations.add(newOperations[0]);
                }
            }
        } else {
            if (newOperations[0].type.equals(OperationType.MIRROR)) {
                // two mirrors in a row cancel each other
                operations.remove(lastOperation);
                // The horizontal variant keeps its 180 rotation, which takes the removed mirror's
                // place at the end.
                if (newOperations.length > 1) {
                    operations.add(newOperations[1]);
                }
            } else {
                operations.add(newOperations[0]);
            }
        }
    }

    public boolean hasOperations() {
        return (operations != null && !operations.isEmpty());
    }

    public void clear() {
        operations.clear();
    }

    /**
     * Lists of zero or one step, or one rotation plus one mirror, are left alone. Example: ROTATE
     * 90, MIRROR, ROTATE 90 sums 90 and -90 to 0, so only MIRROR remains.
     */
    public void simplify() {
        if (operations == null || operations.isEmpty()) {
            return;
        }
        if (1 == operations.size()) {
            return;
        }
        if (2 == operations.size()) {
            if (!operations.get(0).type.equals(operations.get(1).type)) {
                return;
            }
        }
        ArrayList<Operation> rotates = new ArrayList<>();
        ArrayList<Operation> mirrors = new ArrayList<>();
        // a pending mirror reverses the direction of following rotations
        boolean mirrorOn = false;
        for (Operation op : operations) {
            if (OperationType.MIRROR.equals(op.type)) {
                mirrorOn = !mirrorOn;
                mirrors.add(op);
            } else {
                if (mirrorOn) {
                    // This negates the Operation object in place, so anyone holding steps from
                    // getOperations sees the changed value.
                    op.value *= -1;
                }
                rotates.add(op);
            }
        }
        operations.clear();
        int val = 0;
        for (Operation op : rotates) {
            val += op.value;
        }
        // Java's remainder keeps the sign, so -90 stays -90 here; only mergeOperations maps values
        // into 0..359.
        val %= 360;
        if (val != 0) {
            operations.add(new Operation(OperationType.ROTATE, val));
        }
        if (mirrors.size() % 2 != 0) {
            operations.add(new Operation(OperationType.MIRROR, 0));
        }
    }

    /**
     * Handles only lists of one or two steps; a longer list logs an error and yields 0 degrees
     * with no mirror. A mirror placed before the rotation reverses it: MIRROR then ROTATE 90 gives
     * -90, which becomes 270 with mirror true.
     */
    public RotateData mergeOperations() {
        RotateData rotateData = new RotateData();
        ArrayList<Operation> operations = getOperations();
        if (operations == null || operations.isEmpty()) {
            rotateData.degrees = 0;
            rotateData.mirror = false;
            return rotateData;
        }
        switch (operations.size()) {
            case 1:
                Operation operation1 = operations.get(0);
                if (OperationType.MIRROR.equals(operation1.type)) {
                    rotateData.degrees = 0;
                    rotateData.mirror = true;
                } else {
                    rotateData.degrees = operations.get(0).value;
                    rotateData.mirror = false;
                }
                break;
            case 2:
                for (Operation operation : operations) {
                    if (OperationType.MIRROR.equals(operation.type)) {
                        rotateData.mirror = true;
                    } else {
                        rotateData.degrees = operation.value;
                    }
                }
                if (OperationType.MIRROR.equals(operations.get(0).type)) {
                    rotateData.degrees *= -1;
                }
                break;
            default :
                Log.e("hehe", "default mergeOperateList has an error !!");
                break;
        }
        // Example: 450 becomes 90, and -90 becomes 270.
        rotateData.degrees = rotateData.degrees % 360;
        if (rotateData.degrees < 0) {
            rotateData.degrees += 360;
        }
        return rotateData;
    }

    /**
     * A non-static inner class, so creating one needs a RotateHistory instance. value holds
     * degrees for ROTATE and 0 for MIRROR. applyRotation and simplify change it in place.
     */
    public class Operation {
        public OperationType type;
        public int value;

        public Operation(OperationType type, int value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            return (OperationType.MIRROR.equals(type) ? "MIRROR " : "ROTATE ") +  "degree " + value;
        }
    }

    public class RotateData {
        public int degrees;

        public boolean mirror;

        @Override
        public String toString() {
            return "RotateData{degress=" + degrees + ", mirror=" + mirror + "}";
        }
    }
}
