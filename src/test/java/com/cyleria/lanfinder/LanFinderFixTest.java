/*
 * Checks the mod three ways: a child JVM runs the launcher and its merged output and exit code are
 * checked; the launcher runs in this JVM and /proc/net/igmp shows which devices joined the group;
 * LanInterfaceSelector is asked for its candidates directly.
 */
package com.cyleria.lanfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import stub.Launcher;

class LanFinderFixTest {

    @Test
    void entryPointLogsAndNoCandidateFallsBackToDefaultJoin() throws Exception {
        ProcessBuilder run = new ProcessBuilder("stubs/lan/bin/java", "-cp", System.getProperty("java.class.path"),
                Launcher.class.getName()).redirectErrorStream(true);
        run.environment().put("LAN", "none");
        Process launcher = run.start();
        // Reading the output to its end before waitFor keeps the child from blocking on a full
        // pipe.
        String log = new String(launcher.getInputStream().readAllBytes());
        assertTrue(log.contains("LAN Finder Fix loaded") && log.contains("No real network interfaces detected"), log);
        assertEquals(0, launcher.waitFor(), log);
    }

    @Test
    void detectorJoinsOnEveryCandidateOnly() throws Exception {
        Launcher.main(new String[0]);
        List<String> joined = new ArrayList<>();
        String device = null;
        for (String line : Files.readAllLines(Path.of("/proc/net/igmp"))) {
            String[] fields = line.trim().split("\\s+");
            // Indented lines list groups of the last device line seen; other lines give an index,
            // then the device name.
            device = line.startsWith("\t") ? device : fields[1];
            if (fields[0].equals("3C0200E0")) {
                joined.add(device);
            }
        }
        // Sorting by natural order makes the check independent of the order the kernel lists
        // devices in.
        joined.sort(null);
        assertEquals(List.of("lan0", "lan1"), joined);
    }

    @Test
    void selectsUpNonLoopbackMulticastIpv4Interfaces() {
        List<String> names = new ArrayList<>();
        LanInterfaceSelector.selectCandidates().forEach(iface -> names.add(iface.getName()));
        names.sort(null);
        assertEquals(List.of("lan0", "lan1"), names);
    }
}
