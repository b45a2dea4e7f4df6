package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class LifecycleTest extends WebTestBase {
    @Test
    public void initLaysInvisibleFrameOverContentAndReports() {
        assertEquals("[OnFinishedInit[]]", calls.toString());
        View content = activity.findViewById(android.R.id.content);
        assertEquals(content, web.wellContent.container.getParent());
        assertEquals(View.INVISIBLE, web.wellContent.container.getVisibility());
        assertEquals(view(), web.wellContent.container.getChildAt(0));
    }
}
