/*
 * Holds the app's one custom close-button template in an eagerly built singleton. The template is
 * null until it is set, and a later set replaces it.
 */
package tech.belnevex.core.customview;

public class MADPCustomViewManager {
    private static final MADPCustomViewManager INSTANCE = new MADPCustomViewManager();
    private IMADPCustomViewTemplate customViewTemplate;

    public static MADPCustomViewManager getInstance() {
        return INSTANCE;
    }

    public IMADPCustomViewTemplate getCustomViewTemplate() {
        return customViewTemplate;
    }

    public void setCustomViewTemplate(IMADPCustomViewTemplate template) {
        customViewTemplate = template;
    }
}
