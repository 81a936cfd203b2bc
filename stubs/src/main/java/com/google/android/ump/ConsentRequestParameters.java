package com.google.android.ump;

/**
 * A stand-in for UMP's ConsentRequestParameters: what a consent info update is asked with. The
 * stand-in's answers do not depend on it.
 */
public class ConsentRequestParameters {

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
