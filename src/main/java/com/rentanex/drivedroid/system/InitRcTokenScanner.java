/*
 * Splits init script text into tokens: words, "\n" for each line end, and "\t" for indentation at
 * the start of a line. nextToken works as a peek: a non-empty token is kept in buffer and returned
 * again on later calls until skipToken, or a caller clearing buffer, consumes it. The position and
 * atLineStart fields carry state between calls, so tokens must be read in order from one instance.
 */
package com.rentanex.drivedroid.system;

public class InitRcTokenScanner {
    private int position = 0;
    StringBuilder buffer = new StringBuilder();
    /**
     * True at the start of input and after each newline token; only then does leading whitespace
     * become the indentation token.
     */
    private boolean atLineStart = true;

    private String input;

    public InitRcTokenScanner(String input) {
        this.input = input;
    }

    public final String nextToken() {
        if (buffer.length() > 0) return buffer.toString();
        for (;;) {
            if (position >= input.length()) break;
            char c = input.charAt(position++);
            boolean wasAtLineStart = atLineStart;
            atLineStart = false;
            switch (c) {
                // Carriage returns are dropped, so CRLF lines end like LF lines.
                case '\r':
                    break;
                case '#':
                    while (position < input.length() && c != '\n') c = input.charAt(position++);
                    // also at the end of input, where c still holds the comment's last character
                    c = '\n';
                    // fall through: the comment ends like a line
                case '\n':
                    if (buffer.length() == 0) {
                        buffer.append(c);
                        atLineStart = true;
                    } else {
                        // A word ended by a newline is returned alone, and stepping back leaves
                        // the newline to be returned as its own token on the next call: boot
                        // followed by a newline gives boot, then "\n".
                        position--;
                    }
                    return buffer.toString();
                // Quoted text keeps spaces and #, and turns the escapes \n, \r and \t into those
                // characters while any other escaped character is kept as is. The quote joins a
                // word already in buffer: a"b c" gives the single token ab c.
                case '"':
                    while (position < input.length()) {
                        char quoted = input.charAt(position++);
                        if (quoted == '"') break;
                        if (quoted != '\\') {
                            buffer.append(quoted);
                            continue;
                        }
                        if (position >= input.length()) continue;
                        char escaped = input.charAt(position++);
                        switch (escaped) {
                            case 'n': buffer.append('\n'); break;
                            case 'r': buffer.append('\r'); break;
                            case 't': buffer.append('\t'); break;
                            default: buffer.append(escaped); break;
                        }
                    }
                    // fall through: a closed quote ends the token like whitespace
                case ' ':
                case '\t':
                    // Skips the whole run of spaces and tabs so the next call starts at the next
                    // word.
                    while (position < input.length()) {
                        char skip = input.charAt(position++);
                        if (skip != ' ' && skip != '\t') {
                            position--;
                            break;
                        }
                    }
                    // Whitespace as the first character of a line becomes the indentation token
                    // "\t", which block parsers require; a quoted first word stays a word.
                    if (wasAtLineStart && buffer.length() == 0) {
                        buffer.append('\t');
                        return buffer.toString();
                    }
                    return buffer.toString();
                // Outside quotes a backslash escapes n, r, t and itself, and a backslash before a
                // line end joins the next line into the same word, dropping that line's
                // indentation: ab\ followed by a line "  cd" gives abcd.
                case '\\':
                    if (position >= input.length()) break;
                    boolean newline = false;
                    switch (input.charAt(position++)) {
                        case 'n': buffer.append('\n'); break;
                        case 'r': buffer.append('\r'); break;
                        case 't': buffer.append('\t'); break;
                        case '\\': buffer.append('\\'); break;
                        case '\0': return buffer.toString();
                        // Falls through so a backslash before CRLF continues the line like one
                        // before LF.
                        case '\r':
                            if (position < input.length() && input.charAt(position) == '\n') position++;
                        case '\n':
                            newline = true;
                            break;
                    }
                    if (newline) {
                        // line continuation: skip the leading whitespace of the next line
                        while (position < input.length()) {
                            char skip = input.charAt(position++);
                            if (skip != ' ' && skip != '\t') {
                                position--;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    buffer.append(c);
                    break;
            }
        }
        // At the end of input a pending word is still returned; null comes only once nothing is
        // left.
        if (buffer.length() == 0) return null;
        return buffer.toString();
    }

    public final void skipToken() {
        nextToken();
        buffer.setLength(0);
    }
}
