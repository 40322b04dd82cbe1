package com.cc.chuchuang.ui.employer

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.CandidatesResponse

/** 按职位获取候选人 */
internal suspend fun requestCandidates(jobId: String): CandidatesResponse =
    ApiClient.service.candidates(jobId)
