/*
 * A shared post callback that ignores its post and does nothing.
 */
package com.cc.chuchuang.ui.social

import com.cc.chuchuang.data.Post

internal object NoOpPostAction : (Post) -> Unit {
    override fun invoke(it: Post) {}
}
