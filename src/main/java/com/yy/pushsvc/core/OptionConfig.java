/*
 * Immutable push options. The Builder collects the flags and build copies them into final fields,
 * so one Builder can go on to make further configs without changing those already built.
 */
package com.yy.pushsvc.core;

/** The app's push options, built with {@link Builder}. */
public class OptionConfig {
    /** Report extra statistics. */
    public final boolean optEnableExtReport;
    /** Use the test environment. */
    public final boolean optTestModle;
    /** Start the offline-message service. */
    public final boolean optEnableOutline;
    /** Show template notifications while the app is in the foreground too. */
    public final boolean optInnerOnShow;

    /**
     * The flags are copied at build time, so later Builder calls do not reach this object.
     */
    private OptionConfig(Builder b) {
        optEnableExtReport = b.enableExtReport;
        optTestModle = b.testModle;
        optEnableOutline = b.enableOutline;
        optInnerOnShow = b.innerOnShow;
    }

    @Override
    public String toString() {
        return "OptionConfig{extReport=" + optEnableExtReport + ", test=" + optTestModle
            + ", outline=" + optEnableOutline + ", innerOnShow=" + optInnerOnShow + "}";
    }

    public static class Builder {
        private boolean enableExtReport = false;
        private boolean testModle = false;
        private boolean enableOutline = false;
        /**
         * Showing notifications in the foreground is the only option on by default; the other
         * three start off.
         */
        private boolean innerOnShow = true;

        public Builder setOptEnableExtReport(boolean enable) {
            enableExtReport = enable;
            return this;
        }

        public Builder setOptTestModle(boolean test) {
            testModle = test;
            return this;
        }

        public Builder setOptEnableOutline(boolean enable) {
            enableOutline = enable;
            return this;
        }

        public Builder setOptInnerOnShow(boolean show) {
            innerOnShow = show;
            return this;
        }

        /**
         * Each call returns a new object, so two builds from an unchanged Builder are equal in
         * flags but distinct instances.
         */
        public OptionConfig build() {
            return new OptionConfig(this);
        }
    }
}
