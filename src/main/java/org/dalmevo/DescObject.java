/*
 * Holds the week-header and day tables of one group's page and builds a DescWeek from the header's
 * date range and its first two distinct links.
 */
package org.dalmevo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jsoup.nodes.Element;

public class DescObject {

    private final Element weekObject, daysObject;

    public DescObject(Element weekObject, Element daysObject) {

        this.daysObject = daysObject;
        this.weekObject = weekObject;
    }

    public DescWeek get_week() throws ParseException {

        ArrayList<Date> parsedDates = new ArrayList<>();
        ArrayList<String> links = new ArrayList<>();

        for (Element element : weekObject.select("td[align='center']")) {
            // Words 1 and 3 of a matching cell are parsed as d.MM.y dates; with several matching
            // cells only the first pair reaches DescWeek.
            if (element.text().contains("по")) {
                String[] split_dates = element.text().split(" ");
                DateFormat formatter = new SimpleDateFormat("d.MM.y");
                parsedDates.add(formatter.parse(split_dates[1]));
                parsedDates.add(formatter.parse(split_dates[3]));
            }
        }

        for (Element element: weekObject.select("a[href]")) {
            if (links.contains(element.attr("href")) == false) {
                links.add(element.attr("href"));
            }
        }

        // Fewer than two dates or distinct links makes get throw IndexOutOfBoundsException; links
        // keep document order, the first becoming lastWeekHREF.
        return new DescWeek(daysObject, parsedDates.get(0), parsedDates.get(1),
                links.get(0), links.get(1));
    }
}
