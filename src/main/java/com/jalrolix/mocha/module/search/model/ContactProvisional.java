/*
 * One selectable row in a contact search. It wraps an untyped contact (a ThreadModel, a Contact, a
 * String or any Object) together with plain and highlighted title and description text, a type and
 * a share state. getId and getDisplayName branch on the wrapped object's runtime type. getId falls
 * back to a uniqueId fixed at construction when no known type matches, while getDisplayName falls
 * back to "".
 */
package com.jalrolix.mocha.module.search.model;

import android.text.Spannable;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;

import java.util.Random;

public class ContactProvisional {

    private String title;

    private String description;
    private String uniqueId;
    private Spannable titleSpannable;
    private Spannable descriptionSpannable;
    private int type;
    /**
     * Rows begin in the not-chosen value 1.
     */
    private int state = 1;

    /**
     * Held as Object, so the three setContact overloads all store here and readers must test the
     * runtime type.
     */
    private Object contact;

    public ContactProvisional() {
        // Joins the nanosecond time and one random digit from 0 to 9 as text: nanoTime 123456 and
        // digit 7 give "1234567". The leading "" makes the + operators string concatenation rather
        // than numeric addition of the long and the int.
        this.uniqueId = "" + System.nanoTime() + new Random().nextInt(10);
    }

    public Object getContact() {
        return contact;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Spannable getDescriptionSpannable() {
        return descriptionSpannable;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * A String contact or an unrecognised one yields "", even though getId returns the string
     * itself.
     */
    public String getDisplayName() {
        if (contact instanceof ThreadModel)
            return ((ThreadModel) contact).getName();
        if (contact instanceof Contact)
            return ((Contact) contact).getName();
        return "";
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ContactProvisional{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", titleSpannable=" + titleSpannable +
                ", descriptionSpannable=" + descriptionSpannable +
                ", contact=" + contact +
                '}';
    }

    /**
     * A call whose argument has the static type Object picks this overload; the ThreadModel and
     * Contact overloads store into the same field.
     */
    public void setContact(Object contact) {
        this.contact = contact;
    }

    public String getDescription() {
        return description;
    }

    public void setContact(ThreadModel contact) {
        this.contact = contact;
    }

    public void setTitleSpannable(Spannable titleSpannable) {
        this.titleSpannable = titleSpannable;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionSpannable(Spannable descriptionSpannable) {
        this.descriptionSpannable = descriptionSpannable;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The identity of the wrapped contact, the same for every row that wraps it: a thread's id, a
     * contact's number, or the text itself.
     */
    public String getId() {
        // The prefix separates thread ids from contact numbers, so thread id 42 gives "thread_42"
        // and cannot equal the number "42".
        if (contact instanceof ThreadModel)
            return "thread_" + ((ThreadModel) contact).getId();
        if (contact instanceof Contact)
            return ((Contact) contact).getNumber();
        if (contact instanceof String)
            return (String) contact;
        // Any other contact value lands here and reuses the id set in the constructor.
        return uniqueId;
    }

    /**
     * The share state of this row: 1 not chosen, 2 chosen and waiting for undo, 4 failed, 5 sent.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
