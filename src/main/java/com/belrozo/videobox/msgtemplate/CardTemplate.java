/*
 * A card made of an optional title block and an optional description block, each read from and
 * written as a nested JSON object. fromJson and writeJson hand each part to that block's own
 * fromJson and writeJson, so the card's JSON is the two block shapes nested under "title" and
 * "description".
 */
package com.belrozo.videobox.msgtemplate;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CardTemplate {

    private TitleBlock title;

    private DescriptionBlock description;

    /**
     * A null block is left out entirely rather than written as JSON null.
     */
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        if(title != null) {
            writer.name("title");
            title.writeJson(writer);
        }
        if(description != null) {
            writer.name("description");
            description.writeJson(writer);
        }
        writer.endObject();
    }

    public TitleBlock getTitle() {
        return title;
    }

    /**
     * Returns null only for null input; a "title" or "description" that is not a JSON object, such
     * as a plain string, is ignored and that block stays null.
     */
    @Nullable
    public static CardTemplate fromJson(JsonObject object) {
        if(object == null) {
            return null;
        }
        CardTemplate template = new CardTemplate();
        if(object.has("title")) {
            JsonElement element = object.get("title");
            if(element.isJsonObject()) {
                final JsonObject elementObj = element.getAsJsonObject();
                final TitleBlock titleBlock = TitleBlock.fromJson(elementObj);
                template.setTitle(titleBlock);
            }
        }
        if(object.has("description")) {
            JsonElement element = object.get("description");
            if(element.isJsonObject()) {
                final JsonObject elementObj = element.getAsJsonObject();
                final DescriptionBlock block = DescriptionBlock.fromJson(elementObj);
                template.setDescription(block);
            }
        }
        return template;
    }

    public void setTitle(TitleBlock title) {
        this.title = title;
    }

    public DescriptionBlock getDescription() {
        return description;
    }

    public void setDescription(DescriptionBlock description) {
        this.description = description;
    }
}
