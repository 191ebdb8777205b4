/*
 * Native extension context that exposes one function, command, backed by a new AirCommand each
 * time getFunctions is called.
 */
package com.zalvolio.gameservices;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class MyContext extends FREContext {
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("command", new AirCommand());
        return functions;
    }

    @Override
    public void dispose() {
    }
}
