/*
 * Lets the signed-in user edit first name, last name, email and avatar, starting from the user
 * stored in the session. Tapping the avatar or the photo menu item opens a dialog that routes to
 * the camera or the gallery. Either result goes through the crop action, and the cropped bitmap is
 * kept in bitmapAvatar. On save the fields are gathered by makeUser and sent with an optional
 * avatar file through AccountClient. The account, auth and server-error callbacks then hide the
 * progress bar, mark a taken email, store the returned user in the session and report the outcome
 * in a snackbar.
 */
package com.sydetro.yopropongo.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydetro.yopropongo.R;
import com.sydetro.yopropongo.models.User;
import com.sydetro.yopropongo.networking.callbacks.AccountCallbacks;
import com.sydetro.yopropongo.networking.callbacks.AuthCallbacks;
import com.sydetro.yopropongo.networking.callbacks.ServerCallbacks;
import com.sydetro.yopropongo.networking.clients.AccountClient;
import com.sydetro.yopropongo.networking.clients.AuthClient;
import com.sydetro.yopropongo.ui.views.SuperToolbar;
import com.sydetro.yopropongo.utils.SessionManager;
import com.sydetro.yopropongo.utils.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;

public class EditProfileActivity extends AppCompatActivity implements AccountCallbacks.updateProfile,
        AuthCallbacks.checkEmail, ServerCallbacks.internalServerError {
    /**
     * Request codes that tell onActivityResult which step has returned: capture or gallery leads
     * into a crop, and the crop delivers the bitmap.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 2;
    static final int REQUEST_CROP = 3;

    private SuperToolbar toolbar;
    private RelativeLayout container;
    private SmoothProgressBar progressBar;
    private EditText txtFirstName, txtEmail, txtLastName;
    private CircleImageView imgAvatar;
    private AccountClient accountClient;
    private AuthClient authClient;
    /**
     * Stays null until a crop returns; when it is non-null, the save button writes it to a file
     * and uploads it with the profile.
     */
    private Bitmap bitmapAvatar = null;
    private SessionManager session;
    private User user;
    /**
     * Where the camera is told to write its photo; it is set before the camera starts and read
     * back when the capture result arrives.
     */
    Uri mImageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        toolbar = (SuperToolbar) findViewById(R.id.toolbar);
        container = (RelativeLayout) findViewById(R.id.container);

        toolbar.setTitle(R.string.activity_edit_profile);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ActionBar actionBar = getSupportActionBar();
        // A transparent background lets the layout show through the action bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The clients are given this activity, which implements the callback interfaces they
        // report to.
        session = new SessionManager(this);
        user = session.getUser();
        authClient = new AuthClient(this);
        accountClient = new AccountClient(this);

        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);

        imgAvatar = (CircleImageView) findViewById(R.id.imgAvatar);

        // Avatar strings of five characters or fewer count as no avatar, and the layout's default
        // image stays in place.
        boolean hasAvatar = user != null && user.avatar != null && user.avatar.length() > 5;
        if (hasAvatar) {
            Glide.with(this).load(user.avatar).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(imgAvatar);
        }
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogPhoto();
            }
        });

        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtFirstName.setText(user.first_name);

        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtLastName.setText(user.last_name);

        // Captured once here, so the save button compares the typed email with the email loaded
        // when the screen opened.
        final String currentEmail = user.email;
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtEmail.setText(user.email);

        FloatingActionButton btnSave = (FloatingActionButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidForm()) {
                    progressBar.setVisibility(View.VISIBLE);

                    // A changed email is checked, so a taken one is marked.
                    if (!txtEmail.getText().toString().equals(currentEmail)) {
                        // The availability check and the profile update are both sent. A failed
                        // check only puts an error on the email field.
                        authClient.checkEmail(txtEmail.getText().toString());
                    }

                    if (bitmapAvatar != null) {
                        try {
                            File imgAvatar = UIUtils.getFileFromBitmap(getApplicationContext(), bitmapAvatar,
                                    "OWL_" + makeUser().username);

                            accountClient.updateProfile(makeUser(), imgAvatar);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure to write the bitmap to a file goes through the same path
                            // as a server failure, with status 0, so the progress bar is hidden
                            // and the message is shown.
                            onUpdateProfileFailed(e.getMessage(), 0);
                        }
                    } else {
                        // With no new avatar, a null file is passed and only the text fields are
                        // sent.
                        accountClient.updateProfile(makeUser(), null);
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for any item not handled here, so the event is left to other handlers.
        boolean mustReturn = false;

        switch (item.getItemId()) {
            case R.id.action_photo_profile:
                mustReturn = true;
                showDialogPhoto();
                break;
            case R.id.action_change_password:
                mustReturn = true;
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
        }

        return mustReturn;
    }

    /**
     * The item index follows the order of R.array.avatar_items: 0 starts the camera and 1 opens
     * the gallery. Any other index does nothing.
     */
    public void showDialogPhoto() {
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.black)
                .title("Foto")
                .items(R.array.avatar_items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                dispatchTakePictureIntent();
                                break;
                            case 1:
                                chooseFromGallery();
                                break;
                        }
                    }
                })
                .show();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The current time in the file name gives each capture its own file, for example
        // tmp_owl_1000.jpg.
        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "tmp_owl_" + System.currentTimeMillis() + ".jpg"));

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        // If no app can take a picture, nothing starts and the mImageCaptureUri just set is
        // unused.
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void chooseFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        // Images are picked from external media, and a chooser lets the user pick the app.
        this.startActivityForResult(Intent.createChooser(intent, "Select FileItem"), REQUEST_IMAGE_GALLERY);
    }

    /**
     * Both the camera and the gallery route end here, so every new avatar is a 1:1 crop scaled to
     * 280 by 280 and returned in the result's data extra.
     */
    private void performCrop(Uri picUri) {
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 280);
            cropIntent.putExtra("outputY", 280);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, REQUEST_CROP);
        }
        // respond to users whose devices do not support the crop action
        catch(ActivityNotFoundException anfe){
            String errorMessage = "your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the avatar shown stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // The camera wrote to the file given in EXTRA_OUTPUT, so its saved URI is cropped
                // rather than anything in data.
                performCrop(mImageCaptureUri);
            }
            if (requestCode == REQUEST_IMAGE_GALLERY) {
                // The gallery returns the picked image's URI in the result intent.
                performCrop(data.getData());
            }
            if (requestCode == REQUEST_CROP) {
                //get the returned data
                Bundle extras = data.getExtras();
                //get the cropped bitmap
                Bitmap thePic = (Bitmap) extras.get("data");
                // The new picture is shown at once but is only uploaded when the user presses
                // save.
                imgAvatar.setImageBitmap(thePic);
                bitmapAvatar = thePic;
            }
        }
    }


    /**
     * Builds a new User holding only the three text fields as currently typed. Every call reads
     * the EditText widgets again.
     */
    public User makeUser() {
        User tmpUser = new User();

        tmpUser.email = txtEmail.getText().toString();
        tmpUser.first_name = txtFirstName.getText().toString();
        tmpUser.last_name = txtLastName.getText().toString();

        return tmpUser;
    }

    public boolean isValidForm() {
        return true;
    }

    @Override
    public void onCheckEmailSuccess(boolean availability) {
    }

    @Override
    public void onCheckEmailFailed(String reason, boolean availability) {
        // Shows the server's reason on the email field. It does not stop or undo the profile
        // update already sent.
        txtEmail.setError(reason);
    }

    @Override
    public void onInternalServerError(int statusCode) {
        progressBar.setVisibility(View.GONE);
        Snackbar.make(container, getResources().getString(R.string.error_internal_server_error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateProfileSuccess(User user, boolean emailUpdated) {
        progressBar.setVisibility(View.GONE);
        // The user returned by the server replaces the session copy, so later screens read the
        // saved values.
        session.setUser(user);

        // The server's emailUpdated flag picks the message that mentions the email change.
        if (emailUpdated)
            Snackbar.make(container, getResources().getString(R.string.success_update_profile_with_email), Snackbar.LENGTH_SHORT).show();
        else
            Snackbar.make(container, getResources().getString(R.string.success_update_profile), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateProfileFailed(String error, int statusCode) {
        // Hides the progress bar and shows the raw error text, which for a file failure is the
        // exception message.
        progressBar.setVisibility(View.GONE);
        Snackbar.make(container, error, Snackbar.LENGTH_SHORT).show();
    }
}
