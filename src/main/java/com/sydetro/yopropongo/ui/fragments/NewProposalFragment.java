/*
 * Builds a form where the user picks a councilman from local data, types a title and summary, and
 * sends them as a suggested proposal through a proposal client. This fragment receives the outcome
 * of that request as its callback. Choosing a councilman stores its id in a field that is read at
 * send time, and fills a text view with the names of commissions in which that id is president,
 * secretary or vocal. A menu action opens a system file picker. Each picked file whose path can be
 * resolved goes into an attachment adapter, which a dialog lists and whose size a counter shows.
 */
package com.sydetro.yopropongo.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.dataset.Contract;
import com.sydetro.yopropongo.models.Commission;
import com.sydetro.yopropongo.models.CouncilMan;
import com.sydetro.yopropongo.models.Macrodistrict;
import com.sydetro.yopropongo.models.SuggestProposal;
import com.sydetro.yopropongo.networking.callbacks.ProposalCallbacks;
import com.sydetro.yopropongo.networking.clients.ProposalClient;
import com.sydetro.yopropongo.ui.adapters.AttachmentAdapter;
import com.sydetro.yopropongo.ui.adapters.CouncilmanSpinnerAdapter;
import com.sydetro.yopropongo.utils.ConnectionUtils;
import com.sydetro.yopropongo.utils.SessionManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class NewProposalFragment extends Fragment implements ProposalCallbacks.newProposal {

    private static final String TAG = NewProposalFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult; results
     * carrying any other code are only forwarded to super.
     */
    private static final int FILE_SELECT_CODE = 0;

    private TextView txtProposalTitle;
    private TextView txtProposalSummary;
    private View rootView;

    private SmoothProgressBar progressBar;
    /**
     * Id of the last councilman the spinner reported; it stays at the int default 0 until
     * onItemSelected runs, and it is copied into the proposal when sending.
     */
    private int councilmanID;

    /**
     * Created once in onCreate rather than in onCreateView, so picked paths survive a view rebuild
     * of the same fragment instance; the dialog and the pick result both read it.
     */
    private AttachmentAdapter attachmentAdapter;
    /**
     * Shared by the counter text and the attach icon so that both open the same attachments
     * dialog.
     */
    private View.OnClickListener onClickListener;
    private TextView attachCount;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the attachment action does
        // not appear.
        setHasOptionsMenu(true);
        attachmentAdapter = new AttachmentAdapter(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so that the attachment action counts as handled; any other item is left to
        // super.
        boolean handled = true;
        switch ( item.getItemId() ) {
            case R.id.action_attachment:
                showFileChooser();
                break;
            default:
                handled = super.onOptionsItemSelected( item );
                break;
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new_proposal, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_proposal, container, false);
        // Captured as final so the listeners below can use it for the content-resolver queries and
        // the connectivity check.
        final Context context = getActivity().getBaseContext();

        SessionManager session = new SessionManager(context);
        // The client reports back through onNewProposalSuccess and onNewProposalFailed, which hide
        // the progress bar shown when sending.
        final ProposalClient client = new ProposalClient(this);

        if ( rootView != null ) {
            progressBar = ( SmoothProgressBar ) rootView.findViewById(R.id.progressBar);
            txtProposalTitle = ( TextView ) rootView.findViewById(R.id.txtProposalTitle);
            txtProposalSummary = ( TextView ) rootView.findViewById(R.id.txtProposalSummary);
            attachCount = (TextView) rootView.findViewById(R.id.attach_count);
            final TextView txtCommissions = ( TextView ) rootView.findViewById(R.id.txtComissions);

            ImageView icAttach = (ImageView) rootView.findViewById(R.id.ic_attatch);

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every click and lists the adapter's current items.
                    // The counter is refreshed from the adapter count both on the positive button
                    // and on cancel, so three picked files always show "3" once the dialog closes.
                    new AlertDialog.Builder(getActivity(),
                            R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle("Archivos Adjuntos")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.e(TAG,"adapter: " + attachmentAdapter.getCount());
                                    dialogInterface.dismiss();
                                    attachCount.setText(""+ attachmentAdapter.getCount());
                                }
                            })
                            .setAdapter(attachmentAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.e(TAG,"pos: " + i);
                                    Log.e(TAG,"adapter: " + attachmentAdapter.getCount());
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    attachCount.setText(""+ attachmentAdapter.getCount());
                                }
                            })
                            .show();
                }
            };

            attachCount.setOnClickListener(onClickListener);
            icAttach.setOnClickListener(onClickListener);

            View padding = rootView.findViewById(R.id.paddingBlock);
            padding.setVisibility(View.GONE);

            TextView headerTitle = ( TextView ) rootView.findViewById(R.id.headerTitle);
            TextView headerSubtitle = ( TextView ) rootView.findViewById(R.id.headerSubtitle);
            headerTitle.setText( getString(R.string.title_new_proposal).toUpperCase() );
            headerSubtitle.setText( getString(R.string.title_citizen_proposal).toUpperCase() );

            final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinnerCouncilman);
            // Cursor over every councilman row from the content provider; the spinner adapter
            // reads its rows by position.
            Cursor cursor = context.getContentResolver().query(Contract.CouncilManEntry.CONTENT_URI, null, null, null, null);

            spinner.setAdapter(new CouncilmanSpinnerAdapter(context, cursor));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long idRow) {

                    // The selected item is a Cursor positioned on the chosen row; it is read into
                    // a CouncilMan and left open, unlike the query cursors below.
                    Cursor cursor = (Cursor) adapterView.getItemAtPosition(pos);
                    CouncilMan councilMan = CouncilMan.fromCursor( cursor );
                    Log.e(TAG, "id: " + councilMan.id);
                    Log.e(TAG, "name: " + councilMan.first_name);

                    councilmanID = councilMan.id;

                    Cursor cursorM = Macrodistrict.getMacrodistrictByUser(context, councilMan.id);
                    cursorM.moveToFirst();
                    cursorM.close();

                    // The same id is bound to all three placeholders, so any commission where the
                    // councilman holds one of these roles matches; for example, id 7 gives the
                    // args {"7","7","7"}.
                    String selection = "president = ? OR secretary = ?  OR vocal = ? ";

                    String id = String.valueOf(councilMan.id);
                    String[] selectionArgs = {id, id, id};

                    Cursor cursorC = context.getContentResolver().query(Contract.CommissionEntry.CONTENT_URI, null, selection, selectionArgs, null);
                    // Cleared first so that a new selection replaces the previous names instead of
                    // appending to them. Each name is followed by ", ", so two commissions A and B
                    // display "A, B, "; with no match the field stays empty.
                    txtCommissions.setText("");
                    while (cursorC.moveToNext()) {
                        Commission commission = Commission.fromCursor(cursorC);
                        txtCommissions.setText(txtCommissions.getText() + commission.name + ", ");
                    }
                    cursorC.close();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Toast.makeText(getActivity(), "nothing", Toast.LENGTH_SHORT).show();
                }
            });

            rootView.findViewById(R.id.btnSendProposal).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in this order: an empty title focuses the title field, then an
                    // empty summary focuses the summary field, then a missing connection shows a
                    // snackbar. Only when all three pass is the progress bar shown and the request
                    // sent. Whitespace counts as content, since only the length is tested.
                    String title = txtProposalTitle.getText().toString();
                    String summary = txtProposalSummary.getText().toString();
                    Log.e(TAG, title+" - "+summary+" - "+councilmanID);
                    if( title.length() > 0 ) {
                        if( summary.length() > 0 ) {
                            if( ConnectionUtils.hasInternet(context) ){
                                progressBar.setVisibility(View.VISIBLE);
                                SuggestProposal proposal = new SuggestProposal();
                                proposal.title = title;
                                proposal.summary = summary;
                                // Whatever the spinner last reported, or 0 if no selection has
                                // been reported yet.
                                proposal.for_councilman = councilmanID;

                                client.newProposal(proposal);
                            } else {
                                Snackbar.make(rootView, R.string.msg_without_connection, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            txtProposalSummary.requestFocus();
                        }
                    } else {
                        txtProposalTitle.requestFocus();
                    }

                }
            });

        }

        return rootView;
    }

    private void showFileChooser() {
        // ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE asks for a file that can be
        // opened as a stream; the choice comes back in onActivityResult under FILE_SELECT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shows the raw result code on every result, including results for other request codes.
        Toast.makeText(getActivity(),"RESULT " + resultCode, Toast.LENGTH_SHORT).show();

        switch (requestCode) {
            // Only the file-pick request is handled here. Cancelled or failed picks, and files
            // without a readable path, add nothing, and the result is still passed to super.
            case FILE_SELECT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(),"RESULT_OK", Toast.LENGTH_SHORT).show();

                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    Log.d(TAG, "File Uri: " + uri.toString());
                    // Get the path
                    String path = getPath(getActivity().getApplicationContext(), uri);
                    Log.d(TAG, "File Path: " + path);

                    // The counter is updated here as well, because the dialog's listeners only
                    // refresh it when the dialog closes.
                    if (path != null) {
                        attachmentAdapter.addItem(path);
                        attachCount.setText(""+attachmentAdapter.getCount());
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Get a file path from a Uri: the _data column for content Uris,
     * or the path itself for file Uris.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    public static String getPath(final Context context, final Uri uri) {
        // Content Uris are resolved by asking their provider for the DATA column. A cursor without
        // that column throws, and the empty catch turns that into a null result; an empty cursor
        // also falls through to null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Files.FileColumns.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {

            } finally {
                // Runs on every path, including the early return with the found path.
                if (cursor != null) cursor.close();
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // Reached for any other scheme, for an empty cursor, or after a caught exception.
        return null;
    }

    @Override
    public void onNewProposalSuccess(String response, int status) {
        // Clears both fields and refocuses the title so the form is ready for another proposal;
        // the selected councilman and the attachments are left unchanged.
        progressBar.setVisibility(View.GONE);
        Snackbar.make(rootView, R.string.msg_proposal_created, Snackbar.LENGTH_LONG).show();

        txtProposalTitle.setText("");
        txtProposalSummary.setText("");
        txtProposalTitle.requestFocus();
    }

    @Override
    public void onNewProposalFailed(String message, int status) {
        // Only the progress bar is hidden; the typed title and summary stay, so sending can be
        // retried.
        progressBar.setVisibility(View.GONE);
    }
}
