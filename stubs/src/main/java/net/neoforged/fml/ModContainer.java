// Stand-in for FML's ModContainer: one loaded mod, its info, mod bus and registered configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final ModInfo info;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    ModContainer(String modId, String version, IEventBus eventBus) {
        this.modId = modId;
        this.info = new ModInfo(version);
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public ModInfo getModInfo() {
        return info;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public static final class ModInfo {
        private final String version;

        ModInfo(String version) {
            this.version = version;
        }

        /**
         * Returns the raw string; FML's mod info gives the version as an ArtifactVersion.
         */
        public String getVersion() {
            return version;
        }
    }
}
