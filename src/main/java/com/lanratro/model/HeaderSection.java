package com.lanratro.model;

import com.lanratro.listener.Item;

/**
 * Section title row of the event and alarm list.
 */
public class HeaderSection implements Item {
    private final String title;

    public HeaderSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
