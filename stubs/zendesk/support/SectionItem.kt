// Stand-in for the help-centre SDK's section type.
package zendesk.support

class SectionItem
