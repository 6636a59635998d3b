/*
 * Description text with an optional ElementStyle, parsed from and written to a JSON object with
 * "text" and "style" keys; the style itself is read and written by ElementStyle's own fromJson and
 * writeJson.
 */
package com.belrozo.videobox.msgtemplate;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DescriptionBlock {

    private String text;

    private ElementStyle style;

    /**
     * Only non-null members are written, so a block with no style produces an object holding
     * "text" alone.
     */
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        if(text != null) {
            writer.name("text").value(text);
        }
        if(style != null) {
            writer.name("style");
            style.writeJson(writer);
        }
        writer.endObject();
    }

    public String getText() {
        return text;
    }

    /**
     * Returns null only for null input; text is taken only from a JSON primitive and style only
     * from a JSON object, and any other shape leaves that field null.
     */
    @Nullable
    public static DescriptionBlock fromJson(JsonObject object) {
        if(object == null) {
            return null;
        }
        DescriptionBlock descriptionBlock = new DescriptionBlock();
        if(object.has("text")) {
            JsonElement element = object.get("text");
            if(element.isJsonPrimitive()) {
                descriptionBlock.setText(element.getAsString());
            }
        }
        if(object.has("style")) {
            JsonElement element = object.get("style");
            if(element.isJsonObject()) {
                ElementStyle style = ElementStyle.fromJson(element.getAsJsonObject());
                descriptionBlock.setStyle(style);
            }
        }
        return descriptionBlock;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ElementStyle getStyle() {
        return style;
    }

    public void setStyle(ElementStyle style) {
        this.style = style;
    }
}
