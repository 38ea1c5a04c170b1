/* Stand-in for Kongzue DialogV3 (com.kongzue.dialog, not served by any registry here): a text style, its font size in sp. */
package com.kongzue.dialog.util;

public class TextInfo {
    private int fontSize;

    public TextInfo setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public int getFontSize() {
        return fontSize;
    }
}
