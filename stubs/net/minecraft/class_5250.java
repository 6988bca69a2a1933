// Stand-in for Minecraft's MutableText (class_5250): a literal, its style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String text) { this.text = text; }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** append */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /**
     * Gives plain text here; Minecraft's toString prints the structure, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
