/* Stand-in for the OCR SDK's native library: empty, so that System.loadLibrary("cloudwalksdk")
 * succeeds; the detection itself is in NativeCardFront.java. Built by the pom into target/native. */
void cloudwalksdk(void) {}
