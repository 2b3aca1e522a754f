// Stand-in for Brigadier's LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {
    public final HashMap<String, LiteralArgumentBuilder<S>> children = new HashMap<>();
    public final String literal;
    public Predicate<S> requirement = source -> true;
    public Command<S> command;

    public LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) { children.put(child.literal, child); return this; }

    public LiteralArgumentBuilder<S> executes(Command<S> newCommand) { command = newCommand; return this; }

    public LiteralArgumentBuilder<S> requires(Predicate<S> newRequirement) { requirement = newRequirement; return this; }
}
