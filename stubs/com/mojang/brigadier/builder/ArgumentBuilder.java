// Stand-in for Brigadier's ArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public final HashMap<String, ArgumentBuilder<S, ?>> children = new HashMap<>();
    public String literal;
    public Predicate<S> requirement = source -> true;
    public Command<S> command;

    /**
     * A child with an existing literal replaces the old one here, whereas Brigadier merges them.
     */
    public T then(ArgumentBuilder<S, ?> child) { children.put(child.literal, child); return (T) this; }

    public T executes(Command<S> newCommand) { command = newCommand; return (T) this; }

    public T requires(Predicate<S> newRequirement) { requirement = newRequirement; return (T) this; }
}
