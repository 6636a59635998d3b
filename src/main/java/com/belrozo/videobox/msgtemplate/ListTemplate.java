/*
 * A template holding a list of ActionButton items with a limit and an event id, on top of
 * BaseTemplate's fields. It is read from and written to the same JSON object as the base fields,
 * and each item is handled by ActionButton's fromJson and writeJson.
 */
package com.belrozo.videobox.msgtemplate;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTemplate extends BaseTemplate {

    /**
     * Defaults to 0, so an unset limit is still written as "limit": 0; only negative values are
     * omitted.
     */
    private int limit;

    private String eventId;

    private List<ActionButton> items;

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        if(writer == null) {
            return;
        }
        writer.beginObject();
        super.writeJson(writer);
        if(limit >= 0) {
            writer.name("limit").value(limit);
        }
        if(eventId != null) {
            writer.name("event_id").value(eventId);
        }
        if(items != null) {
            writer.name("items");
            writer.beginArray();
            // Items keep list order in the "items" array; an empty list writes [].
            for(ActionButton button : items) {
                button.writeJson(writer);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public List<ActionButton> getItems() {
        return items;
    }

    public int getLimit() {
        return limit;
    }

    @Nullable
    public static ListTemplate fromJson(JsonObject object) {

        if(object == null) {
            return null;
        }
        // BaseTemplate.fromJson fills the base fields into the new instance; a null result stops
        // parsing.
        ListTemplate listTemplate = BaseTemplate.fromJson(object, new ListTemplate());
        if(listTemplate == null) {
            return null;
        }
        if(object.has("limit")) {
            JsonElement element = object.get("limit");
            if(element.isJsonPrimitive()) {
                listTemplate.setLimit(element.getAsInt());
            }
        }
        if(object.has("event_id")) {
            JsonElement element = object.get("event_id");
            if(element.isJsonPrimitive()) {
                listTemplate.setEventId(element.getAsString());
            }
        }

        if(object.has("items")) {
            JsonElement element = object.get("items");
            // Every array entry must be a JSON object: getAsJsonObject throws
            // IllegalStateException for a string or null entry, so a list such as [{...}, "x"]
            // fails the whole parse.
            if(element.isJsonArray()) {
                List<ActionButton> actionButtons = new ArrayList<>();
                JsonArray jsonArray = element.getAsJsonArray();
                for(int i = 0, size = jsonArray.size();i < size; i++) {
                    actionButtons.add(ActionButton.fromJson(jsonArray.get(i).getAsJsonObject()));
                }
                // The new list is stored as it is, and getItems hands back that same list.
                listTemplate.setItems(actionButtons);
            }
        }
        return listTemplate;
    }

    public void setItems(List<ActionButton> items) {
        this.items = items;
    }
}
