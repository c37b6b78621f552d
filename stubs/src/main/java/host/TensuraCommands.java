// The start's commands for the Tensura side: natural spawn attempts, Tensura's spawn rates, skills, attributes, an entity's save and load, and two add-ons as their mods would register them.
package host;

import static host.VanillaCommands.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.config.entity.SpawnRateConfig;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

final class TensuraCommands {
    static final ResourceLocation SATANAEL = ResourceLocation.fromNamespaceAndPath("foxablazeultimate", "satanael");
    static final ResourceLocation CARRION = ResourceLocation.fromNamespaceAndPath("tensura_neb", "carrion");

    interface Body {
        int run(CommandSourceStack source, String[] args) throws Exception;
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A boot is a new game: add-ons registered by an earlier boot are not loaded.
        SkillAPI.getSkillRegistry().remove(SATANAEL);
        // This stub lets code remove entries from a built-in registry, and register into one after
        // boot. Minecraft freezes these registries once loading ends; after that, registering
        // throws and nothing can be removed.
        BuiltInRegistries.ENTITY_TYPE.remove(CARRION);
        // spawn <natural|chunk_generation|command> <x> <z>
        command(dispatcher, "spawn", 3, (source, a) -> spawn(source.getLevel(),
                MobSpawnType.valueOf(a[0].toUpperCase()), Integer.parseInt(a[1]), Integer.parseInt(a[2])));
        // spawnrate <otherworlder %> <shizu %> <hinata %>: Tensura's SpawnRateConfig
        command(dispatcher, "spawnrate", 3, (source, a) -> {
            SpawnRateConfig config = TensuraEntityTypes.CONFIG;
            config.SpawnChance.otherworlder = Integer.parseInt(a[0]);
            config.SpecialVariant.shizuChance = Integer.parseInt(a[1]);
            config.SpecialVariant.hinataChance = Integer.parseInt(a[2]);
            EventLog.log("tensura spawn rates: otherworlder " + a[0] + "%, shizu " + a[1] + "%, hinata " + a[2] + "%");
            return 1;
        });
        // skill <entity> <learn|forget> <skill id>
        command(dispatcher, "skill", 3, (source, a) -> {
            SkillStorage skills = SkillAPI.getSkillsFrom(living(source, a[0]));
            ResourceLocation id = ResourceLocation.parse(a[2]);
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill == null) throw new IllegalArgumentException("unknown skill " + id);
            return (a[1].equals("learn") ? skills.learnSkill(skill.createDefaultInstance(), null) : skills.forgetSkill(id, null)) ? 1 : 0;
        });
        // tensura <entity>: its skills, held skills, energy, attack and persistent data
        command(dispatcher, "tensura", 1, (source, a) -> {
            LivingEntity entity = living(source, a[0]);
            SkillStorage skills = SkillAPI.getSkillsFrom(entity);
            for (ManasSkillInstance skill : skills.getLearnedSkills()) EventLog.log("  knows " + skill.getSkillId()
                    + (skill.isToggled() ? " (on)" : "") + (skill.getTag() == null ? "" : " " + skill.getTag()));
            skills.getHeldSkills().forEach(held -> EventLog.log("  holds " + held.getSkill().getRegistryName()
                    + " mode " + held.getMode() + " for " + held.getDuration() + " ticks"));
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            EventLog.log("  magicule " + existence.getMagicule() + " of " + entity.getAttributeValue(TensuraAttributes.MAX_MAGICULE)
                    + ", aura " + existence.getAura() + ", attack " + entity.getAttributeValue(Attributes.ATTACK_DAMAGE)
                    + ", data " + entity.getPersistentData());
            return skills.getLearnedSkills().size();
        });
        // attribute <entity> <attribute id> base set <value>
        command(dispatcher, "attribute", 5, (source, a) -> {
            LivingEntity entity = living(source, a[0]);
            String path = ResourceLocation.parse(a[1]).getPath();
            AttributeInstance attribute = LivingEntity.DEFAULT_ATTRIBUTES.getOrDefault(entity.getType(),
                    LivingEntity.createLivingAttributes().build()).attributes().stream()
                    .filter(holder -> holder.value().getDescriptionId().endsWith("." + path)).findFirst()
                    .map(entity::getAttribute).orElseThrow(() -> new IllegalArgumentException("no attribute " + a[1]));
            attribute.setBaseValue(Double.parseDouble(a[4]));
            // The host fills a raised max health, so a watched player survives a long fight.
            if (attribute.getAttribute() == Attributes.MAX_HEALTH) entity.setHealth(entity.getMaxHealth());
            EventLog.log("attribute " + EventLog.name(entity) + " " + a[1] + " base " + attribute.getBaseValue());
            return 1;
        });
        // reload <entity>: saved to NBT and loaded back as a new entity, as a world save and load does
        command(dispatcher, "reload", 1, (source, a) -> {
            Entity old = entity(source, a[0]);
            CompoundTag tag = old.saveWithoutId(new CompoundTag());
            old.discard();
            Entity loaded = old.getType().create(old.level());
            loaded.load(tag);
            EventLog.log("reloaded " + EventLog.name(old) + " as " + EventLog.name(loaded));
            return old.level().addFreshEntity(loaded) ? loaded.getId() : 0;
        });
        // addon <satanael|carrion>: registers what foxablazeultimate / tensura_neb would
        command(dispatcher, "addon", 1, (source, a) -> {
            if (a[0].equals("satanael") && !SkillAPI.getSkillRegistry().containsKey(SATANAEL)) {
                SkillAPI.getSkillRegistry().register(SATANAEL, new Satanael());
            } else if (a[0].equals("carrion") && !BuiltInRegistries.ENTITY_TYPE.containsKey(CARRION)) {
                EntityType<Carrion> type = EntityType.Builder.<Carrion>of(Carrion::new, MobCategory.MONSTER)
                        .sized(1.2F, 1.4F).build(CARRION.toString());
                BuiltInRegistries.ENTITY_TYPE.register(CARRION, type);
                LivingEntity.DEFAULT_ATTRIBUTES.put(type, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 2000.0)
                        .add(Attributes.ATTACK_DAMAGE, 12.0).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.FOLLOW_RANGE, 32.0).build());
            } else {
                return 0;
            }
            EventLog.log("registered add-on " + a[0]);
            return 1;
        });
    }

    // A natural spawn attempt at the ground of (x, z): each spawner of the mod's add_spawns biome modifiers tries a
    // group of minCount..maxCount through the stored spawn placement, then the mob's own spawn rules.
    @SuppressWarnings("unchecked")
    static int spawn(ServerLevel level, MobSpawnType reason, int x, int z) throws Exception {
        BlockPos pos = new BlockPos(x, level.getMaxBuildHeight(), z);
        while (pos.getY() > level.getMinBuildHeight() && level.getBlockState(pos.below()).isAir()) pos = pos.below();
        int spawned = 0;
        for (JsonObject spawner : spawners()) {
            EntityType<Entity> type = (EntityType<Entity>) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(spawner.get("type").getAsString()));
            // Spawn placements come here from a static map on this stub's ModLoader. In NeoForge,
            // RegisterSpawnPlacementsEvent writes them into vanilla's SpawnPlacements, and FML's
            // ModLoader holds no such map.
            var placement = (RegisterSpawnPlacementsEvent.Placement<Entity>) ModLoader.spawnPlacements().get(type);
            int min = spawner.get("minCount").getAsInt(), count = min + level.getRandom().nextInt(spawner.get("maxCount").getAsInt() - min + 1);
            for (int i = 0; i < count; i++) {
                Entity entity = type.create(level);
                entity.setPos(Vec3.atBottomCenterOf(pos));
                boolean placed = placement == null || placement.predicate().test(type, level, reason, pos, level.getRandom());
                boolean allowed = placed && (!(entity instanceof Mob mob) || mob.checkSpawnRules(level, reason));
                if (allowed && level.addFreshEntity(entity)) spawned++;
                else EventLog.log("spawn " + reason + " of " + type + " at " + pos + " refused by its " + (placed ? "spawn rules" : "placement"));
            }
        }
        return spawned;
    }

    private static List<JsonObject> spawners() throws Exception {
        Path data = Path.of(TensuraCommands.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI())
                .getParent().getParent().resolve("data");
        List<JsonObject> spawners = new ArrayList<>();
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.getParent().endsWith("neoforge/biome_modifier") && f.toString().endsWith(".json")).toList()) {
                JsonObject modifier = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                if (!modifier.get("type").getAsString().equals("neoforge:add_spawns")) continue;
                JsonElement entries = modifier.get("spawners");
                if (entries.isJsonArray()) entries.getAsJsonArray().forEach(entry -> spawners.add(entry.getAsJsonObject()));
                else spawners.add(entries.getAsJsonObject());
            }
        }
        return spawners;
    }

    static void command(CommandDispatcher<CommandSourceStack> dispatcher, String name, int required, Body body) {
        dispatcher.register(Commands.literal(name).requires(source -> source.hasPermission(2)).executes(context -> {
            // The arguments are split from the raw input after the literal. Brigadier's own
            // dispatcher rejects input left after a node with no arguments, so this works only
            // with this stub's dispatcher.
            String[] words = context.getInput().trim().split(" +");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            // This stub builds the exception from a message alone. Brigadier's
            // CommandSyntaxException takes a CommandExceptionType together with a Message.
            if (args.length < required) throw new CommandSyntaxException("Incomplete command: " + context.getInput());
            try {
                return body.run(context.getSource(), args);
            } catch (Exception e) {
                throw new CommandSyntaxException("Invalid " + name + " (" + e + "): " + context.getInput());
            }
        }));
    }

    private static LivingEntity living(CommandSourceStack source, String selector) throws CommandSyntaxException {
        return (LivingEntity) entity(source, selector);
    }

    // foxablazeultimate's Satanael as the host plays it: while toggled, its wrath adds to attack damage (rampage) and,
    // a hundredth of it, to magicule output; both modifiers go when it is toggled off.
    static final class Satanael extends ManasSkill {
        private static final ResourceLocation RAMPAGE = ResourceLocation.fromNamespaceAndPath("foxablazeultimate", "satanael_rampage");
        private static final ResourceLocation OUTPUT = ResourceLocation.fromNamespaceAndPath("foxablazeultimate", "satanael_stampede_magicule_output");

        @Override
        public void onTick(ManasSkillInstance instance, LivingEntity entity) {
            double wrath = instance.getOrCreateTag().getDouble("SatanaelWrathValue");
            modify(entity.getAttribute(Attributes.ATTACK_DAMAGE), RAMPAGE, wrath);
            modify(entity.getAttribute(TensuraAttributes.MAGICULE_GAIN), OUTPUT, wrath / 100.0);
        }

        @Override
        public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
            entity.getAttribute(Attributes.ATTACK_DAMAGE).removeModifier(RAMPAGE);
            entity.getAttribute(TensuraAttributes.MAGICULE_GAIN).removeModifier(OUTPUT);
        }

        private static void modify(AttributeInstance attribute, ResourceLocation id, double amount) {
            attribute.removeModifier(id);
            if (amount > 0) attribute.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // tensura_neb's carrion as the host plays it: a monster with a brain (ATTACK_TARGET memory) that walks to its
    // target and bites it once a second.
    static final class Carrion extends PathfinderMob implements Enemy {
        Carrion(EntityType<? extends Carrion> type, Level level) {
            super(type, level);
        }

        @Override
        protected Brain<?> makeBrain() {
            // This stub's Brain is built straight from a memory type. In Minecraft a brain comes
            // from Brain.provider, which also lists the sensors, and there is no constructor that
            // takes only memories.
            return new Brain<>(MemoryModuleType.ATTACK_TARGET);
        }

        @Override
        protected void serverAiStep() {
            super.serverAiStep();
            LivingEntity target = getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(getTarget());
            if (target == null || !target.isAlive()) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (distanceToSqr(target) > 4.0) getNavigation().moveTo(target, 1.0);
            else if (tickCount % 20 == 0) doHurtTarget(target);
        }
    }

    private TensuraCommands() {
    }
}
