package com.fentetra.ui;

import android.net.Uri;

import com.fentetra.util.BackupUtil;
import com.fentetra.util.SmsUtil;

/**
 * Lists the SMS backups; the chosen one is put back into the messages. Only the default SMS app
 * may write them, which LogSmsFragment sees to before it opens this screen.
 */
public class RestoreSmsLogActivity extends RestoreCallLogActivity {

    @Override
    protected String getBackupFolder() {
        return BackupUtil.SMS_FOLDER;
    }

    @Override
    protected Uri getContentUri() {
        return SmsUtil.SMS_URI;
    }
}
