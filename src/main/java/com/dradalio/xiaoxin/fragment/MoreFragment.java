/*
 * A Fragment subclass that declares no members of its own.
 */
package com.dradalio.xiaoxin.fragment;

import android.support.v4.app.Fragment;

public class MoreFragment extends Fragment{

}
