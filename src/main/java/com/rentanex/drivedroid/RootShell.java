/*
 * Keeps one su process open and runs shell commands through it one at a time, returning each
 * command's trimmed output and exit code. The constructor starts su and proves root by echoing a
 * token, throwing RootNotAvailableException if no output or the wrong line comes back. runCommand
 * writes a command line to the shell's input and reads lines until a "###" marker that holds the
 * exit code. Its synchronized methods keep one command's write and read from interleaving with
 * another's. runAsync gets the shared shell from instance, runs the command on the io scheduler
 * and then releases its reference, and destroy tells the shell to exit and waits for it.
 */
package com.rentanex.drivedroid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RootShell
        implements Destroyable {
    /**
     * Shared shell created by createInstance; callers go through acquire and the returned
     * Reference, as runAsync does.
     */
    public static RecreatableInstance<RootShell> instance = new RecreatableInstance<RootShell>() {
        @Override
        protected final synchronized RootShell createInstance() {
            return new RootShell();
        }

    };
    private Process process;
    private BufferedReader reader;

    public RootShell() {
        try {
            DLog.debug("Acquiring root...");
            process = Runtime.getRuntime().exec("su");

            {
                InputStream input = process.getInputStream();
                OutputStream output = process.getOutputStream();

                reader = new BufferedReader(new InputStreamReader(input));

                try {
                    // Probes for root by having the shell echo a token. It waits up to 20 s (about
                    // 200 polls of 100 ms) for any output.
                    // Nothing reads the error output, so the shell drops it rather than let it
                    // fill its pipe and block.
                    output.write("exec 2>/dev/null; echo iamroot\n".getBytes("UTF-8"));
                    output.flush();

                    long time = System.currentTimeMillis();
                    boolean timeout = false;
                    // Polling available on the raw stream avoids a readLine that could block
                    // forever when su never answers.
                    while (input.available() == 0) {
                        timeout = System.currentTimeMillis() - time > 20000;
                        if (timeout) {
                            break;
                        }
                        Thread.sleep(100);
                    }

                    if (timeout) {
                        DLog.debug("Acquiring root timed out after " + (System.currentTimeMillis() - time) + "ms!");
                        throw new RootNotAvailableException();
                    } else {
                        String line = reader.readLine();
                        boolean hasRoot = line.equals("iamroot");
                        if (hasRoot) {
                            DLog.debug("Acquired root in " + (System.currentTimeMillis() - time) + "ms");
                        } else {
                            DLog.debug("Acquiring root failed: result was '" + line + "'!");
                            throw new RootNotAvailableException();
                        }
                    }
                } catch (RuntimeException e) {
                    // Closes the reader and ends su when the timeout exception escapes. The outer
                    // catches do not handle RuntimeException, so it propagates.
                    reader.close();
                    process.destroy();
                    throw e;
                }
            }
        } catch (IOException e) {
            DLog.debug("Acquiring root failed: IOException " + e);
            // process is still null when exec itself failed.
            if (process != null)
                process.destroy();

            throw new RootNotAvailableException();
        } catch (InterruptedException e) {
            DLog.debug("Acquiring root failed: InterruptedException " + e);
            process.destroy();

            throw new RootNotAvailableException();
        }
    }

    private synchronized void write(String data) {
        try {
            // Uses the platform default charset and only prints write errors; a shell that has
            // exited is detected later by readLine.
            process.getOutputStream().write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void writeLine(String line) {
        write(line + "\n");
        try {
            // Without the flush the line could stay buffered, and runCommand would wait for a
            // reply to input the shell never received.
            process.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized String readLine() {
        try {
            String line = reader.readLine();
            // End of stream means the shell has exited, which is reported the same way as a failed
            // root acquisition.
            if (line == null) {
                throw new RootNotAvailableException();
            }
            return line;
        } catch (IOException e) {
            throw new RootNotAvailableException();
        }
    }

    public final synchronized Result runCommand(String command) {
        // Run the command in a subshell, then print its exit code on a line marked with "###"
        writeLine("(" + command + "); ERROR=$?; echo; echo \"###$ERROR\"");

        int exitCode = -1;
        StringBuilder output = new StringBuilder();
        // For a command that prints "x" and exits with 2, the shell sends "x", an empty line from
        // the bare echo, then "###2"; the loop keeps "x\n\n" and stops with exitCode 2. Error
        // output is not captured because the constructor sent the shell's standard error to
        // /dev/null.
        for (; ; ) {
            String line = readLine();
            if (line == null) {
                break;
            }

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

        Result result = new Result();

        // Trimming drops the empty line added by the bare echo and any whitespace at the edges of
        // the command's own output; inner lines are left untouched.
        while (output.length() > 0 && isWhitespace(output.charAt(0))) {
            output.deleteCharAt(0);
        }

        while (output.length() > 0 && isWhitespace(output.charAt(output.length() - 1))) {
            output.deleteCharAt(output.length() - 1);
        }

        result.output = output.toString();
        result.exitCode = exitCode;

        return result;
    }

    /**
     * Only these four characters count as whitespace here.
     */
    private static boolean isWhitespace(char c) {
        return (c == '\r') || (c == '\n') || (c == ' ') || (c == '\t');
    }


    @Override
    public final synchronized void destroy() {
        // After "exit" is sent, waitFor blocks until the su process has ended.
        writeLine("exit");
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static Observable<RootShell.Result> runAsync(final String command) {
        return Observable.create(new rx.Observable.OnSubscribe<RootShell.Result>() {
            @Override
            public final void call(Subscriber<? super RootShell.Result> subscriber) {
                RootShell.Result mainResult;
                try {
                    // The reference is destroyed in finally even when the command throws, and any
                    // Throwable, including RootNotAvailableException, reaches the subscriber
                    // through onError.
                    Reference<RootShell> ref = RootShell.instance.acquire();
                    try {
                        mainResult = ref.get().runCommand(command);
                    } finally {
                        ref.destroy();
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                    return;
                }

                subscriber.onNext(mainResult);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * This is a non-static inner class, so each instance is tied to the RootShell that created it;
     * exitCode is the shell's $? for the command.
     */
    public class Result {
        public String output;
        public int exitCode;
    }
}
