// Stand-in for the base SDK's HTTP request: a small working replacement.
package com.fun.sdk.base.http;

public class FunRequest {

    private final String url;
    private final FunRequestBody body;
    private final int timeout;

    private FunRequest(Builder builder) {
        this.url = builder.url;
        this.body = builder.body;
        this.timeout = builder.timeout;
    }

    public String url() {
        return url;
    }

    /** The POST body; null means GET. */
    public FunRequestBody body() {
        return body;
    }

    /** Connect and read timeout in milliseconds. */
    public int timeout() {
        return timeout;
    }

    public static class Builder {
        private String url;
        private FunRequestBody body;
        private int timeout = 15000;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder post(FunRequestBody body) {
            this.body = body;
            return this;
        }

        public Builder timeout(int timeoutMs) {
            this.timeout = timeoutMs;
            return this;
        }

        public FunRequest build() {
            return new FunRequest(this);
        }
    }
}
