/*
 * Builds a plain-text report in memory with two spaces of indentation per level. printCommand runs
 * a command through the root shell in shellRef and writes its output indented under a header, and
 * toString returns everything written so far.
 */
package com.rentanex.drivedroid;

public class TextWriter {
    private StringBuilder buffer = new StringBuilder();

    public boolean atLineStart = true;
    public Reference<RootShell> shellRef;
    public int indent = 0;

    private void appendIndent() {
        for (int i = 0; i < indent; i++) {
            buffer.append("  ");
        }
    }

    /**
     * Indentation is added only at the start of a line, so every line of multi-line text gets it:
     * at indent 1, "a\nb" becomes "  a\n  b" and leaves atLineStart false.
     */
    private void appendText(String text)
    {
        int start = 0;
        int newline;
        while((newline = text.indexOf('\n', start)) >= 0)
        {
            if (atLineStart) {
                appendIndent();
            }

            buffer.append(text, start, newline + 1);
            atLineStart = true;
            start = newline + 1;
        }

        if(start < text.length())
        {
            if (atLineStart) {
                appendIndent();
            }

            buffer.append(text, start, text.length());
            atLineStart = false;
        }
    }

    public final void newline() {
        appendText("\n");
    }

    public final void line(String text) {
        appendText(text + "\n");
    }

    private void indentIn() {
        indent++;
    }

    private void indentOut() {
        indent--;
    }

    /**
     * Requires shellRef to be set, and a non-zero exit code is written below the output.
     */
    public final void printCommand(String command) {
        line(command + ":");
        indentIn();

        RootShell.Result result = shellRef.get().runCommand(command);
        line(result.output);
        if(result.exitCode != 0) {
            line("Exit code: " + result.exitCode);
        }

        indentOut();
    }

    public final void printLabeled(String label, Object value) {
        line(label + ": " + (value != null ? value.toString() : "(null)"));
    }

    public final void openSection(String title) {
        line(title + ":");
        indentIn();
    }

    /**
     * The trailing blank line separates this section from whatever follows.
     */
    public final void closeSection() {
        indentOut();
        appendText("\n");
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
