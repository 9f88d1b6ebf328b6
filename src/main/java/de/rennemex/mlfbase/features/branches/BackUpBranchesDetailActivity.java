/*
 * Empty activity that adds nothing to BaseActivity.
 */
package de.rennemex.mlfbase.features.branches;

import de.rennemex.mlfbase.base.BaseActivity;

public class BackUpBranchesDetailActivity extends BaseActivity {
}
