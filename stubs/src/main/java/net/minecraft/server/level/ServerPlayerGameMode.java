// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    GameType gameModeForPlayer = GameType.SURVIVAL;

    ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    /** A canceled BreakEvent leaves the block standing. */
    public boolean destroyBlock(BlockPos pos) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(player.level(), pos, player.level().getBlockState(pos), player);
        return !NeoForge.EVENT_BUS.post(event).isCanceled() && player.level().removeBlock(pos, false);
    }
}
