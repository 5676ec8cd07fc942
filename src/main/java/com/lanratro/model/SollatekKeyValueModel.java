package com.lanratro.model;

/**
 * One key=value pair of a Sollatek reply.
 */
public class SollatekKeyValueModel {
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
