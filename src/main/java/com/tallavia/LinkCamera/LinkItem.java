/*
 * Holds one detected link's type code, display text and URL, all set in the constructor and read
 * only through getters.
 */
package com.tallavia.LinkCamera;

class LinkItem
{
    private String url;
    private String text;
    private int type;
    LinkItem(int type, String text, String url)
    {
        this.type = type;
        this.text = text;
        this.url = url;
    }

    String getUrl() {
        return url;
    }

    String getText() {
        return text;
    }

    int getType() {
        return type;
    }
}
