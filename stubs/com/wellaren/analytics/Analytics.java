// Stand-in for the analytics service: records each module view here instead of sending it.
package com.wellaren.analytics;

import java.util.ArrayList;
import java.util.List;

public final class Analytics {
    public final List<String> moduleViews = new ArrayList<String>();

    public void trackModuleView(String moduleGuid) {
        moduleViews.add(moduleGuid);
    }
}
