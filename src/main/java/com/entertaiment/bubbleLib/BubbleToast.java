package com.entertaiment.bubbleLib;

/** Shows a short failure message, through the inherited show methods. */
public class BubbleToast extends BubbleMessage {
}
