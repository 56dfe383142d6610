// Stand-in for Minecraft's ServerPlayer: game mode, messages, teleporting, and what its connection carried.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Messages received, as their text; the console prints them. */
    public final List<String> chat = new ArrayList<>(), actionBar = new ArrayList<>();
    /** Payloads sent to this player, as decoded from the bytes that crossed the network. */
    public final List<CustomPacketPayload> payloads = new ArrayList<>();
    /** The boss bars this player's client shows. */
    public final Set<ServerBossEvent> bossEvents = new HashSet<>();

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(serverLevel(), position(), permissionLevel, this); }

    public boolean setGameMode(GameType mode) {
        gameMode.gameModeForPlayer = mode;
        return true;
    }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public void displayClientMessage(Component message, boolean toActionBar) { (toActionBar ? actionBar : chat).add(message.getString()); }
    public void sendSystemMessage(Component message) { chat.add(message.getString()); }

    /** Moves the player, into another level too. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != level()) {
            setLevel(level);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yaw, pitch);
        setYHeadRot(yaw);
    }
}
