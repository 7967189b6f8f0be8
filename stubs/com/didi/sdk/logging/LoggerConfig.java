// Stand-in for the maker's logging SDK (com.didi.sdk.logging): the logger settings the app hands to init2.
package com.didi.sdk.logging;

import java.util.function.Supplier;

public final class LoggerConfig {

    private final Supplier<String> phoneNumSupplier;

    private LoggerConfig(Builder builder) {
        this.phoneNumSupplier = builder.phoneNumSupplier;
    }

    public Supplier<String> getPhoneNumSupplier() {
        return phoneNumSupplier;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Supplier<String> phoneNumSupplier;

        public Builder phoneNumSupplier(Supplier<String> supplier) {
            this.phoneNumSupplier = supplier;
            return this;
        }

        public LoggerConfig build() {
            return new LoggerConfig(this);
        }
    }
}
