/*
 * Sends proposal-related requests to the server and routes each reply back to the caller that
 * built the client. Every public method builds an endpoint, puts any form fields in a Hashtable,
 * and subclasses PostRequest or GetRequest inline. It sets the session token on the request and
 * then executes it. The anonymous onSucess and onFailed overrides cast the shared callbacks object
 * to the interface for that call. No request state is kept between calls, so methods may be called
 * in any order; only the callbacks target and the SessionManager are shared.
 */
package com.sydetro.yopropongo.networking.clients;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.Gson;
import com.sydetro.yopropongo.Constants;
import com.sydetro.yopropongo.models.SuggestProposal;
import com.sydetro.yopropongo.networking.GetRequest;
import com.sydetro.yopropongo.networking.PostRequest;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.callbacks.ServerCallbacks;
import com.sydetro.yopropongo.utils.SessionManager;

import java.util.Hashtable;

/**
 * Sends proposal requests and hands each result to the fragment or activity it was built with,
 * cast to the matching ProposalCallbacks interface. That caller must implement every interface for
 * the calls it makes, or the cast throws.
 */
public class ProposalClient {

    private Fragment fragment;
    private Activity activity;
    /**
     * Single target for every reply; it holds whichever Activity or Fragment was passed in, and
     * each handler casts it to the interface it needs at the moment the reply arrives.
     */
    private Object callbacks;
    /**
     * Built once per client; the token itself is read from it on every call, so a login that
     * happens after construction is still picked up by later requests.
     */
    private SessionManager session;
    private Gson gson = new Gson();
    private String TAG = ProposalClient.class.getSimpleName();

    public ProposalClient(Activity activity) {
        this.activity = activity;
        this.callbacks = activity;
        this.session = new SessionManager(this.activity);
    }

    /**
     * The fragment must already be attached when this runs, because its activity's base context is
     * read here to build the session.
     */
    public ProposalClient(Fragment fragment) {
        this.fragment = fragment;
        this.callbacks = fragment;
        this.session = new SessionManager(this.fragment.getActivity().getBaseContext());
    }

    /**
     * Posts one form field named comment; success is passed unchanged to onCommentSuccess with the
     * raw body and status.
     */
    public void commentProposal(int proposalID, String comment) {
        String endpoint = Constants.PROPOSAL_COMMENT_ENDPOINT(proposalID);
        Log.e(TAG, "ENDPOINT: " + endpoint);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("comment", comment);

        PostRequest postRequest = new PostRequest(params, null, endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.comment)callbacks).onCommentSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                // Statuses 500 to 550 inclusive go to the server-error callback, so the caller
                // must also implement ServerCallbacks.internalServerError. Every other failure
                // goes to onCommentFailed.
                if (statusCode >= 500 && statusCode <= 550) ((ServerCallbacks.internalServerError)callbacks).onInternalServerError(statusCode);
                else ((ProposalCallbacks.comment)callbacks).onCommentFailed(error, statusCode);
            }
        };
        // The token is set before execute, so it goes out with this request.
        postRequest.setToken(session.getToken());
        postRequest.execute();
    }

    /**
     * Posts the rating text exactly as given in a field named rating, with the same server-error
     * routing as commentProposal.
     */
    public void rateProposal(int proposalID, String rating) {
        String endpoint = Constants.PROPOSAL_RATE_ENDPOINT(proposalID);
        Log.e(TAG, "ENDPOINT: " + endpoint);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("rating", rating);

        PostRequest postRequest = new PostRequest(params, null, endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.rate)callbacks).onRateSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                // Both ends of the range are included: a 550 goes to onInternalServerError, while
                // a 551 or a 404 reaches onRateFailed.
                if (statusCode >= 500 && statusCode <= 550) ((ServerCallbacks.internalServerError)callbacks).onInternalServerError(statusCode);
                else ((ProposalCallbacks.rate)callbacks).onRateFailed(error, statusCode);
            }
        };
        postRequest.setToken(session.getToken());
        postRequest.execute();
    }

    /**
     * Unlike the two POST methods, this has no server-error branch, so a 500 arrives at
     * onGetCommentsFailed like any other failure.
     */
    public void getComments(int proposalID) {
        String endpoint = Constants.PROPOSAL_COMMENTS_ENDPOINT(proposalID);
        Log.e(TAG, "ENDPOINT: " + endpoint);
        GetRequest getRequest = new GetRequest(endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.getComments)callbacks).onGetCommentsSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                ((ProposalCallbacks.getComments)callbacks).onGetCommentsFailed(error, statusCode);
            }
        };
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

    /**
     * Uses the same callback interface as the one-argument overload, so a caller that runs both
     * cannot tell which request a reply belongs to.
     */
    public void getComments(int proposalID, int limit) {
        String endpoint = Constants.PROPOSAL_COMMENTS_ENDPOINT(proposalID, limit);
        Log.e(TAG, "ENDPOINT: " + endpoint);
        GetRequest getRequest = new GetRequest(endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.getComments)callbacks).onGetCommentsSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                ((ProposalCallbacks.getComments)callbacks).onGetCommentsFailed(error, statusCode);
            }
        };
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

    public void getCouncilManInbox() {
        // This URL is written out here rather than built through Constants, so a change to the API
        // host must be made in this line as well.
        String endpoint = "https://council-api.example/api/councils/councilmen/inbox/";
        Log.e(TAG, "ENDPOINT: " + endpoint);
        GetRequest getRequest = new GetRequest(endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.getCouncilManInbox)callbacks).onGetInboxSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                ((ProposalCallbacks.getCouncilManInbox)callbacks).onGetInboxFailed(error, statusCode);
            }
        };
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

    /**
     * Reads title, summary and for_councilman directly from sp, so sp must not be null;
     * for_councilman is sent as its String.valueOf text.
     */
    public void newProposal(SuggestProposal sp) {
        String endpoint = "https://council-api.example/api/councils/proposals/";
        Log.e(TAG, "ENDPOINT: " + endpoint);
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("title", sp.title);
        parameters.put("summary", sp.summary);
        parameters.put("for_councilman", String.valueOf(sp.for_councilman));

        PostRequest postRequest = new PostRequest(parameters, null, endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.newProposal)callbacks).onNewProposalSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                ((ProposalCallbacks.newProposal)callbacks).onNewProposalFailed(error, statusCode);
            }
        };
        postRequest.setToken(session.getToken());
        postRequest.execute();
    }

    public void enableProposal(int id) {
        String endpoint = Constants.ENABLE_PROPOSAL_ENDPOINT(id);
        Log.e(TAG, "ENDPOINT: " + endpoint);


        // Enabling is done with a GET to the endpoint built for this id, with no request body.
        GetRequest getRequest = new GetRequest(endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.enableProposal)callbacks).onEnableProposalSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                ((ProposalCallbacks.enableProposal)callbacks).onEnableProposalFailed(error, statusCode);
            }
        };
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

    public void disableProposal(int id) {
        String endpoint = Constants.DISABLE_PROPOSAL_ENDPOINT(id);
        Log.e(TAG, "ENDPOINT: " + endpoint);
        // Mirrors enableProposal, but with the disable endpoint and the disable callbacks.
        GetRequest getRequest = new GetRequest(endpoint) {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.disableProposal)callbacks).onDisableProposalSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                ((ProposalCallbacks.disableProposal)callbacks).onDisableProposalFailed(error, statusCode);
            }
        };
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

    public void getProposals() {
        // Reads from the same URL that newProposal posts to, and unlike the other methods it logs
        // no endpoint.
        GetRequest getRequest = new GetRequest("https://council-api.example/api/councils/proposals/") {
            @Override
            public void onSucess(String result, int statusCode) {
                ((ProposalCallbacks.getProposals)callbacks).onGetProposalsSuccess(result, statusCode);
            }

            @Override
            public void onFailed(String error, int statusCode) {
                ((ProposalCallbacks.getProposals)callbacks).onGetProposalsFailed(error, statusCode);
            }
        };
        getRequest.setToken(session.getToken());
        getRequest.execute();
    }

}
