/*
 * Displays the PDF report for one measurement and lets the user share it or delete the
 * measurement. onCreate reads the measurement and account extras, derives filename from the
 * measurement id and starts loadPDF(), which writes the report to DCIM under that name. share()
 * sends that same file through a FileProvider, and onDestroy() removes it. delete() asks the
 * service to remove the measurement after a confirmation dialog and returns its id to the caller.
 * Network work runs on plain threads whose results reach the views through runOnUiThread.
 */
package genel.tarti.tanita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.downloader.PRDownloader;
import com.github.barteksc.pdfviewer.PDFView;

import genel.tarti.tanita.R;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MMeasurement;
import genel.tarti.tanita.model.MResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOutput extends AppCompatActivity{

    private final String TAG = "ReportApp,";

    private PDFView pdfView;

    private MMeasurement measurement;
    /**
     * userId and clientId default to 0 when the extras are missing; together with email's token
     * they go into both the report and the delete request bodies.
     */
    private int userId, clientId;
    private String email, filename;

    /**
     * Shared by loadPDF() and delete(); the load callbacks read this field directly, while
     * delete() dismisses its own captured reference.
     */
    private Dialog progress;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        PRDownloader.initialize(getApplicationContext());

        measurement = (MMeasurement) getIntent().getSerializableExtra("measurement");
        userId = getIntent().getIntExtra("userId",0);
        email = getIntent().getStringExtra("email");
        clientId = getIntent().getIntExtra("clientId",0);
        // One file per measurement, so id 42 gives measurement42.pdf. loadPDF(), share() and
        // onDestroy() each rebuild the same DCIM path from this name, so they must stay in step.
        filename = "measurement"+measurement.id+".pdf";

        pdfView = findViewById(R.id.pdfView);

        loadPDF();
    }

    /**
     * Deletes the downloaded copy when the activity is destroyed, so the file remains on disk only
     * while this screen exists; the log records whether the delete succeeded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        File root = Environment.getExternalStorageDirectory();
        File pdf = new File(root.getAbsolutePath()+"/DCIM/"+filename);
        if(pdf.exists()){
            boolean deleted = pdf.delete();
            Log.d(TAG, "onDestroy: isDeleted: "+deleted);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_output,menu);
        return true;
    }

    /**
     * Home closes the screen, delete goes through a non-cancelable confirmation before any request
     * is made, share acts immediately, and any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        if(item.getItemId() == R.id.item_menu_output_delete){
            new AlertDialog.Builder(this)
                    .setTitle("Silme İşlemi")
                    .setMessage("Ölçümü silmek istiyorsunuz. Bu işlem geri alınamaz. Emin misiniz ?")
                    .setCancelable(false)
                    .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The confirmation is dismissed first; delete() then runs its own
                            // connectivity check and progress dialog.
                            dialogInterface.dismiss();
                            delete();
                        }
                    })
                    .show();
            return true;
        }
        if(item.getItemId() == R.id.item_menu_output_share){
            share();
            return true;
        }
        return false;
    }

    /**
     * On success the deleted measurementId is returned with RESULT_OK and the screen closes;
     * otherwise the service message is shown and the screen stays open.
     */
    private void delete(){
        if(!F.isConnectedToNetwork(this)){
            Toast.makeText(this,"İnternete bağlanınız",Toast.LENGTH_LONG).show();
            return;
        }
        // The body is built on the UI thread before the worker starts, and the worker only sends
        // it.
        final JSONObject httpBody = new JSONObject();
        try {
            httpBody.put("user_id",userId);
            httpBody.put("token",F.generateToken(userId,email));
            httpBody.put("client_id",clientId);
            httpBody.put("measurement_id",measurement.id);
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        progress = F.getDialogInstance(this,R.layout.dialog_progress,true);
        progress.show();
        final Dialog shown = progress; // this request's own, should a second tap start another
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final MResult result = Tarti.deleteMeasurement(httpBody);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shown.dismiss();
                        if(result.status){
                            Toast.makeText(ActivityOutput.this,"Silme işlemi başarıyla gerçekleştirilmiştir",Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.putExtra("measurementId",measurement.id);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        else
                            Toast.makeText(ActivityOutput.this,result.message,Toast.LENGTH_LONG).show();
                    }
                });
                Thread.currentThread().interrupt();
                thread = null;
            }
        });
        thread.start();
    }

    /**
     * Shares the file that loadPDF() saved, so if the download has not finished the path may not
     * exist yet. FileProvider.getUriForFile throws IllegalArgumentException unless the path falls
     * under a root configured for that authority.
     */
    private void share(){
        if(!F.isConnectedToNetwork(this)){
            Toast.makeText(this,"İnternete bağlanınız",Toast.LENGTH_LONG).show();
            return;
        }
        File root = Environment.getExternalStorageDirectory();
        File pdf = new File(root.getAbsolutePath()+"/DCIM/"+filename);
        Uri uri = FileProvider.getUriForFile(this,"genel.tarti.tanita.provider",pdf);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(intent);
    }

    /**
     * Loading happens in two steps, both off the UI thread. First the service is asked for a report
     * token; then the PDF is fetched from a URL ending in that token and opened. "lang" requests
     * the Turkish report.
     */
    private void loadPDF(){
        final JSONObject json = new JSONObject();

        try {
            json.put("user_id",userId);
            json.put("token",F.generateToken(userId,email));
            json.put("client_id",clientId);
            json.put("measurement_id",measurement.id);
            json.put("lang","tr");
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        progress = F.getDialogInstance(ActivityOutput.this,R.layout.dialog_progress,true);
        progress.show();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // mResult is final so that both UI callbacks can read it, and its message is
                // overwritten below when the download step fails.
                final MResult mResult = Tarti.getReportToken(json);

                // On success the worker fetches the report and returns early. The alert below runs
                // when the token request or the download fails; it shows the message and closes
                // the screen once acknowledged.
                if(mResult.status) {
                    try {
                        String token = (String) mResult.object;
                        // With a token abc the URL becomes address() + "save-pdf/abc"; the token
                        // is appended as is, with no encoding.
                        URL url = new URL(Tarti.address() + "save-pdf/" + token);
                        Log.d("PdfLoad", "url created");

                        // The PDF is fetched here, off the UI thread, and kept in DCIM for share().
                        InputStream is = url.openStream();
                        final File pdf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + filename);
                        // REPLACE_EXISTING overwrites a copy left by an earlier opening of the
                        // same measurement; without it Files.copy would throw
                        // FileAlreadyExistsException.
                        Files.copy(is, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        is.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress dialog is closed before the viewer opens the saved
                                // file from disk.
                                progress.dismiss();
                                try {
                                    pdfView.fromStream(new FileInputStream(pdf)).load();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.d("PdfLoad", e.getMessage());
                                }
                            }
                        });
                        return;
                    } catch(Exception e) {
                        e.printStackTrace();
                        // Any failure while building the URL, downloading or copying replaces the
                        // service message, so the alert shows this fixed text instead.
                        mResult.message = "PDF linki oluşturulamadı";
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        new AlertDialog.Builder(ActivityOutput.this)
                                .setTitle("PDF yüklenemedi")
                                .setMessage(mResult.message)
                                .setCancelable(false)
                                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Closing after the alert keeps the user from being left
                                        // on an empty viewer.
                                        finish();
                                    }
                                })
                                .show();
                    }
                });
            }
        });
        thread.start();
    }
}
