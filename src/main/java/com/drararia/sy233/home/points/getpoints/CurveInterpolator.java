/*
 * Maps an animation's linear progress onto a non-uniform curve by looking it up in a fixed table
 * of sampled curve values. The table's entries are spaced evenly across the input range [0,1].
 * getInterpolation finds the two entries around the input and blends them linearly, so the output
 * varies smoothly even between samples. Inputs at or beyond either end are pinned to 0 or 1 before
 * any lookup.
 */
package com.drararia.sy233.home.points.getpoints;

import android.view.animation.Interpolator;

/**
 *
 * 非匀速动画
 *
 */

public class CurveInterpolator implements Interpolator {
    /**
     * 插值表
     *
     */
    private static final float curveTable[] = {0.0000f, 0.0000f, 0.0000f, 0.0002f, 0.0003f, 0.0005f, 0.0008f, 0.0012f, 0.0017f, 0.0020f, 0.0026f,
            0.0032f, 0.0038f, 0.0046f, 0.0054f, 0.0062f, 0.0071f, 0.0081f,
            0.0092f, 0.0102f, 0.0114f, 0.0126f, 0.0139f, 0.0152f, 0.0166f,
            0.0181f, 0.0195f, 0.0211f, 0.0227f, 0.0243f, 0.0261f, 0.0279f,
            0.0298f, 0.0316f, 0.0335f, 0.0355f, 0.0375f, 0.0396f, 0.0418f,
            0.0440f, 0.0462f, 0.0485f, 0.0509f, 0.0532f, 0.0556f, 0.0582f,
            0.0608f, 0.0632f, 0.0659f, 0.0686f, 0.0714f, 0.0740f, 0.0769f,
            0.0798f, 0.0825f, 0.0855f, 0.0886f, 0.0916f, 0.0946f, 0.0977f,
            0.1009f, 0.1040f, 0.1073f, 0.1106f, 0.1140f, 0.1172f, 0.1206f,
            0.1241f, 0.1274f, 0.1310f, 0.1346f, 0.1382f, 0.1417f, 0.1454f,
            0.1491f, 0.1527f, 0.1565f, 0.1603f, 0.1642f, 0.1679f, 0.1718f,
            0.1758f, 0.1796f, 0.1834f, 0.1874f, 0.1915f, 0.1954f, 0.1996f,
            0.2038f, 0.2080f, 0.2122f, 0.2163f, 0.2206f, 0.2249f, 0.2292f,
            0.2334f, 0.2378f, 0.2422f, 0.2466f, 0.2509f, 0.2554f, 0.2596f,
            0.2642f, 0.2687f, 0.2733f, 0.2777f, 0.2823f, 0.2867f, 0.2913f,
            0.2960f, 0.3005f, 0.3052f, 0.3100f, 0.3144f, 0.3192f, 0.3240f,
            0.3286f, 0.3334f, 0.3382f, 0.3431f, 0.3477f, 0.3526f, 0.3575f,
            0.3624f, 0.3670f, 0.3720f, 0.3769f, 0.3816f,0.3866f, 0.3916f,
            0.3966f, 0.4013f, 0.4063f,0.4113f, 0.4161f, 0.4211f,0.4261f,
            0.4312f, 0.4360f,0.4410f, 0.4461f, 0.4509f,0.4560f,0.4610f,
            0.4661f,0.4709f,0.4760f,0.4811f,0.4862f,
            0.4910f,0.4961f,0.5012f,0.5060f,0.5111f,0.5162f,
            0.5213f,0.5261f,0.5312f,0.5363f,0.5411f,0.5461f,
            0.5512f,0.5563f,0.5611f,0.5661f,0.5712f,0.5762f,
            0.5810f,0.5860f,0.5910f,0.5958f,0.6008f,0.6058f,
            0.6108f,0.6155f,0.6204f,0.6254f,0.6301f,0.6350f,
            0.6399f,0.6448f,0.6494f,0.6543f,0.6592f,0.6638f,0.6686f,
            0.6734f,0.6782f,0.6827f,0.6875f,0.6923f,0.6967f,
            0.7015f,0.7062f,0.7109f,0.7152f,0.7199f,
            0.7245f,0.7288f,0.7334f,0.7380f,0.7425f,
            0.7468f,0.7513f,0.7557f,0.7599f,0.7643f,
            0.7687f,0.7731f,0.7772f,0.7812f,0.7855f,
            0.7898f,0.7940f,0.7980f,0.8021f,0.8060f,
            0.8099f,0.8136f,0.8173f,0.8210f,0.8245f,
            0.8280f,0.8315f,0.8348f,0.8381f,0.8413f,
            0.8445f,0.8476f,0.8507f,0.8537f,0.8566f,
            0.8595f,0.8623f,0.8651f,0.8678f,0.8704f,
            0.8730f,0.8756f,0.8781f,0.8806f,0.8830f,
            0.8854f,0.8877f,0.8900f,0.8922f,0.8944f,
            0.8966f,0.8987f,0.9007f,0.9028f,0.9048f,
            0.9067f,0.9086f,0.9105f,0.9123f,0.9141f,
            0.9159f,0.9177f,0.9194f,0.9210f,0.9227f,
            0.9243f,0.9259f,0.9274f,0.9289f,0.9304f,
            0.9319f,0.9333f,0.9347f,0.9361f,0.9374f,
            0.9388f,0.9401f,0.9413f,0.9426f,0.9438f,
            0.9450f,0.9462f,0.9473f,0.9485f,0.9496f,
            0.9507f,0.9518f,0.9528f,0.9538f,0.9548f,
            0.9558f,0.9568f,0.9578f,0.9587f,0.9596f,
            0.9605f,0.9614f,0.9623f,0.9631f,0.9639f,
            0.9648f,0.9656f,0.9663f,0.9671f,0.9679f,
            0.9686f,0.9693f,0.9700f,0.9707f,0.9714f,
            0.9721f,0.9728f,0.9734f,0.9740f,0.9747f,
            0.9753f,0.9759f,0.9765f,0.9770f,0.9776f,
            0.9781f,0.9787f,0.9792f,0.9797f,0.9803f,
            0.9808f,0.9813f,0.9817f,0.9822f,0.9827f,
            0.9831f,0.9836f,0.9840f,0.9845f,0.9849f,
            0.9853f,0.9857f,0.9861f,0.9865f,0.9869f,
            0.9872f,0.9876f,0.9880f,0.9883f,0.9887f,
            0.9890f,0.9893f,0.9897f,0.9900f,0.9903f,
            0.9906f,0.9909f,0.9912f,0.9915f,0.9918f,
            0.9921f,0.9924f,0.9926f,0.9929f,0.9932f,
            0.9934f,0.9937f,0.9939f,0.9941f,0.9944f,
            0.9946f,0.9948f,0.9951f,0.9953f,0.9955f,
            0.9957f,0.9959f,0.9961f,0.9963f,0.9965f,
            0.9967f,0.9969f,0.9971f,0.9972f,0.9974f,
            0.9976f,0.9978f,0.9979f,0.9981f,0.9983f,
            0.9984f,0.9986f,0.9987f,0.9989f,0.9990f,
            0.9992f,0.9993f,0.9994f,0.9996f,0.9997f,
            0.9998f,1.0000f};

    /**
     * Input distance between neighbouring table entries; entry i sits at input i * step, so the
     * first entry is at 0 and the last at 1.
     */
    private final float step = 1f / (curveTable.length - 1);

    /**
     * Counts only the calls whose input lies strictly between 0 and 1; the clamped early returns
     * above leave it unchanged.
     */
    public int callCount;

    @Override
    public float getInterpolation(float input) {
        // Returning the endpoints directly keeps the lookup below from indexing past either end of
        // the table, and guarantees exact 0 and 1 results.
        if (input >= 1.0) {
            return 1.0f;
        }
        if (input <= 0) {
            return 0f;
        }

        // Incremented only after both clamps, so the count covers interpolated calls alone.
        callCount++;

        // 在相邻两个表项之间线性插值
        int position = Math.min(
                (int) (input * (curveTable.length - 1)),
                curveTable.length - 2);

        // Input coordinate of the lower neighbouring entry.
        float quantized = position * step;
        // Distance the input lies past that entry; at most about one step.
        float difference = input - quantized;
        // Fraction of the way toward the next entry, roughly 0 to 1. An input exactly on an entry
        // gives 0 and returns that entry. An input halfway between two entries gives 0.5 and
        // returns their average.
        float weight = difference / this.step;
        return curveTable[position] + weight
                * (curveTable[position + 1] - curveTable[position]);
    }
}
