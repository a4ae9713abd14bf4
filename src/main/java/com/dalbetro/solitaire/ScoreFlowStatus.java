/*
 * Flow states: SeeHSReq and LogoutReq, each with a score pending, to be confirmed or sent, or with
 * none, plus LogoutToBeConfirmed, ScoreReqPending and Normal.
 */
package com.dalbetro.solitaire;

enum ScoreFlowStatus {
    SeeHSReq,
    SeeHSReqWithScore_scorePending,
    SeeHSReqWithScore_scoreToBeConfirmed,
    SeeHSReqWithScore_scoreSent,
    SeeHSReqNoScore,
    LogoutReq,
    LogoutReqWithScore_scorePending,
    LogoutReqWithScore_scoreToBeConfirmed,
    LogoutReqWithScore_scoreSent,
    LogoutReqNoScore,
    LogoutToBeConfirmed,
    ScoreReqPending,
    Normal
    
}
