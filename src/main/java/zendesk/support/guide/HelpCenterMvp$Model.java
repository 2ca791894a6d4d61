/*
 * Declares a model contract that fetches settings or runs a filtered search, each taking a
 * callback.
 */
package zendesk.support.guide;

import Gd.f_2;

import java.util.List;

public interface HelpCenterMvp$Model {
    void getSettings(f_2 callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, f_2 callback);
}
