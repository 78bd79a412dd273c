package com.obterex.sdk.fpx.push;

/**
 * Push plug-in config: the push server URL from the "push" http domain.
 */
class Config {
    String serverUrl;
}
