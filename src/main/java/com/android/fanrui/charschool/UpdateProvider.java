/*
 * Subclasses the support library FileProvider without adding any members, so it inherits all of
 * its behavior.
 */
package com.android.fanrui.charschool;

import android.support.v4.content.FileProvider;

public class UpdateProvider extends FileProvider {
}
