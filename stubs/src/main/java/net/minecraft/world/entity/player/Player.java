// Stand-in for Minecraft's Player: a named player with an inventory, a permission level and an attack.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final String name;
    /** Set by the host: 2 makes an operator. */
    public int permissionLevel;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public abstract boolean isCreative();
    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void displayClientMessage(Component message, boolean actionBar) {}

    public ItemEntity drop(ItemStack stack, boolean randomly) {
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** Creative players take only the damage that bypasses invulnerability, the generic kill. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return (!isCreative() || source.is(DamageTypes.GENERIC_KILL)) && super.hurt(source, amount);
    }

    /** A bare-handed hit for 1, unless AttackEntityEvent is canceled. */
    public void attack(Entity target) {
        if (!NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            target.hurt(damageSources().playerAttack(this), 1.0F);
        }
    }
}
