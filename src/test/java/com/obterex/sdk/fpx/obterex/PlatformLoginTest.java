/*
 * Tests the platform login flow of the example game against the local test server, steering it
 * through the stored login type and server settings. lastType seeds the type the plug-in reads.
 * login records where the next callback will land, and result waits for and parses the first login
 * callback from that point. dialog and enter answer the dialogs the flow opens, and last reads the
 * latest server request for a path. Each test that changes server settings resets them in a
 * finally block, because the server outlives the test.
 */
package com.obterex.sdk.fpx.obterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.example.ExampleActivity;
import com.obterex.sdk.example.R;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account login from the example game through the stand-in server, and its rules. */
public class PlatformLoginTest extends GameTest {
    /**
     * Values of account_type as getAccountInfo reports them.
     */
    private static final int GUEST = 1, OBTEREX = 2;

    @Test
    public void guestLoginFromGameGivesServerUser() throws Exception {
        // A stored type of -1 sends login straight to a guest login.
        lastType(-1);
        JSONObject first = result(login());
        assertEquals(1, first.getInt("code"));
        JSONObject user = first.getJSONObject("data");
        // The guest's channel uid is "guest_" followed by the device UUID.
        assertEquals("guest_" + FPXData.getInstance().getDeviceDataNew().deviceUUID, user.getString("channel_uid"));
        assertEquals(user.getString("account_id"), FPXData.getInstance().getUserData().accountId);
        assertEquals(GUEST, new JSONObject((String) FPX.call("platform", "getAccountInfo", null)).getInt("account_type"));
        JSONObject second = result(login()).getJSONObject("data");
        assertEquals(user.getString("account_id"), second.getString("account_id"));
        // A second guest login returns the same account, not new, and its current_fpid is cached
        // as a string in FPCacheManager.
        assertFalse(second.getBoolean("is_new"));
        assertEquals(String.valueOf(second.getLong("current_fpid")), FPCacheManager.getInstance().getFpid());
    }

    @Test
    public void storedTypeSteersLoginToAccountDialog() throws Exception {
        FPX.call("platform", "logout", null);
        int from = login();
        // After logout, login opens the account dialog, and the uid in the result is the one sent
        // to /api/login.
        enter(dialog("ObteRex account"), "alice");
        String uid = result(from).getJSONObject("data").getString("channel_uid");
        assertTrue(last("/api/login").contains("\"channel_uid\":\"" + uid + "\""));
        assertEquals(OBTEREX, new JSONObject((String) FPX.call("platform", "getAccountInfo", null)).getInt("account_type"));
        from = login();
        dialog("ObteRex account").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the account dialog ends the login with code 10100.
        assertEquals(10100, result(from).getInt("code"));
    }

    @Test
    public void activationCodeRetriesLogin() throws Exception {
        lastType(GUEST);
        // With this code on the server, a guest login first asks for an activation code.
        server.settings().put("activation_codes", new JSONArray().put("CODE1"));
        try {
            int from = login();
            AlertDialog view = dialog("Activation code");
            enter(view, "CODE1");
            assertEquals(1, result(from).getInt("code"));
            assertFalse(view.isShowing());
            // The retried device_login carries the code entered, and the dialog closes on success.
            assertTrue(last("/api/device_login").contains("\"register_code\":\"CODE1\""));
        } finally {
            server.settings().put("activation_codes", new JSONArray());
        }
    }

    @Test
    public void riskChallengePassResendsAndFailReports() throws Exception {
        lastType(GUEST);
        // Listing this device's UUID makes the server demand a security check on guest login.
        server.settings().put("risk_devices", new JSONArray().put(FPXData.getInstance().getDeviceDataNew().deviceUUID));
        try {
            int from = login();
            dialog("Security check").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(1, result(from).getInt("code"));
            // Passing resends device_login with verify_data whose rid starts "rid-". Failing on
            // the next login gives 10107.
            assertTrue(last("/api/device_login").contains("\"verify_data\":{\"rid\":\"rid-"));
            from = login();
            dialog("Security check").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(10107, result(from).getInt("code"));
        } finally {
            server.settings().put("risk_devices", new JSONArray());
        }
    }

    @Test
    public void deletionPendingShowsToastAndServerMessage() throws Exception {
        lastType(OBTEREX);
        int from = login();
        enter(dialog("ObteRex account"), "carol");
        String account = result(from).getJSONObject("data").getString("account_id");
        // Only the account id from carol's first login is marked, so the second login is the one
        // refused.
        server.settings().put("deletion_pending_accounts", new JSONArray().put(account));
        try {
            from = login();
            enter(dialog("ObteRex account"), "carol");
            JSONObject refused = result(from);
            assertEquals(10108, refused.getInt("code"));
            // The server's message is passed through, and the toast shows the game's string
            // resource.
            assertEquals("account pending deletion", refused.getString("msg"));
            assertEquals(game.get().getString(R.string.fp_delete_tips_no_plugins), ShadowToast.getTextOfLatestToast());
        } finally {
            server.settings().put("deletion_pending_accounts", new JSONArray());
        }
    }

    @Test
    public void serverDownIsMappedByFunApiError() throws Exception {
        lastType(OBTEREX);
        server.stop();
        try {
            int from = login();
            enter(dialog("ObteRex account"), "dave");
            JSONObject failed = result(from);
            assertEquals(10108, failed.getInt("code"));
            // With the server stopped the login fails with the same 10108 code, and the message
            // starts "network error".
            assertTrue(failed.getString("msg").startsWith("network error"));
        } finally {
            server = StandInServer.start();
        }
    }

    /** Stores the last login type where the plug-in keeps it (the activity it saw at init). */
    private static void lastType(int type) {
        Context context = ReflectionHelpers.getField(PlatformObteRexAccount.getInstance(), "mActivity");
        // This writes to the same preferences the plug-in reads on login.
        FunSPUtil.putInt(context, "SP_LOGIN_TYPE_LAST", type);
    }

    /** Starts a login from the game; returns where its result will be in the game's callbacks. */
    private static int login() {
        // The index is taken before the call, so the result is found even if the callback arrives
        // at once, and older login callbacks are ignored.
        int from = ExampleActivity.CALLBACKS.size();
        FPX.call("platform", "login", null);
        return from;
    }

    private static JSONObject result(int from) throws Exception {
        await("login result", () -> find(from) != null);
        // The prefix is stripped, leaving the JSON result.
        return new JSONObject(find(from).substring("platform|login|".length()));
    }

    private static String find(int from) {
        // The scan starts at from and returns the first login callback, or null when none has
        // arrived.
        for (int i = from; i < ExampleActivity.CALLBACKS.size(); i++) {
            if (ExampleActivity.CALLBACKS.get(i).startsWith("platform|login|")) {
                return ExampleActivity.CALLBACKS.get(i);
            }
        }
        return null;
    }

    private static AlertDialog dialog(String title) {
        await(title, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Both isShowing and the title are checked, because the latest dialog may still be the
            // previous, already closed one.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(AlertDialog d, String text) {
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String last(String path) {
        String found = null;
        for (String line : server.log()) {
            // Matching the path plus a space keeps "/api/login" from matching a longer path. The
            // loop keeps the last match, or null if there is none.
            found = line.startsWith(path + " ") ? line : found;
        }
        return found;
    }
}
