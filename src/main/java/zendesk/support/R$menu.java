/*
 * Holds integer identifiers for three menu resources as constants; the private constructor blocks
 * creating instances.
 */
package zendesk.support;

public final class R$menu {
    public static final int zs_fragment_help_menu_conversations = 2131623938;
    public static final int zs_view_request_conversations_disabled_menu = 2131623939;
    public static final int zui_message_options_copy_retry_delete = 2131623940;

    private R$menu() {
    }
}
