// The server config (app.config.js) for the server stand-in: no offline package on offer.
var appConfig = {
    "h5ResourceBundlesVersion": "",
    "h5ResourceBundlesUpdateInfo": [],
    "urlWhiteList": ["http://127.0.0.1:18080/*"],
    "loadUrlTimeoutValue": 30000,
    "config": {"isDebug": false}
};
