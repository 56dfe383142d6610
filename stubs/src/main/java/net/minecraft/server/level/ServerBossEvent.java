// Stand-in for Minecraft's ServerBossEvent: a boss bar and the players who see it.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    /**
     * Color and overlay are dropped; Minecraft's keeps both for the bar.
     */
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name); }

    public void addPlayer(ServerPlayer player) { if (players.add(player)) player.bossEvents.add(this); }
    public void removePlayer(ServerPlayer player) { if (players.remove(player)) player.bossEvents.remove(this); }
    public void removeAllPlayers() { List.copyOf(players).forEach(this::removePlayer); }
    public Collection<ServerPlayer> getPlayers() { return Set.copyOf(players); }
}
