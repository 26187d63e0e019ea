// Page side of the service detail bridge (WaresFragment, ServiceDetailsActivity, BannerWebActivity
// serve this file from assets when the page loads detailsplugin.js). It speaks the DSBridge protocol
// of wendu.dsbridge.DWebView: dsBridge.call(method, args, callback) reaches the screen's JsApi
// (portal_product_parameter(args), changeTimes(args, handler) which answers the picked date);
// dsBridge.register(name, fn) lets Java call fn through callHandler.
(function (w) {
    var seq = 0;
    w.dsBridge = {
        call: function (method, args, callback) {
            args = args || {};
            if (typeof callback === 'function') {
                var name = '_dscb' + (seq++);
                w[name] = function (value) {
                    delete w[name];
                    callback(value);
                };
                args._dscbstub = name;
            }
            return w._dsbridge ? w._dsbridge.call(method, JSON.stringify(args)) : '';
        },
        register: function (name, fn) {
            (w._dsf = w._dsf || {})[name] = fn;
        }
    };
})(window);
