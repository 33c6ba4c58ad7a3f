/*
 * Checks the parsing rules on hand-built HTML tables, without the site or network. Small helpers
 * build the pieces: a table wrapper, a seven-cell lesson row, and a day header followed by eight
 * filler cells. The spacer cell copies the one the site emits. The tests cover which colour a
 * lesson gets and how a short final row is read, how a week's cells are split into days with
 * spacers dropped, and how building a week fails on a malformed navigation table.
 */
package org.dalmevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on, on small pieces of HTML.
 */
class ParsingRulesTest {

    private static final String SPACER = "<td height=\"5\" bgcolor=\"ffffff\" colspan=\"7\"></td>";

    /**
     * The table carries the same bgcolor as the site's tables and as dayHeader's date cell.
     */
    private static Element table(String rows) {
        return Jsoup.parse("<table bgcolor=\"3481A6\">" + rows + "</table>").selectFirst("table");
    }

    private static String lesson(String number, String bgcolor) {
        return "<tr><td bgcolor=\"" + bgcolor + "\">" + number + "</td>"
                + "<td>9:00</td><td></td><td>Math</td><td></td><td></td><td></td></tr>";
    }

    /**
     * Mirrors a site day header: a date cell coloured 3481A6, then eight empty cells in the place
     * of the spacer and column titles that follow it.
     */
    private static String dayHeader(String date) {
        return "<tr><td bgcolor=\"3481A6\">day " + date + "</td></tr><tr>" + "<td></td>".repeat(8) + "</tr>";
    }

    @Test
    void dayColoursAndShortLastRow() {
        String rows = "<tr><td bgcolor=\"ffffbb\">Классный час</td><td><a class=\"t_c2c41d_12\">9:00</a></td>"
                + "<td></td><td>Hour</td><td></td><td></td><td></td></tr>"
                + lesson("2", "ffffbb")
                + lesson("3", "abcdef")
                + "<tr><td>4</td><td>12:00</td></tr>";
        // DescDay receives every td in document order, 7 + 7 + 7 + 2 cells, and still yields four
        // lessons; the two-cell last row fills only number and time.
        List<DescLesson> lessons = new DescDay(new ArrayList<>(table(rows).select("td")), null).lessons;

        assertEquals(4, lessons.size());
        // An event name outranks the link class, which outranks the cell colour; unknown gives 0x436efd.
        assertEquals(0x585858, lessons.get(0).bgcolor);
        assertEquals(0xffffbb, lessons.get(1).bgcolor);
        assertEquals(0x436efd, lessons.get(2).bgcolor);
        assertEquals("12:00", lessons.get(3).timeline);
        assertNull(lessons.get(3).discipline);
        assertEquals(0x436efd, lessons.get(3).bgcolor);
    }

    @Test
    void weekDropsSpacersAndLastDayTakesTheRest() throws Exception {
        // Day one ends with two spacers; day two has a single spacer between its lessons and two
        // at its end, and both its lessons must survive.
        String rows = dayHeader("14.12.2026") + lesson("1", "ffffbb") + "<tr>" + SPACER + SPACER + "</tr>"
                + dayHeader("15.12.2026") + lesson("1", "ffffbb") + "<tr>" + SPACER + "</tr>"
                + lesson("2", "ffffbb") + "<tr>" + SPACER + SPACER + "</tr>";
        List<DescDay> days = new DescWeek(table(rows), null, null, null, null).get_days();

        // The d.MM.y pattern matches the dates written in the header cells.
        SimpleDateFormat format = new SimpleDateFormat("d.MM.y");
        assertEquals(2, days.size());
        assertEquals(format.parse("14.12.2026"), days.get(0).date);
        assertEquals(1, days.get(0).lessons.size());
        assertEquals(format.parse("15.12.2026"), days.get(1).date);
        assertEquals(List.of("1", "2"), days.get(1).lessons.stream().map(lesson -> lesson.number).toList());
    }

    @Test
    void weekThrowsWithoutDateCellOrSecondLink() {
        String link = "<td><a href=\"?week=1\">previous</a></td>";
        Element noDate = table("<tr>" + link + "<td align=\"center\">week</td><td><a href=\"?week=2\">next</a></td></tr>");
        // The first table's centred cell holds no dates; the second has the date range, but both
        // link cells carry the same href.
        Element oneLink = table("<tr>" + link + "<td align=\"center\">с 14.12.2026 по 20.12.2026</td>" + link + "</tr>");

        assertThrows(IndexOutOfBoundsException.class, () -> new DescObject(noDate, null).get_week());
        assertThrows(IndexOutOfBoundsException.class, () -> new DescObject(oneLink, null).get_week());
    }
}
