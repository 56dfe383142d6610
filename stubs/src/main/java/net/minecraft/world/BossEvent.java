// Stand-in for Minecraft's BossEvent: a boss bar's name and progress.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final Component name;
    protected float progress = 1.0F;

    /**
     * Takes no id, color or overlay, unlike Minecraft's constructor.
     */
    protected BossEvent(Component name) { this.name = name; }

    public Component getName() { return name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }

    public enum BossBarColor { BLUE }

    public enum BossBarOverlay { PROGRESS }
}
