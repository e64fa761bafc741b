/*
 * Holds one mutable boolean flag, set at construction and read or replaced later through its
 * getter and setter.
 */
package com.briribex.pdfreader.screen.home.presenter;

public class CheckedState {

    private boolean checked;

    public CheckedState(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
