/*
 * Holds one track row as DBHelper reads it. Only favorite can change after construction, and
 * setFavorite changes this object alone, not the database row.
 */
package com.brinebex.iphoneringtone.Modules;

/**
 * One row of the track list. src is an asset name or an http URL; favorite is 1 for a favourite
 * and 0 otherwise; type 1 marks a native-ad slot.
 */
public class Music
{
    private int id;
    private String title;
    private String src;
    private int favorite;
    private int type;

    public Music(int id, String title, String src, int favorite, int type) {
        this.id=id;
        this.title=title;
        this.src=src;
        this.favorite=favorite;
        this.type=type;
    }

    public int getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getSrc() {
        return src;
    }
    /**
     * Returns the int flag, 1 or 0, not a boolean.
     */
    public int isFavorite() {
        return favorite;
    }
    public void setFavorite(int favorite) {
        this.favorite=favorite;
    }
    public int getType() {
        return type;
    }
}
