/*
 * Declares a fragment that adds nothing to BaseFragment.
 */
package com.quavalia.spacevpn.view;

public class ServerFragment extends BaseFragment {
}
