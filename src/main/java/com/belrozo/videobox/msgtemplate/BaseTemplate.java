package com.belrozo.videobox.msgtemplate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/** The fields every message template has: its type and version. They are written inside the template's own object. */
public class BaseTemplate {
    private String type;
    private int version = -1;

    public void writeJson(JsonWriter writer) throws IOException {
        if (type != null) writer.name("type").value(type);
        if (version >= 0) writer.name("version").value(version);
    }

    /** Reads the base fields of object into template and returns template. */
    public static <T extends BaseTemplate> T fromJson(JsonObject object, T template) {
        if (object == null || template == null) return template;
        JsonElement t = object.get("type");
        if (t != null && t.isJsonPrimitive()) template.setType(t.getAsString());
        JsonElement v = object.get("version");
        if (v != null && v.isJsonPrimitive()) {
            try { template.setVersion(v.getAsInt()); } catch (NumberFormatException ignored) { }
        }
        return template;
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
}
