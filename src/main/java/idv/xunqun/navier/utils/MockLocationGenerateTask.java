package idv.xunqun.navier.utils;

/**
 * Mock location run of the panel; only its type is used (RunTimeActivity._mock).
 */
public class MockLocationGenerateTask {
}
