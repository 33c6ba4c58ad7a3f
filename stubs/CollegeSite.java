// Stand-in for the college's schedule site, for local runs and tests only; it is not the real site.
// It serves, on 127.0.0.1, the pages that org.dalmevo.Parser reads, built from a tab-separated data
// file with one lesson a line: group, date (yyyy-MM-dd), the seven lesson cells (number or event
// name, time, type, discipline, theme, resources, tasks; they may hold HTML such as <a href> links)
// and the first cell's bgcolor, always the last field: a line may stop after any cell, and its row
// then holds only the cells given. Lines starting with # are skipped.
// Run with the JDK alone: java stubs/CollegeSite.java PORT DATAFILE  (PORT 0 takes a free port).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CollegeSite {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("d.MM.yyyy");
    private static final String SPACER = "<td height=\"5\" bgcolor=\"ffffff\" colspan=\"7\"></td>";
    // Group name to its lessons, each line split into its tab-separated fields, in the file's order.
    private static final Map<String, List<String[]>> groups = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\t", -1);
            groups.computeIfAbsent(fields[0], group -> new ArrayList<>()).add(fields);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", CollegeSite::answer);
        server.start();
        System.out.println("Stand-in college site on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        String page = null;
        if (exchange.getRequestURI().getPath().equals("/")) {
            if (query.isEmpty()) {
                page = groupList();
            } else if (query.containsKey("obj")) {
                page = groupPage(query.get("obj"), query.get("week"));
            }
        }
        byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String groupList() {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n");
        int number = 1;
        for (String group : groups.keySet()) {
            html.append(String.format("<a href=\"?obj=%d\">%s</a><br>\n", number++, group));
        }
        return html.append("</body></html>\n").toString();
    }

    // The week shown is the one holding weekParam (yyyy-MM-dd), else the group's earliest date.
    private static String groupPage(String obj, String weekParam) {
        List<String> names = new ArrayList<>(groups.keySet());
        int number;
        try {
            number = Integer.parseInt(obj);
        } catch (NumberFormatException err) {
            return null;
        }
        if (number < 1 || number > names.size()) return null;
        String group = names.get(number - 1);
        TreeMap<LocalDate, List<String[]>> byDate = new TreeMap<>();
        for (String[] lesson : groups.get(group)) {
            byDate.computeIfAbsent(LocalDate.parse(lesson[1]), date -> new ArrayList<>()).add(lesson);
        }
        LocalDate shown = weekParam == null ? byDate.firstKey() : LocalDate.parse(weekParam);
        LocalDate monday = shown.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate sunday = monday.plusDays(6);

        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n");
        html.append("<table bgcolor=\"3481A6\"><tr><td>Расписание группы ").append(group).append("</td></tr></table>\n");
        html.append("<table bgcolor=\"3481A6\"><tr>")
                .append(String.format("<td><a href=\"?obj=%d&amp;week=%s\">Предыдущая неделя</a></td>", number, monday.minusWeeks(1)))
                .append(String.format("<td align=\"center\">с %s по %s</td>", monday.format(SHOWN), sunday.format(SHOWN)))
                .append(String.format("<td><a href=\"?obj=%d&amp;week=%s\">Следующая неделя</a></td>", number, monday.plusWeeks(1)))
                .append("</tr></table>\n");
        html.append("<table bgcolor=\"3481A6\">\n");
        for (Map.Entry<LocalDate, List<String[]>> day : byDate.subMap(monday, true, sunday, true).entrySet()) {
            // A header, the 8 cells the parser skips after it (a spacer and the column titles),
            // the lessons, up to seven cells each, and two spacers that close the day.
            String weekday = day.getKey().getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale("ru"));
            html.append(String.format("<tr><td bgcolor=\"3481A6\" colspan=\"7\">%s %s</td></tr>\n", weekday, day.getKey().format(SHOWN)));
            html.append("<tr>").append(SPACER).append("</tr>\n");
            html.append("<tr><td>Пара</td><td>Время</td><td>Способ</td><td>Дисциплина</td><td>Тема</td><td>Ресурсы</td><td>Задания</td></tr>\n");
            for (String[] lesson : day.getValue()) {
                html.append(String.format("<tr><td bgcolor=\"%s\">%s</td>", lesson[lesson.length - 1], lesson[2]));
                for (int cell = 3; cell < lesson.length - 1; cell++) {
                    html.append("<td>").append(lesson[cell]).append("</td>");
                }
                html.append("</tr>\n");
            }
            html.append("<tr>").append(SPACER).append("</tr>\n<tr>").append(SPACER).append("</tr>\n");
        }
        return html.append("</table>\n</body></html>\n").toString();
    }
}
