/*
 * A holder for one launcher entry's icon, label and component name. Its equality ignores the icon,
 * so two listings of the same entry compare equal. Fields start as null.
 */
package edu.jalnevan.view_lib.util;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * One launcher entry, as listed by AppUtil.getAllLauncherComponents.
 */
public class ComponentInfo {
    private Drawable icon;
    private String label;
    private ComponentName componentName;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    /**
     * Same entry and label. Icons are loaded anew on every listing, so they are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentInfo)) return false;
        ComponentInfo other = (ComponentInfo) o;
        // Objects.equals allows null fields, so two empty instances are equal.
        return Objects.equals(componentName, other.componentName) && Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances always hash alike, as
        // hash-based collections require.
        return Objects.hash(componentName, label);
    }
}
