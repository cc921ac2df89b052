package idv.xunqun.navier;

/**
 * Street map requester of the route part; only its type is used (Elem_Route._osmRequester).
 */
public class StreetMapRequester {
}
