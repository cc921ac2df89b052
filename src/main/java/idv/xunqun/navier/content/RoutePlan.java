package idv.xunqun.navier.content;

/**
 * The older route model; only its type is used now (NaviParts.onRouteReplan),
 * DirectionRoute carries the route.
 */
@Deprecated
public class RoutePlan {
}
