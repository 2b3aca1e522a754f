// Stand-in for Minecraft's MutableText.
package net.minecraft;

import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final StringBuilder shown;

    class_5250(String text) { shown = new StringBuilder(text); }

    public class_5250 method_10852(class_2561 sibling) {
        shown.append(sibling);
        return this;
    }

    /**
     * Appends the click value as text in angle brackets; Minecraft only restyles.
     */
    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        shown.append(" <").append(styler.apply(new class_2583(null)).clickEvent().value()).append('>');
        return this;
    }

    @Override
    public String toString() { return shown.toString(); }
}
