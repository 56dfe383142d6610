// Stand-in for Minecraft's Component: a chat text, either literal or translated through the language file.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Keeps no style or siblings, unlike Minecraft; getString gives just the translated or literal
 * text.
 */
public interface Component {
    ComponentContents getContents();

    default String getString() {
        return getContents() instanceof TranslatableContents t ? Language.getInstance().getOrDefault(t.getKey()) : getContents().toString();
    }

    static Component literal(String text) {
        ComponentContents plain = new ComponentContents() { @Override public String toString() { return text; } };
        return () -> plain;
    }

    static Component translatable(String key) {
        ComponentContents contents = new TranslatableContents(key);
        return () -> contents;
    }
}
