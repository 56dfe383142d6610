/*
 * Replaces the vanilla drawing of any boss bar whose name uses the stone colossus translation key.
 * The custom bar has a blue background, a blue fill cropped to the progress fraction, two dark
 * dividers splitting it into thirds, and the name centred above. Other boss bars are left to the
 * default renderer.
 */
package com.ixmebex.colossalbosses.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

@EventBusSubscriber(modid = "colossalbosses", value = Dist.CLIENT)
public final class ColossusBossBar {
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace("boss_bar/blue_background");
    private static final ResourceLocation PROGRESS = ResourceLocation.withDefaultNamespace("boss_bar/blue_progress");
    private static final int WIDTH = 182;
    private static final int HEIGHT = 5;

    private ColossusBossBar() {
    }

    @SubscribeEvent
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent bar = event.getBossEvent();
        // Matching is by translation key, so a name that is not a translatable component falls
        // through to vanilla drawing.
        if (!(bar.getName().getContents() instanceof TranslatableContents translatable)
                || !translatable.getKey().equals("entity.colossalbosses.stone_colossus")) {
            return;
        }

        // Canceling stops the default bar from also drawing beneath this one.
        event.setCanceled(true);
        GuiGraphics graphics = event.getGuiGraphics();
        int x = event.getX();
        int y = event.getY();
        RenderSystem.enableBlend();
        graphics.blitSprite(BACKGROUND, WIDTH, HEIGHT, 0, 0, x, y, WIDTH, HEIGHT);
        // Fill width in pixels from the progress clamped to 0..1 and mapped onto 0..182;
        // blitSprite then draws only that width of the 182x5 sprite, cropping it rather than
        // stretching it.
        int progress = Mth.lerpDiscrete(Mth.clamp(bar.getProgress(), 0.0F, 1.0F), 0, WIDTH);
        // A zero width skips the fill draw entirely.
        if (progress > 0) graphics.blitSprite(PROGRESS, WIDTH, HEIGHT, 0, 0, x, y, progress, HEIGHT);
        RenderSystem.disableBlend();
        for (int segment = 1; segment <= 2; segment++) {
            // Places the dividers at one and two thirds: round(60.67)=61 and round(121.33)=121
            // pixels from x.
            int marker = x + Math.round(WIDTH * segment / 3.0F);
            graphics.fill(marker, y, marker + 1, y + HEIGHT, 0xFF101820);
        }
        Font font = Minecraft.getInstance().font;
        graphics.drawString(
                font,
                bar.getName(),
                x + WIDTH / 2 - font.width(bar.getName()) / 2,
                y - 9,
                0xFFFFFF
        );
    }
}
