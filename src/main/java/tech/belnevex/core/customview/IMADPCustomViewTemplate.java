package tech.belnevex.core.customview;

import android.app.Activity;
import android.view.ViewGroup;

import tech.belnevex.core.ContextPool;

/** An app's own close button for web pages, built into the container it is given. */
public interface IMADPCustomViewTemplate {
    void customCloseContainerChildView(Activity activity, ContextPool.MADContext context, ViewGroup container);
}
