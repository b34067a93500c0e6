// Stand-in for React Native's JSBundleLoaderDelegate (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

import android.content.res.AssetManager;

/** What a JS bundle loader asks the JS instance to do. */
public interface JSBundleLoaderDelegate {
    void setSourceURLs(String deviceURL, String remoteURL);

    void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously);

    void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously);

    void loadSplitBundleFromFile(String fileName, String sourceURL);
}
