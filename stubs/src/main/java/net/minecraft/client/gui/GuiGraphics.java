// Stand-in for Minecraft's GuiGraphics: records each draw call as a line of text that a run can read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws nothing; blitSprite records only its screen rectangle, ignoring the texture size and the u
 * and v offsets.
 */
public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
        drawn.add("sprite " + sprite + " " + x + " " + y + " " + width + " " + height);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Integer.toHexString(color));
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add("text " + text.getString() + " " + x + " " + y + " " + Integer.toHexString(color));
        return x + font.width(text);
    }
}
