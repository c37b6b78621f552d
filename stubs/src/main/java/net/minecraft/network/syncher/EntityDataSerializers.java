// Stand-in for Minecraft's EntityDataSerializers: the serializers of the synced value types used.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = value -> value;
    public static final EntityDataSerializer<Integer> INT = value -> value;
    public static final EntityDataSerializer<Long> LONG = value -> value;
    public static final EntityDataSerializer<Float> FLOAT = value -> value;
    public static final EntityDataSerializer<Boolean> BOOLEAN = value -> value;
    public static final EntityDataSerializer<String> STRING = value -> value;
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = value -> value;
    public static final EntityDataSerializer<BlockState> BLOCK_STATE = value -> value;
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = CompoundTag::copy;

    private EntityDataSerializers() {
    }
}
