/*
 * Splits the days table into per-day cell lists and wraps each in a DescDay. Day headers are the
 * cells with bgcolor 3481A6; the cells between one header and the next form that day, minus fixed
 * leading and trailing cells and separator cells.
 */
package org.dalmevo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DescWeek {

    private final Element daysObject;
    public final Date startDate, endDate;
    public final String lastWeekHREF, nextWeekHREF;
    private final static Integer OFFSET = 9;
    /**
     * Separators are matched by exact HTML; removing them keeps DescDay's seven-cell rows aligned,
     * since one extra cell would shift every later column.
     */
    private static final List<String> trashBlocks = List.of("<td height=\"5\" " +
            "bgcolor=\"ffffff\" colspan=\"7\"></td>");

    public DescWeek(Element daysObject, Date startDate, Date endDate, String lastWeekHREF, String nextWeekHREF) {
        this.daysObject = daysObject;
        this.startDate = startDate;
        this.endDate = endDate;
        this.lastWeekHREF = lastWeekHREF;
        this.nextWeekHREF = nextWeekHREF;

    }

    public ArrayList<DescDay> get_days() throws ParseException {

        ArrayList<DescDay> days = new ArrayList<>();
        ArrayList<Integer> dayIndexes = new ArrayList<>();

        Elements cells = daysObject.select("td");

        for (Element element : daysObject.select("td[bgcolor=\"3481A6\"]")) {
            dayIndexes.add(cells.indexOf(element));
        }

        for (Integer index : dayIndexes) {

            ArrayList<Element> dayBlocks = new ArrayList<>();

            int endIndex;

            try {
                endIndex = dayIndexes.get(dayIndexes.indexOf(index) + 1) - 1;
            } catch (IndexOutOfBoundsException err) {
                // The last day has no next header, so its range runs to the end of the cells.
                endIndex = 100000;
            }
            for (ListIterator<Element> iterator = cells.listIterator(); iterator.hasNext(); ) {
                Element element = iterator.next();
                // nextIndex is the current position plus one, so a header at 0 with the next at 40
                // keeps positions 9 to 37.
                if ((index + OFFSET < iterator.nextIndex()) & (iterator.nextIndex() < endIndex)) {
                    if (trashBlocks.contains(element.toString()) == false) {
                        dayBlocks.add(element);
                    }
                }
            }
            // The header text's second word is the day's date in d.MM.y form.
            Date date = new SimpleDateFormat("d.MM.y").parse(cells.get(index).text().split(" ")[1]);
            days.add(new DescDay(dayBlocks, date));
        }
        return days;
    }

}
