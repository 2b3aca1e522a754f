// Stand-in for Minecraft's TextColor.
package net.minecraft;

public class class_5251 {
    public static class_5251 method_27717(int rgb) { return new class_5251(); }
}
