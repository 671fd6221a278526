package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger: it carries method calls as they are, not encoded. See
 * README.md, "Stubs".
 */
public interface BinaryMessenger {
    /** The Java side's handler of Dart's calls on channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call toward Dart on channel; callback, when given, gets Dart's answer. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
