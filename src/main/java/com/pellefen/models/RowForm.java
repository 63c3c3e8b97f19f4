/*
 * Describes one row of a form list: either a section header with just a title and closed flag, or
 * a form entry with its id, user list and help text.
 */
package com.pellefen.models;

public class RowForm {
    public String id;
    public String title;
    public boolean isSection;
    public String usersList;
    public String helpForm;
    public boolean isClosed;


    public RowForm(boolean isSection, String idForm, String title, String
            usersList, String helpForm, boolean isClosed) {
        super();
        this.isSection = isSection;
        this.isClosed = isClosed;
        this.title = title;
        // For section rows the id, usersList and helpForm arguments are discarded, so those fields
        // are null on every section row.
        if(this.isSection) {
            this.id = null;
            this.usersList = null;
            this.helpForm = null;
        } else {
            this.id = idForm;
            this.usersList = usersList;
            this.helpForm = helpForm;
        }
    }
}
