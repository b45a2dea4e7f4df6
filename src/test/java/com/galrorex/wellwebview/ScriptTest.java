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
        assertEquals("OnCallbackActionFinished[title-cb, a!, 0]", calls.get(calls.size() - 1));
        answer(null);
        assertEquals("OnCallbackActionFinished[title-cb, , 1]", calls.get(calls.size() - 1));
    }

    @Test
    public void addJavaScriptReportsRawValue() {
        web.AddJavaScript("1+1", "sum-cb");
        assertEquals("1+1", shadowOf(view()).getLastEvaluatedJavascript());
        answer("\"x\\n\"");
        assertEquals("OnCallbackActionFinished[sum-cb, \"x\\n\", 0]", calls.get(calls.size() - 1));
    }
}
