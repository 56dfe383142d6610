// Stand-in for Minecraft's MobEffectInstance: only its type is named, by the colossus refusing effects.
package net.minecraft.world.effect;

public class MobEffectInstance {}
