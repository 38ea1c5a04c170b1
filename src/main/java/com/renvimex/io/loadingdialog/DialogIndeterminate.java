/*
 * Single-method contract for changing an animation speed by a scale value.
 */
package com.renvimex.io.loadingdialog;

public interface DialogIndeterminate {
    void setAnimationSpeed(float scale);
}
