package com.evretec.smartposapi.printer;

import android.graphics.Typeface;

/** A piece of text to print and how it looks. */
public class TextEntity {
    public String text;
    /** Size of the Chinese (and other wide) characters. */
    public FontLattice fontsize;
    /** Size of the Latin characters; null: as fontsize. */
    public FontLattice engfontsize;
    public Align align = Align.LEFT;
    /** Left offset in dots. */
    public int offset = 0;
    public boolean isBoldFont = false;
    public boolean isItalic = false;
    public boolean isUnderLined = false;
    /** Line through the characters: 0 none, 1 solid, 2 dashed. */
    public int lineThrough = 0;
    /** Start a new line after this text. */
    public boolean newline = true;
    /** Start this text on a new line. */
    public boolean isLineBreak = true;
    public float multipleWidth = 1;
    public float multipleHeight = 1;
    /** Scale of the Latin characters; -1: as multipleWidth / multipleHeight. */
    public float engMultipeWidth = -1;
    public float engMultipeHeight = -1;
    public FontType chnFontType;
    public FontType engFontType;
    /** A typeface of the app's own; takes the place of chnFontType / engFontType when set. */
    public Typeface chnFontTypeface;
    public Typeface engFontTypeface;

    public TextEntity() {
    }

    public TextEntity(String text, FontLattice fontsize, boolean isBoldFont, Align align) {
        this.text = text;
        this.fontsize = fontsize;
        this.isBoldFont = isBoldFont;
        this.align = align;
    }
}
