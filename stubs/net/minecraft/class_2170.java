// Stand-in for Minecraft's CommandManager (class_2170).
package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class class_2170 {
    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** RegistrationEnvironment */
    public enum class_5364 {
        /**
         * Only DEDICATED exists in this stub; Minecraft's enum also has ALL and INTEGRATED.
         */
        DEDICATED
    }
}
