// Stand-in for NeoForge's CustomizeGuiOverlayEvent: BossEventProgress is posted before each boss bar is drawn; canceling skips the vanilla bar.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphics graphics;

    protected CustomizeGuiOverlayEvent(GuiGraphics graphics) { this.graphics = graphics; }

    public GuiGraphics getGuiGraphics() { return graphics; }

    /**
     * Has no increment to get or set, unlike NeoForge, where listeners change the gap to the next
     * bar.
     */
    public static class BossEventProgress extends CustomizeGuiOverlayEvent implements ICancellableEvent {
        private final LerpingBossEvent bossEvent;
        private final int x, y;

        public BossEventProgress(GuiGraphics graphics, LerpingBossEvent bossEvent, int x, int y) {
            super(graphics);
            this.bossEvent = bossEvent; this.x = x; this.y = y;
        }

        public LerpingBossEvent getBossEvent() { return bossEvent; }
        public int getX() { return x; }
        public int getY() { return y; }
    }
}
