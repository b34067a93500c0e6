package unnamed

/** The WebView handed to the WebView provider (the provider's createWebView takes a plain WebView). */
typealias AppWebView = android.webkit.WebView
