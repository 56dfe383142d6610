// Stand-in for Minecraft's ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(), FLAME = new SimpleParticleType(),
            CLOUD = new SimpleParticleType(), WAX_OFF = new SimpleParticleType(), CRIT = new SimpleParticleType();

    private ParticleTypes() {}
}
