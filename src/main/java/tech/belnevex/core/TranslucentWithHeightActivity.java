package tech.belnevex.core;

/** A Weex stage shown over part of the page below it. */
public class TranslucentWithHeightActivity extends WeexActivity {
}
