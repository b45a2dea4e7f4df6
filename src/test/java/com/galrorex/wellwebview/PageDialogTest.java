/*
 * Opens the dialogs the view's clients show for JavaScript alert, confirm and prompt, and for HTTP
 * authentication. It answers them through the dialog buttons and checks what reaches the engine's
 * result objects. `message` reads the dialog's text and `field` its input boxes. Challenge and the
 * web view from pageWithCredentialStore record what the handler does with an auth challenge and
 * with saved credentials. `dialog`, `click` and `idle` are inherited helpers.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class PageDialogTest extends WebTestBase {
    private static final String PAGE = "https://example.com/";

    private static String message() {
        // Shows the page's text for script dialogs, and the host for an auth request.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static EditText field(int index) {
        ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
        View view = custom.getChildAt(0);
        // A prompt puts one EditText straight in the custom panel, while a login puts a group
        // there. `index` picks a box only in the group case.
        return (EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(index));
    }

    @Test
    public void alertShowsTheMessageAndOkConfirms() {
        JsResult result = new JsResult(r -> { });
        assertTrue(view().chromeClient.onJsAlert(view(), PAGE, "Level up!", result));
        assertEquals("Level up!", message());
        // The alert's single button is the neutral one, and pressing it confirms the result.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(result.getResult());

        JsResult backedOut = new JsResult(r -> { });
        view().chromeClient.onJsAlert(view(), PAGE, "Level up!", backedOut);
        // Cancelling the dialog, as the back key would, must cancel the result. idle() lets the
        // posted dialog callbacks run before the check.
        dialog().cancel();
        idle();
        assertTrue(shadowOf(backedOut).wasCancelled());
    }

    @Test
    public void confirmButtonsAnswerThePage() {
        JsResult ok = new JsResult(r -> { });
        view().chromeClient.onJsConfirm(view(), PAGE, "Quit?", ok);
        assertEquals("Quit?", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.getResult());

        JsResult cancelled = new JsResult(r -> { });
        view().chromeClient.onJsConfirm(view(), PAGE, "Quit?", cancelled);
        // The negative button cancels the result; it does not confirm it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());

        JsResult backedOut = new JsResult(r -> { });
        view().chromeClient.onJsConfirm(view(), PAGE, "Quit?", backedOut);
        dialog().cancel();
        idle();
        assertTrue(shadowOf(backedOut).wasCancelled());
    }

    @Test
    public void promptHandsTheTypedTextOrCancels() {
        JsPromptResult typed = new JsPromptResult(r -> { });
        view().chromeClient.onJsPrompt(view(), PAGE, "Your name?", "", typed);
        assertEquals("Your name?", message());
        field(0).setText("Rex");
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming hands the page the text typed into the field.
        assertEquals("Rex", typed.getStringResult());

        JsPromptResult cancelled = new JsPromptResult(r -> { });
        view().chromeClient.onJsPrompt(view(), PAGE, "Your name?", "", cancelled);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());
    }

    /** The engine's answer handle for one authentication challenge. */
    static class Challenge extends HttpAuthHandler {
        /**
         * Username and password passed to proceed; null if the handler never proceeded.
         */
        String[] proceeded;
        boolean cancelled;

        /**
         * Returning true lets the handler use stored credentials for this challenge.
         */
        @Override public boolean useHttpAuthUsernamePassword() { return true; }
        @Override public void proceed(String username, String password) { proceeded = new String[]{username, password}; }
        @Override public void cancel() { cancelled = true; }
    }

    /** The page's view, with the engine's store of saved credentials. */
    private WebView pageWithCredentialStore() {
        // Credentials are keyed by host joined with realm, so a later challenge with the same host
        // and realm finds what an earlier one saved.
        Map<String, String[]> saved = new HashMap<>();
        return new WebView(activity) {
            @Override public String[] getHttpAuthUsernamePassword(String host, String realm) { return saved.get(host + realm); }
            @Override public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
                saved.put(host + realm, new String[]{username, password});
            }
        };
    }

    @Test
    public void loginSavesCredentialsThatTheNextChallengeUses() {
        WebView page = pageWithCredentialStore();
        Challenge first = new Challenge();
        view().viewClient.onReceivedHttpAuthRequest(page, first, "example.com", "games");
        // The store is empty, so a login dialog appears, with the host as its message.
        assertEquals("example.com", message());
        field(0).setText("rex");
        field(1).setText("s3cret");
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"rex", "s3cret"}, first.proceeded);

        // The first dialog is dismissed so that the check below reveals whether the second
        // challenge opened another.
        dialog().dismiss();
        Challenge second = new Challenge();
        view().viewClient.onReceivedHttpAuthRequest(page, second, "example.com", "games");
        // The second challenge must proceed at once with the saved pair and leave no dialog
        // showing.
        assertArrayEquals(new String[]{"rex", "s3cret"}, second.proceeded);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void cancelCancelsTheChallenge() {
        Challenge challenge = new Challenge();
        view().viewClient.onReceivedHttpAuthRequest(pageWithCredentialStore(), challenge, "example.com", "games");
        click(DialogInterface.BUTTON_NEGATIVE);
        // The negative button cancels the challenge, and proceed is never called.
        assertTrue(challenge.cancelled);
        assertNull(challenge.proceeded);
    }

    @Test
    public void promptStartsWithThePagesDefaultText() {
        JsPromptResult result = new JsPromptResult(r -> { });
        view().chromeClient.onJsPrompt(view(), PAGE, "Name your hero", "Aria", result);
        // The field starts with the page's default text, and confirming unchanged returns that
        // text.
        assertEquals("Aria", field(0).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Aria", result.getStringResult());
    }
}
