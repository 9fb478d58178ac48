package com.caldetec.android.sportshappy.entry;

/** One {id, name} choice of the enrolment and client-filter lists. */
public class OptionBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
