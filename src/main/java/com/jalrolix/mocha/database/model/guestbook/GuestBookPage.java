/*
 * Holds one page of a guest book as a mutable data object. Several accessor pairs share a field:
 * getBookId/setBookId and getIdMemory/setIdMemory both use idMemory, and getPageId/setPageId and
 * getIdPage/setIdPage both use idPage, so a write through one name shows through the other.
 * background and pageInfo are two separate GuestBookBackground fields with their own accessors.
 * The copy constructor carries over only identity and position fields and leaves the content for
 * the caller to fill.
 */
package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a guest book: its background, stickers and texts, and the friend it is assigned to.
 */
public class GuestBookPage implements Serializable {
    private String assigned;
    private String assignedNumber;
    private GuestBookBackground background;
    /**
     * Has a setter but no getter, so this class never reads the value back.
     */
    private String backgroundPath;
    private String contactNumber;
    /**
     * Has a getter but no setter; it stays null unless filled from outside.
     */
    private Style defaultStyle;
    private String idMemory;
    private int idPage;
    private String imagePath;
    private String name;
    private String ownerName;
    /**
     * A separate field from background: setting one leaves the other as it was.
     */
    private GuestBookBackground pageInfo;
    private int pageNumber;
    private int position;
    private String preview;
    /**
     * Stored and returned by reference, with no copy made.
     */
    private ArrayList<GuestBookSticker> stickers;
    private String templateId;
    private String title;

    public GuestBookPage() {
    }

    /** A new page with the book and owner data of another page (its content is not copied). */
    public GuestBookPage(GuestBookPage other) {
        // A null other throws NullPointerException here, unlike the GuestBookBackground copy
        // constructor, which returns early on null.
        this.idMemory = other.idMemory;
        this.ownerName = other.ownerName;
        this.templateId = other.templateId;
        this.pageNumber = other.pageNumber;
        this.idPage = other.idPage;
        // The background, stickers, texts, assignment and preview are left null, so the new page
        // starts empty.
        this.position = other.position;
    }

    public void setPageInfo(GuestBookBackground pageInfo) {
        this.pageInfo = pageInfo;
    }

    /** The page's id is its idPage. */
    public void setPageId(int pageId) {
        // Writes the same field as setIdPage.
        this.idPage = pageId;
    }

    public String getAssigned() {
        return assigned;
    }

    public String getAssignedNumber() {
        return assignedNumber;
    }

    public void setAssignedNumber(String assignedNumber) {
        this.assignedNumber = assignedNumber;
    }

    public GuestBookBackground getBackground() {
        return background;
    }

    public void setBackground(GuestBookBackground background) {
        this.background = background;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    /** The book's id is its idMemory. */
    public String getBookId() {
        return idMemory;
    }

    /**
     * Writes idMemory, the same field that setIdMemory writes.
     */
    public void setBookId(String bookId) {
        this.idMemory = bookId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public Style getDefaultStyle() {
        return defaultStyle;
    }

    public String getIdMemory() {
        return idMemory;
    }

    public void setIdMemory(String idMemory) {
        this.idMemory = idMemory;
    }

    public int getIdPage() {
        return idPage;
    }

    public void setIdPage(int idPage) {
        this.idPage = idPage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Reads idPage, the same value getIdPage returns.
     */
    public int getPageId() {
        return idPage;
    }

    public GuestBookBackground getPageInfo() {
        return pageInfo;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * May be null when no stickers were set; callers must check before iterating.
     */
    public ArrayList<GuestBookSticker> getStickers() {
        return stickers;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the page.
     */
    public void setStickers(ArrayList<GuestBookSticker> stickers) {
        this.stickers = stickers;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTitle() {
        return title;
    }

    /** The page's default text style (the JSON "defaultStyle"): new text stickers take its font and colour. */
    public static class Style implements Serializable {
        private String font;
        private String color;

        public String getFont() {
            return font;
        }

        public String getColor() {
            return color;
        }
    }
}
