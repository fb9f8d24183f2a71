// Stands in for the uni-app runtime (the host program that loads this plug-in): only what the
// modules use.
package io.dcloud.feature.uniapp.bridge;

/**
 * The JS callback handed in by the runtime; invoke passes the result back to the page.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
