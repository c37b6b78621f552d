// Stand-in for Tensura's AuraBulletProjectile: an aura bullet with its size, speed, colour, life, damage and costs.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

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
    public void tick() {
        throw new UnsupportedOperationException("issue 5: aura bullet flight and hits");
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
