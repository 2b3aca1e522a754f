// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> extends LiteralArgumentBuilder<S> {
    public CommandDispatcher() { super(""); }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) { then(command); return null; }

    /**
     * Returns 0 for an unknown, denied or non-executable path, where Brigadier throws
     * CommandSyntaxException.
     */
    public int execute(String input, S source) {
        ArgumentBuilder<S, ?> node = this;
        for (String word : input.split(" ")) {
            node = node.children.getOrDefault(word, new CommandDispatcher<>());
            node = node.requirement.test(source) ? node : new CommandDispatcher<>();
        }
        return node.command == null ? 0 : node.command.run(new CommandContext<>(source));
    }
}
