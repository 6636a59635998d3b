/*
 * Holds and serializes the text style of a template block. writeJson emits only the fields that
 * are set, inside its own object, and fromJson reads them back, treating missing or non-primitive
 * values as false or null.
 */
package com.belrozo.videobox.msgtemplate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/** Text style of a template block: bold, italic and a colour ("#rrggbb"). */
public class ElementStyle {
    private boolean bold, italic;
    private String color;

    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        // False and null values are left out, so a default style writes as {}.
        if (bold) writer.name("bold").value(true);
        if (italic) writer.name("italic").value(true);
        if (color != null) writer.name("color").value(color);
        writer.endObject();
    }

    public static ElementStyle fromJson(JsonObject object) {
        // A null object gives null, not a default style.
        if (object == null) return null;
        ElementStyle style = new ElementStyle();
        style.bold = bool(object.get("bold"));
        style.italic = bool(object.get("italic"));
        JsonElement c = object.get("color");
        if (c != null && c.isJsonPrimitive()) style.color = c.getAsString();
        return style;
    }
    /**
     * A missing or non-primitive value reads as false, for example an array or a nested object
     * under "bold".
     */
    private static boolean bool(JsonElement e) { return e != null && e.isJsonPrimitive() && e.getAsBoolean(); }

    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
