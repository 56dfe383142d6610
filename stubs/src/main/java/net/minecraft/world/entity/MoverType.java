// Stand-in for Minecraft's MoverType: what moves an entity; named by the movement mixin.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
