// Stand-in for the help-centre SDK's section type; nothing calls a member of it.
package zendesk.support;

public class SectionItem {
}
