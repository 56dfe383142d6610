// Stand-in for the optional cinematicteleport mod: answers whether a player's cinematic teleport is active.
package com.andrew.cinematicteleport;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class CinematicTeleport {
    public static final Teleports TELEPORTS = new Teleports();

    private CinematicTeleport() {}

    public static final class Teleports {
        /** Set by the host: the players whose teleport is running. */
        public final Set<UUID> running = new HashSet<>();

        public boolean active(UUID player) { return running.contains(player); }
    }
}
