/*
 * Base activity that gates work on the read and write external storage permissions and reports the
 * outcome to subclasses through two abstract callbacks. A caller invokes checkPermission with a
 * code. When both permissions are held it returns true at once; otherwise it starts the system
 * request, stores the code and returns false. The stored code is handed back in
 * onRequestPermissionsResult to onPermissionGranted or onPermissionDenied. A denial also shows a
 * non-cancelable dialog that either retries the request or opens the app settings.
 */
package app.camera.ui

import android.Manifest
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.ster.face.funcam.R

abstract class StoragePermissionActivity : AppCompatActivity() {
    companion object {
        const val REQ_CODE_REQUEST_SETTING = 108
        const val MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE = 109
    }

    /**
     * Set true in onResume and false in onPause, so it tells whether the activity is between those
     * two callbacks.
     */
    var running = false
    /**
     * Caller code saved while a request is pending and passed back to the result callbacks; -1
     * when granted without asking. Retries from the dialog leave it unchanged, so they report the
     * earlier code.
     */
    private var returnCode = -1

    /**
     * Check the storage permission
     * Requires Runtime Permissions
     * permission requirements:
     * android.permission.READ_EXTERNAL_STORAGE
     * android.permission.WRITE_EXTERNAL_STORAGE
     * @return return true if permission is granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestStoragePermission(returnCode: Int): Boolean {
        // Both permissions must already be granted to skip the request; clearing the code to -1
        // means any later result callback receives -1.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            this.returnCode = -1
            return true
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // the rationale result is not used; permissions are requested either way
        }
        // The system prompt is asynchronous: the answer arrives later in
        // onRequestPermissionsResult under code 109. That is why this returns false, and the
        // caller has to wait for the callback.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE)
        this.returnCode = returnCode
        return false
    }

    /**
     * Check the storage permission; below Android M it is granted at install time.
     */
    fun checkPermission(returnCode: Int = -1): Boolean {
        val ok: Boolean
        // Runtime requests exist only from API 23; older versions hold these permissions from
        // install, so the result is true without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ok = requestStoragePermission(returnCode)
        } else {
            this.returnCode = -1
            ok = true
        }
        return ok
    }

    /**
     * Show permission Denied dialog and request again
     */
    fun showPermissionDialog(needSetting: Boolean) {
        // The dialog has one positive action chosen by needSetting, plus an exit button that
        // finishes the activity.
        val dialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        dialog.setMessage(R.string.need_permission)

        if (needSetting) {
            dialog.setPositiveButton(R.string.setting, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    try {
                        // Opens this app's details screen in system settings. If no activity
                        // handles that intent, it falls back to the general application list; both
                        // are started with request code 108.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:${this@StoragePermissionActivity.getPackageName()}"))
                        startActivityForResult(intent, REQ_CODE_REQUEST_SETTING)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                        startActivityForResult(intent, REQ_CODE_REQUEST_SETTING)
                    }
                }
            })
        } else {
            dialog.setPositiveButton(R.string.try_again, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Asks again directly; the reply lands in onRequestPermissionsResult and is
                    // paired with the code stored by the earlier request.
                    ActivityCompat.requestPermissions(this@StoragePermissionActivity,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE)
                }
            })
        }
        dialog.setNegativeButton(R.string.exit, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                finish()
            }
        })
        // Back presses and outside taps cannot dismiss it, so the user must choose retry, settings
        // or exit.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * function ran when permission granted
     */
    abstract fun onPermissionGranted(requestCode: Int)

    /**
     * function ran when permission denied
     */
    abstract fun onPermissionDenied(requestCode: Int)

    override fun onPause() {
        running = false
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE -> {
                // Only the first entry is checked, which belongs to READ_EXTERNAL_STORAGE as it is
                // requested first. An empty array, as on an interrupted request, counts as denied.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(returnCode)
                } else {
                    // The rationale flag is false once the user has chosen not to be asked again,
                    // and then a new request would not show the prompt, so the settings variant is
                    // offered instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showPermissionDialog(false)
                    } else {
                        showPermissionDialog(true)
                    }
                    // Runs right after the dialog is shown, since show does not block, so the
                    // subclass sees the denial before the user picks an option.
                    onPermissionDenied(returnCode)
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        running = true
        super.onResume()
    }
}
