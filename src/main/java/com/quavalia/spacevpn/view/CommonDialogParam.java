/*
 * Plain holder of dialog options that CommonDialogFragment.newInstance copies into arguments;
 * unset ints stay 0 and booleans false.
 */
package com.quavalia.spacevpn.view;

public class CommonDialogParam {
    public int bt1ResId;
    public int bt1TextColor;
    public int bt2ResId;
    public int bt2TextColor;
    public int titleResId;
    public String titleText;
    public String contentText;
    public int contentResId;
    public boolean canceledOnTouchOutside;
    public boolean enableCancel;
}
