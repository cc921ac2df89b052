/*
 * Holds only public static final String constants, so the class keeps no state and code reads the
 * values without creating an instance.
 */
package idv.xunqun.navier.wearref;

public class WearReference {
    /**
     * From here to WEAR_PANEL_STOP every value starts with a slash followed by one shared dotted
     * prefix, while PATH_PLACES and PATH_LAYOUTS are short slash segments without it.
     */
    public static final String HANDHELD_NAVIGATE_TO = "/idv.xunqun.navier.navigate_to";
    public static final String HANDHELD_REQUEST_LAYOUTS = "/idv.xunqun.navier.request_layouts";
    public static final String HANDHELD_OPEN_LAYOUT = "/idv.xunqun.navier.open_layout";
    public static final String HANDHELD_REQUEST_PLACES = "/idv.xunqun.navier.request_places";
    public static final String HANDHELD_CLOSE_PANEL = "/idv.xunqun.navier.panel_close";
    public static final String HANDHELD_LOCATION_KEYWORD = "/idv.xunqun.navier.location_keyword";
    public static final String HANDHELD_TOGGLE_HUD = "/idv.xunqun.navier.hud_toggle";
    public static final String WEAR_PANEL_START = "/idv.xunqun.navier.panel_start";
    public static final String WEAR_PANEL_STOP = "/idv.xunqun.navier.panel_stop";
    public static final String PATH_PLACES = "/places";
    public static final String PATH_LAYOUTS = "/layouts";
    /**
     * Unlike its neighbours, this value has neither a leading slash nor the dotted prefix.
     */
    public static final String MESSAGE_CAPABILITY_NAME = "message_transcription";
    /**
     * Both action names keep the dotted prefix but drop the leading slash used by the path-style
     * constants.
     */
    public static final String ACTION_TOGGLE_HUD = "idv.xunqun.navier.SEND_TOGGLE_HUD";
    public static final String ACTION_CLOSE_PANEL = "idv.xunqun.navier.SEND_CLOSE_PANEL";


}
