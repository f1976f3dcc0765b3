/*
 * An empty AndroidX Fragment subclass that fragments can extend to share behaviour.
 */
package com.quavalia.spacevpn.view;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
