// Stand-in for Minecraft's Style (class_2583): only the click event is kept.
package net.minecraft;

public class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null);

    private final class_2558 clickEvent;

    private class_2583(class_2558 clickEvent) { this.clickEvent = clickEvent; }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 clickEvent) { return new class_2583(clickEvent); }
}
