// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Nothing here enters a registry, unlike Minecraft, which registers each sound event.
 */
public final class SoundEvents {
    public static final SoundEvent BEACON_ACTIVATE = SoundEvent.of("block.beacon.activate");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(SoundEvent.of("entity.generic.explode"));
    public static final SoundEvent IRON_GOLEM_ATTACK = SoundEvent.of("entity.iron_golem.attack");
    public static final SoundEvent IRON_GOLEM_REPAIR = SoundEvent.of("entity.iron_golem.repair");
    public static final SoundEvent ENDER_DRAGON_GROWL = SoundEvent.of("entity.ender_dragon.growl");
    public static final SoundEvent AMETHYST_BLOCK_BREAK = SoundEvent.of("block.amethyst_block.break");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = SoundEvent.of("block.amethyst_block.resonate");

    private SoundEvents() {}
}
