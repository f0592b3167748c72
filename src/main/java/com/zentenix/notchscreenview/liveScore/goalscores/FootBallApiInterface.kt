/*
 * Declares suspend Retrofit calls for a live-score service; the two league-live calls hit the same
 * path with the same date query but decode into different response types.
 */
package com.zentenix.notchscreenview.liveScore.goalscores

import scoremodels.CurrentMatchResponse
import scoremodels.DaysMatchesResponse
import scoremodels.PlayingTimeMatchesResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface FootBallApiInterface {
    @GET("live-score/league-live")
    suspend fun  getDaysMatches(@Query("date") date: String): DaysMatchesResponse
    @GET("live-score/match-centre-live")
     suspend fun getTheCurrentMatch(@Query("fixture_id")matchId:String):CurrentMatchResponse
    @GET ("live-score/league-live")
     suspend fun getDaysPlayingTimeMatches(@Query("date") date : String) : PlayingTimeMatchesResponse
}
