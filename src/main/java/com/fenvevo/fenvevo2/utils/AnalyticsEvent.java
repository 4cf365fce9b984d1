/*
 * Lists the analytics event kinds: device connection, website opening, clicks on the about, buy,
 * FAQ, bug report, terms and privacy buttons, category opening, and drawing upload and display.
 */
package com.fenvevo.fenvevo2.utils;

public enum AnalyticsEvent
{
    AnalyticsEventDeviceConnect,
    AnalyticsEventWebsiteOpen,
    AnalyticsEventAboutButtonClick,
    AnalyticsEventBuyButtonClick,
    AnalyticsEventFaqButtonClick,
    AnalyticsEventBugReportButtonClick,
    AnalyticsEventTermsButtonClick,
    AnalyticsEventPrivacyButtonClick,
    AnalyticsEventCategoryOpen,
    AnalyticsEventUploadDrawingStart,
    AnalyticsEventUploadDrawingFinish,
    AnalyticsEventUploadDrawingError,
    AnalyticsEventShowDrawing
}
