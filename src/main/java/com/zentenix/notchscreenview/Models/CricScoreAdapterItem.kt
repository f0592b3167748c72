/*
 * Models the rows of a cricket score list as a sealed hierarchy with two kinds, upcoming and live
 * fixtures, each wrapping a fixture and a skipped flag. The live kind also turns its match state
 * into display text. Team status and yet-to text go through ScoreTextLocalizer, and the status
 * line is built by MatchTextFormatter. While a match is delayed and the toss is not done, the team
 * getters pass a string resource id, converted to text, in place of the fixture's own values.
 */
package com.zentenix.notchscreenview.Models

import formatting.MatchTextFormatter

import android.content.Context

import com.zentenix.notchscreenview.R

import localization.ScoreTextLocalizer

sealed class CricScoreAdapterItem {
    /**
     * Every property has a default, so UpcomingFixtures() with no arguments gives an empty item.
     */
    data class UpcomingFixtures(
        val fixture: LiveScoreCricDataModels.Fixture = LiveScoreCricDataModels.Fixture(),
        val startTime : String = "",
        val isMatchSkipped : Boolean = false
         ) : CricScoreAdapterItem()
     data class LiveFixtures(
             val fixture: LiveScoreCricDataModels.Fixture =  LiveScoreCricDataModels.Fixture(),
             val isMatchInNotch : Boolean = false,
             val matchSummary : LiveScoreCricDataModels.MatchSummary =   LiveScoreCricDataModels.MatchSummary(),
             val isMatchSkipped : Boolean = false ,
             val isSuperOver : Boolean = false ,
             val isSuperOverNumber : String = "",
             val isTest : Boolean = false ,
             val isDelayed : Boolean = false ,
             val isTossDone : Boolean = false
         ) : CricScoreAdapterItem() {
             /**
              * Only this getter prefixes a space and calls localizeText; the other three team
              * getters call localizeTextWithFallback with no prefix.
              */
             fun getFirstTeamStatus(context: Context): String {
                 // The Int id of R.string.bat is turned into its decimal text here, so the
                 // localizer receives that number rather than a team status.
                 val status = if (isDelayed && !isTossDone) R.string.bat.toString() else fixture.firstTeam.status
                 return " " + ScoreTextLocalizer.localizeText(status, context)
             }
         
             fun getFirstTeamYetToText(context: Context): String {
                 val yetTo = if (isDelayed && !isTossDone) R.string.yet_to.toString() else fixture.firstTeam.yetToText
                 return ScoreTextLocalizer.localizeTextWithFallback(yetTo, context)
             }
         
             fun getSecondTeamStatus(context: Context): String {
                 val status = if (isDelayed && !isTossDone) R.string.bat.toString() else fixture.secondTeam.status
                 return ScoreTextLocalizer.localizeTextWithFallback(status, context)
             }
         
             fun getSecondTeamYetToText(context: Context): String {
                 val yetTo = if (isDelayed && !isTossDone) R.string.yet_to.toString() else fixture.secondTeam.yetToText
                 return ScoreTextLocalizer.localizeTextWithFallback(yetTo, context)
             }
         
             fun getMatchStatusText(context: Context): CharSequence {
                 // The branches are tried in order, and the first match wins: a delay overrides
                 // everything, then a chase with known targets, then a super over, then a reported
                 // run rate, and otherwise a rate computed from totals.
                 return when {
                     isDelayed -> MatchTextFormatter.formatResource(context, R.string.match_delayed)
                     // Both values must be non-empty and not "0" before toInt runs. For example,
                     // runsNeeded "12" with ballsLeft "8" gives a chase line, while ballsLeft "0"
                     // falls through to the later branches.
                     matchSummary.isChasing && !matchSummary.runsNeeded.equals("") && !matchSummary.ballsLeft.equals("") && !matchSummary.ballsLeft.equals("0") && !matchSummary.runsNeeded.equals("0") ->
                         MatchTextFormatter.formatScore(
                             context,
                             matchSummary.runsNeeded.toInt(),
                             matchSummary.ballsLeft.toInt(),
                             isSuperOver,
                             matchSummary.matchFormat,
                             true
                         )
                     // The number is appended with no separator added, so " 2" yields "Super Over
                     // 2" and "" yields "Super Over".
                     isSuperOver -> MatchTextFormatter.formatText("Super Over$isSuperOverNumber", context)
                     // A reported rate is shown as given, with a "CRR : " prefix. Only when it is
                     // empty is the rate derived from totalRuns and totalOvers.
                     !matchSummary.currentRunRate.equals("") -> "CRR : " + matchSummary.currentRunRate
                     else -> MatchTextFormatter.formatRunRate(
                         context,
                         matchSummary.totalRuns,
                         matchSummary.totalOvers,
                         false
                     )
                 }
             }
         }
 }
