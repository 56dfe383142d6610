/*
 * Pure, stateless rules for a boss encounter. They cover the fight phase from health, the length
 * of each stage, when the boss can be damaged, and hit tests for a forearm swipe and an expanding
 * ground wave. Nothing here keeps state, so callers pass in the stage, phase, ages and positions
 * each time.
 */
package com.ixmebex.colossalbosses;

public final class EncounterRules {
    public enum Stage { REST, WINDUP, SLAM, EXPOSED, RECOVER, WAVE, SWIPE_WINDUP, SWIPE, SWIPE_RECOVER, SWIPE_SLAM, SWIPE_HOLD, BACK_EXPOSED, INTRODUCTION }
    private EncounterRules() {}

    /**
     * Phase follows remaining health by thirds, with each boundary value falling into the later
     * phase. For max 300: health 250 gives 1, health 200 gives 2, and health 100 gives 3.
     */
    public static int phase(float health, float max) { return health > max * 2/3F ? 1 : health > max/3F ? 2 : 3; }

    /**
     * Some stages shorten as the phase rises. WINDUP lasts 130, 120 or 110 for phases 1 to 3, and
     * EXPOSED lasts 100, 80 or 60.
     */
    public static int duration(Stage stage, int phase) { return switch (stage) {
        case REST -> 45; case WINDUP -> 140 - phase * 10; case SLAM -> 12;
        case EXPOSED -> 120 - phase * 20; case RECOVER -> 30; case WAVE -> 70;
        case SWIPE_WINDUP, SWIPE, SWIPE_RECOVER -> 20; case SWIPE_SLAM -> 10;
        case SWIPE_HOLD, BACK_EXPOSED -> 40; case INTRODUCTION -> Introduction.DURATION;
    }; }

    /**
     * A swipe misses only a player who is both on the ground and crouching.
     */
    public static boolean swipeCanHit(boolean grounded, boolean crouching) { return !grounded || !crouching; }
    public static boolean canDamage(Stage s, boolean active, boolean player, boolean inArena) { return s == Stage.EXPOSED && active && player && inArena; }
    /**
     * Unlike canDamage, a back hit needs no active flag.
     */
    public static boolean canDamageBack(Stage s, boolean player, boolean inArena) { return s == Stage.BACK_EXPOSED && player && inArena; }
    public static boolean swipeSequence(Stage s) { return switch (s) { case SWIPE_WINDUP, SWIPE, SWIPE_RECOVER, SWIPE_SLAM, SWIPE_HOLD, BACK_EXPOSED -> true; default -> false; }; }

    /** True when the forearm segment crosses the box, or passes within 14 blocks of it. */
    public static boolean forearmTouches(double px, double pz, double ex, double ez,
                                         double minX, double minZ, double maxX, double maxZ) {
        // Clips the segment from (px,pz) to (ex,ez) against the box one axis at a time. The part
        // of the segment inside the box is kept as the parameter range enter..leave, which starts
        // as 0..1.
        double dx=ex-px, dz=ez-pz, enter=0, leave=1;
        int axis=0; double[] start={px,pz}, delta={dx,dz}, min={minX,minZ}, max={maxX,maxZ};
        // On an axis the segment runs parallel to, a start outside the slab means no crossing.
        // Setting enter to 2 makes enter>leave.
        for (; axis<2; axis++) if (Math.abs(delta[axis])<1.0e-9) {
            if (start[axis]<min[axis] || start[axis]>max[axis]) { enter=2; break; }
        } else {
            double first=(min[axis]-start[axis])/delta[axis], second=(max[axis]-start[axis])/delta[axis];
            enter=Math.max(enter, Math.min(first, second));
            leave=Math.min(leave, Math.max(first, second));
        }
        // An overlapping range means the segment crosses or lies inside the box.
        if (enter<=leave) return true;
        // Otherwise the nearest gap is the least squared distance from either endpoint to the box,
        // or from any box corner to the segment.
        double best = Math.min(pointRectangle(px,pz,minX,minZ,maxX,maxZ), pointRectangle(ex,ez,minX,minZ,maxX,maxZ));
        for (double x:new double[]{minX,maxX}) for (double z:new double[]{minZ,maxZ}) {
            // Projects the corner onto the segment and clamps t to 0..1, so the nearest point
            // stays between the two ends.
            double t=Math.max(0,Math.min(1,((x-px)*dx+(z-pz)*dz)/(dx*dx+dz*dz)));
            best=Math.min(best, Math.pow(x-px-t*dx,2)+Math.pow(z-pz-t*dz,2));
        }
        // Squared distances are compared to the squared half-width, so no square root is needed.
        return best <= ColossusGeometry.SWIPE_HALF_WIDTH*ColossusGeometry.SWIPE_HALF_WIDTH;
    }
    private static double pointRectangle(double px,double pz,double minX,double minZ,double maxX,double maxZ) {
        // Squared distance from a point to the rectangle, 0 when the point is inside. Each axis
        // adds only its overshoot past the nearer edge.
        return Math.pow(Math.max(minX-px,Math.max(0,px-maxX)),2)+Math.pow(Math.max(minZ-pz,Math.max(0,pz-maxZ)),2);
    }

    /**
     * The ring stays at 0 for the first 20 ages, then grows 0.85 per age. Age 40 gives radius 17.
     */
    public static double waveRadius(int age) { return Math.max(0, age-20) * .85; }
    public static boolean waveHits(double distance, double heightAboveArena, int age) {
        // A hit needs distance within 1.15 of the ring and a height from -1 up to, but not
        // including, 0.8. At age 40, distance 16 hits, because |16-17| is 1.
        return age >= 20 && Math.abs(distance - waveRadius(age)) <= 1.15 && heightAboveArena >= -1 && heightAboveArena < .8;
    }
}
