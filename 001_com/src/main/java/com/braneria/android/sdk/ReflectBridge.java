package com.braneria.android.sdk;

/**
 * The JavaScript object "Reflect" of the SDK's web views; the client script reaches Java through
 * the objects registered beside it, so this one holds no methods of its own.
 */
final class ReflectBridge {
}
