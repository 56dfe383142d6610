// Stand-in for Minecraft's Mth: the interpolation and angle helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double lerp(double t, double from, double to) { return from + t * (to - from); }

    /** An angle in [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** Interpolates along the shorter way round. */
    public static float rotLerp(float t, float from, float to) { return from + t * wrapDegrees(to - from); }

    public static float approachDegrees(float from, float to, float step) {
        return from + clamp(wrapDegrees(to - from), -step, step);
    }

    /** The share t of the whole steps between from and to, so any share above 0 gives at least one step. */
    public static int lerpDiscrete(float t, int from, int to) { return from + (int) Math.ceil(t * (to - from)); }
}
