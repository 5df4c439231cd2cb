package com.telvivo.sztw.widget.wheeltime;

/**
 * Date/time wheel kind of {@link OnOkSelectorListener}. No screen of the app opens a date/time
 * wheel, so the type carries no selection.
 */
public class WheelMain {
}
