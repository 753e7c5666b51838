// Stand-in of ProtocolLib's packet layer: the fields of one type in a packet.
package com.comphenix.protocol.reflect;

import java.util.HashMap;
import java.util.Map;

public class StructureModifier<T> {
    private final Map<Integer, T> fields = new HashMap<>();

    public StructureModifier<T> write(int index, T value) {
        fields.put(index, value);
        return this;
    }

    public T read(int index) { return fields.get(index); }
}
