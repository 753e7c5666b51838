// Stand-in of the Minecraft server (Bukkit API): a YAML section as SnakeYAML reads it.
package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

public record ConfigurationSection(Map<String, Object> getValues) {
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return getValues.get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    /**
     * deep is ignored; Bukkit then lists nested paths too.
     */
    public Set<String> getKeys(boolean deep) { return getValues.keySet(); }

    public Map<String, Object> getValues(boolean deep) { return getValues; }
}
