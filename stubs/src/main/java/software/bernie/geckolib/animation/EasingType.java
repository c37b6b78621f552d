// Stand-in for GeckoLib's EasingType: an easing curve over 0..1.
package software.bernie.geckolib.animation;

@FunctionalInterface
public interface EasingType {
    EasingType EASE_IN_OUT_SINE = x -> -(Math.cos(Math.PI * x) - 1) / 2;

    double apply(double x);
}
