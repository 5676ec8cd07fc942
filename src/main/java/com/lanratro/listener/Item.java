/*
 * Lets a list entry report whether it acts as a section.
 */
package com.lanratro.listener;

public interface Item {
    boolean isSection();
}
