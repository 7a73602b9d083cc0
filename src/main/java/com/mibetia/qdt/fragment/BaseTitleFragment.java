/*
 * Fragment base whose subclasses each supply a title through getTitle.
 */
package com.mibetia.qdt.fragment;

import com.mibetia.qdt.base.BaseFragment;

public abstract class BaseTitleFragment extends BaseFragment {

    public abstract CharSequence getTitle();

}
