/*
 * Replaces the vanilla boss bar for Milim's fights with custom textures. Bars are matched by the
 * IDs in MilimBossBars, and that set is cleared on logout.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.fenlelio.network.MilimBossBars;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/** Draws Milim's boss bar with its own background, progress and frame textures. */
@EventBusSubscriber(modid = "fenlelio", value = Dist.CLIENT)
public final class MilimBossBarOverlay {
    private static final ResourceLocation FRAME = texture("milim_frame");
    private static final ResourceLocation BACKGROUND = texture("milim_background");
    private static final ResourceLocation PROGRESS = texture("milim_progress");
    /**
     * Matches the vanilla boss bar size, 182 by 5 pixels.
     */
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;

    @SubscribeEvent
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        // Other boss bars are left to the vanilla renderer.
        if (!MilimBossBars.contains(event.getBossEvent().getId())) return;

        // Cancelling stops the vanilla bar from drawing, and the increment of 36 pixels leaves
        // room for the taller frame before the next bar.
        event.setCanceled(true);
        event.setIncrement(36);

        GuiGraphics graphics = event.getGuiGraphics();
        int x = event.getX();
        int y = event.getY() + 6;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(BACKGROUND, x, y, 0.0F, 0.0F,
                BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        float progress = event.getBossEvent().getProgress();
        // The fill width is the progress times 182, clamped; 0.5 gives 91 pixels, and NaN or
        // infinity gives 0.
        int visible = Float.isFinite(progress)
                ? Mth.clamp((int) (progress * BAR_WIDTH), 0, BAR_WIDTH)
                : 0;
        if (visible > 0) {
            graphics.blit(PROGRESS, x, y, 0.0F, 0.0F,
                    visible, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        }
        // The 256-pixel frame is shifted left by 37, which is (256 − 182) / 2, so it is centred on
        // the bar.
        graphics.blit(FRAME, x - 37, y - 12, 0.0F, 0.0F,
                256, 32, 256, 32);
        RenderSystem.disableBlend();
    }

    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        MilimBossBars.clear();
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("fenlelio",
                "textures/gui/boss_bar/" + name + ".png");
    }

    private MilimBossBarOverlay() {
    }
}
