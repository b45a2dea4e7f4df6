package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class ScriptTest extends WebTestBase {
    private void answer(String value) {
        shadowOf(view()).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    @Test
    public void evaluateJavaScriptRunsScriptAndReportsDecodedValueUnderCallbackId() {
        web.EvaluateJavaScript("document.title", "title-cb");
        ShadowWebView shadow = shadowOf(view());
        assertEquals("document.title", shadow.getLastEvaluatedJavascript());
        answer("\"a\\u0021\"");
        assertEquals("OnCallbackActionFinished[title-cb, a!, 0]", lastCall());
        answer(null);
        assertEquals("OnCallbackActionFinished[title-cb, , 1]", lastCall());
    }

    @Test
    public void decodingRules() {
        web.EvaluateJavaScript("s", "cb");
        answer("\"say \\\"hi\\\"\\n\\u0041\\101\\7\\q\"");
        assertEquals("OnCallbackActionFinished[cb, say \"hi\"\nAA\u0007q, 0]", lastCall());
        answer("\"end\\\"");
        assertEquals("OnCallbackActionFinished[cb, end\\, 0]", lastCall());
    }

    @Test
    public void getHtmlCodeReportsThePageBody() {
        web.GetHTMLCode(true, "html-cb");
        assertEquals("(function(){return window.document.body.outerHTML})();", shadowOf(view()).getLastEvaluatedJavascript());
        answer("\"<body></body>\"");
        assertEquals("OnGetHtmlCallback[true, html-cb, \"<body></body>\"]", lastCall());
        answer(null);
        assertEquals("OnGetHtmlCallback[true, html-cb, ]", lastCall());
    }

    @Test
    public void addJavaScriptReportsRawValue() {
        web.AddJavaScript("1+1", "sum-cb");
        assertEquals("1+1", shadowOf(view()).getLastEvaluatedJavascript());
        answer("\"x\\n\"");
        assertEquals("OnCallbackActionFinished[sum-cb, \"x\\n\", 0]", lastCall());
    }
}
