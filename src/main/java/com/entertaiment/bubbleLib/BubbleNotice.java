package com.entertaiment.bubbleLib;

/** Shows a short success or info message, through the inherited show methods. */
public class BubbleNotice extends BubbleMessage {
}
