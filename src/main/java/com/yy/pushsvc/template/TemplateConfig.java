package com.yy.pushsvc.template;

/** The look of the notifications the SDK builds: small and large icon resources (0 = the app's icon). */
public class TemplateConfig {
    private int smallIconResourceId;
    private int largeIconResourceId;

    public void setNofiticationIcon(int smallIconResId, int largeIconResId) {
        smallIconResourceId = smallIconResId;
        largeIconResourceId = largeIconResId;
    }

    public int getSmallIconResourceId() {
        return smallIconResourceId;
    }

    public int getLargeIconResourceId() {
        return largeIconResourceId;
    }
}
