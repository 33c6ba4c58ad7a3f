/*
 * Turns one day's flat list of schedule cells into lessons: the cells are cut into rows of seven,
 * each row's cells fill a DescLesson by column position, link columns get [text](href) markup, and
 * each row gets a background color. Parsing runs once in the constructor, so lessons is filled as
 * soon as the object exists.
 */
package org.dalmevo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DescDay {

    public final Date date;
    public ArrayList<DescLesson> lessons;
    private final ArrayList<Element> dayBlocks;
    /**
     * Keys are either a normalized lesson-number text or a color or link-class value read from the
     * row; values are RGB colors.
     */
    private final Map<String, Integer> colorSchemes = new HashMap<>() {{
       put("t_c2c41d_12", 0xff1e00);
       put("классный_час", 0x585858);
       put("экзамен", 0xfa034f);
       put("консультация", 0x9f17a8);
       put("ffffbb", 0xffffbb);
    }};

    public DescDay(ArrayList<Element> dayBlocks, Date date) {
        this.dayBlocks = dayBlocks;
        this.date = date;
        this.lessons = get_lessons();
    }

    /**
     * Wraps every occurrence of each link's visible text as [text](href). A text already wrapped is
     * not wrapped again, and an empty one (such as an image link's) only in an otherwise empty cell.
     */
    private String set_hyperlinks(String text, Elements elements) {
        Set<String> wrapped = new HashSet<>();
        for (Element element:elements) {
            // String.replace with an empty target inserts the replacement at every position, so on
            // an empty cell it yields just [](href), while on a filled one it would put the markup
            // between every pair of characters.
            if ((wrapped.add(element.text()) == false)
                    || (element.text().isEmpty() && (text.isEmpty() == false))) continue;
            text = text.replace(element.text(),
                    String.format("[%s](%s)", element.text(), element.attr("href")));
        }
        return text;
    }

    // Splits the flat list of cells into rows of seven cells each
    private ArrayList<ArrayList<Element>> day_parting(ArrayList<Element> cells) {
        ArrayList<ArrayList<Element>> rows = new ArrayList<>();
        for (ListIterator<Element> iterator = cells.listIterator(); iterator.hasNext(); ) {
            int index = iterator.nextIndex();
            Element element = iterator.next();
            // Every seventh position starts a new row, e.g. 16 cells give rows of 7, 7 and 2; an
            // empty list gives no rows.
            if (index % 7 == 0) {
                ArrayList<Element> row = new ArrayList<>();
                row.add(element);
                rows.add(row);
            } else {
                rows.get(rows.size() - 1).add(element);
            }
        }
        return rows;
    }

    /**
     * Cells missing from a short last row leave their fields null.
     */
    public ArrayList<DescLesson> get_lessons() {
        ArrayList<DescLesson> lessons = new ArrayList<>();
        for (ArrayList<Element> row: day_parting(dayBlocks)) {
            DescLesson lesson = new DescLesson();
            String mainColor = "";

            for (ListIterator<Element> iterator = row.listIterator(); iterator.hasNext(); ) {
                int index = iterator.nextIndex();
                Element element = iterator.next();
                try {
                    switch (index) {
                        case 0 -> {
                            lesson.number = element.text();
                            // mainColor starts as the first cell's bgcolor and is replaced by the
                            // second cell's link class only when that class is a key of
                            // colorSchemes.
                            mainColor = element.attr("bgcolor");
                        }
                        case 1 -> {
                            if (colorSchemes.containsKey(element.select("a").attr("class"))) {
                                mainColor  = element.select("a").attr("class");
                            }
                            lesson.timeline = element.wholeText().trim();
                        }
                        case 2 -> lesson.processType = element.wholeText().trim();
                        case 3 -> lesson.discipline = element.wholeText().trim();
                        case 4 -> lesson.theme = set_hyperlinks(element.wholeText().trim(), element.select("a[href]"));
                        case 5 -> lesson.resources = set_hyperlinks(element.wholeText().trim(), element.select("a[href]"));
                        case 6 -> lesson.tasks = set_hyperlinks(element.wholeText().trim(), element.select("a[href]"));
                    }
                } catch (Exception err) {
                    System.out.println(err.fillInStackTrace().toString());
                }
            }
            //Setting colorscheme
            String eventType = lesson.number.toLowerCase().strip().replace(" ", "_");

            if (colorSchemes.containsKey(eventType)) {
                lesson.bgcolor = colorSchemes.get(eventType);
            } else {
                lesson.bgcolor = colorSchemes.getOrDefault(mainColor, 0x436efd);
            }
            lessons.add(lesson);
        }
        return lessons;
    }
}
