/*
 * Builds a report with crash type 10 on a background thread for CrashHandler.reportSync. Upload
 * mode 0 sends it at once through sendReport. Mode 1 only saves it for a later retry and sets the
 * handler's reported flag itself, which releases the waiting caller.
 */
package com.testin.agent.crash;

import com.testin.agent.storage.ReportData;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.util.SettingsUtil;

class ReportThread extends Thread {

    final CrashHandler handler;
    final int reportType;
    final String message;
    final String details;

    ReportThread(CrashHandler crashHandler, int reportType, String message,
                 String details) {
        super();
        this.handler = crashHandler;
        this.reportType = reportType;
        this.message = message;
        this.details = details;
    }

    @Override
    public void run() {
        // The version is passed as an empty string, and reportType, message and details come from
        // the caller unchanged.
        ReportData reportData = ReportBuilder.createReport(handler.context,
                reportType, 10, "", message,
                details);
        switch (SettingsUtil.getUploadMode(handler.context)) {
            case 0:
                // send right away
                handler.sendReport(reportData);
                break;
            case 1:
                // only keep it for a later upload
                try {
                    ReportBuilder.saveForRetry(handler.context, reportData);
                } catch (Exception e) {
                    // A failed save is reported as an SDK exception, and finally still sets
                    // reported so that reportSync stops waiting.
                    CrashHandler.reportException(e);
                } finally {
                    handler.reported = true;
                }
                break;
            // Any other upload mode neither sends nor saves the report.
            default:
                break;
        }
        // This thread has no Runnable, so the inherited run adds nothing.
        super.run();
    }

}
