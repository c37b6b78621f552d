// The stand-in host's integrated client: registers the renderers and shaders, mirrors what the server shows the player (entities, boss bars), ticks, and draws frames into recording buffers.
package host;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class Client {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int GUI_WIDTH = 427;

    private final Host host;
    private final Minecraft mc = Minecraft.getInstance();
    private final ClientLevel level = new ClientLevel();
    private final LocalPlayer player;
    private final Camera camera = new Camera();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private Map<Entity, Entity> twins = new LinkedHashMap<>();
    private Map<UUID, LerpingBossEvent> bossBars = new LinkedHashMap<>();

    // What one frame drew: vertices per "entity type  render type", and the camera angles the handlers left.
    public record Frame(Map<String, Integer> vertices, float yaw, float pitch, float roll) {
    }

    Client(Host host, CommandDispatcher<CommandSourceStack> dispatcher) {
        this.host = host;
        if (mc.level != null) logout();
        player = new LocalPlayer(level, host.player.getName().getString());
        player.setId(host.player.getId());
        copy(host.player, player);
        level.addEntity(player);
        mc.level = level;
        mc.player = player;
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        host.mod.getEventBus().post(new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new EntityRenderDispatcher(camera));
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        host.mod.getEventBus().post(new RegisterShadersEvent(mc.getResourceManager(), new ArrayList<>()));
        dispatcher.register(Commands.literal("frame").executes(c -> {
            String[] words = c.getInput().trim().split(" +");
            frame(words.length > 1 ? Float.parseFloat(words[1]) : 0.0F);
            return 1;
        }));
        dispatcher.register(Commands.literal("logout").executes(c -> {
            logout();
            return 1;
        }));
        dispatcher.register(Commands.literal("tame").executes(c -> {
            String[] words = c.getInput().trim().split(" +");
            if (words.length < 2 || !(VanillaCommands.entity(c.getSource(), words[1]) instanceof TamableAnimal mob)) {
                throw new CommandSyntaxException("No tamable mob: " + c.getInput());
            }
            mob.tame(host.player);
            return 1;
        }));
    }

    public Collection<LerpingBossEvent> bossBars() {
        return bossBars.values();
    }

    // One client tick, after the server's: the server shows the player what is within each type's tracking range,
    // the client level copies it, the visible boss bars the player was added to; then sounds and ClientTickEvent.Post.
    public void tick() {
        if (mc.level == level) {
            ServerPlayer viewer = host.player;
            level.setGameTime(host.level.getGameTime());
            copy(viewer, player);
            Map<Entity, Entity> shown = new LinkedHashMap<>();
            for (Entity entity : host.level.getEntitiesOfClass(Entity.class, viewer.getBoundingBox().inflate(1024), e -> e != viewer)) {
                // Tracking here checks horizontal distance against clientTrackingRange times 16
                // only. It lacks the view-distance cap and tracked-chunk check that Minecraft's
                // server also applies.
                double range = entity.getType().clientTrackingRange() * 16.0;
                if (entity.position().subtract(viewer.position()).horizontalDistanceSqr() > range * range) continue;
                Entity twin = twins.get(entity);
                if (twin == null) {
                    twin = entity.getType().create(level);
                    if (twin == null) continue;
                    twin.setId(entity.getId());
                    copy(entity, twin);
                    level.addEntity(twin);
                    NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(twin, level));
                    entity.startSeenByPlayer(viewer);
                } else {
                    copy(entity, twin);
                }
                shown.put(entity, twin);
            }
            twins.forEach((entity, twin) -> {
                if (shown.containsKey(entity)) return;
                entity.stopSeenByPlayer(viewer);
                level.removeEntity(twin.getId());
                twin.discard();
                NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(twin, level));
            });
            twins = shown;
            Map<UUID, LerpingBossEvent> bars = new LinkedHashMap<>();
            for (ServerBossEvent bar : ServerBossEvent.shownTo(viewer)) {
                LerpingBossEvent lerping = bossBars.containsKey(bar.getId()) ? bossBars.get(bar.getId())
                        : new LerpingBossEvent(bar.getId(), bar.getName(), bar.getProgress(), bar.getColor(), bar.getOverlay());
                lerping.setProgress(bar.getProgress());
                bars.put(bar.getId(), lerping);
            }
            bossBars = bars;
        }
        mc.getSoundManager().tick(mc.isPaused());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static void copy(Entity from, Entity to) {
        to.setPos(from.position());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.yRotO = from.yRotO;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.tickCount = from.tickCount;
        to.getEntityData().assignValues(from.getEntityData());
        if (from instanceof LivingEntity server && to instanceof LivingEntity client) {
            client.yBodyRot = server.yBodyRot;
            client.yHeadRot = server.yHeadRot;
            client.deathTime = server.deathTime;
            for (EquipmentSlot slot : EquipmentSlot.values()) client.setItemSlot(slot, server.getItemBySlot(slot));
        }
    }

    // One frame: camera angles through ViewportEvent.ComputeCameraAngles, each client entity's renderer into recording
    // buffers, then the boss bars through CustomizeGuiOverlayEvent.BossEventProgress.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Frame frame(float partialTick) {
        Map<String, Integer> vertices = new TreeMap<>();
        if (mc.level != level) return new Frame(vertices, 0, 0, 0);
        Vec3 eye = player.getPosition(partialTick).add(0, player.getEyeHeight(), 0);
        camera.setPosition(eye);
        camera.setRotation(player.getYRot(), player.getXRot());
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot(), 0));
        camera.setRotation(angles.getYaw(), angles.getPitch());
        EventLog.log(String.format(Locale.ROOT, "frame camera at %.2f %.2f %.2f yaw %.3f pitch %.3f roll %.3f",
                eye.x, eye.y, eye.z, angles.getYaw(), angles.getPitch(), angles.getRoll()));
        Matrix4f view = new Matrix4f().rotationZ((float) Math.toRadians(angles.getRoll())).rotate(camera.rotation().conjugate(new Quaternionf()));
        RenderSystem.getModelViewMatrix().set(view);
        // The field of view is a fixed 70 degrees, with a 16:9 aspect and a 1024 far plane.
        // Minecraft takes the field of view from the options and the aspect from the window.
        Frustum frustum = new Frustum(view, new Matrix4f().perspective((float) Math.toRadians(70), 16 / 9F, 0.05F, 1024));
        frustum.prepare(eye.x, eye.y, eye.z);
        for (Entity entity : List.copyOf(twins.values())) {
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(entity.getType());
            if (renderer == null || !renderer.shouldRender(entity, frustum, eye.x, eye.y, eye.z)) continue;
            Map<RenderType, int[]> counts = new LinkedHashMap<>();
            MultiBufferSource buffers = type -> new Recorder(counts.computeIfAbsent(type, t -> new int[1]));
            PoseStack pose = new PoseStack();
            Vec3 at = entity.getPosition(partialTick).subtract(eye);
            pose.translate(at.x, at.y, at.z);
            // Every entity gets full-bright light, where Minecraft passes the packed light at the
            // entity's position.
            renderer.render(entity, Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, pose, buffers, FULL_BRIGHT);
            String id = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
            StringBuilder line = new StringBuilder("frame: " + id + " #" + entity.getId());
            if (entity instanceof GeoAnimatable animatable && renderer instanceof GeoEntityRenderer geo) {
                animatable.getAnimatableInstanceCache().getManagerForId(entity.getId()).getAnimationControllers().forEach((name, c) -> {
                    if (c.getAnimationState() != AnimationController.State.STOPPED) line.append(String.format(Locale.ROOT, " %s %s@%.1f %s", name,
                            c.getCurrentRawAnimation().getAnimationStages().getFirst().animationName(), c.getAnimationTick(), c.getAnimationState()));
                });
                List<String> posed = new ArrayList<>();
                for (Object bone : geo.getGeoModel().getBones(animatable).values()) {
                    GeoBone b = (GeoBone) bone;
                    if (b.getRotX() != 0 || b.getRotY() != 0 || b.getRotZ() != 0 || b.getPosY() != 0) posed.add(b.getName());
                }
                if (!posed.isEmpty()) line.append(" posed ").append(posed);
            }
            counts.forEach((type, n) -> {
                line.append(", ").append(n[0]).append(" vertices in ").append(type);
                vertices.merge(id + "  " + type, n[0], Integer::sum);
            });
            EventLog.log(line.toString());
        }
        GuiGraphics graphics = new GuiGraphics();
        int y = 12;
        for (LerpingBossEvent bar : bossBars.values()) {
            // The bar is centred on a fixed 427-wide GUI, where Minecraft uses the scaled screen
            // width. 19 matches vanilla's 10 plus the font's 9-pixel line height. Unlike vanilla,
            // the loop does not stop once y passes a third of the screen height.
            var event = NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.BossEventProgress(graphics, bar, GUI_WIDTH / 2 - 91, y, 19));
            if (!event.isCanceled()) {
                EventLog.log("gui vanilla boss bar " + bar.getName().getString() + " progress " + bar.getProgress() + " at " + event.getX() + "," + y);
            }
            y += event.getIncrement();
        }
        return new Frame(vertices, angles.getYaw(), angles.getPitch(), angles.getRoll());
    }

    // Leaving the world: ClientPlayerNetworkEvent.LoggingOut, LevelEvent.Unload of the client level; no level or player after.
    public void logout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(mc.level));
        mc.level = null;
        mc.player = null;
        EventLog.log("client logged out");
    }

    // Counts the vertices a render type receives.
    private record Recorder(int[] count) implements VertexConsumer {
        public VertexConsumer addVertex(float x, float y, float z) {
            count[0]++;
            return this;
        }

        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
