package org.dalmevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs, run as a user runs them, against the stand-in site from stubs/ with its shipped data.
 */
class MainTest {

    /**
     * The site's process is shared by every test in the class; all of them read from it except the
     * one aimed at a closed port.
     */
    private static Process site;
    private static String baseUrl;

    @BeforeAll
    static void startSite() throws Exception {
        // Uses the running JDK's own java launcher, which runs the single source file directly;
        // port 0 lets the site choose any free port.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        site = new ProcessBuilder(java, "stubs/CollegeSite.java", "0", "stubs/schedule.tsv")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
        baseUrl = line.substring(line.indexOf("http://"));
        // Main prints weekday names in the default locale.
        Locale.setDefault(Locale.ENGLISH);
    }

    @AfterAll
    static void stopSite() {
        site.destroy();
    }

    /**
     * Main takes its site from the parser.baseUrl property, so each run sets it first, which also
     * lets one test point at a different address.
     */
    private static String run(String siteUrl, String... args) throws Exception {
        System.setProperty("parser.baseUrl", siteUrl);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            // System.out is restored in finally even when main throws, so a failing run still
            // passes its exception on to the caller.
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    void helpListsTheCommands() throws Exception {
        String out = run(baseUrl);
        assertTrue(out.contains("-help : List of commands\n"), out);
        assertTrue(out.contains("-groups : List of groups in college\n"), out);
        assertTrue(out.contains("-schedule [group] : Schedule for the group\n"), out);
    }

    @Test
    void groupsListsEachGroupWithItsLink() throws Exception {
        String out = run(baseUrl, "-groups");
        assertTrue(out.contains("IS-21: " + baseUrl + "?obj=1\n"), out);
        assertTrue(out.contains("PR-22: " + baseUrl + "?obj=2\n"), out);
        assertTrue(out.contains("EK-23: " + baseUrl + "?obj=3\n"), out);
    }

    @Test
    void scheduleListsTheGroupsWeek() throws Exception {
        assertEquals("""
                Расписание группы IS-21 (14.12.2026 - 20.12.2026)
                    Monday (14.12.2026)
                        1: 08:30-10:00 Программирование
                        2: 10:10-11:40 Математика
                    Wednesday (16.12.2026)
                        Классный час: 12:00-12:45 Классный час
                        3: 13:00-14:30 Физика
                        4: \s
                """, run(baseUrl, "-schedule", "IS-21"));
        assertEquals("The group was not found!\n", run(baseUrl, "-schedule", "XX-99"));
    }

    @Test
    void noSiteThrowsTheFetchException() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the fetch
        // is refused and the ConnectException escapes main.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertThrows(ConnectException.class, () -> run("http://127.0.0.1:" + port + "/", "-groups"));
    }

    @Test
    void parseCallsGiveWeekLinksThemeLinksAndColours() throws Exception {
        System.setProperty("parser.baseUrl", baseUrl);
        Parser parser = new Parser();
        parser.getHTMLModel("");
        DescWeek week = parser.get_desc_by_group(parser.get_groups().get("IS-21")).get_week();
        // The shown week starts Monday 14.12.2026, the group's earliest date, so the links are
        // that Monday minus and plus seven days; the page's &amp; arrives as &.
        assertEquals("?obj=1&week=2026-12-07", week.lastWeekHREF);
        assertEquals("?obj=1&week=2026-12-21", week.nextWeekHREF);

        List<DescDay> days = week.get_days();
        DescLesson first = days.get(0).lessons.get(0);
        // Linked cell text is given in the form [text](url).
        assertEquals("[Циклы](https://example.org/loops)", first.theme);
        // The time cell's link class outranks the number cell's ffffbb.
        assertEquals(0xff1e00, first.bgcolor);
        assertEquals("[Конспект](https://example.org/optics)", days.get(1).lessons.get(1).resources);
    }
}
