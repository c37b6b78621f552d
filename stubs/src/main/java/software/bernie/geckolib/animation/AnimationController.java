// Stand-in for GeckoLib's AnimationController: runs its handler each frame and keeps the current animation and its state.
package software.bernie.geckolib.animation;

import host.EventLog;

import java.util.Map;
import java.util.function.Function;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected int transitionLength;
    /**
     * Stored but never read in this stub, whereas GeckoLib uses it to ease transitions.
     */
    protected Function<T, EasingType> overrideEasingTypeFunction = animatable -> null;
    protected RawAnimation currentRawAnimation;
    protected State animationState = State.STOPPED;
    protected double tickOffset;
    protected double lastSeekTime;
    protected boolean needsAnimationReload;
    protected double animationTick;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTicks;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public AnimationController<T> setOverrideEasingTypeFunction(Function<T, EasingType> easingTypeFunction) {
        this.overrideEasingTypeFunction = easingTypeFunction;
        return this;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public State getAnimationState() {
        return animationState;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            animationState = State.STOPPED;
            return;
        }
        if (needsAnimationReload || animationState == State.STOPPED || !animation.equals(currentRawAnimation)) {
            currentRawAnimation = animation;
            needsAnimationReload = false;
            animationState = State.TRANSITIONING;
            tickOffset = lastSeekTime;
        }
    }

    public void forceAnimationReset() {
        needsAnimationReload = true;
    }

    protected double adjustTick(double tick) {
        return Math.max(tick - tickOffset, 0);
    }

    /**
     * Ignores the bones, snapshots and crashIfBoneMissing arguments and moves no bone, so only the
     * state and animationTick change; GeckoLib's controller applies the animation's keyframes to
     * the bones here.
     */
    public void process(GeoModel<T> model, AnimationState<T> state, Map<String, GeoBone> bones, Map<String, BoneSnapshot> snapshots, double seekTime, boolean crashIfBoneMissing) {
        lastSeekTime = seekTime;
        state.withController(this);
        if (stateHandler.handle(state) == PlayState.STOP || currentRawAnimation == null) {
            animationState = State.STOPPED;
            return;
        }
        if (animationState == State.TRANSITIONING && seekTime - tickOffset >= transitionLength) {
            animationState = State.RUNNING;
            tickOffset = seekTime;
        }
        // Only the first stage is ever played, unlike GeckoLib, which runs the stages one after
        // another.
        RawAnimation.Stage stage = currentRawAnimation.getAnimationStages().getFirst();
        GeoModel.Animation animation = model.getAnimation(animatable, stage.animationName());
        if (animation == null) {
            EventLog.log("geckolib: no animation " + stage.animationName() + " in " + model.getAnimationResource(animatable));
            animationState = State.STOPPED;
            return;
        }
        double tick = adjustTick(seekTime);
        animationTick = stage.loop() && animation.length() > 0 ? tick % animation.length() : Math.min(tick, animation.length());
    }

    // Where in its current animation the controller is, in ticks (looped, or held on the last frame).
    public double getAnimationTick() {
        return animationTick;
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
