// The example start of the stand-in host: boots it, prints what the mod registered and its config, then runs commands read from standard input, one a line.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Start {
    public static void main(String[] args) throws Exception {
        Host host = Host.boot(Path.of(args.length > 0 ? args[0] : "run"));
        String mod = host.mod.getModId();
        System.out.println("loaded " + mod + " " + host.mod.getModInfo().getVersion());
        for (var registry : new net.minecraft.core.Registry<?>[] {BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM,
                BuiltInRegistries.SOUND_EVENT}) {
            registry.keySet().stream().filter(id -> id.getNamespace().equals(mod))
                    .forEach(id -> System.out.println("registered " + registry.key().location().getPath() + " " + id));
        }
        LivingEntity.DEFAULT_ATTRIBUTES.forEach((type, supplier) -> System.out.println("attributes "
                + BuiltInRegistries.ENTITY_TYPE.getKey(type) + ": health " + base(supplier, Attributes.MAX_HEALTH)
                + ", armor " + base(supplier, Attributes.ARMOR) + ", attack " + base(supplier, Attributes.ATTACK_DAMAGE)
                + ", speed " + base(supplier, Attributes.MOVEMENT_SPEED) + ", follow range "
                + base(supplier, Attributes.FOLLOW_RANGE)));
        // Creative tab contents and client payloads are read here from static maps. NeoForge has
        // no such lookup: they are gathered only during BuildCreativeModeTabContentsEvent and
        // RegisterPayloadHandlersEvent.
        ModLoader.creativeTabContents().forEach((tab, items) -> items.forEach(item -> System.out.println("creative tab "
                + tab.getDisplayName().getString() + ": " + BuiltInRegistries.ITEM.getKey(item.asItem()))));
        PayloadRegistrar.toClient().forEach((type, registration) -> System.out.println("payload " + type.id()
                + " version " + registration.version()));
        for (ModConfig config : host.mod.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                System.out.println("config " + config.getFileName() + " " + value.getPath() + " = " + value.get());
            }
        }
        EventLog.drain();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                System.out.println("result " + host.run(line.strip()));
            } catch (Exception e) {
                System.out.println("error " + e.getMessage());
            }
            EventLog.drain().forEach(event -> System.out.println("  " + event));
        }
    }

    private static String base(AttributeSupplier supplier, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        var instance = supplier.createInstance(attribute);
        return instance == null ? "-" : String.valueOf(instance.getBaseValue());
    }

    private Start() {
    }
}
