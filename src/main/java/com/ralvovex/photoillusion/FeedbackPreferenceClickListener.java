/*
 * Opens an email chooser from the settings feedback preference. The message is addressed to the
 * configFeedbackSummary string, with the app name and versionName as the subject.
 */
package com.ralvovex.photoillusion;

import android.content.Intent;
import android.preference.Preference;


final class FeedbackPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    FeedbackPreferenceClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            activity.getString(R.string.configFeedbackSummary)
        });
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + activity.versionName);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.configFeedbackChooseEmail)));
        // Returning true marks the click as handled.
        return true;
    }
}
