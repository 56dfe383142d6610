// Stand-in for Minecraft's client: its player, level, options and font; the host drives it and binds it to one server player.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    /** Set by the host: the server player this client belongs to. */
    public ServerPlayer serverPlayer;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }
}
