// Stand-in for Tensura's IExistence: an entity's aura and magicule pools.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    double getEP();

    void markDirty();
}
