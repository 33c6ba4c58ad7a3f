package org.dalmevo;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Parser {

    private Document document;
    public final String baseUrl;
    public RequestBody requestBody;

    public Parser() {
        // The system property parser.baseUrl points the parser at another site, such as the stand-in in stubs/.
        baseUrl = System.getProperty("parser.baseUrl", "https://lk.ks.psuti.ru/");
    }

    /**
     * Replaces requestBody on every call; url is appended to baseUrl. On failure, document keeps
     * the previous page.
     */
    public void getHTMLModel(String url) {
        requestBody = new RequestBody();
        try {
            document = Jsoup.connect(baseUrl + url).get();
            requestBody.isDone = true;
        } catch (Exception err) {
            requestBody.isDone = false;
            requestBody.exception = err;
        }
    }

    public Map<String, String> get_groups() {

        Map<String, String> content_urls = new HashMap<>();

        // Group links are those whose href contains "obj"; names are upper-cased, and a later
        // duplicate name overwrites the earlier one.
        for (Element element: document.select("a[href]")) {
            if (element.attr("href").contains("obj")) {
                content_urls.put(element.text().toUpperCase(), element.attr("href"));
            }

        }
        return content_urls;
    }

    public DescObject get_desc_by_group(String group_url) throws Exception {
        getHTMLModel(group_url);
        // A failed fetch ends here with its stored exception, before the previous page is read.
        if (requestBody.isDone == false) throw requestBody.exception;
        // The second and third tables with bgcolor 3481A6 are taken as the week header and the day
        // grid.
        Element weekObject = document.select("table[bgcolor=\"3481A6\"]").get(1);
        Element daysObject = document.select("table[bgcolor=\"3481A6\"]").get(2);
        return new DescObject(weekObject, daysObject);
    }
}
