/*
 * Shows MessageFragment1's list for Type 2 messages by setting type in the constructor.
 */
package com.android.fanrui.charschool.fragment;

/**
 * Message tab 2: the list of MessageFragment1 for Type 2 messages.
 */
public class MessageFragment2 extends MessageFragment1 {

    public MessageFragment2() {
        type = 2;
    }
}
