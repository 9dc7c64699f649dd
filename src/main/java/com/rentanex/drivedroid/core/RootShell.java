/*
 * Keeps one su process alive and runs shell commands through it, returning each command's trimmed
 * output and exit status. The constructor starts su and waits for a known reply. execute writes a
 * wrapped command to the shell's input and reads lines until a marker that carries the exit code.
 * Every public method is synchronized, so threads take turns on the one pair of streams; destroy
 * ends the shell.
 */
package com.rentanex.drivedroid.core;

import com.rentanex.drivedroid.RecreatableInstance;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RootShell implements com.rentanex.drivedroid.Destroyable {
    Process p;
    BufferedReader reader;

    /**
     * Shared shell created on demand. Because createInstance is synchronized, concurrent callers
     * cannot start two su processes at once. An IOException yields null.
     */
    public static RecreatableInstance<RootShell> instance = new RecreatableInstance<RootShell>() {
        @Override
        protected synchronized RootShell createInstance() {
            try {
                return new RootShell();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    };

    public RootShell() throws IOException {
        try {
            Log.d("drivedroid", "Acquiring root...");

            p = Runtime.getRuntime().exec("su");
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);

            try {
                // An answer to the echo shows a shell was granted, and the first line read is
                // expected to be "iamroot".
                // Nothing reads the error output, so the shell drops it rather than let it fill
                // its pipe and block.
                p.getOutputStream().write("exec 2>/dev/null; echo iamroot\n".getBytes("UTF-8"));
                p.getOutputStream().flush();

                // Wait up to 20 seconds for the root shell to answer
                long startTime = System.currentTimeMillis();
                boolean timedOut = false;
                // Polls every 100 ms until the reply is readable. After 20 seconds, the
                // RootNotAvailableException thrown below is caught by the RuntimeException
                // handler, which stops su before rethrowing.
                while (is.available() == 0) {
                    if (System.currentTimeMillis() - startTime > 20000) {
                        timedOut = true;
                    } else {
                        timedOut = false;
                    }
                    if (timedOut)
                        break;
                    Thread.sleep(100);
                }

                if (timedOut)
                    throw new RootNotAvailableException();

                String result = reader.readLine();
                // A reply other than iamroot is only logged and does not end construction.
                Log.d("drivedroid", "Testing root: " + result + " => " + (result.equals("iamroot") ? "OK" : "FAILED?"));
            } catch (RuntimeException e) {
                // The reader is closed and su ended before the exception passes on.
                reader.close();
                p.destroy();
                throw e;
            }

        } catch (IOException e) {
            // p is still null if exec itself failed.
            if (p != null)
                p.destroy();
            throw new RootNotAvailableException();
        } catch (InterruptedException e) {
            p.destroy();
            throw new RootNotAvailableException();
        }
    }

    public synchronized void write(String s) {
        try {
            // Encodes with the platform default charset and does not flush; writeln does the
            // flushing.
            p.getOutputStream().write(s.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void writeln(String s) {
        write(s + "\n");
        try {
            p.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized String readln() {
        try {
            String result = reader.readLine();
            // End of stream means su has exited, and it is reported the same way as failing to get
            // root.
            if (result == null)
                throw new RootNotAvailableException();
            return result;
        } catch (IOException e) {
            throw new RootNotAvailableException();
        }
    }

    public class Result {
        public int exitCode;
        public String output;
    }

    public synchronized Result execute(String command) {
        // The exit code is printed after a "###" marker line
        writeln("(" + command + "); ERROR=$?; echo; echo \"###$ERROR\"");

        // The parentheses run the command in a subshell, so an exit inside it does not end su. The
        // bare echo puts the marker on its own line even when the output lacks a final newline.
        // Example: output abc without a newline gives the lines abc, an empty line and ###0, so
        // the result is abc with exit code 0.
        StringBuilder output = new StringBuilder();

        int exitCode = -1;

        while (true) {
            String line = readln();
            if (line == null)
                break;

            // A line that starts with ### but has no integer after it is kept as ordinary output.
            if (line.startsWith("###")) {
                try {
                    exitCode = Integer.parseInt(line.substring(3));
                    break;
                } catch (NumberFormatException e) {
                }
            }

            output.append(line);
            output.append("\n");
        }

        Result r = new Result();

        // Strips leading and trailing spaces, tabs, CR and LF, so a single-value sysfs entry can
        // be compared directly with a string such as 1.
        while (output.length() > 0 && isWhitespace(output.charAt(0))) {
            output.deleteCharAt(0);
        }

        while (output.length() > 0 && isWhitespace(output.charAt(output.length() - 1))) {
            output.deleteCharAt(output.length() - 1);
        }

        r.output = output.toString();
        r.exitCode = exitCode;

        return r;
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    @Override
    public synchronized void destroy() {
        // Asks the shell to exit, then waits for su to finish so the process is not left running.
        writeln("exit");
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            p.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
