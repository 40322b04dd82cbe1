/*
 * A function that ignores its argument and always returns null.
 */
package com.cc.chuchuang.ui.social

class NotificationsItemsNullLambda : (Any?) -> Nothing? {
    override fun invoke(n: Any?): Nothing? = null
}
