/*
 * Drives the user center dialog and the other account calls of the platform plug-in through the
 * example game, and reads the results from getAccountInfo, the game's callback log and the
 * plug-in's fields. Before each test, guestLogin clears the stored login type, logs in as a guest
 * and enters a role with fp_id 777. userCenter opens the dialog and waits for its title. pick then
 * clicks an item (0 switch, 1 bind, 2 guest) and submits an account name in the passport dialog
 * that opens. count tallies callbacks made since the test began.
 */
package com.obterex.sdk.fpx.obterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.component.CoreComponent;
import com.obterex.sdk.example.ExampleActivity;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.webView.widget.FunH5Layout;
import com.obterex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Logout, the user center's switch, bind and guest; account info, settings, exit, help center, enterGame. */
public class PlatformAccountTest extends GameTest {

    /**
     * Callback index at the start of each test. count() skips everything before it, so counts
     * include the setup login but not earlier tests.
     */
    private static int mark;

    /**
     * Each test starts as a first login (quick guest login in the example config) and enters a role.
     * The stored login type lives in the preferences of the activity the plug-in kept at init.
     */
    @Before
    public void guestLogin() {
        mark = ExampleActivity.CALLBACKS.size();
        // The plug-in keeps its preferences on the activity it saw at init, read here through its
        // private field. commit() writes synchronously, so the key is gone before login reads it.
        Context sp = ReflectionHelpers.getField(PlatformObteRexAccount.getInstance(), "mActivity");
        sp.getSharedPreferences("fpx_sp", 0).edit().remove("SP_LOGIN_TYPE_LAST").commit();
        FPX.call("platform", "login", null);
        assertEquals(1, awaitCallback("platform", "login").optInt("code"));
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "Hero");
        // The user center title shows this fp_id once the account is bound.
        role.put("fp_id", 777);
        FPX.call("platform", "enterGame", role);
    }

    @Test
    public void logoutSwitchAndBindThroughUserCenter() {
        String guestAccount = user().accountId;
        // As a guest the title reads "-1/-1". After a bind it shows the new uid and the role's
        // fp_id 777, while the accountId stays the guest's.
        pick(userCenter("-1/-1"), 1, "bind-a");
        await("bind", () -> accountType() == 2);
        String boundUid = user().userId;
        assertEquals(guestAccount, user().accountId);
        assertTitle("User center " + boundUid + "/777");

        String session = CoreComponent.getInstance().mSessionId;
        FPX.call("platform", "logout", null);
        assertEquals(1, awaitCallback("platform", "logout").optInt("code"));
        // After logout account_type is 3 and the BI session id changes.
        assertEquals(3, accountType());
        assertNotEquals(session, CoreComponent.getInstance().mSessionId);
        // Logout clears both the cached fpid and game uid, so joining them with "/" gives just
        // "/".
        assertEquals("/", FPCacheManager.getInstance().getFpid() + "/" + FPCacheManager.getInstance().getGameUid());

        pick(userCenter("-1/-1"), 0, "bind-a");
        // Switching back to the bound name logs out again, which makes two logout callbacks with
        // the explicit one, and ends as type 2 with the bound uid.
        await("switch", () -> accountType() == 2 && count("logout") == 2);
        assertEquals(boundUid, user().userId);
    }

    @Test
    public void accountInfoSettingsExitHelpCenterAndEnterGame() {
        // The comparison is on the exact string, so field order and the account_type 1 of a guest
        // matter.
        assertEquals("{\"app_id\":\"10086\",\"channel_id\":\"1\",\"package_id\":\"301\",\"channel_uid\":\""
                + user().userId + "\",\"account_id\":\"" + user().accountId + "\",\"account_type\":1}", info().toString());

        Object before = ReflectionHelpers.getField(ObteRexID.getInstance(), "info");
        FPX.call("platform", "setLang", Map.of("lang", "fr"));
        // setLang replaces the ObteRexID info object rather than editing it, and stores the
        // language in the plug-in's Config.
        assertNotSame(before, ReflectionHelpers.getField(ObteRexID.getInstance(), "info"));
        assertEquals("fr", ((Config) ReflectionHelpers.getField(PlatformObteRexAccount.getInstance(), "platformConfig")).lang);
        FPX.call("platform", "uploadConfig", Map.of("api_key", "k2", "passport_url", "http://127.0.0.1:18080/p2"));
        FPInfo fp = ReflectionHelpers.getField(ObteRexID.getInstance(), "info");
        // uploadConfig changes the key and URL, but the app secret "s" stays as it was.
        assertEquals("k2 http://127.0.0.1:18080/p2 s", fp.ApiKey + " " + fp.ServerUrl + " " + fp.AppSecret);

        FPX.call("platform", "exit", null);
        // exit waits on a confirmation dialog; only the positive click yields the code 1 exit
        // callback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, awaitCallback("platform", "exit").optInt("code"));

        FPX.call("platform", "openHelpCenter", Map.of("topic", "pay"));
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The help center is added as the last child of the content view, and its web view loads
        // the help URL with the topic as a query.
        await("help center", () -> content.getChildAt(content.getChildCount() - 1) instanceof FunH5Layout);
        FunH5Layout help = (FunH5Layout) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1:18080/help?topic=pay", shadowOf(help.webView).getLastLoadedUrl());

        FPX.call("platform", "enterGame", Map.of("role_id", "r9", "role_name", "Ann", "role_level", 12, "vip_level", 3,
                "create_time", 1700000000L, "aid", "a1", "server_id", "s1", "fp_id", 42));
        FPXGameData g = FPXData.getInstance().getGameData();
        // enterGame stores each role value in FPXGameData as text, for example role_level 12
        // becomes "12".
        assertEquals("r9 Ann 12 3 1700000000 a1 s1 42", String.join(" ", g.roleId, g.roleName,
                g.roleLevel, g.vipLevel, g.createTimeTs, g.aid, g.serverId, g.fpId));
        FPCacheManager bi = FPCacheManager.getInstance();
        // The same call updates the BI cache, read back here through its getters.
        assertEquals("r9 12 3 1700000000 a1 s1", String.join(" ", bi.getGameUid(), "" + bi.getLevel(),
                "" + bi.getVipLevel(), "" + bi.getGameUidCreateTs(), bi.getAid(), bi.getGameServerId()));
    }

    @Test
    public void accountStateAnswerMustFitTheAction() {
        // Switching to an account with no game data is refused with a toast.
        pick(userCenter("-1/-1"), 0, "nobody");
        await("refusal", () -> "Account has no game data".equals(ShadowToast.getTextOfLatestToast()));
        pick(userCenter("-1/-1"), 1, "bind-b");
        await("bind", () -> accountType() == 2);
        // A second bind of the same account name, made from the latest dialog, is refused with a
        // toast that names the role "Hero".
        pick(ShadowAlertDialog.getLatestAlertDialog(), 1, "bind-b");
        await("refusal", () -> "Account already in use Hero".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("logout"));
        // Exactly one bind_upgrade request carrying the current userId reached the server, and no
        // logout happened.
        assertEquals(1, server.log().stream().filter(l -> l.startsWith("/api/bind_upgrade")
                && l.contains("\"bind_channel_uid\":\"" + user().userId + "\"")).count());

        // A check that cannot reach the server is answered too, as a refusal.
        server.stop();
        try {
            // The bound user's title now carries the uid and 777. With the server stopped, the
            // check still ends in the same refusal toast.
            pick(userCenter(user().userId + "/777"), 0, "bind-b");
            await("refusal without server", () -> "Account has no game data".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The static field gets a fresh server so later tests have one to reach.
            server = StandInServer.start();
        }
    }

    @Test
    public void guestFromUserCenterIsASwitchOnlyAfterObteRexLogin() {
        shadowOf(userCenter("-1/-1")).clickOnItem(2);
        // From a guest's user center, the guest item is a plain login, which makes a second login
        // callback after the setup's.
        await("guest login", () -> count("login") == 2);
        pick(userCenter("-1/-1"), 1, "bind-c");
        await("bind", () -> accountType() == 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // After the bind, the same item switches instead: one logout callback, account_type back
        // to 1, and no extra login callback.
        await("guest switch", () -> count("logout") == 1 && accountType() == 1);
        assertEquals(2, count("login"));
        assertTrue(user().userId.startsWith("guest_"));
    }

    private static FPXUserData user() {
        return FPXData.getInstance().getUserData();
    }

    private static JSONObject info() {
        try {
            return new JSONObject((String) FPX.call("platform", "getAccountInfo", null));
        } catch (Exception e) {
            // getAccountInfo returns a JSON string; a parse failure fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    private static int accountType() {
        return info().optInt("account_type");
    }

    private static long count(String api) {
        // Callback lines have the form "platform|<api>|<json>", so the trailing "|" keeps one api
        // name from matching a longer one.
        return ExampleActivity.CALLBACKS.stream().skip(mark).filter(l -> l.startsWith("platform|" + api + "|")).count();
    }

    private static AlertDialog userCenter(String ids) {
        FPX.call("platform", "openUserCenter", null);
        // Waiting for the expected title ensures the clicks go to the freshly opened user center,
        // not to an older dialog.
        assertTitle("User center " + ids);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertTitle(String title) {
        // String.valueOf turns a null title into "null", so the poll compares instead of throwing.
        await(title, () -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Picks a user center item and gives the passport dialog it opens an account name. */
    private static void pick(AlertDialog center, int item, String account) {
        shadowOf(center).clickOnItem(item);
        AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(named).getView()).setText(account);
        named.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
