// Stand-in for Minecraft's LocalPlayer: the client's copy of its own player, with its movement input.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override public boolean isSpectator() { return false; }
    @Override public boolean isCreative() { return false; }
}
