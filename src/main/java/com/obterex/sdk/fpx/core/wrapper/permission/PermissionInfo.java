/*
 * A plug-in's declared permission: a name, the permission string, whether it is required, and a
 * description, all fixed at construction.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * A permission a plug-in declares it uses.
 */
public class PermissionInfo {
    public final String name;
    public final String permission;
    public final boolean required;
    public final String description;

    public PermissionInfo(String name, String permission, boolean required, String description) {
        this.name = name;
        this.permission = permission;
        this.required = required;
        this.description = description;
    }
}
