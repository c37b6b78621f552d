// Stand-in for Tensura's SpawnRateConfig: spawn chances in percent, with their default values.
package io.github.manasmods.tensura.config.entity;

public class SpawnRateConfig {
    public final SpawnChanceConfig SpawnChance = new SpawnChanceConfig();
    public final SpecialVariantConfig SpecialVariant = new SpecialVariantConfig();

    public static class SpawnChanceConfig {
        public int otherworlder = 5;
    }

    public static class SpecialVariantConfig {
        public int shizuChance = 10;
        public int hinataChance = 10;
    }
}
