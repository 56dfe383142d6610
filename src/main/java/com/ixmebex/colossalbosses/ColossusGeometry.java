/*
 * Shared size constants for the colossus. HEIGHT sets the entity height and the headroom checks
 * before spawning, and the hand and rune sizes set the hitboxes of its parts.
 */
package com.ixmebex.colossalbosses;

public final class ColossusGeometry {
    public static final float SCALE = 4.0F;
    public static final float WAIST = 19.0F;
    /**
     * Example: with origin at y 64, 64 + 116 = 180 must be below the level's max build height.
     */
    public static final float HEIGHT = 116.0F;
    public static final float HAND_WIDTH = 28.0F;
    public static final float HAND_HEIGHT = 16.0F;
    public static final float RUNE_SIZE = 11.2F;
    public static final double RUNE_OFFSET = 14.4;
    public static final double SLAM_RADIUS = 22.0;
    public static final double SWIPE_CLEARANCE = 0.0;
    public static final int SWIPE_WARNING = 20;
    public static final int SWIPE_TICKS = 20;
    public static final double SWIPE_ELBOW_RADIUS = 18.0;
    public static final double SWIPE_HAND_RADIUS = 62.0;
    public static final double SWIPE_HALF_WIDTH = 14.0;

    private ColossusGeometry() {}
}
