/*
 * Downloads an update package in the background, saves it as SpaceVPN.apk in the app's external
 * Downloads directory and offers to install it. onPreExecute holds a partial wake lock.
 * doInBackground streams the body, publishes percentages to the dialog, and keeps the file only if
 * its signatures match the installed app's. It returns null on success or a message on failure.
 * onPostExecute releases the lock, closes the progress dialog, and then either requests storage
 * permissions with a toast or shows an install prompt. The expected byte count comes from the
 * constructor, not from the response.
 */
package com.quavalia.spacevpn.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.view.CommonDialogFragment;
import com.quavalia.spacevpn.view.CommonDialogParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "DownloadTask";
    private static final String DOWNLOAD_NAME = "SpaceVPN";
    private Activity activity;
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private CommonDialogFragment downloadDialog;
    /**
     * Expected download length in bytes, used only as the progress denominator; zero or less turns
     * progress off.
     */
    private long size;

    public DownloadTask(Context context, CommonDialogFragment downloadDialog, Activity activity, long size) {
        this.context = context;
        this.downloadDialog = downloadDialog;
        this.activity = activity;
        this.size = size;
    }

    @Override
    protected String doInBackground(String... args) {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            // args[0] is the package URL; any other arguments are ignored.
            URL url = new URL(args[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // Any status other than 200 ends the task with that code and reason as its message,
            // before anything is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + conn.getResponseCode()
                        + " " + conn.getResponseMessage();
            }
            long fileLength = size;
            Log.d(TAG, "doInBackground: fileLength= " + fileLength);

            //保存在应用的download目录下
            File file = null;
            // 获取外部存储设备的状态
            String state = Environment.getExternalStorageState();
            // 如果外部设备可用
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // getExternalFilesDir is app-specific storage, so writing there needs no storage
                // permission from Android KitKat on.
                ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
                File dir = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                file = new File(dir, DOWNLOAD_NAME + ".apk");
                // An existing file is kept here and later truncated by FileOutputStream, so each
                // download replaces the previous one.
                if (!file.exists()) {
                    Log.i(TAG, "doInBackground: file is not exist");
                    boolean isSuccess = file.createNewFile();
                    Log.i(TAG, "create file: " + isSuccess);

                    if (!file.getParentFile().exists()) {
                        Log.i(TAG, "doInBackground: file.getParentFile() is not exist");
                        file.getParentFile().mkdirs();
                    }

                }
            } else {
                return "sd卡未挂载"; // shown by onPostExecute, on the main thread
            }

            is = conn.getInputStream();
            os = new FileOutputStream(file);

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            while ((count = is.read(data)) != -1) {
                // Cancellation is checked once per 4 KB chunk; a cancelled task closes the input
                // and returns null.
                if (isCancelled()) {
                    is.close();
                    return null;
                }
                total += count;
                if (fileLength > 0) {
                    // Example: a size of 2,000,000 with 500,000 bytes read gives 500,000 * 100 /
                    // 2,000,000 = 25; a body larger than size pushes the value past 100.
                    int percent = (int) (total * 100 / fileLength);
                    publishProgress(percent);
                }
                os.write(data, 0, count);
            }
            // Closing here flushes the file before PackageManager reads it for the signature
            // check, and nulling os keeps the finally block from closing it again.
            os.close();
            os = null;
            if (!isSignedLikeThisApp(file)) {
                // A package with a different signer or package name is deleted, so the install
                // prompt can never find it.
                file.delete();
                return "Downloaded package signature does not match";
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            return e.toString();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }

            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so the download continues;
        // onPostExecute releases it.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // Runs on the main thread, so the dialog can be updated directly; progress[0] is the
        // percentage from doInBackground.
        downloadDialog.updateDownloadProgress(progress[0]);

    }


    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        downloadDialog.dismiss();
        Log.i(TAG, "onPostExecute: result: " + result);
        // Any non-null result counts as a failure: storage permissions not yet granted are
        // requested, and the message is appended to the toast.
        if (result != null) {
            request_permissions();
            Toast.makeText(context, "您未打开SD卡权限" + result, Toast.LENGTH_LONG).show();
            Log.d(TAG, "onPostExecute: result: " + result);
        } else {
            Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            //show a dialog to tell the client to go to install
            CommonDialogParam param = new CommonDialogParam();
            param.titleResId = R.string.remind;
            param.contentText = context.getString(R.string.go_to_install);
            param.bt2ResId = R.string.ok;
            param.canceledOnTouchOutside = true;
            param.enableCancel = true;

            // The cast requires the activity given to the constructor to be a FragmentActivity,
            // otherwise a ClassCastException is thrown.
            CommonDialogFragment dialog = CommonDialogFragment.getCommonDialog((FragmentActivity) activity, param, CommonDialogFragment.DIALOG_TYPE_SINGLE_BUTTON);
            dialog.setOnClickListener(new CommonDialogFragment.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    ContextWrapper cw = new ContextWrapper(activity);
                    File dir = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    // Without the Downloads directory the click does nothing and the dialog stays
                    // open.
                    if (dir == null || !dir.exists()) {
                        return;
                    }
                    // The package installer opens the downloaded package
                    Uri apkUri = FileProvider.getUriForFile(activity, "com.quavalia.spacevpn", new File(dir, DOWNLOAD_NAME + ".apk"));
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addCategory(Intent.CATEGORY_DEFAULT);
                    // The read grant lets the installer open the content URI, and NEW_TASK allows
                    // the start from any context.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    activity.startActivity(install);
                    dlg.dismiss();
                }
            });
        }
    }

    /**
     * Collects only the storage permissions not yet granted and asks for them in one request; the
     * answer arrives in the activity's onRequestPermissionsResult with
     * PermissionUtils.REQUEST_CODE.
     */
    private void request_permissions() {
        // 不断增加的权限
        List<String> PERMISSIONS = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 添加内存读写权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // 申请权限
        if (!PERMISSIONS.isEmpty()) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS.toArray(new String[PERMISSIONS.size()]), PermissionUtils.REQUEST_CODE);// 自定义的code
        }

    }

    /**
     * Returns true only when the archive parses, names this app's package and has a signature set
     * equal to the installed app's, ignoring order. Example: installed {A} and archive {A, B} give
     * false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk() {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File file = new File(cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_NAME + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri contentUri = FileProvider.getUriForFile(context, activity.getPackageName(), file); // the manifest's authority

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {

            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }


}
