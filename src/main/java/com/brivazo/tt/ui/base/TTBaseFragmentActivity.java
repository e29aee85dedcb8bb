package com.brivazo.tt.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * Host of the fragment screens; each subclass sets a layout that holds its fragment.
 */
public abstract class TTBaseFragmentActivity extends FragmentActivity {
}
