/*
 * Launcher screen that gets the language-pack zip ready and then hosts the feature fragments.
 * onCreate asks for camera and storage permission, makes the gmc.root and gmc.subroot folders, and
 * then picks a step from what is on disk. With no zip it downloads one (startDownload, then
 * DownloadFileAsync, which unzips when done). With a zip but no extracted folder it extracts
 * (unzipFile, which runs UnZip on a worker thread that reports back through the static myHandler).
 * Menu taps go through onClick to selectItem, which swaps fragments into flv_content or dials the
 * stored balance code, and onActivityResult handles speech-recognizer and contact-picker results.
 */
package com.cyvinex.recharge_zain;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import frags.Rec_Camera;
import frags.Rec_Sound;
import frags.Transfer_bal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class Intro extends FragmentActivity implements View.OnClickListener {

    LinearLayout llv_transfere;
    LinearLayout llv_rec_sound;
    LinearLayout llv_rec_camera;
    LinearLayout llv_check_balance;
    LinearLayout ll_scan_num;
    Button btn_refresh;


    SharedPreferences sp;

    private Button startBtn;
    private ProgressDialog mProgressDialog;

    /**
     * Id passed to showDialog and dismissDialog; onCreateDialog builds the horizontal progress
     * dialog only for this id and returns null for any other.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;


    String selectedcode = "";
    String hint;

    RelativeLayout rlv_menu;

    String selected_check = "";

    /**
     * Source that startDownload hands to DownloadFileAsync; the body is saved as gmc.root +
     * "tesseract-ocr.zip".
     */
    String language_pack_link = "https://dl.example/s/tesseract-ocr.zip";

    int selected_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.intro);

        hint = getResources().getString(R.string.speak_inst);


        // requestPermissions returns at once, so the folder creation and download below run before
        // the user answers.
        if (!cameraPermissionGranted() || !storagePermissionGranted()) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        }


        // Same preference file that Splash fills on first launch; selectItem(2) reads the balance
        // code from it.
        sp = getSharedPreferences(gmc.sp_name, MODE_PRIVATE);

        rlv_menu = (RelativeLayout) findViewById(R.id.rlv_menu);
        btn_refresh = (Button) findViewById(R.id.btn_refresh);


        llv_transfere = (LinearLayout) findViewById(R.id.llv_transfere);
        llv_check_balance = (LinearLayout) findViewById(R.id.llv_check_balance);
        llv_rec_sound = (LinearLayout) findViewById(R.id.llv_rec_sound);
        llv_rec_camera = (LinearLayout) findViewById(R.id.llv_rec_camera);

        // Refresh stays hidden unless startDownload finds no network or the download fails.
        btn_refresh.setVisibility(View.GONE);

        File folder = new File(gmc.root);
        File lang_folder = new File(gmc.subroot);

        // mkdir creates only the last path element, so each folder's parent must already exist for
        // it to succeed.
        if (!folder.exists()) {
            folder.mkdir();

            Log.v("FOLDER CREATED", gmc.root + " has created");


        }

        if (!lang_folder.exists()) {
            lang_folder.mkdir();

            Log.v("FOLDER CREATED", lang_folder + " has created");


        }

        // No separator is added between gmc.root and the name, so the zip lands inside root only
        // when gmc.root ends with one; DownloadFileAsync writes to the same path.
        File lang_zip = new File(gmc.root + "tesseract-ocr.zip");

        // The presence of this folder is what marks a finished extraction.
        File unzipped_folder = new File(gmc.extracted);


        // No zip means download (which unzips when done), a zip without the extracted folder means
        // extract now, and both means nothing to prepare; the camera fragment is shown in every
        // case, in the first one from inside startDownload and only when the network is up.
        if (!lang_zip.exists()) {

            Log.v("folder", lang_zip + " not exists -- Lang_folder");
            startDownload();

        } else if (!unzipped_folder.exists()) {


            Log.v("folder", unzipped_folder + " not exists -- unzipped_folder");
            // Extraction runs on a worker thread, so selectItem(0) below shows the camera fragment
            // while files are still being written.
            unzipFile(lang_zip);

            selectItem(0);


        } else {


            Log.v("zipfile", "Unzipped!!!");

            selectItem(0);

        }

        btn_refresh.setOnClickListener(this);
        llv_transfere.setOnClickListener(this);
        llv_check_balance.setOnClickListener(this);
        llv_rec_sound.setOnClickListener(this);
        llv_rec_camera.setOnClickListener(this);

    }

    /**
     * True only when CAMERA is granted at this moment; onCreate checks it together with storage to
     * decide whether to ask.
     */
    private boolean cameraPermissionGranted() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean storagePermissionGranted() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the download only when gmc.isNetworkAvailable agrees, and then shows the menu and the
     * camera fragment while the download runs behind its modal dialog. Without a network the menu
     * is hidden and Refresh is shown, and tapping Refresh calls this method again.
     */
    private void startDownload() {

        Log.v("startDownload", "calling startDownload");
        String url = language_pack_link;
        if (gmc.isNetworkAvailable(Intro.this)) {
            new DownloadFileAsync().execute(url);

            btn_refresh.setVisibility(View.GONE);
            rlv_menu.setVisibility(View.VISIBLE);
            selectItem(0);

        } else {
            Toast.makeText(getApplicationContext(), "Network is needed to download installation files from the net .. Press Refresh to try Again", Toast.LENGTH_LONG).show();

            btn_refresh.setVisibility(View.VISIBLE);
            rlv_menu.setVisibility(View.GONE);

        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Called through showDialog from onPreExecute; the dialog is kept in mProgressDialog so
        // that onProgressUpdate can set its percent, and it is not cancelable, so it stays until
        // onPostExecute dismisses it.
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading Language Files..");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }

    }

    /**
     * Writes the URL's body to gmc.root + "tesseract-ocr.zip", publishing percent progress, then
     * unzips it once finished. doInBackground returns null, or the error that ended the download.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so mProgressDialog exists before
            // the first onProgressUpdate arrives.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {

                URL url = new URL(aurl[0]);
                // This connection is used only to read the content length; the body is read
                // through url.openStream(), which opens a second connection.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lengthOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);

                input = new BufferedInputStream(url.openStream());

                output = new FileOutputStream(gmc.root + "tesseract-ocr.zip");

                // The data is read in 1 KB chunks; total is a long so that total * 100 stays in
                // range for large files.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Example: with lengthOfFile 2,000,000 and total 500,000, (500000 * 100) /
                    // 2000000 = 25, which is sent as the text "25" and parsed back in
                    // onProgressUpdate.
                    total += count;
                    //publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));    //After this onProgressUpdate will be called
                    output.write(data, 0, count);
                    //writing data to file
                }

                output.flush();
                //closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Either stream may still be null if the error came before it was opened;
                // closeQuietly skips null and swallows close errors, so the delete below still
                // runs.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(input);
                // A partial zip is removed, so that the next try downloads it again.
                new File(gmc.root + "tesseract-ocr.zip").delete();
                // The error text only tells onPostExecute that the download failed; it is not
                // shown to the user.
                return e.toString();
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // Runs on the UI thread; the percent arrives as text and is parsed back to an int for
            // setProgress, whose default maximum is 100.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));   //it is where you update the value on the progress bar
        }

        @Override
        protected void onPostExecute(String error) {
            // Dismissed before branching, so the dialog closes on both success and failure.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);

            // A failed download is not unzipped; as without a network, Refresh tries again.
            if (error != null) {
                Toast.makeText(getApplicationContext(), "Download failed .. Press Refresh to try Again", Toast.LENGTH_LONG).show();
                btn_refresh.setVisibility(View.VISIBLE);
                rlv_menu.setVisibility(View.GONE);
                return;
            }

            File file = new File(gmc.root + "tesseract-ocr.zip");

            // onPostExecute runs on the UI thread, which unzipFile needs because it shows a dialog
            // and creates the Handler there.
            unzipFile(file);

        }
    }

    /**
     * Extraction dialog, shared between unzipFile and the handler it builds.
     */
    ProgressDialog myProgress;
    /**
     * Static, so UnZip.run reaches whichever handler the latest unzipFile call installed.
     */
    static Handler myHandler;

    /**
     * Shows an indeterminate, non-cancelable dialog, installs myHandler and starts UnZip on a new
     * thread that extracts into gmc.subroot, then returns at once. The handler must be set before
     * the thread starts, because run() sends to it for the very first entry.
     */
    public void unzipFile(File zipFile) {

        myProgress = ProgressDialog.show(Intro.this,
                "Extract Zip", "Extracting Files...", true, false);


        String destination = gmc.subroot;


        // Created on the calling UI thread, so handleMessage runs there and may update the dialog
        // and show toasts; a what of 0 carries the entry name in obj.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        myProgress.setMessage("" + msg.obj);
                        break;
                    case 1:
                        myProgress.cancel();
                        Toast.makeText(getApplicationContext(), "Zip extracted successfully", Toast.LENGTH_SHORT).show();

                        break;

                    case 2:
                        myProgress.cancel();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        new Thread(new UnZip(zipFile, destination)).start();

    }

    /**
     * Runnable holding the archive and the target folder; run() extracts each entry in turn and
     * reports progress and a final status through myHandler.
     */
    public class UnZip implements Runnable {

        File archive;
        String outputDir;

        public UnZip(final File archive, final String outputDir) {
            this.archive = archive;
            this.outputDir = outputDir;
        }

        public void log(final String msg) {
            Log.v("unzip", msg);
        }

        @Override
        public void run() {
            // Assumed to succeed; the catch below sets it to 2.
            int what = 1;
            // try-with-resources closes the ZipFile even when an entry fails, and an exception in
            // any entry ends the loop, so later entries are not extracted.
            try (final ZipFile file = new ZipFile(archive)) {

                final Enumeration<? extends ZipEntry> entries = file.entries();

                while (entries.hasMoreElements()) {
                    final ZipEntry entry = entries.nextElement();

                    // A new Message is made for each entry, because a Message that has been sent
                    // belongs to the queue and cannot be reused.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = "Extracting " + entry.getName();

                    myHandler.sendMessage(msg);

                    unzipEntry(file, entry, outputDir);
                }
            } catch (Exception e) {
                log("Error while extracting file " + archive);
                what = 2;
            }

            // This sends signal to our main thread to cancel the progress dialog.
            Message msg = new Message();
            // 1 closes it with the success toast, 2 silently when extraction threw.
            msg.what = what;
            myHandler.sendMessage(msg);
        }


        /**
         * Same walk over the entries as run(), but it sends no progress and no final status, and
         * errors are only logged.
         */
        public void unzipArchive(final File archive, final String outputDir) {
            try (final ZipFile zipfile = new ZipFile(archive)) {

                final Enumeration<? extends ZipEntry> entries = zipfile.entries();

                while (entries.hasMoreElements()) {
                    final ZipEntry entry = entries.nextElement();

                    unzipEntry(zipfile, entry, outputDir);
                }
            } catch (Exception e) {
                log("Error while extracting file " + archive);
            }
        }


        /**
         * Writes one entry under outputDir and creates folders as needed; any IOException goes to
         * the caller's catch.
         */
        private void unzipEntry(final ZipFile zipfile,
                                final ZipEntry entry,
                                final String outputDir) throws IOException {

            final File outputFile = new File(outputDir, entry.getName());

            // Reject entries whose path would end up outside the output directory
            final String dirPath = new File(outputDir).getCanonicalPath();
            final String entryPath = outputFile.getCanonicalPath();
            // Canonical paths resolve "..", so an entry "../x" under /data/out becomes /data/x,
            // which does not start with "/data/out/" and is refused. Appending the separator keeps
            // a sibling folder such as /data/outside from passing the prefix test.
            if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }

            // A directory entry only creates the folder, and no file is written for it.
            if (entry.isDirectory()) {
                createDir(new File(outputDir, entry.getName()));
                return;
            }

            // Parents are made even when the zip has no directory entry for them, or lists that
            // entry after the file.
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            log("Extracting: " + entry);

            final BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            // finally closes both streams whether the copy succeeds or throws, and closing the
            // buffered output flushes its last bytes to the file.
            try {
                IOUtils.copy(inputStream, outputStream);
            } finally {
                outputStream.close();
                inputStream.close();
            }
        }

        /**
         * Throws RuntimeException when the directory is neither made nor already there; run()
         * catches it as an extraction error.
         */
        private void createDir(File dir) {

            log("Creating dir " + dir.getName());

            // mkdirs also returns false when the folder already exists, hence the isDirectory
            // check; only a path that is still not a folder is an error.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }

    /**
     * Asks the package manager for activities that handle ACTION_RECOGNIZE_SPEECH; when there are
     * none it only shows a toast and does not stop the caller.
     */
    public void checkVoiceRecognition() {

        // Check if voice recognition is present
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        if (activities.size() == 0)

        {

            Toast.makeText(this, "Voice recognizer not present", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Each tapped view maps to one selectItem position: camera 0, sound 1, balance 2 (a call
     * rather than a fragment) and transfer 3.
     */
    @Override
    public void onClick(View v) {
        if (v == ll_scan_num) {

            startActivity(new Intent(Intro.this, MainActivity.class));

        }

        if (v == btn_refresh) {

            // Made again here, should onCreate not have made them (no storage access yet).
            new File(gmc.subroot).mkdirs();
            // Runs the whole download path again, which hides Refresh and shows the menu once the
            // network is back.
            startDownload();
        }

        if (v == llv_transfere) {

            selectItem(3);

        }

        if (v == llv_check_balance) {

            selectItem(2);
        }

        if (v == llv_rec_sound) {

            selectItem(1);

        }

        if (v == llv_rec_camera) {

            selectItem(0);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sends balance as the SMS body to num with no sent or delivery intents, so a failure is not
     * reported here.
     */
    void send_sms(String num, String balance) {
        SmsManager smgr = SmsManager.getDefault();
        smgr.sendTextMessage(num, null, balance, null, null);
    }

    /**
     * The # is added as %23, because a raw # in a tel: URI would start a fragment and be dropped;
     * for example "*100" becomes tel:*100%23. ACTION_CALL places the call directly, without the
     * dialer asking first.
     */
    void call_tel(String num) {
        Intent i = new Intent(Intent.ACTION_CALL);
        num = num + Uri.encode("#");
        Log.v("ussd", num);
        i.setData(Uri.parse("tel:" + num));
        startActivity(i);
    }


    // Request code for speech recognizer results
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            // RESULT_OK uses the best match; each error code below maps to a toast, and any other
            // code, such as RESULT_CANCELED, shows nothing.
            if (resultCode == android.app.Activity.RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // Only the first, highest-confidence result is passed through gmc.getNumbers, and
                // the result is stored in gmc.cardnum.
                if (!matches.isEmpty()) {
                    String voice = matches.get(0);

                    gmc.cardnum = gmc.getNumbers(voice);

                }
            } else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
                showToastMessage("Audio Error");
            } else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
                showToastMessage("Client Error");
            } else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
                showToastMessage("Network Error");
            } else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
                showToastMessage("No Match");
            } else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
                showToastMessage("Server Error");
            }

        }


        // The URI of the picked contact is queried for just the phone-number column, and the first
        // row goes to Transfer_bal.setNumber.
        if (requestCode == gmc.PICK_CONTACT_REQUEST) {


            if (resultCode == RESULT_OK) {

                Log.v("result ok", "asdasdadda");
                //the address book intent result
                Uri contactData = data.getData();
                Cursor c = null;
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER}; // Which columns to return.
                c = this.getContentResolver().query(contactData, projection, null, null, null);

                // moveToFirst is false for an empty result, which is only logged.
                if (c != null && c.moveToFirst()) {
                    String phonenumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.v("number", phonenumber);
                    Transfer_bal.setNumber(phonenumber);
                } else {
                    Log.v("res", "something is wrong");
                }
                if (c != null)
                    c.close();


            }

        }

        // super runs last, so that FragmentActivity still passes results for its fragments'
        // requests on to them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps fragments in the main content view, or dials the balance code
     */
    private void selectItem(int position) {


        FragmentManager fm = getSupportFragmentManager();

        // The fragment positions use replace, so flv_content holds one fragment at a time, tagged
        // with its position as text (for example "3" for transfer); no back-stack entry is added.
        switch (position) {


            case 0:
                Rec_Camera cam = new Rec_Camera();
                fm.beginTransaction().replace(R.id.flv_content, cam, "" + position).commit();

                break;
            case 1:
                Rec_Sound snd = new Rec_Sound();
                fm.beginTransaction().replace(R.id.flv_content, snd, "" + position).commit();

                break;

            case 2:
                // The balance code comes from what Splash saved, or "*100" when none was stored;
                // call_tel appends the # before dialling, and the current fragment stays in place.
                String code = sp.getString(gmc.sp_balance, "*100");
                Log.v("balance", code);

                call_tel(code);

                break;
            case 3:
                Transfer_bal trnsfr = new Transfer_bal();

                fm.beginTransaction().replace(R.id.flv_content, trnsfr, "" + position).commit();

                break;

            default:
                break;
        }

    }

}
