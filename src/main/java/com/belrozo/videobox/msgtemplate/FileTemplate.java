/*
 * A template describing a file, built on top of BaseTemplate's fields: resource and image URLs,
 * extension, size, an event id and a nested information card. fromJson lets BaseTemplate fill its
 * part into a new instance, then reads its own snake_case keys. writeJson opens one JSON object
 * and has BaseTemplate write into it before adding its own keys. Members that are missing or of
 * the wrong JSON kind are left unset rather than rejected.
 */
package com.belrozo.videobox.msgtemplate;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FileTemplate extends BaseTemplate {

    private String resourceUrl;

    private String imgUrl;

    private String extension;

    /**
     * -1 marks an unknown size; writeJson omits "size" while it stays negative, but a parsed 0 is
     * written.
     */
    private long size = -1;

    private CardTemplate information;

    private String eventId;

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        // A null writer is ignored without raising.
        if(writer == null) {
            return;
        }
        writer.beginObject();
        // This call comes after beginObject, so the base members are emitted inside this same
        // object.
        super.writeJson(writer);
        if(resourceUrl != null) {
            writer.name("resource_url").value(resourceUrl);
        }
        if(imgUrl != null) {
            writer.name("img_url").value(imgUrl);
        }
        if(extension != null) {
            writer.name("ext").value(extension);
        }
        if(size >= 0) {
            writer.name("size").value(size);
        }
        if(information != null) {
            writer.name("information");
            information.writeJson(writer);
        }
        if(eventId != null) {
            writer.name("event_id").value(eventId);
        }
        writer.endObject();
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setResourceUrl(String url) {
        this.resourceUrl = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public CardTemplate getInformation() {
        return information;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public long getSize() {
        return size;
    }

    public String getEventId() {
        return eventId;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Returns null when the object is null or when BaseTemplate.fromJson yields null for it.
     */
    @Nullable
    public static FileTemplate fromJson(JsonObject object) {
        if(object == null) {
            return null;
        }
        // BaseTemplate.fromJson receives the new instance, so it fills the base fields and returns
        // the instance typed as FileTemplate.
        FileTemplate fileTemplate = BaseTemplate.fromJson(object, new FileTemplate());
        if(fileTemplate == null) {
            return null;
        }

        if(object.has("resource_url")) {
            JsonElement element = object.get("resource_url");
            if(element.isJsonPrimitive()) {
                fileTemplate.setResourceUrl(element.getAsString());
            }
        }

        if(object.has("img_url")) {
            JsonElement element = object.get("img_url");
            if(element.isJsonPrimitive()) {
                fileTemplate.setImgUrl(element.getAsString());
            }
        }

        if(object.has("ext")) {
            JsonElement element = object.get("ext");
            if(element.isJsonPrimitive()) {
                fileTemplate.setExtension(element.getAsString());
            }
        }

        if(object.has("size")) {
            JsonElement element = object.get("size");
            if(element.isJsonPrimitive()) {
                // A string primitive such as "2048" is parsed to 2048; a non-numeric one makes
                // Gson throw NumberFormatException.
                fileTemplate.setSize(element.getAsLong());
            }
        }

        if(object.has("event_id")) {
            JsonElement element = object.get("event_id");
            if(element.isJsonPrimitive()) {
                fileTemplate.setEventId(element.getAsString());
            }
        }

        // The nested card is parsed only from a JSON object; the key order here does not need to
        // match the order writeJson uses.
        if(object.has("information")) {
            JsonElement element = object.get("information");
            if(element.isJsonObject()) {
                CardTemplate cardTemplate = CardTemplate.fromJson(element.getAsJsonObject());
                fileTemplate.setInformation(cardTemplate);
            }
        }

        return fileTemplate;
    }

    public void setInformation(CardTemplate information) {
        this.information = information;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
