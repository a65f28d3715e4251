/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.branofen.app.base;

public abstract class BasePopupWindow {

}
