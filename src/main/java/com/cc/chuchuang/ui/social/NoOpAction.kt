/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.cc.chuchuang.ui.social

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
