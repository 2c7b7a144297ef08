package app.core.base.model;

/**
 * A row of a contact list that only draws the divider between two sections.
 */
public class SectionHeader {
}
