// Stand-in for the camera SDK's SystemFunction: what the camera supports, shaped
// {"<FunctionName>":{"<attrName>":b, ...}, ...}.
package com.lib.funsdk.support.config;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemFunction extends BaseConfig {

    public static class FunctionAttr {
        public String name;
        public List<Func> funcs = new ArrayList<>();
    }

    public static class Func {
        public String attrName;
        public boolean isSupport;
    }

    @Override
    public String getConfigName() {
        return "SystemFunction";
    }

    public List<FunctionAttr> getFunctionAttrs() {
        List<FunctionAttr> attrs = new ArrayList<>();
        JSONObject obj = configObj();
        for (Iterator<String> names = obj.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject group = obj.optJSONObject(name);
            if (group == null) {
                continue;
            }
            FunctionAttr attr = new FunctionAttr();
            attr.name = name;
            for (Iterator<String> keys = group.keys(); keys.hasNext(); ) {
                Func func = new Func();
                func.attrName = keys.next();
                func.isSupport = group.optBoolean(func.attrName);
                attr.funcs.add(func);
            }
            attrs.add(attr);
        }
        return attrs;
    }
}
