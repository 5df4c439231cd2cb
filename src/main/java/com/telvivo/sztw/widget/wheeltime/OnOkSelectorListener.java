package com.telvivo.sztw.widget.wheeltime;

/**
 * Receives the wheel of a selector dialog when its OK button is tapped; the overload matches the
 * kind of wheel.
 */
public interface OnOkSelectorListener {
    void onOkSelector(WheelMain wheelMain);

    void onOkSelector(CityMain cityMain);

    void onOkSelector(EmotionMain emotionMain);
}
