/*
 * Declares article loading, filtered by category, section and label lists or by one section, each
 * with a callback.
 */
package zendesk.support.guide;

import Gd.f_2;

import java.util.List;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, f_2 callback);

    void getArticlesForSection(SectionItem section, String[] labelNames, f_2 callback);
}
