// Stand-in for Minecraft's Camera: only named, as the target of the camera mixin, which the stand-in does not apply.
package net.minecraft.client;

public class Camera {}
