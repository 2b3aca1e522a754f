// Stand-in for Minecraft's Style.
package net.minecraft;

public record class_2583(class_2558 clickEvent) {
    /**
     * Ignores the color and returns this unchanged; Minecraft returns a colored copy.
     */
    public class_2583 method_27703(class_5251 color) { return this; }

    public class_2583 method_10958(class_2558 newClickEvent) { return new class_2583(newClickEvent); }
}
