// Stand-in for NeoForge's IPayloadContext: the context a payload is handled in; the mod reads nothing from it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
