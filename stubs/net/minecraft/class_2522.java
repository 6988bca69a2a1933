// Stand-in for Minecraft's StringNbtReader (class_2522): reads the text form class_2487 writes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class class_2522 {
    private final String text;
    private int pos;

    private class_2522(String text) { this.text = text; }

    /** parse */
    public static class_2487 method_10718(String text) throws CommandSyntaxException {
        if (text == null) throw new CommandSyntaxException("No NBT text");
        class_2522 reader = new class_2522(text);
        class_2487 result = reader.readCompound();
        reader.skipSpace();
        if (reader.pos != text.length()) throw reader.error("Trailing data");
        return result;
    }

    private class_2487 readCompound() throws CommandSyntaxException {
        expect('{');
        class_2487 compound = new class_2487();
        skipSpace();
        if (peek() == '}') { pos++; return compound; }
        while (true) {
            skipSpace();
            String key = peek() == '"' ? readQuoted() : readBare();
            skipSpace();
            expect(':');
            compound.put(key, readValue());
            skipSpace();
            if (peek() == ',') { pos++; continue; }
            expect('}');
            return compound;
        }
    }

    private Object readValue() throws CommandSyntaxException {
        skipSpace();
        char c = peek();
        if (c == '{') return readCompound();
        // Only double quotes start text here; Minecraft's reader also accepts single-quoted
        // strings.
        if (c == '"') return readQuoted();
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            skipSpace();
            if (peek() == ']') { pos++; return list; }
            while (true) {
                list.add(readValue());
                skipSpace();
                if (peek() == ',') { pos++; continue; }
                expect(']');
                return list;
            }
        }
        // A bare word must be an int, or a long with an L suffix, here; Minecraft's reader also
        // takes bytes, shorts, floats, doubles, booleans and unquoted strings.
        String word = readBare();
        try {
            if (word.endsWith("L")) return Long.parseLong(word.substring(0, word.length() - 1));
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw error("Not a number: " + word);
        }
    }

    private String readQuoted() throws CommandSyntaxException {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
            sb.append(c);
        }
        throw error("Unclosed text");
    }

    private String readBare() throws CommandSyntaxException {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) pos++;
        if (start == pos) throw error("Expected a value");
        return text.substring(start, pos);
    }

    private void skipSpace() { while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++; }

    private char peek() { return pos < text.length() ? text.charAt(pos) : '\0'; }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }
}
