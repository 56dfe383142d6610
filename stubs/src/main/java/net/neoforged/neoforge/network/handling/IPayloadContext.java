// Stand-in for NeoForge's IPayloadContext: the context a payload handler receives; the mod reads nothing of it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {}
