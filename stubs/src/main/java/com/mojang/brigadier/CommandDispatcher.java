// Stand-in for Brigadier's CommandDispatcher: walks the literal tree; a branch whose requirement fails is hidden.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<LiteralArgumentBuilder<S>> choices = roots;
        LiteralArgumentBuilder<S> node = null;
        // Only literal words are matched here; Brigadier also parses argument nodes such as
        // numbers and strings, which this stub cannot express.
        for (String word : input.trim().split("\\s+")) {
            node = choices.stream().filter(c -> c.getLiteral().equals(word) && c.getRequirement().test(source)).findFirst().orElse(null);
            if (node == null) break;
            choices = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        return node.getCommand().run(new CommandContext<>(source));
    }
}
