package com.telvivo.sztw.widget.wheeltime;

/**
 * City wheel kind of {@link OnOkSelectorListener}. No screen of the app opens a city wheel, so the
 * type carries no selection.
 */
public class CityMain {
}
