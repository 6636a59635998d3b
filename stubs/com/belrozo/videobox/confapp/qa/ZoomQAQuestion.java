package com.belrozo.videobox.confapp.qa;

// Stand-in for the native meeting engine's Q&A question record.
public class ZoomQAQuestion {
    private final String itemId, text;
    public ZoomQAQuestion(String itemId, String text) { this.itemId = itemId; this.text = text; }
    public String getItemID() { return itemId; }
    public String getText() { return text; }
}
