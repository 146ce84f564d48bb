// Stand-in for authlib's PropertyMap (a multimap of properties by name): only what EconomyMC calls.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public boolean containsKey(Object key) { return map.containsKey(key); }

    public boolean put(String key, Property value) { return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

    public Collection<Property> get(String key) { return map.getOrDefault(key, List.of()); }
}
