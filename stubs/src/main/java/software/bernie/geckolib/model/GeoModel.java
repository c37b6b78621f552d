// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animation files (read with gson) and runs its controllers onto the bones.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public abstract class GeoModel<T extends GeoAnimatable> {
    private ResourceLocation loadedModel;
    private Map<String, GeoBone> bones = Map.of();
    private ResourceLocation loadedAnimations;
    private Map<String, Animation> animations = Map.of();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    public Map<String, GeoBone> getBones(T animatable) {
        ResourceLocation model = getModelResource(animatable);
        if (!model.equals(loadedModel)) {
            bones = loadBones(model);
            loadedModel = model;
        }
        return bones;
    }

    public Animation getAnimation(T animatable, String name) {
        ResourceLocation file = getAnimationResource(animatable);
        if (!file.equals(loadedAnimations)) {
            animations = new HashMap<>();
            // Keeps only each animation's length, turned from seconds into ticks (2 seconds gives
            // 40), so no keyframes or loop type are read as GeckoLib does.
            for (var entry : read(file).getAsJsonObject("animations").entrySet()) {
                JsonElement length = entry.getValue().getAsJsonObject().get("animation_length");
                animations.put(entry.getKey(), new Animation(entry.getKey(), length == null ? 0 : length.getAsDouble() * 20));
            }
            loadedAnimations = file;
        }
        return animations.get(name);
    }

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Map<String, GeoBone> modelBones = getBones(animatable);
        for (GeoBone bone : modelBones.values()) {
            bone.updateRotation(0, 0, 0);
            bone.updatePosition(0, 0, 0);
            bone.updateScale(1, 1, 1);
        }
        double seekTime = ((Entity) animatable).tickCount + partialTick;
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(this, state, modelBones, manager.getBoneSnapshotCollection(), seekTime, false);
        }
    }

    // Bedrock geometry: bones (name, parent listed before its children, pivot) with cubes (origin, size), in pixels.
    private static Map<String, GeoBone> loadBones(ResourceLocation model) {
        Map<String, GeoBone> loaded = new LinkedHashMap<>();
        // Parses the geometry file straight from the resource manager whenever the model location
        // changes, keeping only names, parents, pivots and cube origins and sizes; GeckoLib bakes
        // its models on resource reload and keeps rotations, UVs and more.
        JsonObject geometry = read(model).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            float[] pivot = floats(json, "pivot");
            GeoBone bone = new GeoBone(json.has("parent") ? loaded.get(json.get("parent").getAsString()) : null,
                    json.get("name").getAsString(), pivot[0], pivot[1], pivot[2]);
            if (json.has("cubes")) {
                for (JsonElement cube : json.getAsJsonArray("cubes")) {
                    float[] origin = floats(cube.getAsJsonObject(), "origin");
                    float[] size = floats(cube.getAsJsonObject(), "size");
                    bone.getCubes().add(new GeoCube(origin[0], origin[1], origin[2], size[0], size[1], size[2]));
                }
            }
            loaded.put(bone.getName(), bone);
        }
        return loaded;
    }

    private static float[] floats(JsonObject json, String key) {
        float[] values = new float[3];
        if (json.has(key)) {
            for (int i = 0; i < 3; i++) values[i] = json.getAsJsonArray(key).get(i).getAsFloat();
        }
        return values;
    }

    private static JsonObject read(ResourceLocation file) {
        try (Reader in = new InputStreamReader(Minecraft.getInstance().getResourceManager().open(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // An animation of the animation file: its name and length in ticks.
    public record Animation(String name, double length) {
    }
}
