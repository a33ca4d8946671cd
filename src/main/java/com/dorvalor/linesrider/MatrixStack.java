/*
 * Keeps up to capacity 4x4 matrices in preallocated arrays. push() copies a matrix on top and
 * uploads it to the uniform at mvpMatrixLocation, and pop() drops it and uploads the one below, so
 * nested transforms are undone in reverse order.
 */
package com.dorvalor.linesrider;

import android.opengl.GLES20;

/**
 * A fixed-depth stack of 4x4 matrices. The top one is always loaded into the MVP uniform.
 */
class MatrixStack {
    private final int mvpMatrixLocation;

    private final float[][] matrices;

    private int top = -1;

    public MatrixStack(int mvpMatrixLocation, int capacity) {
        this.mvpMatrixLocation = mvpMatrixLocation;
        matrices = new float[capacity][16];
    }

    /**
     * Copies the matrix, so the caller may reuse its array.
     */
    public void push(float[] matrix) {
        // Callers must keep the depth within capacity. Like every load(), this needs a current GL
        // context.
        top++;
        System.arraycopy(matrix, 0, matrices[top], 0, 16);
        load();
    }

    public void pop() {
        top--;
        // Popping the last matrix leaves top at -1 and uploads nothing, so the uniform keeps the
        // popped matrix until the next push.
        if (top >= 0) {
            load();
        }
    }

    public float[] getTop() {
        return matrices[top];
    }

    private void load() {
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrices[top], 0);
    }
}
