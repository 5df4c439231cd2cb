/*
 * Carries no data; its type alone is the signal.
 */
package com.telvivo.sztw.eventbus;

public class CircleItemAddExitEvent {
    public CircleItemAddExitEvent() {
    }
}
