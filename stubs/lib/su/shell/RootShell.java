/*
 * Stand-in for the phone's root shell (su), which a JVM host doesn't have. It keeps every command
 * it is sent, in order, and runs none of them here (they would reboot, remount or delete), except
 * "du -sk PATH", which only reads: that one runs this machine's du and its output comes back.
 * Root is granted, as on the rooted phones the app is made for; a test may refuse it.
 */
package lib.su.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class RootShell {

    private static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean rootGranted = true;

    private RootShell() {
    }

    public static boolean isRootAvailable() {
        return rootGranted;
    }

    /** Grants or refuses root, as the su prompt of the phone would. */
    public static void setRootGranted(boolean granted) {
        rootGranted = granted;
    }

    /** The commands sent so far, in order. */
    public static List<String> sentCommands() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public static void clearSentCommands() {
        sent.clear();
    }

    public static Job run(String... commands) {
        return new Job(commands);
    }

    /** Commands to send together, in order, in one root shell. */
    public static final class Job {
        private final String[] commands;

        private Job(String[] commands) {
            this.commands = commands;
        }

        /** Sends the commands and returns their output lines; without root nothing is sent. */
        public List<String> exec() {
            List<String> output = new ArrayList<>();
            if (!rootGranted) {
                return output;
            }
            for (String command : commands) {
                sent.add(command);
                if (command.startsWith("du -sk ")) {
                    output.addAll(runHere(Arrays.asList("du", "-sk", command.substring(7).trim())));
                }
            }
            return output;
        }
    }

    private static List<String> runHere(List<String> command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            // du missing or interrupted: no output, as when su prints nothing
        }
        return lines;
    }
}
