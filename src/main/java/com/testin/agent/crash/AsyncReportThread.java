package com.testin.agent.crash;

import com.testin.agent.storage.ReportData;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.util.SettingsUtil;

/**
 * 同 ReportThread，但没有人等它结束（reportAsync）：上报应用自己捕获的异常（crashType 11，不带线程快照）。
 */
class AsyncReportThread extends Thread {

    final CrashHandler handler;
    final int reportType;
    final String message;
    final String details;

    AsyncReportThread(CrashHandler crashHandler, int reportType, String message,
                      String details) {
        this.handler = crashHandler;
        this.reportType = reportType;
        this.message = message;
        this.details = details;
    }

    @Override
    public void run() {
        ReportData reportData = ReportBuilder.createReport(handler.context,
                reportType, 11, "", message, details);
        switch (SettingsUtil.getUploadMode(handler.context)) {
            case 0:
                handler.sendReport(reportData);
                break;
            case 1:
                try {
                    ReportBuilder.saveForRetry(handler.context, reportData);
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                }
                break;
            default:
                break;
        }
    }
}
