// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final Entity entity;

    public CommandSourceStack(ServerLevel level, Vec3 position, int permissionLevel, Entity entity) {
        this.level = level; this.position = position; this.permissionLevel = permissionLevel; this.entity = entity;
    }

    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * broadcastToOps is ignored, and only a player source gets the message; Minecraft also tells
     * other sources and, when asked, ops.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
    }
}
