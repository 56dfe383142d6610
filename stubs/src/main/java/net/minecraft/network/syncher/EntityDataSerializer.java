// Stand-in for Minecraft's EntityDataSerializer: names the type of one synchronised value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {}
