/*
 * Tests StatModel's checks and StatsUploader's handling of an error reply, using a local
 * StatsServer. A stat without a pid, or without the counter fields, is never posted. A count that
 * is not a number fails in the constructor. An upload answered with an error status throws.
 */
package com.prilefen.notificationandroidhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatModelTest {
    /**
     * A complete stats JSON: count is a number and the remaining fields may be empty strings.
     */
    private static final String STATS = "{\"counter\":\"c\",\"count\":1,\"kingdom\":\"k\",\"phylum\":\"\",\"clazz\":\"\",\"family\":\"\",\"genus\":\"\"}";

    @Test
    public void invalidStatsSendNothing() throws Exception {
        try (StatsServer server = new StatsServer(200)) {
            // An empty pid as the engine hands it over: a new string, not the literal.
            String noPid = new String("");
            new StatModel(STATS, "android", noPid, "IN", "Pune", "jio", "1", "s1", server.url()).SendStat();
            // Only the counter field is present, with no count or kingdom, and this stat is not
            // sent either. The poll with a zero wait shows that neither stat produced a row.
            new StatModel("{\"counter\":\"c\"}", "android", "p1", "IN", "Pune", "jio", "1", "s1", server.url()).SendStat();
            assertNull(server.row(0));

            // A count of "many" fails as the JSON is read in the constructor, before SendStat
            // could be reached.
            assertThrows(JSONException.class, () -> new StatModel("{\"counter\":\"c\",\"count\":\"many\"}",
                    "android", "p1", "IN", "Pune", "jio", "1", "s1", server.url()));
        }
    }

    @Test
    public void anUploadFailsOnAnErrorReply() throws Exception {
        try (StatsServer server = new StatsServer(500)) {
            Exception e = assertThrows(Exception.class, () -> StatsUploader.uploadData("p1,gplay|c,1", server.url()));
            assertEquals("Upload failed. Received a response of 123", e.getMessage());
        }
    }
}
