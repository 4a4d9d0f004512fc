/* Stand-in for the billing SDK's native library libmegjb.so, which ZwApplication loads; the Java code calls nothing in it. */
