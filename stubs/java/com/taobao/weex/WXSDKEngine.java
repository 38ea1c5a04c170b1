/*
 * Stand-in for the uni-app host's module API (com.taobao.weex, not served here): modules registered by
 * name, and createModule, how the host makes one for a mini-program page that calls it.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    /**
     * Returns void and throws nothing, unlike Weex's registerModule, which returns a boolean and
     * declares WXException.
     */
    public static void registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
    }

    public static WXModule createModule(String name, WXSDKInstance instance) throws ReflectiveOperationException {
        WXModule module = modules.get(name).getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }
}
