/*
 * An immutable value for one department. Its fields are set only in the constructor, and equality
 * and hashing cover id, name and availability together.
 */
package com.zoho.livechat.android.models;

import java.util.Objects;

/**
 * A chat department as the configuration lists it ({"id": "...", "name": "...", "available": true}).
 * {@link #isAvailable()} is whether an operator of the department is online. A Java class so that
 * Kotlin callers may read {@code department.isAvailable} and call {@code department.isAvailable()}.
 */
public final class Department {

    private final String id;
    private final String name;
    private final boolean available;

    public Department(String id, String name, boolean available) {
        this.id = id;
        this.name = name;
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Department)) return false;
        Department that = (Department) other;
        // A department whose availability changed is not equal to its old copy, even with the same
        // id. A null id or name equals only another null.
        return available == that.available && Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, available);
    }

    @Override
    public String toString() {
        // Text in Kotlin data-class style, with isAvailable as the label for availability.
        return "Department(id=" + id + ", name=" + name + ", isAvailable=" + available + ")";
    }
}
