/*
 * Two adapter kinds, importer and exporter, each serialized by its own string name through a codec
 * built from the enum's values.
 */
package com.renvorio.engineeredcomputation.adapter;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum AdapterKind implements StringRepresentable {
    IMPORTER("data_importer"),
    EXPORTER("data_exporter");

    public static final Codec<AdapterKind> CODEC = StringRepresentable.m_216439_(AdapterKind::values);

    private final String name;

    AdapterKind(String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return name;
    }
}
