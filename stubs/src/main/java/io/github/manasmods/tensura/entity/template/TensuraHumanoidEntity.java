// Stand-in for Tensura's TensuraHumanoidEntity: a tamable humanoid whose equipment lives in its own inventory container.
package io.github.manasmods.tensura.entity.template;

import host.EventLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class TensuraHumanoidEntity extends TensuraTamableEntity {
    private static final int EQUIPMENT_SLOTS = EquipmentSlot.values().length;

    protected HumanoidContainer inventory;
    private boolean wandering;

    protected TensuraHumanoidEntity(EntityType<? extends TensuraHumanoidEntity> type, Level level) {
        super(type, level);
        createInventory();
    }

    protected void createInventory() {
        inventory = new HumanoidContainer(this, getInventorySize(), getMiscSlots());
        inventory.addListener(this);
    }

    public void containerChanged(HumanoidContainer container) {
        if (container == inventory) updateContainerEquipment();
    }

    public void openMainInventory(Player player) {
        openMenu(player, "main inventory");
    }

    public void openSideInventory(Player player, int page) {
        openMenu(player, "side inventory page " + page);
    }

    private void openMenu(Player player, String menu) {
        player.containerMenu = inventory;
        EventLog.log("menu " + menu + " of " + EventLog.name(this) + " opened for " + EventLog.name(player));
    }

    public int getChestSlots() {
        return 36;
    }

    public int getMiscSlots() {
        return 2;
    }

    public int getInventorySize() {
        return EQUIPMENT_SLOTS + getMiscSlots() + getChestSlots();
    }

    public int getSlotId(EquipmentSlot slot) {
        return slot.ordinal();
    }

    public void updateContainerEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) setItemSlot(slot, inventory.getItem(getSlotId(slot)));
    }

    public boolean isWandering() {
        return wandering;
    }

    public void clearTarget() {
        setTarget(null);
    }

    public DamageSource getBaseDamageSource() {
        return damageSources().mobAttack(this);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        return doHurtTarget(target, 1.0F);
    }

    public boolean doHurtTarget(Entity target, float multiplier) {
        boolean hit = target.hurt(getBaseDamageSource(), (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier);
        if (hit) setLastHurtMob(target);
        return hit;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            CompoundTag item = (CompoundTag) stack.save(registryAccess());
            item.putByte("Slot", (byte) slot);
            items.add(item);
        }
        tag.put("Items", items);
        tag.putBoolean("Wandering", wandering);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ListTag items = tag.getList("Items", 10);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) inventory.setItem(slot, ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getByte("Slot") & 255;
            if (slot < inventory.getContainerSize()) {
                inventory.setItem(slot, ItemStack.parseOptional(registryAccess(), item));
            }
        }
        wandering = tag.getBoolean("Wandering");
        updateContainerEquipment();
    }

    public static class HumanoidContainer implements Container {
        private final TensuraHumanoidEntity owner;
        private final List<ItemStack> items;
        private final List<TensuraHumanoidEntity> listeners = new ArrayList<>();

        public HumanoidContainer(TensuraHumanoidEntity owner, int size, int miscSlots) {
            this.owner = owner;
            this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
        }

        public void addListener(TensuraHumanoidEntity listener) {
            listeners.add(listener);
        }

        public void removeListener(TensuraHumanoidEntity listener) {
            listeners.remove(listener);
        }

        public int getContainerSize() {
            return items.size();
        }

        public ItemStack getItem(int slot) {
            return items.get(slot);
        }

        public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
            for (TensuraHumanoidEntity listener : List.copyOf(listeners)) listener.containerChanged(this);
        }

        @Override
        public boolean stillValid(Player player) {
            return owner.isAlive() && owner.distanceToSqr(player) < 64.0;
        }
    }
}
