// Stand-in for Minecraft's Language: the mod's en_us translations.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads only the mod's en_us files with a regex, so JSON escapes such as \n stay undecoded, unlike
 * Minecraft's JSON parsing.
 */
public final class Language {
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        try {
            var files = Language.class.getClassLoader().getResources("assets/colossalbosses/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) entries.put(m.group(1), m.group(2));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
