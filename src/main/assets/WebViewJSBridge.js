// The pages' side of the app's JS bridge (read by CustomWebView.injectBridge, which the post page
// calls once it has loaded).
// A page calls WebViewJsBridge.call(methodName, parameters, callback): the request goes to the
// app's "SYAPI" interface as JSON {methodName, callbackId, parameters}; the app answers through
// _nativeCallJs({callbackId, data}), which hands data to that callback once.
(function () {
    if (window.WebViewJsBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window.WebViewJsBridge = {
        call: function (methodName, parameters, callback) {
            var callbackId = 'cb' + (nextId++);
            if (typeof callback === 'function') {
                callbacks[callbackId] = callback;
            }
            var params = {};
            for (var key in (parameters || {})) {
                params[key] = String(parameters[key]);
            }
            window.SYAPI.call(JSON.stringify({methodName: methodName, callbackId: callbackId, parameters: params}));
        }
    };
    window._nativeCallJs = function (message) {
        var callback = callbacks[message.callbackId];
        if (callback) {
            delete callbacks[message.callbackId];
            callback(message.data);
        }
    };
})();
