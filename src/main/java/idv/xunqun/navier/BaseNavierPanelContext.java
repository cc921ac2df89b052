/*
 * Declares what a panel reads from and signals to its host: route data, current place, two
 * animation flags and spoken text.
 */
package idv.xunqun.navier;

import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.v2.content.DirectionRoute;

public interface BaseNavierPanelContext {
    String getRowRoute();
    Place getCurrPlace();
    /**
     * Each flag setter pairs with a getter below, so implementers hold the flag state.
     */
    void setIsStopAnimation(boolean flag);
    void setIsEndAnimation(boolean flag);
    boolean getIsStopAnimation();
    boolean getIsEndAnimation();
    @Deprecated Place getDestPlace();
    DirectionRoute getDirectionPlan();
    void doTTS(String tts);
}
