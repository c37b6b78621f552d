/*
 * Checks that MilimHeldItemLayer links the right-hand bone to Milim's main-hand stack, shown with
 * the third-person right-hand display context, and links the left-hand bone to her off-hand stack.
 */
package dev.fenlelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.fenlelio.entity.MilimEntity;

import host.Host;

import java.nio.file.Path;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MilimHeldItemLayerTest {
    @TempDir
    Path gameDir;

    @Test
    void aRightHandedMilimHoldsHerMainHandItemInTheRightHandAndLeavesTheLeftForTheCarriedBlock() throws Exception {
        Host host = Host.boot(gameDir);
        host.run("summon fenlelio:milim 4.5 64 8.5");
        MilimEntity milim = host.level.getEntitiesOfClass(MilimEntity.class, new AABB(-8, 60, -8, 16, 70, 16)).get(0);
        ItemStack pickaxe = new ItemStack(Items.NETHERITE_PICKAXE), rawIron = new ItemStack(Items.RAW_IRON);
        milim.setItemSlot(EquipmentSlot.MAINHAND, pickaxe);
        milim.setItemSlot(EquipmentSlot.OFFHAND, rawIron);
        // The bones come from the model built for this entity and are looked up by name.
        var bones = new MilimModel().getBones(milim);
        // The layer is built without a renderer; the two lookup calls tested here run without one.
        MilimHeldItemLayer layer = new MilimHeldItemLayer(null);
        // assertSame requires the very stack object that was set, not an equal copy.
        assertSame(pickaxe, layer.getStackForBone(bones.get("held_item_r"), milim));
        assertEquals(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, layer.getTransformTypeForStack(bones.get("held_item_r"), pickaxe, milim));
        assertSame(rawIron, layer.getStackForBone(bones.get("held_item_l"), milim), "the hand MilimThrownBlockLayer carries in");
    }
}
