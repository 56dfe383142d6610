// Stand-in for Minecraft's ServerLevel: the server's level, which ticks its entities and block entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) { super(dimension, false); }

    public List<ServerPlayer> players() { return getPlayers(player -> true); }

    /** A new mutable list of the players that pass the test. */
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> test) {
        List<ServerPlayer> found = new ArrayList<>();
        for (Entity entity : entities()) if (entity instanceof ServerPlayer player && test.test(player)) found.add(player);
        return found;
    }

    /** Game time advances, then each entity and block entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity entity : entities()) if (!entity.isRemoved() && entity.level() == this) entity.tick();
        tickBlockEntities();
    }

    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }

    public boolean sendParticles(ServerPlayer player, SimpleParticleType type, boolean force, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) { return true; }
}
