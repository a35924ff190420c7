package tech.belnevex.core;

/** A Weex stage shown over the page below it. */
public class TranslucentActivity extends WeexActivity {
}
