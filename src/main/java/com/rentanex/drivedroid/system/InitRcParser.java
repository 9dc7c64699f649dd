/*
 * Reads an init script by running cat through a RootShell, splits it into lines of words with
 * InitRcTokenScanner, and builds an InitRc from them. Top-level lines start with a keyword, and on
 * and service lines own the indented lines that follow, which readIndentedWords hands out one at a
 * time until it meets a line without indentation. Import paths are expanded with the given system
 * properties and parsed recursively after the current file, so their services and actions come
 * after this file's in the lists.
 */
package com.rentanex.drivedroid.system;

import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootShell;
import com.rentanex.drivedroid.RootShell.Result;
import com.rentanex.drivedroid.Utils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class InitRcParser {

    private SystemProperties properties;

    private static String readFile(String path) throws FileNotFoundException {
        Reference<RootShell> shell = RootShell.instance.acquire();
        try {
            // escape characters the shell would interpret inside double quotes
            String quoted = path.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
            RootShell.Result result = shell.get().runCommand("cat \"" + quoted + "\"");
            // A nonzero exit status from cat, whatever its cause, is reported as a missing file.
            if (result.exitCode != 0) throw new FileNotFoundException("File \"" + path + "\" was not found.");
            return result.output;
        } finally {
            // In finally so destroy is called on the shell reference both when cat succeeds and
            // when it throws.
            shell.destroy();
        }
    }

    private InitRcParser(SystemProperties properties) {
        super();
        this.properties = properties;
    }

    public static InitRc parse(SystemProperties properties, String path) throws FileNotFoundException {
        return new InitRcParser(properties).parseFile(path);
    }

    /**
     * Returns the words of the next line and consumes its newline token; a blank or comment-only
     * line gives an empty list, and only the end of input with no words left gives null. Example:
     * on boot followed by a newline gives [on, boot]. An indented line yields "\t" as its first
     * word.
     */
    private static List<String> readWords(InitRcTokenScanner scanner) {
        List<String> words = new ArrayList<String>();
        while (true) {
            String token = scanner.nextToken();
            if (token != null) {
                scanner.skipToken();
                if (!token.equals("\n")) {
                    words.add(token);
                    continue;
                }
            }
            return words.size() != 0 || token != null ? words : null;
        }
    }

    /**
     * Returns the words of the next indented line, or null once the next line is not indented or
     * input ends, which ends the caller's block; the unindented line's first token stays in the
     * scanner for readWords. Blank lines, comment lines and whitespace-only indented lines are
     * skipped, so they do not end a block.
     */
    private static List<String> readIndentedWords(InitRcTokenScanner scanner) {
        List<String> words;
        for (; ; ) {
            String token = scanner.nextToken();
            if (token == null) return null;
            if (token.equals("\n")) {
                scanner.skipToken();
                continue;
            }
            if (!token.equals("\t")) return null;
            scanner.skipToken();
            String c = scanner.nextToken();
            if (c == null) return null;
            if (c.equals("\n")) {
                scanner.skipToken();
                continue;
            }
            break;
        }
        words = new ArrayList<String>();
        for (; ; ) {
            String token = scanner.nextToken();
            // Clearing the buffer consumes the peeked token; the first pass reuses the word peeked
            // as c above, so the line's first word is kept.
            scanner.buffer.setLength(0);
            if (token == null || token.equals("\n")) {
                return words.size() != 0 || token != null ? words : null;
            }
            words.add(token);
        }
    }

    private InitRc parseFile(String path) throws FileNotFoundException {
        String input = readFile(path);
        List<InitRc.Service> services = new ArrayList<InitRc.Service>();
        List<InitRc.Action> actions = new ArrayList<InitRc.Action>();
        List<InitRc.Import> imports = new ArrayList<InitRc.Import>();
        InitRcTokenScanner scanner = new InitRcTokenScanner(input);
        for (; ; ) {
            List<String> words = readWords(scanner);
            if (words == null) break;
            if (words.size() == 0) continue;

            String keyword = words.get(0);
            // Removing the keyword leaves only its arguments in words for the branches below.
            words.remove(0);

            if (keyword.equals("on")) {
                actions.add(parseAction(scanner, words));
                continue;
            }
            if (keyword.equals("service")) {
                services.add(parseService(scanner, words));
                continue;
            }
            if (keyword.equals("import")) {
                imports.add(words.size() <= 0
                        ? new InitRc.Import("")
                        : new InitRc.Import(properties.expand(words.get(0))));
                continue;
            }
            if (keyword.equals("loglevel")) {
                // The loglevel value is dropped, and any indented lines after it are consumed so
                // they are not read as top-level lines.
                skipBlock(scanner);
                continue;
            }
            if (keyword.equals("sysclktz")) {
                // sysclktz and its arguments are ignored without a warning.
                continue;
            }
            // Unknown keywords are logged and skipped; an indented line met at top level ends up
            // here too, with "\t" as its keyword.
            DLog.log("Warning: line not recognized: " + keyword + " " + Utils.join(words, " "));
        }
        // Imports are parsed only after the whole file is read, so an imported file's entries
        // follow every entry of the importing file wherever the import line stood.
        for (InitRc.Import imp : imports) {
            InitRc file = parseFile(imp.path);
            services.addAll(file.services);
            actions.addAll(file.actions);
        }
        return new InitRc(services, actions);
    }

    private InitRc.Action parseAction(InitRcTokenScanner scanner, List<String> triggers) {
        // For a line like on boot && property:x=1 the action's name is boot; the other trigger
        // words are dropped.
        String trigger = triggers.size() <= 0 ? "" : triggers.get(0);
        List<InitRc.Action.Command> commands = new ArrayList<InitRc.Action.Command>();
        for (; ; ) {
            List<String> tokens = readIndentedWords(scanner);
            if (tokens == null) break;
            if (tokens.size() == 0) continue;
            String name = tokens.get(0);
            tokens.remove(0);
            commands.add(new InitRc.Action.Command(name, tokens));
        }
        return new InitRc.Action(trigger, commands);
    }

    /**
     * The first two words after service become the name and the executable path, and any further
     * words stay in opts as arguments; missing words leave empty strings.
     */
    private InitRc.Service parseService(InitRcTokenScanner scanner, List<String> opts) {
        String name = "";
        if (opts.size() > 0) {
            name = opts.get(0);
            opts.remove(0);
        }
        String path = "";
        if (opts.size() > 0) {
            path = opts.get(0);
            opts.remove(0);
        }
        List<InitRc.Service.Property> serviceProperties = new ArrayList<InitRc.Service.Property>();
        for (; ; ) {
            List<String> tokens = readIndentedWords(scanner);
            if (tokens == null) break;
            if (tokens.size() == 0) continue;
            String key = tokens.get(0);
            tokens.remove(0);
            serviceProperties.add(new InitRc.Service.Property(key, tokens));
        }
        return new InitRc.Service(name, path, opts, serviceProperties);
    }

    /**
     * Consumes and discards every indented line that follows a top-level line.
     */
    private void skipBlock(InitRcTokenScanner scanner) {
        while (readIndentedWords(scanner) != null) ;
    }
}
