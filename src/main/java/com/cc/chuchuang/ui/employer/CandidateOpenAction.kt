/*
 * A no-argument function that passes its stored candidate to the open callback when invoked.
 */
package com.cc.chuchuang.ui.employer

import com.cc.chuchuang.data.Candidate

internal class CandidateOpenAction(
    private val onOpenCandidate: (Candidate) -> Unit,
    private val c: Candidate,
) : () -> Unit {
    override fun invoke() {
        onOpenCandidate(c)
    }

}
