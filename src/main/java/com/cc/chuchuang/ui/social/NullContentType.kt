package com.cc.chuchuang.ui.social

// Default content type for lazy list items: none.
object NullContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all items share a single content type.
     */
    override fun invoke(item: Any?): Any? = null
}
