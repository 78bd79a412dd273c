/*
 * Checks that advert and stats tracking reach Facebook's AppEventsLogger by switching on its debug
 * APP_EVENTS logging and parsing the events it logs. watchAppEvents turns the logging on before
 * each test. events() collects the logged lines through Robolectric's ShadowLog, in the order they
 * were written, and parses each into a JSONObject. map builds the argument maps, so assertions can
 * match events to calls by position.
 */
package com.obterex.sdk.fpx.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.obterex.sdk.GameTest;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Advert track reaches the real Facebook AppEventsLogger, seen in its APP_EVENTS log. */
public class AdvertFacebookTest extends GameTest {

    /**
     * Each created event is logged as this prefix, the event's JSON, and one closing character.
     * events() strips both before parsing.
     */
    private static final String CREATED = "Created app event '";

    @Before
    public void watchAppEvents() {
        // Without debug mode and the APP_EVENTS behaviour the SDK logs no created events, so
        // events() would always be empty.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /** The app events Facebook created in this test. */
    private static List<JSONObject> events() {
        return ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .filter(l -> l.msg.startsWith(CREATED))
                .map(l -> {
                    try {
                        // A line that isn't valid JSON after trimming fails the test through the
                        // RuntimeException.
                        return new JSONObject(l.msg.substring(CREATED.length(), l.msg.length() - 1));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).collect(Collectors.toList());
    }

    /**
     * Arguments alternate key and value. A non-String key throws ClassCastException, an odd count
     * throws ArrayIndexOutOfBoundsException on the missing value, and a repeated key keeps its
     * last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void statsTrackReachesFacebook() {
        // The type is given once as the int 0 and once as the string "2". The value comes from
        // "extra" in one call and from "detail" in the other. In each case it lands in a parameter
        // named after the event: 1004 gives CREATE_ROLE "Hero" and 1005 gives UPDATE_LEVEL "7".
        FPX.call("stats", "track", map("event", "1004", "type", 0, "extra", map("role_name", "Hero")));
        FPX.call("stats", "track", map("event", "1005", "type", "2", "detail", map("role_level", "7")));
        List<JSONObject> events = events();
        assertEquals(2, events.size());
        assertEquals("CREATE_ROLE", events.get(0).optString("_eventName"));
        assertEquals("Hero", events.get(0).optString("CREATE_ROLE"));
        assertEquals("UPDATE_LEVEL", events.get(1).optString("_eventName"));
        assertEquals("7", events.get(1).optString("UPDATE_LEVEL"));
    }

    @Test
    public void eachMappingAndUnmappedId() {
        // Five ids but four events: 9999 has no mapping and logs nothing. The rest map in order to
        // activate, registration, purchase and tutorial_done.
        for (String id : new String[] {"1001", "1002", "1003", "1006", "9999"}) {
            FPX.call("advert", "track", map("event_id", id, "amount", "9.99", "currency", "USD",
                    "goods_id", "g1", "goods_name", "gems"));
        }
        List<JSONObject> events = events();
        assertEquals(4, events.size());
        assertEquals("fb_mobile_activate_app", events.get(0).optString("_eventName"));
        JSONObject registration = events.get(1);
        assertEquals("fb_mobile_complete_registration", registration.optString("_eventName"));
        // The registration method holds the track parameters as text, so it includes
        // event_id=1002.
        assertTrue(registration.optString("fb_registration_method").contains("event_id=1002"));
        JSONObject purchase = events.get(2);
        assertEquals("fb_mobile_purchase", purchase.optString("_eventName"));
        // The amount string "9.99" becomes the value to sum, and a purchase counts one item.
        assertEquals(9.99, purchase.optDouble("_valueToSum"), 0);
        assertEquals("USD", purchase.optString("fb_currency"));
        assertEquals("g1", purchase.optString("fb_content_id"));
        assertEquals("gems", purchase.optString("fb_content_type"));
        assertEquals("1", purchase.optString("fb_num_items"));
        // A mapped name with no case of its own is logged under that name.
        assertEquals("tutorial_done", events.get(3).optString("_eventName"));
        assertTrue(events.get(3).optString("tutorial_done").contains("goods_id=g1"));
    }

    @Test
    public void purchaseWithBadAmountIsDroppedAndEntryWithoutExtrAttaches() {
        // A plug-in entry without "extr" attaches and keeps the mapping it had.
        AdvertWrapperInternal.getInstance().attachBaseContext(null, game.get().getApplicationContext(),
                "{\"key\":\"advert\",\"sdk_list\":[{\"plugin_class_name\":\"" + AdvertFacebook.class.getName() + "\"}]}");
        // "9,99" does not parse as an amount, so this purchase is dropped. The 1001 call after it
        // still logs, which shows the re-attached entry kept its mapping.
        FPX.call("advert", "track", map("event_id", "1003", "amount", "9,99", "currency", "USD"));
        FPX.call("advert", "track", map("event_id", "1001"));
        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals("fb_mobile_activate_app", events.get(0).optString("_eventName"));
    }
}
