/*
 * Forwards alias set and delete requests to the JPush SDK. It uses the application context kept
 * from the last non-null context passed in.
 */
package com.obnozo.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import fox.core.util.LogHelper;

/** Hands alias and tag operations to the push service. */
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();
    private Context context;

    /**
     * action selects ACTION_SET or ACTION_DELETE; aliasAction must be true or handleAction ignores
     * the bean.
     */
    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean aliasAction;
    }

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        // A null context keeps the context stored earlier.
        init(context);
        if (bean == null || !bean.aliasAction) {
            return;
        }
        switch (bean.action) {
            case ACTION_SET:
                // sequence is passed through so the SDK's result can be matched to this request.
                JPushInterface.setAlias(this.context, sequence, bean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(this.context, sequence);
                break;
            default:
                // Any other action value, such as 1, is only logged.
                LogHelper.info(TagAliasOperatorHelper.class, "unsupported alias action " + bean.action);
        }
    }
}
