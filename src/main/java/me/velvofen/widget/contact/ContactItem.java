package me.velvofen.widget.contact;

/**
 * One entry of a contact list: its key and the name shown for it.
 */
public interface ContactItem {
    String getAbbr();

    String getDisplayName();
}
