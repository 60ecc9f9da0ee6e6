package com.soldaren.core.incallui.base;

/**
 * The view side a Presenter drives.
 */
public interface Ui {
}
