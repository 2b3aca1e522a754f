// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> extends LiteralArgumentBuilder<S> {
    public CommandDispatcher() { super(""); }

    public void register(LiteralArgumentBuilder<S> command) { then(command); }

    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = this;
        for (String word : input.split(" ")) {
            node = node.children.getOrDefault(word, new CommandDispatcher<>());
            node = node.requirement.test(source) ? node : new CommandDispatcher<>();
        }
        return node.command == null ? 0 : node.command.run(new CommandContext<>(source));
    }
}
