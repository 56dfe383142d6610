// The stand-in host: does for this mod what NeoForge and the game do. It loads the mod once per run, runs a flat
// stone server world with its players, and one client bound to one of those players.
package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.ixmebex.colossalbosses.ColossalBosses;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    static {
        // The event bus logs through log4j's API; with no logging back end it goes to the console.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** The host is a client: subscribers for the client side are registered. */
    public static final Dist DIST = Dist.CLIENT;
    public static final double NORMAL_FOV = 70.0;
    private static Host instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers;
    public ServerLevel overworld, nether;
    private Commands commands;

    /** What one client frame drew. */
    public record Frame(double fov, boolean handDrawn, boolean ownModelDrawn, GuiGraphics gui, MultiBufferSource.BufferSource buffers) {}

    private Host() throws Exception {
        ModList.get().loaded.addAll(List.of("minecraft", "neoforge", ColossalBosses.MOD_ID));
        new ColossalBosses(modBus);
        for (Class<?> type : classesBeside(ColossalBosses.class)) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(ColossalBosses.MOD_ID) && List.of(subscriber.value()).contains(DIST)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.ENTITY_TYPE)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(new BlockRenderDispatcher()));
    }

    /** Loads the mod the first time; the game loads it once per run. */
    public static synchronized Host get() {
        if (instance == null) {
            try {
                instance = new Host();
            } catch (Exception e) {
                throw new IllegalStateException("The mod failed to load", e);
            }
        }
        return instance;
    }

    /** The classes in the package of the mod class and below, as the loader scans the mod. */
    private static List<Class<?>> classesBeside(Class<?> modClass) throws Exception {
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve(modClass.getPackageName().replace('.', File.separatorChar)))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                found.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, modClass.getClassLoader()));
            }
        }
        return found;
    }

    /** Stops a running server, then starts a new flat world whose commands are registered afresh. */
    public void startServer() {
        stopServer();
        overworld = new ServerLevel(Level.OVERWORLD);
        nether = new ServerLevel(Level.NETHER);
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void stopServer() {
        if (overworld == null) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        disconnect();
        overworld = nether = null;
    }

    /** A player in Survival, with no permissions, stands in the overworld. */
    public ServerPlayer join(String name, double x, double y, double z, float yaw) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        player.moveTo(x, y, z, yaw, 0.0F);
        overworld.addFreshEntity(player);
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        if (Minecraft.getInstance().serverPlayer == player) disconnect();
    }

    public void command(ServerPlayer player, String line) { commands.performPrefixedCommand(player.createCommandSourceStack(), line); }

    /** Places the held block item at the position; false when nothing was placed. */
    public boolean place(ServerPlayer player, BlockPos pos) {
        ItemStack held = player.getInventory().getSelected();
        return held.getItem() instanceof BlockItem item && item.place(new BlockPlaceContext(player, held, pos));
    }

    public boolean breakBlock(ServerPlayer player, BlockPos pos) { return player.gameMode.destroyBlock(pos); }

    public void attack(ServerPlayer player, Entity target) { player.attack(target); }

    /** Saves the entity, unloads it, and loads a new one from what was saved. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T reload(T entity) {
        CompoundTag saved = entity.saveWithoutId(new CompoundTag());
        entity.discard();
        T loaded = (T) entity.getType().create(entity.level());
        loaded.load(saved);
        entity.level().addFreshEntity(loaded);
        return loaded;
    }

    /** One server tick, followed by one client tick. */
    public void tick() {
        overworld.tick();
        nether.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        Minecraft client = Minecraft.getInstance();
        if (client.serverPlayer == null) return;
        follow(client);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(client.player, client.player.input));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

    /** Binds the local client to the player, as joining from a real client does. */
    public void connect(ServerPlayer player) {
        disconnect();
        Minecraft.getInstance().serverPlayer = player;
        follow(Minecraft.getInstance());
    }

    public void disconnect() {
        Minecraft client = Minecraft.getInstance();
        if (client.serverPlayer == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        client.serverPlayer = null;
        client.player = null;
        client.level = null;
    }

    /** The client's level and player follow the server player, as the real client does from packets. */
    private static void follow(Minecraft client) {
        ServerPlayer source = client.serverPlayer;
        if (client.level == null || client.level.dimension() != source.level().dimension()) {
            client.level = new ClientLevel(source.level().dimension());
            client.player = new LocalPlayer(client.level, source.getName().getString());
        }
        client.level.setGameTime(source.level().getGameTime());
        client.player.moveTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        client.player.setHealth(source.getHealth());
    }

    /** The client presses use or attack; a canceled event does nothing. */
    public InputEvent.InteractionKeyMappingTriggered press() {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered());
    }

    /** One client frame: the field of view, the hand, the own model, the boss bars and every entity with a renderer. */
    @SuppressWarnings("unchecked")
    public Frame frame(float partialTick) {
        Minecraft client = Minecraft.getInstance();
        double fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(partialTick, NORMAL_FOV)).getFOV();
        boolean hand = !NeoForge.EVENT_BUS.post(new RenderHandEvent()).isCanceled();
        boolean ownModel = client.options.getCameraType() != CameraType.FIRST_PERSON
                && !NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(client.player)).isCanceled();
        GuiGraphics gui = new GuiGraphics();
        int y = 12;
        for (ServerBossEvent bar : client.options.hideGui ? List.<ServerBossEvent>of() : client.serverPlayer.bossEvents) {
            LerpingBossEvent copy = new LerpingBossEvent(bar.getName(), bar.getProgress());
            if (!NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.BossEventProgress(gui, copy, 149, y)).isCanceled()) {
                gui.drawn.add("vanilla boss bar " + copy.getName().getString());
            }
            y += 19;
        }
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Level level = client.serverPlayer.level();
        for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(-3.0E7, -1024, -3.0E7, 3.0E7, 1024, 3.0E7))) {
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(entity.getType());
            if (renderer == null) continue;
            PoseStack pose = new PoseStack();
            pose.translate(entity.getX(), entity.getY(), entity.getZ());
            renderer.render(entity, entity.getYRot(), partialTick, pose, buffers, 0xF00000);
        }
        return new Frame(fov, hand, ownModel, gui, buffers);
    }
}
