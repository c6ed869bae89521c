/*
 * Declares success and failure listener interfaces for proposal and comment requests. Each one
 * passes the raw response string and the HTTP status, so the implementer does its own parsing.
 */
package com.sydetro.yopropongo.networking.callbacks;

public class ProposalCallbacks {
    public interface comment {
        void onCommentSuccess(String resp, int statusCode);
        void onCommentFailed(String errorResp, int statusCode);
    }
    public interface getComments {
        void onGetCommentsSuccess(String resp, int statusCode);
        void onGetCommentsFailed(String errorResp, int statusCode);
    }
    public interface rate {
        void onRateSuccess(String resp, int statusCode);
        void onRateFailed(String errorResp, int statusCode);
    }
    /**
     * Its methods are named onGetInbox rather than after the interface, so implementers must use
     * those names.
     */
    public interface getCouncilManInbox {
        void onGetInboxSuccess(String resp, int statusCode);
        void onGetInboxFailed(String errorResp, int statusCode);
    }
    public interface newProposal {
        void onNewProposalSuccess(String resp, int statusCode);
        void onNewProposalFailed(String errorResp, int statusCode);
    }
    public interface enableProposal {
        void onEnableProposalSuccess(String resp, int statusCode);
        void onEnableProposalFailed(String errorResp, int statusCode);
    }
    public interface disableProposal {
        void onDisableProposalSuccess(String resp, int statusCode);
        void onDisableProposalFailed(String errorResp, int statusCode);
    }
    public interface getProposals {
        void onGetProposalsSuccess(String resp, int statusCode);
        void onGetProposalsFailed(String errorResp, int statusCode);
    }

    /**
     * Unlike the other interfaces, this one has a single method with no arguments, which signals
     * only that a refresh has ended.
     */
    public interface pullToRefresh {
        void onPullToRefreshFinished();
    }

}
