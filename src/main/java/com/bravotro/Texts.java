/*
 * Builds class_2561 messages by putting a section-sign formatting code before the text, one code
 * per message kind.
 */
package com.bravotro;

import net.minecraft.class_2561;

public class Texts {

    public static class_2561 error(String msg) {
        return class_2561.method_43470("§c" + msg);
    }

    public static class_2561 success(String msg) {
        return class_2561.method_43470("§a" + msg);
    }

    public static class_2561 info(String msg) {
        return class_2561.method_43470("§7" + msg);
    }
}
