/*
 * Pairs a numeric size with the unit text it is measured in.
 */
package com.fentetra.model;

public class MemorySize {
    public float value;
    public String unit;

    public MemorySize(float value, String unit) {
        this.value = value;
        this.unit = unit;
    }
}
