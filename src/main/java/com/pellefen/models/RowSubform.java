/*
 * Holds one displayed row of a subform: its id, type, caption and value, plus a title flag and a
 * hidden flag. The three constructors differ only in their defaults. subType always starts empty,
 * hidden is false unless passed in, and the four-argument form leaves value null.
 */
package com.pellefen.models;

public class RowSubform {
    public String id;
    public String type;
    public String subType;
    public String caption;
    public String value;
    public boolean hidden;
    public boolean isTitle;

    public RowSubform(boolean isTitle, String id, String type, String caption, String value) {
        this.hidden = false;
        this.isTitle = isTitle;
        this.id = id;
        this.type = type;
        this.subType = "";
        this.caption = caption;
        this.value = value;
    }
    public RowSubform(boolean isTitle, String id, String type, String caption, String value, boolean hidden) {
        this.isTitle = isTitle;
        this.id = id;
        this.type = type;
        this.subType = "";
        this.caption = caption;
        this.value = value;
        this.hidden = hidden;
    }

    public RowSubform(boolean isTitle, String id, String type, String caption) {
        this.hidden = false;
        this.isTitle = isTitle;
        this.id = id;
        this.type = type;
        this.subType = "";
        this.caption = caption;
        this.value = null;
    }
}
