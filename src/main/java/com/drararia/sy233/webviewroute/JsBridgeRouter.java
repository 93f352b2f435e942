/*
 * Routes script requests to handler objects by path. Handlers are registered under a path string.
 * attach registers the router with CallbackManager under bridgeName, and dispatch carries the
 * callback id "request". dispatch splits the request's method name into path and method, then
 * reflectively invokes each annotated method on the matching handler with the Request and a fresh
 * Respons. Responses come back through deliver to the web view given to attach. After detach,
 * webView is null, so attach must precede any response delivery.
 */
package com.drararia.sy233.webviewroute;

import android.app.Activity;

import app.util.Logger;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.customview.CustomWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 按路径把 js 请求分发给注册的处理对象
 */
public class JsBridgeRouter {
    private static JsBridgeRouter instance;
    public static String bridgeName = "WebViewJsBridge";
    public static String defaultPath = "default_path";

    public static synchronized JsBridgeRouter getInstance() {
        if (instance == null) {
            instance = new JsBridgeRouter();
        }

        return instance;
    }

    /**
     * One handler per path; registering a path again replaces the earlier object.
     */
    private Map<String, Object> handlers = new HashMap<>();
    private CustomWebView webView;
    private Activity activity;

    private JsBridgeRouter() {
    }

    public void register(String path, Object object) {
        handlers.put(path, object);
    }

    public void unregister(String path) {
        handlers.remove(path);
    }

    @CallbackMethad(id = "request")
    public void dispatch(Request request) {
        String path = defaultPath;
        String methodName = request.methodName;
        // The last slash separates path from method. For "user/info/get", the path is "user/info"
        // and the method is "get"; a name with no slash uses defaultPath.
        if (methodName.contains("/")) {
            path = methodName.substring(0, methodName.lastIndexOf('/'));
            methodName = methodName.substring(methodName.lastIndexOf('/') + 1, methodName.length());
        }
        Object object = handlers.get(path);
        if (object == null) {
            Logger.e(path + methodName + "未找到");
            // An unknown path still answers the callback, with an empty result, so the page is not
            // left waiting.
            new Respons(request.callbackId).returnRespons();
        } else {
            Method[] classMethods = object.getClass().getDeclaredMethods(); //获得类方法
            // Only the handler class and its direct superclass are searched; methods declared
            // higher up are never found.
            Method[] superMethods = object.getClass().getSuperclass().getDeclaredMethods(); //获得父类方法
            Method[] total = new Method[classMethods.length + superMethods.length];
            System.arraycopy(classMethods, 0, total, 0, classMethods.length);
            System.arraycopy(superMethods, 0, total, classMethods.length, superMethods.length);
            // Handler methods must take (Request, Respons) in that order. All matches in the loop
            // share this single Respons.
            Object[] args = new Object[]{request, new Respons(request.callbackId)};
            boolean found = false;
            for (Method method : total) {
                CallbackMethad callbackMethad = method.getAnnotation(CallbackMethad.class);
                // The id match ignores case. Every matching method is invoked, not just the first.
                if (callbackMethad != null && callbackMethad.id().equalsIgnoreCase(methodName)) {
                    found = true;
                    method.setAccessible(true);
                    try {
                        method.invoke(object, args);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        // If a handler throws, only the stack trace is printed and the router
                        // sends no response of its own.
                        e.printStackTrace();
                    }
                }
            }
            if (!found) {
                Logger.e(path + methodName + "未找到");
                new Respons(request.callbackId).returnRespons();
            }
        }
    }

    public void deliver(Respons respons) {
        webView.sendResponse(respons);
    }

    public void attach(CustomWebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
        CallbackManager.getInstance().register(bridgeName, this);
    }

    public void detach() {
        this.webView = null;
        this.activity = null;
        CallbackManager.getInstance().unregister(bridgeName);
    }
}
