/*
 * Holds one message-template action button as optional text, value and style strings. fromJson
 * fills it from a Gson object, and writeJson writes back only the fields that are set. applyTo
 * styles an Android TextView from the style, comparing it without regard to case and setting it to
 * "default" when it is empty.
 */
package com.belrozo.videobox.msgtemplate;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import us.zoom.videomeetings.R;

public class ActionButton {

    public static final String STYLE_PRIMARY = "primary";

    public static final String STYLE_DEFAULT = "default";

    public static final String STYLE_DANGER = "danger";

    public static final String STYLE_DISABLED = "disabled";

    private String text;

    private String value;

    private String style;

    /**
     * Null fields are skipped, so a button parsed from JSON that lacks "value" is written without
     * that key; keys come out in the order text, style, value.
     */
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        if(text != null) {
            writer.name("text").value(text);
        }
        if(style != null) {
            writer.name("style").value(style);
        }
        if(value != null) {
            writer.name("value").value(value);
        }
        writer.endObject();
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    /**
     * The match ignores case, so "Disabled" counts; a null style returns false.
     */
    public boolean isDisabled() {
        return STYLE_DISABLED.equalsIgnoreCase(style);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns null only for a null object. Each member is copied only when it is a JSON primitive,
     * so a nested object or JSON null leaves the field null, and a number such as 5 becomes the
     * string "5".
     */
    @Nullable
    public static ActionButton fromJson(JsonObject object) {
        if(object == null) {
            return null;
        }
        ActionButton button = new ActionButton();
        if(object.has("text")) {
            JsonElement element = object.get("text");
            if(element.isJsonPrimitive()) {
                button.setText(element.getAsString());
            }
        }
        if(object.has("value")) {
            JsonElement element = object.get("value");
            if(element.isJsonPrimitive()) {
                button.setValue(element.getAsString());
            }
        }
        if(object.has("style")) {
            JsonElement element = object.get("style");
            if(element.isJsonPrimitive()) {
                button.setStyle(element.getAsString());
            }
        }
        return button;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void applyTo(TextView buttonView) {
        if(buttonView == null) return;
        // A null or empty style is stored as "default", so getStyle and writeJson report "default"
        // after this call.
        if(TextUtils.isEmpty(style)) {
            style = STYLE_DEFAULT;
        }

        // Enabled is reset first, so a view that this method disabled earlier is enabled again by
        // any supported style.
        buttonView.setEnabled(true);
        if(STYLE_DANGER.equalsIgnoreCase(style)) {
            buttonView.setBackgroundResource(R.drawable.zm_msg_template_action_btn_danger_bg);
            buttonView.setTextColor(
                ContextCompat.getColorStateList(buttonView.getContext(), R.color.zm_msg_template_action_danger_btn_text_color));
        } else if(STYLE_PRIMARY.equalsIgnoreCase(style)) {

            buttonView.setBackgroundResource(R.drawable.zm_msg_template_action_btn_primary_bg);
            buttonView.setTextColor( ContextCompat.getColorStateList(buttonView.getContext(), R.color.zm_msg_template_action_primary_btn_text_color));
        } else if (STYLE_DEFAULT.equalsIgnoreCase(style)) {
            buttonView.setBackgroundResource(R.drawable.zm_msg_template_action_btn_normal_bg);
            buttonView.setTextColor(ContextCompat.getColorStateList(buttonView.getContext(), R.color.zm_msg_template_action_normal_btn_text_color));
        } else { // unsupport style
            buttonView.setEnabled(false);
        }
    }
}
