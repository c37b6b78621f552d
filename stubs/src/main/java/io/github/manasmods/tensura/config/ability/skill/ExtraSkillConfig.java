// Stand-in for Tensura's ExtraSkillConfig: extra-skill settings with their default values.
package io.github.manasmods.tensura.config.ability.skill;

public class ExtraSkillConfig {
    public final SpatialMotionConfig SpatialMotion = new SpatialMotionConfig();

    public static class SpatialMotionConfig {
        public double blinkRange = 30.0;
        public double blinkRangeMastered = 60.0;
    }
}
