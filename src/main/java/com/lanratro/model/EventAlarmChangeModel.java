/*
 * Both strings are fixed at construction; isSection returning false is how the list tells this
 * data row from a HeaderSection.
 */
package com.lanratro.model;

import com.lanratro.listener.Item;

/**
 * Label and value row of the event and alarm list.
 */
public class EventAlarmChangeModel implements Item {
    private final String title;
    private final String value;

    public EventAlarmChangeModel(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
