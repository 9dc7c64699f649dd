/*
 * Builds an indented plain-text report, which can include the output of commands run through a
 * root shell. Callers open and close sections or indent levels around the lines they append.
 * append remembers across calls whether it is at the start of a line, so each line is indented
 * once. root must be set before appendCommand is used.
 */
package com.rentanex.drivedroid.core;

import com.rentanex.drivedroid.Reference;

public class TextWriter {
    public Reference<RootShell> root;

    public StringBuilder sb = new StringBuilder();
    public boolean beginOfLine = true;
    public int indentation = 0;

    public void appendIndentation() {
        // Negative indentation, left by extra dedent calls, adds nothing.
        for (int i = 0; i < indentation; i++)
            sb.append("  ");
    }

    public void append(String s) {
        // Splits at each newline and indents only text that starts a line, two spaces per level.
        // Example: with indentation 1, append("a\nb") followed by append("c") gives "  a\n  bc".
        // An empty string adds nothing.
        for (int begin = 0; ; ) {
            int eofIndex = s.indexOf('\n', begin);
            if (eofIndex >= 0) {
                if (beginOfLine)
                    appendIndentation();
                sb.append(s, begin, eofIndex + 1);
                beginOfLine = true;
                begin = eofIndex + 1;
            } else {
                if (begin < s.length()) {
                    if (beginOfLine)
                        appendIndentation();
                    sb.append(s, begin, s.length());
                    beginOfLine = false;
                }
                break;
            }
        }
    }

    public void appendLine() {
        append("\n");
    }

    public void appendLine(String s) {
        append(s + "\n");
    }

    public void indent() {
        indentation++;
    }

    public void dedent() {
        indentation--;
    }

    public void appendCommand(String command) {
        appendLine(command + ":");
        indent();
        RootShell.Result result = root.get().execute(command);
        // Output is indented line by line under the command heading; the exit code appears only
        // when it is nonzero.
        appendLine(result.output);
        if (result.exitCode != 0)
            appendLine("Exit code: " + result.exitCode);
        dedent();
    }

    public void appendProperty(String name, Object value) {
        appendLine(name + ": " + (value == null ? "(null)" : value.toString()));
    }

    public void beginSection(String title) {
        appendLine(title + ":");
        indent();
    }

    public void endSection() {
        dedent();
        // Leaves a blank line after the section at the outer level.
        appendLine();
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
