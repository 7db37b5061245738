/*
 * Pairs a display text with an integer value.
 */
package com.lorsavex.oms.model;

public class TextValueObj {

    public String text;
    public int value;

    public TextValueObj(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
