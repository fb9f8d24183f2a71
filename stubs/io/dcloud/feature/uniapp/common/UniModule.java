// Stands in for the uni-app runtime (the host program that loads this plug-in): only what the
// modules use.
package io.dcloud.feature.uniapp.common;

/**
 * Base of every module; the runtime sets mUniSDKInstance before it calls a module method.
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
