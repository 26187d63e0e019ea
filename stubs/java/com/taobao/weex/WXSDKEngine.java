// Stand-in for Weex's WXSDKEngine (com.taobao.weex, the DCloud host's Weex engine): the module registry and DestroyableModule.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    /** Registers a module class under the name JS calls it by. */
    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        modules.put(moduleName, moduleClass);
        return true;
    }

    /** The class registered under the name, or null: what the host creates a module from. */
    public static Class<? extends WXModule> getModule(String moduleName) {
        return modules.get(moduleName);
    }

    /** A module the host tells when its instance goes away. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
