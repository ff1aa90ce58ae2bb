package com.calrinex.content;

import java.util.Date;

/**
 * Gson-mapped event of the schedule, live surgery and satellite activity lists. start and end are
 * read with Client's "yyyy-MM-dd HH:mm" pattern; a row starting at 00:00 is a day's header.
 */
public class Event {

    private Date start;
    private Date end;
    private String title;
    private String body;
    private String detail;
    private String url;

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDetail() {
        return detail;
    }

    public String getUrl() {
        return url;
    }
}
