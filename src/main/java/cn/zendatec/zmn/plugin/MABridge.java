/*
 * Routes each call from the page by splitting the action at its first dot, creating or reusing the
 * named class's instance, and invoking the named method reflectively. execute returns false when
 * the action is malformed or cannot be resolved. Once a handler is found it returns true, and an
 * exception thrown by the handler is sent to the page as an error message.
 */
package cn.zendatec.zmn.plugin;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;

/**
 * 页面与原生插件之间的唯一入口：action 为 "类名.方法名"，第一个参数为 JSON 字符串，
 * 交给本包中该类的 (CallbackContext, Context, String) 方法处理。
 */
public class MABridge extends CordovaPlugin {
    private static final String TAG = "Test " + MABridge.class.getSimpleName();

    /**
     * One instance of each plugin class, kept as long as this bridge (and so the main page) lives,
     * because the plugins keep callbacks and state between calls and activity results.
     */
    private final Map<String, Object> plugins = new HashMap<>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        int dot = action.indexOf('.');
        // dot <= 0 rejects both a missing dot and an empty class name such as ".run". An empty
        // method name instead fails the lookup below.
        if (dot <= 0) {
            LOG.e(TAG, "unknown action " + action);
            return false;
        }
        Object plugin;
        Method method;
        try {
            plugin = getPlugin(action.substring(0, dot));
            // getDeclaredMethod finds only methods declared on that class itself, of any
            // visibility and not inherited ones, and the parameter types must match exactly.
            method = plugin.getClass().getDeclaredMethod(action.substring(dot + 1),
                    CallbackContext.class, Context.class, String.class);
        } catch (ReflectiveOperationException e) {
            LOG.e(TAG, "unknown action " + action);
            return false;
        }
        method.setAccessible(true);
        try {
            // Only the first argument is passed on, and optString yields an empty string when it
            // is missing. The activity is passed as the Context.
            method.invoke(plugin, callbackContext, cordova.getActivity(), args.optString(0));
        } catch (InvocationTargetException e) {
            LOG.e(TAG, action + " failed", e.getCause());
            // String.valueOf turns a null cause message into the text "null" instead of throwing.
            callbackContext.error(String.valueOf(e.getCause().getMessage()));
        } catch (IllegalAccessException e) {
            callbackContext.error(e.getMessage());
        }
        return true;
    }

    /**
     * synchronized, so concurrent first calls for one class create only one instance. Names
     * resolve only within this package: "Foo.bar" loads cn.zendatec.zmn.plugin.Foo through its
     * no-argument constructor.
     */
    private synchronized Object getPlugin(String className) throws ReflectiveOperationException {
        Object plugin = plugins.get(className);
        if (plugin == null) {
            plugin = Class.forName(MABridge.class.getPackage().getName() + "." + className)
                    .getDeclaredConstructor().newInstance();
            plugins.put(className, plugin);
        }
        return plugin;
    }
}
