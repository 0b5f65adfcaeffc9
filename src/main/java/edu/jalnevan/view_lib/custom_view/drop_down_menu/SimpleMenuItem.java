/*
 * A menu item holding a fixed string and an active flag, which is false until setActive is called.
 */
package edu.jalnevan.view_lib.custom_view.drop_down_menu;

/**
 * A menu row that shows a plain string.
 */
public class SimpleMenuItem implements IMenuItem {
    private final String string;
    private boolean active;

    public SimpleMenuItem(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
