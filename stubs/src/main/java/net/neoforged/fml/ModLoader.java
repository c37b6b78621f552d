// Stand-in for FML's mod loading: finds the mod on the classpath, builds it, registers its subscribers, fills the registries, posts the setup events and loads its config.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import io.github.manasmods.tensura.registry.item.misc.TensuraCreativeTabs;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<Class<?>> GAME_SUBSCRIBERS = new ArrayList<>();
    private static final Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> SPAWN_PLACEMENTS = new LinkedHashMap<>();
    private static final Map<CreativeModeTab, List<ItemLike>> TAB_CONTENTS = new LinkedHashMap<>();

    public static ModContainer load(Dist dist, Path gameDir) {
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        Map<String, String> info = readModInfo(toml);
        String modId = info.get("modId");
        Path root = rootOf(toml);
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        scan(root, loader, modClasses, subscribers);
        Class<?> modClass = modClasses.stream().filter(c -> c.getAnnotation(Mod.class).value().equals(modId)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class under " + root));

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, info.getOrDefault("version", "0"), modBus);
        ModList.get().add(container);
        construct(modClass, dist, modBus, container);
        // Drops the game-bus subscribers of an earlier call, so that calling load again does not
        // register them twice; FML loads mods only once per run.
        GAME_SUBSCRIBERS.forEach(NeoForge.EVENT_BUS::unregister);
        GAME_SUBSCRIBERS.clear();
        for (Class<?> subscriber : subscribers) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (!annotation.modid().isEmpty() && !annotation.modid().equals(modId)) continue;
            if (!Arrays.asList(annotation.value()).contains(dist)) continue;
            if (annotation.bus() == EventBusSubscriber.Bus.MOD) {
                modBus.register(subscriber);
            } else {
                NeoForge.EVENT_BUS.register(subscriber);
                GAME_SUBSCRIBERS.add(subscriber);
            }
        }

        DeferredRegister.addEntries(modBus);
        loadDamageTypes(root.resolve("data"));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        LivingEntity.DEFAULT_ATTRIBUTES.putAll(attributes);
        SPAWN_PLACEMENTS.clear();
        modBus.post(new RegisterSpawnPlacementsEvent(SPAWN_PLACEMENTS));
        modBus.post(new RegisterPayloadHandlersEvent());
        TAB_CONTENTS.clear();
        // Posts the contents event for this one tab only; NeoForge posts it for every creative tab
        // when that tab's contents are built.
        for (CreativeModeTab tab : List.of(TensuraCreativeTabs.SPAWN_EGG.get())) {
            List<ItemLike> entries = new ArrayList<>();
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, entries));
            TAB_CONTENTS.put(tab, entries);
        }
        for (ModConfig config : container.getConfigs()) {
            // Loads every config type from the game's config folder; FML loads SERVER configs per
            // world from that world's serverconfig folder.
            config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        return container;
    }

    public static Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> spawnPlacements() {
        return SPAWN_PLACEMENTS;
    }

    public static Map<CreativeModeTab, List<ItemLike>> creativeTabContents() {
        return TAB_CONTENTS;
    }

    private static Map<String, String> readModInfo(URL toml) {
        Map<String, String> info = new HashMap<>();
        try (var in = toml.openStream()) {
            boolean inMods = false;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().map(String::strip).toList()) {
                // Reads only single-line key = value pairs from the first [[mods]] table; FML
                // parses the whole file as TOML, so multi-line strings, inline tables and
                // placeholders such as the jar version are not handled here.
                if (line.startsWith("[")) inMods = line.equals("[[mods]]") && !info.containsKey("modId");
                int eq = line.indexOf('=');
                if (inMods && eq > 0 && !line.startsWith("#")) {
                    info.put(line.substring(0, eq).strip(), line.substring(eq + 1).strip().replaceAll("^\"|\"$", ""));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!info.containsKey("modId")) throw new IllegalStateException("No [[mods]] modId in " + toml);
        return info;
    }

    // Reads data/<namespace>/damage_type/<name>.json into the DAMAGE_TYPE registry.
    @SuppressWarnings("unchecked")
    private static void loadDamageTypes(Path data) {
        Registry<DamageType> registry = (Registry<DamageType>) BuiltInRegistries.REGISTRY.get(Registries.DAMAGE_TYPE.location());
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> data.relativize(f).getNameCount() == 3
                    && data.relativize(f).getName(1).toString().equals("damage_type") && f.toString().endsWith(".json")).toList()) {
                String name = file.getFileName().toString();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(data.relativize(file).getName(0).toString(),
                        name.substring(0, name.length() - ".json".length()));
                // Only message_id is read; Minecraft's damage type JSON also holds scaling and
                // exhaustion, and the game loads damage types into a per-world datapack registry
                // rather than a built-in one.
                String messageId = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("message_id").getAsString();
                if (!registry.containsKey(id)) registry.register(id, new DamageType(messageId));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path rootOf(URL toml) {
        try {
            return Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void scan(Path root, ClassLoader loader, List<Class<?>> modClasses, List<Class<?>> subscribers) {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                if (type.isAnnotationPresent(Mod.class)) modClasses.add(type);
                if (type.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(type);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(Class<?> modClass, Dist dist, IEventBus modBus, ModContainer container) {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> {
            if (type == IEventBus.class) return modBus;
            if (type == ModContainer.class) return container;
            if (type == Dist.class) return dist;
            throw new IllegalStateException("Unsupported @Mod constructor parameter " + type + " in " + modClass);
        }).toArray();
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ModLoader() {
    }
}
