// Stand-in for Tensura's AuraBulletProjectile: an aura bullet with its size, speed, colour, life, damage and costs, that flies and hurts.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class AuraBulletProjectile extends Projectile {
    private float size = 1.0F;
    private float speed;
    private int color;
    private int life;
    private float damage;
    private double apCost;
    private float explosionRadius;
    private float hitRadius;

    public AuraBulletProjectile(EntityType<? extends AuraBulletProjectile> type, Level level) {
        super(type, level);
    }

    public AuraBulletProjectile(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.AURA_BULLET, level);
        setOwner(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    // Server side: flies by its motion for its life; hurts the first living non-owner its path crosses (the bullet as
    // direct entity, its owner as cause), or ends on the first full block.
    public void tick() {
        if (level().isClientSide || noPhysics) return;
        if (life-- <= 0) {
            discard();
            return;
        }
        Vec3 from = getBoundingBox().getCenter(), to = from.add(getDeltaMovement());
        for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0),
                entity -> entity != getOwner() && entity.isAlive())) {
            AABB box = hit.getBoundingBox().inflate(hitRadius + size / 2);
            if (box.contains(from) || box.clip(from, to).isPresent()) {
                hit.hurt(damageSources().indirectMagic(this, getOwner()), damage);
                discard();
                return;
            }
        }
        if (level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) discard();
        else setPos(position().add(getDeltaMovement()));
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getVisualSize() {
        return size;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setApCost(double apCost) {
        this.apCost = apCost;
    }

    public void setExplosionRadius(float explosionRadius) {
        this.explosionRadius = explosionRadius;
    }

    public void setHitRadius(float hitRadius) {
        this.hitRadius = hitRadius;
    }
}
