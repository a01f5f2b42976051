// Stand-in for CEA's LogSettings, which can't be had here: prints the tools' messages and times their steps.
package fr.cea.impact.core;

public class LogSettings {
    public static void printLn(String line) {
        System.err.println(line);
    }

    public static class Chrono {
        private long startNs;
        private long stopNs;

        public void start() {
            startNs = System.nanoTime();
        }

        public void stop() {
            stopNs = System.nanoTime();
        }

        public String getDeltaMsStr(String prefix) {
            return String.format("%s %.3f ms", prefix, (stopNs - startNs) / 1e6);
        }
    }
}
