/*
 * Lays out introduction participants in rows behind the boss and computes a shared camera path.
 * The camera holds a wide shot for WIDE_TICKS, then eases over RETURN_TICKS to each player's eyes,
 * looking at PLAYER_PITCH. Positions are built in boss-local space, with +z away from the boss,
 * and then rotated by yaw.
 */
package com.ixmebex.colossalbosses;

import net.minecraft.world.phys.Vec3;

public final class Introduction {
    /**
     * DURATION is 140, which is also the INTRODUCTION stage length.
     */
    public static final int WIDE_TICKS=100, RETURN_TICKS=40, DURATION=WIDE_TICKS+RETURN_TICKS;
    public static final double TRIGGER_RADIUS=8.0, GATHER_RADIUS=32.0;
    public static final int MAX_PLAYERS=80;
    public static final float PLAYER_PITCH=-50.0F;
    private Introduction() {}

    /** Boss-local position of a participant: rows of 16 spaced 2.5 apart, the first row 26 blocks out. */
    public static Vec3 slot(int index, int count) {
        if (count<1 || count>MAX_PLAYERS || index<0 || index>=count) throw new IllegalArgumentException("Invalid formation");
        // The last row may be shorter, and each row is centred on its own width. With 20 players,
        // index 0 sits at x=-18.75, z=26, and index 16 sits at x=-3.75, z=30.
        int row=index/16, width=Math.min(16, count-row*16);
        return new Vec3((index%16-(width-1)/2.0)*2.5, 0, 26+row*4);
    }

    public static Vec3 world(Vec3 bossOrigin, float yaw, Vec3 local) {
        // Rotates the local x/z about the vertical axis by yaw degrees; y is passed through.
        double angle = Math.toRadians(yaw), sin=Math.sin(angle), cos=Math.cos(angle);
        return bossOrigin.add(local.x*cos-local.z*sin, local.y, local.x*sin+local.z*cos);
    }
    public static double smooth(double progress) {
        // Smoothstep clamped to 0..1, so input 0.25 gives 0.15625.
        double t=Math.max(0,Math.min(1,progress)); return t*t*(3-2*t);
    }
    /**
     * Returns 0 until age 100 and reaches 1 at age 140. Age 120 gives 0.5.
     */
    public static double cameraReturn(double age) { return smooth((age-WIDE_TICKS)/RETURN_TICKS); }
    public static Vec3 camera(Vec3 bossOrigin, float yaw, Vec3 finalEyes, double age) {
        return world(bossOrigin, yaw, new Vec3(0,3,80)).lerp(finalEyes, cameraReturn(age));
    }
    public static Vec3 cameraTarget(Vec3 bossOrigin, float yaw, Vec3 finalEyes, double age) {
        // Negating the pitch gives 50 degrees, placing the final look point 5 blocks from the
        // eyes: about 3.83 up and 3.21 along local -z, toward the boss.
        double pitch=Math.toRadians(-PLAYER_PITCH);
        Vec3 finalTarget = finalEyes.add(world(Vec3.ZERO, yaw, new Vec3(0,Math.sin(pitch)*5,-Math.cos(pitch)*5)));
        // The shot starts aimed 52 blocks above the boss origin.
        return world(bossOrigin, yaw, new Vec3(0,52,0)).lerp(finalTarget, cameraReturn(age));
    }
}
