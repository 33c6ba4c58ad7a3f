/*
 * Command-line entry point: fetches the site's start page, reads the group list from it, then
 * either prints every group with its full link or fetches one group's page and prints that week's
 * lessons by day. Options other than -groups and -schedule print the help text; with no arguments
 * only the help is printed and nothing is fetched. A failed start-page fetch rethrows the stored
 * exception.
 */
package org.dalmevo;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Objects;

public class Main {

    private static void printHelp() {
        System.out.println("PSUTI Parser v1.0:");
        System.out.println("    -help : List of commands");
        System.out.println("    -groups : List of groups in college");
        System.out.println("    -schedule [group] : Schedule for the group");
    }

    /**
     * Capitalizes the first character, e.g. "monday" becomes "Monday"; null or empty gives an
     * empty string.
     */
    private static String firstUpperCase(String word) {
        if (word == null || word.isEmpty()) return "";
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            Parser parser = new Parser();
            // An empty path fetches the base URL itself, the page that lists the groups.
            parser.getHTMLModel("");

            if (parser.requestBody.isDone) {
                Map<String, String> groups = parser.get_groups();

                switch (args[0]) {
                    case "-groups" -> {
                        // Order follows the HashMap, not the page.
                        groups.forEach((group, link) -> {
                            System.out.printf("%s: %s%n", group, parser.baseUrl + link);
                        });
                    }
                    case "-schedule" -> {
                        // Group keys were upper-cased from link text while args[1] is used as
                        // given, so only the upper-case spelling matches.
                        if ((args.length < 2) || (groups.containsKey(args[1]) == false)) {
                            System.out.println("The group was not found!");
                        } else {
                            DescObject schedule = parser.get_desc_by_group(groups.get(args[1]));
                            DescWeek week = schedule.get_week();
                            SimpleDateFormat datePattern = new SimpleDateFormat("dd.MM.yyyy");
                            // Weekday names come from the default locale.
                            SimpleDateFormat dayweekPattern = new SimpleDateFormat("EEEE");
                            System.out.printf("Расписание группы %s (%s - %s)\n",
                                    args[1], datePattern.format(week.startDate), datePattern.format(week.endDate));
                            // Line breaks and tabs are turned into spaces so each lesson prints on
                            // one line; a missing time or discipline cell prints as empty.
                            week.get_days().forEach(day -> {
                                System.out.printf("    %s (%s)\n",
                                        firstUpperCase(dayweekPattern.format(day.date)),
                                        datePattern.format(day.date));
                                day.lessons.forEach(lesson -> {
                                    System.out.printf("        %s: %s %s\n", lesson.number,
                                            Objects.toString(lesson.timeline, "").replace("\n", " ").replace("\t", " "),
                                            Objects.toString(lesson.discipline, "").replace("\n", " "));
                                        });
                                });
                        }
                    }
                    default -> printHelp();
                }
            } else {
                // isDone is false only after getHTMLModel caught and stored this exception.
                throw parser.requestBody.exception;
            }
        } else {
            printHelp();
        }
    }

}
