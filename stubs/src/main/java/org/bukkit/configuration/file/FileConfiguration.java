// Stand-in for Bukkit's YAML configuration: values by dotted path.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

public class FileConfiguration {
    private final Object root;

    public FileConfiguration(Object root) {
        this.root = root;
    }

    /**
     * A missing path gives false, 0 or null here, with no fallback to the jar's config.yml
     * defaults that Bukkit's getConfig sets.
     */
    private Object get(String path) {
        Object value = root;
        for(String part : path.split("\\.")) value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        return value;
    }

    public boolean getBoolean(String path) {
        return get(path) == Boolean.TRUE;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return (int) getLong(path, 0);
    }

    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public List<String> getStringList(String path) {
        Object value = get(path);
        return value == null ? List.of() : (List<String>) value;
    }
}
