// Stand-in for Brigadier's Message (not served here): a text a command can report.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
