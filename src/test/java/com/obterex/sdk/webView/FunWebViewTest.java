/*
 * Shows web pages through FPX.call and FunWebSDK.showWebView and checks the FunH5Layout added to
 * the activity's content view. The checks cover its frame, loaded URL and query parameters, reuse
 * by view key, and closing with the onClosed count. The tests also drive the WebViewClient
 * callbacks by hand, then check the back and forward images against the history and the loading
 * and error images.
 */
package com.obterex.sdk.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterex.sdk.GameTest;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.widget.FunH5Layout;

import org.junit.Test;

import java.util.Map;

/** Pages shown from the example game, and the layout's controls and states. */
public class FunWebViewTest extends GameTest {

    /**
     * Counts the onClosed calls made through cb. JUnit makes a new test instance per test, so the
     * count starts at 0 each time.
     */
    private int closed;

    /**
     * Every direct show uses this callback, so all of them share the key "test". That key is what
     * lets a later show reuse the layout and lets closeWebView("test") find it.
     */
    private final WebViewCallback cb = new WebViewCallback() {
        @Override
        public String getViewKey() {
            return "test";
        }

        @Override
        public void callback(String status, Map<String, Object> params) {
        }

        @Override
        public void onClosed() {
            closed++;
        }
    };

    @Test
    public void gameShowsFloatingPageAndClosesIt() {
        // The frame becomes the layout's size and margins. The parameters map is appended to the
        // URL as a query.
        FPX.call("webView", "show", Map.of("url", "http://127.0.0.1:18080/help",
                "frame", Map.of("x", 10, "y", 20, "width", 300, "height", 400),
                "parameters", Map.of("lang", "en")));
        await("page shown", () -> layout() != null);
        FunH5Layout l = layout();
        // x and y become the left and top margins; width and height are used as given.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) l.getLayoutParams();
        assertEquals(300, lp.width);
        assertEquals(400, lp.height);
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals("http://127.0.0.1:18080/help?lang=en", shadowOf(l.webView).getLastLoadedUrl());

        FPX.call("webView", "close", null);
        // Closing through FPX happens asynchronously, so the test waits for the layout to leave
        // the view tree.
        await("page closed", () -> layout() == null);
    }

    @Test
    public void badFrameFallsBackToFullScreen() {
        FPX.call("webView", "show", Map.of("url", "http://127.0.0.1:18080/help",
                "frame", Map.of("x", 10, "y", 20, "width", 0, "height", 400)));
        await("page shown", () -> layout() != null);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout().getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout().getLayoutParams().height);
        FPX.call("webView", "close", null);
    }

    @Test
    public void keyReusesOpenLayoutAndCloseTellsOnClosed() {
        // Unlike the FPX path, a direct show adds the layout by the time the call returns, so no
        // await is needed.
        FunWebSDK.showWebView(game.get(), "http://a.test/", null, cb);
        FunH5Layout first = layout();
        // The same key reuses the open layout. The new frame's width of 30f gives 30, and the new
        // URL is loaded into the same WebView.
        FunWebSDK.showWebView(game.get(), "http://b.test/", null, 1f, 2f, 30f, 40f, cb);
        assertSame(first, layout());
        assertEquals(30, first.getLayoutParams().width);
        assertEquals("http://b.test/", shadowOf(first.webView).getLastLoadedUrl());

        // The layout's own close control removes it and calls onClosed once.
        first.closeView.performClick();
        assertNull(layout());
        assertEquals(1, closed);
        // Closed by its own control, the layout is no longer the key's: the next show makes a new one.
        FunWebSDK.showWebView(game.get(), "http://a.test/", null, cb);
        assertNotSame(first, layout());
        // Closing by key also calls onClosed, so the count reaches 2.
        FunWebSDK.closeWebView("test");
        assertNull(layout());
        assertEquals(2, closed);
    }

    @Test
    public void backAndForwardFollowHistory() {
        FunWebSDK.showWebView(game.get(), "http://a.test/", null, cb);
        FunH5Layout l = layout();
        WebViewClient client = shadowOf(l.webView).getWebViewClient();
        // With no history, both back and forward show their disabled images.
        assertEquals(R.drawable.fun_h5_backoff_un_enable, image(l.backView));
        assertEquals(R.drawable.fun_h5_forward_un_enable, image(l.forwardView));

        shadowOf(l.webView).pushEntryToHistory("http://a.test/");
        shadowOf(l.webView).pushEntryToHistory("http://b.test/");
        // The images are updated on page finish. With two entries and the current page last, back
        // is enabled and forward disabled.
        client.onPageFinished(l.webView, "http://b.test/");
        assertEquals(R.drawable.fun_h5_backoff, image(l.backView));
        assertEquals(R.drawable.fun_h5_forward_un_enable, image(l.forwardView));

        // Going back to the first entry swaps the states: back becomes disabled and forward
        // enabled.
        l.backView.performClick();
        client.onPageFinished(l.webView, "http://a.test/");
        assertEquals(R.drawable.fun_h5_backoff_un_enable, image(l.backView));
        assertEquals(R.drawable.fun_h5_forward, image(l.forwardView));
        FunWebSDK.closeWebView("test");
    }

    @Test
    public void loadingAndErrorImages() {
        FunWebSDK.showWebView(game.get(), "http://a.test/", null, cb);
        FunH5Layout l = layout();
        WebViewClient client = shadowOf(l.webView).getWebViewClient();
        // A page start shows the state view with the loading image, and finishing the page hides
        // it.
        client.onPageStarted(l.webView, "http://a.test/", null);
        assertEquals(View.VISIBLE, l.stateView.getVisibility());
        assertEquals(R.drawable.fun_h5_loading, image(l.stateView));
        client.onPageFinished(l.webView, "http://a.test/");
        assertEquals(View.GONE, l.stateView.getVisibility());

        client.onPageStarted(l.webView, "http://a.test/", null);
        // An error between start and finish keeps the state view visible after the finish, now
        // with the error image.
        client.onReceivedError(l.webView, -2, "d", "http://a.test/");
        client.onPageFinished(l.webView, "http://a.test/");
        assertEquals(View.VISIBLE, l.stateView.getVisibility());
        assertEquals(R.drawable.fun_h5_err, image(l.stateView));
        FunWebSDK.closeWebView("test");
    }

    /**
     * Scans the activity content view's direct children for a FunH5Layout. It returns null when
     * there is none and fails if there are two.
     */
    private FunH5Layout layout() {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        FunH5Layout found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FunH5Layout) {
                assertFalse("one layout at a time", found != null);
                found = (FunH5Layout) content.getChildAt(i);
            }
        }
        return found;
    }

    /**
     * getCurrent resolves a container drawable to the one it is showing. The shadow then gives the
     * resource id that drawable was created from.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable().getCurrent()).getCreatedFromResId();
    }
}
