// Stand-in for Minecraft's Inventory: 36 slots of stacks of up to 64.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    public ItemStack getSelected() { return items.get(selected); }

    /** Fills matching stacks and empty slots; false when something is left over. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty()) {
                items.set(slot, new ItemStack(stack.getItem(), stack.getCount()));
                stack.shrink(stack.getCount());
            } else if (held.getItem() == stack.getItem()) {
                int moved = Math.min(stack.getCount(), 64 - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
