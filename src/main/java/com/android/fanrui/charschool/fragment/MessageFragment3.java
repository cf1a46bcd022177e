/*
 * Shows MessageFragment1's list for Type 3 messages by setting type in the constructor.
 */
package com.android.fanrui.charschool.fragment;

/**
 * Message tab 3: the list of MessageFragment1 for Type 3 messages.
 */
public class MessageFragment3 extends MessageFragment1 {

    public MessageFragment3() {
        type = 3;
    }
}
