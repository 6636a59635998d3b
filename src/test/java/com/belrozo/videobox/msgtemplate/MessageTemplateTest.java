/*
 * Checks that chat message cards parse from JSON and write back to it. A file card read with
 * FileTemplate.fromJson and written through a Gson JsonWriter must give the same JSON tree,
 * including the nested title style. A ListTemplate's items apply their style to Android buttons,
 * and the disabled style leaves a button unable to be pressed.
 */
package com.belrozo.videobox.msgtemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;
import java.io.StringWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat message cards read from and written to their JSON. */
@RunWith(RobolectricTestRunner.class)
public class MessageTemplateTest {
    // A file card and a button list survive a round trip; a disabled button cannot be pressed
    @Test
    public void cardsRoundTripAndButtonsApplyTheirStyle() throws Exception {
        // The input covers nested objects, a boolean, a colour string and a zero size, so each of
        // them must survive the round trip.
        String json = "{\"type\":\"file\",\"version\":2,\"resource_url\":\"https://files/1\",\"ext\":\"pdf\",\"size\":0,"
                + "\"information\":{\"title\":{\"text\":\"Agenda\",\"style\":{\"bold\":true,\"color\":\"#112233\"}}},\"event_id\":\"e1\"}";
        FileTemplate file = FileTemplate.fromJson(new JsonParser().parse(json).getAsJsonObject());
        StringWriter out = new StringWriter();
        // writeJson writes into the StringWriter. The text is then parsed again, so the comparison
        // is between JSON trees rather than strings.
        file.writeJson(new JsonWriter(out));
        JsonObject back = new JsonParser().parse(out.toString()).getAsJsonObject();
        // Gson compares object members as maps, so key order and spacing do not matter, but any
        // dropped or added field fails the check.
        assertEquals(new JsonParser().parse(json), back);

        ListTemplate list = ListTemplate.fromJson(new JsonParser().parse(
                "{\"items\":[{\"text\":\"Join\",\"style\":\"primary\",\"value\":\"j\"},{\"text\":\"Later\",\"style\":\"disabled\"}]}")
                .getAsJsonObject());
        // The second item has no value field; applyTo is still expected to style its button.
        Button join = new Button(RuntimeEnvironment.getApplication());
        Button later = new Button(RuntimeEnvironment.getApplication());
        list.getItems().get(0).applyTo(join);
        list.getItems().get(1).applyTo(later);
        assertTrue(join.isEnabled());
        assertFalse(later.isEnabled());
    }
}
