package com.dorvalor.linesrider;

class Helpers {
    // Linearly maps src from the range [srcMin, srcMax] to the range [dstMin, dstMax]
    public static float Transform(float src, float srcMin, float srcMax, float dstMin, float dstMax) {
        float srcRange = srcMax - srcMin;
        float dstRange = dstMax - dstMin;
        // srcMax must differ from srcMin. For example, 540 in 0..1080 maps to 0 in -1..1, and
        // swapped dst bounds flip the axis.
        return ((src - srcMin) * dstRange) / srcRange + dstMin;
    }
}
